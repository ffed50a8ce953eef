/*
 * Installs the given factory as the one ComponentFactoryProxy holds.
 */
package swinggui;

import util.gui.ComponentFactory;
import util.gui.ComponentFactoryProxy;

public class Main {
	public void set(ComponentFactory factory) {
		ComponentFactoryProxy.setFactory(factory);
	}

}
