/*
 * Installs the Swing component factory before starting the application through Main.
 */
package talratia;

import swinggui.SwingComponentFactory;

import util.gui.ComponentFactoryProxy;

public class MainWithGui {

	public static void main(String[] args) {
		ComponentFactoryProxy.setFactory(new SwingComponentFactory());
		new Main().show();
	}
}
