/*
 * Holds the application's pages, each wrapped in a spread, and shows them as tabs of a tabbed pane
 * inside one main frame. The expected order is create() to register the spreads, then show() on
 * the event thread. show() builds the tabbed pane, sizes the frame, installs menus and adds one
 * tab per spread. container() is null until show() runs, so the change-listener methods and
 * frameSizeChanged depend on it having run. Pages are found by class through the spread list,
 * which also drives next-page cycling, title updates and size propagation when the frame is
 * resized.
 */
package talratia.book;

import talratia.data.DataPage;
import talratia.estimation.MethodPage;
import talratia.mixed.MixedPage;
import talratia.regression.RegressionPage;
import talratia.regression.modelgroups.ModelGroupPage;
import talratia.session.SessionPage;
import talratia.transformations.TransformationPage;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.event.ChangeListener;

import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.contract.PreCondition;
import util.exceptions.InternalException;
import util.gui.AspectedDimension;
import util.gui.ComponentFactoryProxy;
import util.gui.TabbedPaneIF;
import util.lists.Acceptable;
import util.lists.Finder;

/**
 * Book is the collection of Talratia GUI Pages. It is accessed from all Talratia Packages 
 * and this is also how other packages communicate with each other.
 */
public class Book implements BookIF {

	/** Tabbed pane holding the spreads */
	@ThreadConfined("EDT") private TabbedPaneIF contents;
	@ThreadConfined("EDT") private transient JFrame frame;
	/**
	 * The order in which spreads are added is the tab order and the order selectNextPage cycles
	 * through.
	 */
	private final CopyOnWriteArrayList<SpreadIF> spreads;
	private static final Dimension MINIMUM_SIZE = new Dimension(800, 600);
	private static final Dimension PREFERRED_SIZE = new Dimension(1240, 760);
	private final transient ComponentListener focusListener;
	private volatile boolean ready = false;

	/** Creates a new instance of Book */
	public Book() {                
        new SmallGuiTask(){
			public void run(){
				frame = new JFrame();
			}
		};
		focusListener= new TabListener();
		spreads = new CopyOnWriteArrayList<SpreadIF>();
	}
	
	public void show(){
		ComponentFactoryProxy.checkThread();
		contents = ComponentFactoryProxy.getFactory().create(TabbedPaneIF.class);
        contents.setVisible(true);
        contents.setMinimumSize(MINIMUM_SIZE);
 		// Called once with the frame's current size and again after the 1240 by 760 size is set,
 		// so the pane and every spread receive both sizes.
 		frameSizeChanged(frame.getSize());
		try {
			Dimension screen = PREFERRED_SIZE;
			frame.setSize(screen);
			frameSizeChanged(frame.getSize());
			// Content pane, menu bar, packing and showing happen only if the tabbed pane is a
			// Container; tabs are added either way.
			if (container() instanceof Container) {
				frame.setContentPane((Container) container());
				frame.setJMenuBar(new Menus());
				frame.pack();
				frame.setVisible(true);
			}
			frame.addComponentListener(new Listener());
			// Each spread builds its Gui before it is sized and added as a tab, and its contents
			// get the tab listener that updates the frame title when shown.
			for(SpreadIF spread : spreads){
                                spread.gui();
				spread.setSize(getSize());
				contents.addTab(spread.name(), spread.contents());
				spread.contents().addComponentListener(focusListener);
			}
		}catch(RuntimeException exr){			
			System.out.println("Failed to create Talratia GUI ");
			throw exr;
		}catch(Exception ex){
			System.out.println("Failed to create Talratia GUI ");
			throw new InternalException(ex);
		}
	}
    
	private class Listener extends ComponentAdapter {
		public void componentResized(ComponentEvent e){
			frameSizeChanged(frame.getSize());
		}
	}
	
	/** 
	 * Adds a spread 
	 */
	public void add(SpreadIF spread){
		PreCondition.notNull(spread);
		// Duplicates are detected with equals, so a spread can be added only once.
		if(spreads.contains(spread)){
			throw new InternalException("spread already contained");
		}
		spreads.add(spread);
	}
	
	public void addChangeListener(ChangeListener listener){
		contents.addChangeListener(listener);
	}
	
	public void removeChangeListener(ChangeListener listener){
		contents.removeChangeListener(listener);
	}
        
    public TabbedPaneIF container(){
        return contents;
    }
	
	public Dimension getSize(){
		if(contents == null){
			return new Dimension(0, 0);
		}
		return contents.getSize();
	}
	
	public Dimension preferredTableSize(){
		Dimension dims = getSize();
		// Width is the pane width divided by 2.2, and height is half the pane height; a 1240 by
		// 760 pane gives 563 by 380.
		int w = (int)(dims.getWidth() / 2.2);
		int h = ((int)dims.getHeight()) / 2;
		return new Dimension(w, h);
	}
	
	public Dimension preferredOutputSize(){
		Dimension dims = getSize();
		// Width is the pane width over 2.1, truncated, before the aspect helper is applied; a
		// 1240-wide pane passes 590.
		return AspectedDimension.dim169((int)(dims.getWidth() / 2.1)).vertical();
	}
	
	public boolean interactive(){
		return frame != null && frame.isVisible();
	}
	
