package quaneria;

import javax.swing.JViewport;

import util.concurrent.ThreadConfined;
import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.ScrollPaneIF;

@ThreadConfined("EDT")
public class ScrollPaneImpl 
	extends ContainerImpl 
	implements ScrollPaneIF {

	private ComponentIF view;
	
	public ScrollPaneImpl(){
		
	}
	
	/**
	 * The text is not used.
	 */
	public ScrollPaneImpl(String txt){
		this();
	}
	
	/**
	 * Unlike the other constructors, this one checks the calling thread.
	 */
	public ScrollPaneImpl(ComponentIF component){
		super();
		ComponentFactoryProxy.checkThread();
		this.view = component;		
	}

	@Override
	public void setViewportView(ComponentIF view) {

		ComponentFactoryProxy.checkThread();
		this.view = view;
	}

	@Override
	public void setVerticalScrollBarPolicy(int policy) {}

	@Override
	public void setHorizontalScrollBarPolicy(int policy) {}
	
	@Override
	public JViewport getViewport(){
		
		ComponentFactoryProxy.checkThread();
		// Returns a fresh viewport on every call, so nothing set on it is kept between calls.
		return new JViewport();
	}
	
	@Override
	public String toString() { return "A scroll pane"; }
	
	@Override
	public void setViewport(JViewport viewPort) {
		
	}

}
