package quaneria;

import java.awt.Component;

import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.SplitPaneIF;

public class SplitPaneImpl 
		extends ContainerImpl 
		implements SplitPaneIF {

	private ComponentIF left;
	
	private ComponentIF right;
	
	/* (non-Javadoc)
	 * @see util.gui.SplitPaneIF#getLeftComponent()
	 */
	public ComponentIF getLeftComponent(){

		ComponentFactoryProxy.checkThread();
		return left;
	}

	/* (non-Javadoc)
	 * @see util.gui.SplitPaneIF#getRightComponent()
	 */
	public ComponentIF getRightComponent(){

		ComponentFactoryProxy.checkThread();
		return right;
	}

	/* (non-Javadoc)
	 * @see util.gui.SplitPaneIF#setLeftComponent(util.gui.ComponentIF)
	 */
	@Override
	public void setLeftComponent(ComponentIF left){

		ComponentFactoryProxy.checkThread();
		// The previous left component is passed to remove before the new one is recorded, so each
		// side holds one component.
		if (this.left != null)
			remove(this.left);
			
		this.left = left;
		add(left);
	}

	/* (non-Javadoc)
	 * @see util.gui.SplitPaneIF#setRightComponent(util.gui.ComponentIF)
	 */
	@Override
	public void setRightComponent(ComponentIF right){

		ComponentFactoryProxy.checkThread();
		// Handles the right side the same way as setLeftComponent.
		if (this.right != null)
			remove(this.right);
		
		this.right = right;
		add(right);
		
	}

	@Override
	public void setDividerLocation(double proportion){
		
		ComponentFactoryProxy.checkThread();
		// Accepts the closed range 0.0 to 1.0: 1.0 passes, while 1.5 or -0.1 throws. A valid value
		// is not kept.
		if (proportion < 0.0 || proportion > 1.0)
			throw new IllegalArgumentException(" value=" + proportion);
		
	}
	
	@Override
	public void setOrientation(int orientation) {}
	
	@Override
	public String toString() { return "A splitpane"; }

	@Override
	/**
	 * Overridden so that no actual gui component is added.
	 */
	public Component add(Component comp) {

		return null;
	}

	@Override
	/**
	 * Overridden so that no actual gui component is removed.
	 */
	public void remove(Component comp) {


	}

}
