package talratia;

import quaneria.PseudoComponentFactory;

import util.gui.ComponentFactoryProxy;

/**
 * Starts the application with pseudo components instead of Swing components.
 */
public class MainWithoutGui {
	public static void main(String[] args) {
		// Pseudo components let the application run without a display; set before Main builds
		// anything.
		ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
		new Main().show();
	}
}