	public JFrame getFrame(){
		return frame;
	}
	
	public void frameSizeChanged(Dimension size){
		container().setPreferredSize(size);
		container().setSize(size);
		for(SpreadIF spread : spreads){
			spread.setSize(getSize());
		}
	}
	
	/**
	 * Creates gui (in program code)
	 */
    public void create(){
        // Order is important to keep!
        FrontPage front = new FrontPage();
        add(new Spread(front));
        SessionPage session = SessionPage.create();
        add(new Spread(session));
        DataPage data = DataPage.create();
        add(new Spread(data));
        // Later pages take earlier ones as arguments: transformations take the data page, mixed
        // takes regression and the transformation classifiers, and methods take mixed.
        TransformationPage transformations = new TransformationPage(data);
        add(new Spread(transformations));
        RegressionPage regression = new RegressionPage();
        add(new Spread(regression));
        add(new Spread(new ModelGroupPage()));
        MixedPage mixed = new MixedPage(regression, transformations.classifications().classifiers());
        add(new Spread(mixed));
        MethodPage methods = new MethodPage(mixed);
        add(new Spread(methods));
		// Set only after every spread is added, so ready() reports true only once creation has
		// finished.
		ready = true;
    }

	/**
	 * Are all spreads (tabs = GuiModels) created
	 */
	public boolean ready(){
		return ready;
	}

	@SuppressWarnings("unchecked")
	public <T extends Page> T page(Class<T> cls) {
		T page = null;
		try {
			// When no spread holds a page of this class, a new unregistered instance is made
			// through its no-argument constructor; instantiation failures are logged and null is
			// returned.
			if (spread(cls) == null) {
				page = cls.newInstance();
			} else {
				page = (T) cls.cast(spread(cls).page());
			}
		} catch (InstantiationException ex) {
			Logger.getLogger("global").log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger("global").log(Level.SEVERE, null, ex);
		}
		return page;
	}
	
	private <T extends Page> Acceptable<SpreadIF> pageInClass(final Class<T> cls) {
		PreCondition.notNull("arg", cls);
		Acceptable<SpreadIF> condition = new Acceptable<SpreadIF>() {
			public boolean accept(SpreadIF spread) {
				return cls.isInstance(spread.page());
			}
		};
		return condition;
	}
	
	public <T extends Page> SpreadIF spread(Class<T> cls) {
		return new Finder<SpreadIF>(spreads).find(pageInClass(cls));
	}
  
  /**
   * @return the components
   */
  public List<SpreadIF> spreads() {
    return Collections.unmodifiableList(spreads);
  }
  
  /**
   * Sets spread in focus
   */
  public void setSelected(final SpreadIF spread){
	// Only spreads already added can be selected; an unknown spread, including null from an
	// unmatched class lookup, throws.
	if(!spreads.contains(spread)){
		throw new InternalException("should be added first");
	}
	// The task resizes the spread, brings its tab to the front, shows it and sets the frame title
	// to the spread's name.
	SmallGuiTask task = new SmallGuiTask(){
		public void run(){
			spread.setSize(getSize());
			contents.setSelectedComponent(spread.contents());
			spread.setVisible(true);
			getFrame().setTitle("Talratia - " + spread.name());
		}
	};
  }
  
  /**
   * Sets a Gui Component in focus (in foreground)
   */
  public <T extends Page> void setSelected(Class<T> page){
	  setSelected(spread(page));
  }
    
  public SpreadIF currentSpread(){
	  SpreadIF found = null;
	  // The loop does not stop at the first match, so if more than one spread is showing, the last
	  // one in list order wins; the result is null if none is showing.
	  for(SpreadIF spread : spreads){
		  if((spread.contents() != null) && spread.contents().isShowing()){
			  found = spread;
		  }
	  }
	  return found;
  }
  
  public Page currentPage(){
	  Page page;
	  // When there is no pane or no showing spread, a new FrontPage is returned as the current
	  // page.
	  if(currentSpread() == null || contents == null){
		  page = new FrontPage();
	  }else{
		  page = currentSpread().page();
	  }
	  return page;
  }
  
  public void selectNextPage(){
	  // Wraps around: from the last spread, or when none is showing (index -1 gives 0), selection
	  // moves to the first spread.
	  int curr = spreads.indexOf(currentSpread());
	  int next = (curr+1 < spreads.size()) ? (curr + 1) : 0;
	  setSelected(spreads.get(next));
  }
  
	public void clear(){
		container().removeAll();
		spreads.clear();
	}

	/**
	 * @return Iterator of contained components
	 */
	public Iterator<Page> iterator(){
		// Iterates over a snapshot of the pages, so later additions or clear() do not affect it.
		List<Page> list = new ArrayList<Page>();
		for(SpreadIF spread : spreads){
			list.add(spread.page());
		}
		return list.iterator();
	}

    private class TabListener extends ComponentAdapter implements ComponentListener, Serializable {

		public static final long serialVersionUID = 190308L;
		
		public void componentShown(ComponentEvent e) {
			super.componentShown(e);
			if ((getFrame() != null) && currentSpread() != null) {
				getFrame().setTitle("Talratia - " + currentSpread().name());
			}
		}
    }
        
}
