/*
 * Builds GUI components by reflection from a map that ties each ComponentIF interface to a
 * concrete class. Callers ask for an interface type, optionally with a model. The map lookup picks
 * the class, a public constructor is chosen from the kind of model, and the new object is cast
 * back to the requested interface. Every reflective failure is rethrown as the unchecked
 * GuiException, so callers handle one exception type.
 */
package util.gui;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.swing.Action;

import util.contract.PreCondition;
import util.exceptions.InternalException;

public class AbstractComponentFactory {

    /**
     * Interface-to-implementation map. The reference is stored as given, so later changes to the
     * caller's map change what this factory builds.
     */
    private final Map<Class<? extends ComponentIF>, Class<?>> classes;

    public AbstractComponentFactory(
            final Map<Class<? extends ComponentIF>, Class<?>> arg) {
        PreCondition.notNull("arg", arg);
        classes = arg;
    }

    /**
     * The parameter type comes from the model. Any Action selects a constructor taking Action, any
     * ComponentIF one taking ComponentIF, and anything else its exact runtime class, so a String
     * model needs a public constructor taking String. The model must be non-null and the type must
     * be mapped.
     */
    protected <T extends ComponentIF, M> T instance(Class<T> type, M model) {
        Class<?> cls = classes.get(type);
        Constructor<?> constructor = null;
        Class<?> argc = null;
        // Action is tested before ComponentIF, so a model that is both goes to the Action
        // constructor.
        if (model instanceof Action) {
            argc = Action.class;
        } else if (model instanceof ComponentIF) {
            argc = ComponentIF.class;
        } else {
            argc = model.getClass();
        }
        Object instance;
        try {
            constructor = cls.getConstructor(argc);
            instance = null;
        } catch (SecurityException ex) {
            throw new GuiException(ex);
        } catch (NoSuchMethodException ex) {
            throw new GuiException(ex);
        }
        try {
            instance = constructor.newInstance(model);
        } catch (IllegalArgumentException ex) {
            throw new GuiException(ex);
        } catch (InstantiationException ex) {
            throw new GuiException(ex);
        } catch (InvocationTargetException ex) {
            throw new GuiException(ex);
        } catch (IllegalAccessException ex) {
            throw new GuiException(ex);
        }
        // Throws ClassCastException if the mapped class does not implement the requested type.
        return type.cast(instance);
    }

    /**
     * Uses the mapped class's public no-argument constructor. An unmapped type raises
     * InternalException before any instance is created.
     */
    @SuppressWarnings("unchecked")
    public <T extends ComponentIF> T create(Class<T> type) {
        T created = null;
        try {
            if (classes == null) {
                throw new InternalException("classes==null");
            }
            if (classes.get(type) == null) {
                throw new InternalException("classes.get(type)==null");
            }
            if (classes.get(type).getConstructor() == null) {
                throw new InternalException("classes.getConstructor==null");
            }
            created = type.cast(classes.get(type).getConstructor().
                    newInstance());
        } catch (SecurityException ex) {
            throw new GuiException(ex);
        } catch (IllegalArgumentException ex) {
            throw new GuiException(ex);
        } catch (InstantiationException ex) {
            throw new GuiException(ex);
        } catch (NoSuchMethodException ex) {
            throw new GuiException(ex);
        } catch (InvocationTargetException ex) {
            throw new GuiException(ex);
        } catch (IllegalAccessException ex) {
            throw new GuiException(ex);
        }
        return created;
    }

    /**
     * Each overload fixes the model's static type, and instance picks the constructor kind from
     * the runtime kind.
     */
    public <T extends ComponentIF> T create(Class<T> type, Action action) {
        return instance(type, action);
    }

    public <T extends ComponentIF> T create(Class<T> type, ComponentIF component) {
        return instance(type, component);
    }

    public <T extends ComponentIF> T create(Class<T> type, String model) {
        return instance(type, model);
    }
}
