package talratia.book;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.event.ChangeListener;

import util.gui.TabbedPaneIF;

/**
 * Book is the collection of Talratia GUI Pages. It is acessed from all Talratia Packages 
 * and this is also how other packages communicate with each other.
 */
public interface BookIF extends Iterable<Page>, Serializable {

	/**
	 * Is Interactive mode
	 */
	public boolean interactive();

	/**
	 * Are all spreads (tabs = GuiModels) created
	 */
	public boolean ready();

	/** 
	 * Creates all Book pages, sessions and control structure 
	 */
	public void create();

	/**
	 * In Book this must run on the GUI thread and after create(), so that tabs exist.
	 */
	public void show();
	
	public JFrame getFrame();

	public Dimension getSize();

	/** 
	 * Adds a spread 
	 */
	public void add(SpreadIF spread);

	/**
	 * @return the components
	 */
	public List<SpreadIF> spreads();

	/**
	 * Sets spread in focus
	 */
	public void setSelected(SpreadIF spread);

	/** 
	 * Sets a Gui Component in focus (in foreground)
	 */
	public <T extends Page> void setSelected(Class<T> page);

	/** Selects next page */
	public void selectNextPage();

	/**
	 * In Book this is null until show().
	 */
	public TabbedPaneIF container();

	public void frameSizeChanged(Dimension size);
	
	public void clear();
	
	/**
	 * In Book this may return a new instance not held by the book when no spread has a page of
	 * that class.
	 */
	public <T extends Page> T page(Class<T> cls);
    
	/**
	 * In Book a new FrontPage stands in when no spread is showing.
	 */
	public Page currentPage();

	public void addChangeListener(ChangeListener listener);

	public void removeChangeListener(ChangeListener listener);

	public Dimension preferredTableSize();
	
	public Dimension preferredOutputSize();
	
}
