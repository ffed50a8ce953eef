/*
 * Holds the current ComponentFactory in a static atomic reference so any class can reach it
 * without it being passed along. While no factory is set, checkThread does nothing and
 * isEventDispatchThread returns false.
 */
package util.gui;

import java.util.concurrent.atomic.AtomicReference;

import util.concurrent.GuardedBy;

public class ComponentFactoryProxy {

    @GuardedBy("this.class")
    private static final AtomicReference<ComponentFactory> factory = new AtomicReference<ComponentFactory>();

    public static void setFactory(ComponentFactory newFactory) {
        factory.set(newFactory);
    }

    public static ComponentFactory getFactory() {
        return factory.get();
    }

    public static void checkThread() {
        if (factory.get() != null) {
            factory.get().checkThread();
        }
    }

    public static boolean isEventDispatchThread() {
        boolean is = false;
        if (factory.get() != null) {
            is = factory.get().isEventDispatchThread();
        }
        return is;
    }
}
