package swinggui.component;

import java.awt.Component;
import java.awt.Container;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import util.exceptions.InternalException;

/**
 * Find a G.U.I. component of a given type.
 */
public class ComponentFinder implements Serializable
{
    private final Component component;
    public static final long serialVersionUID = 190308L;

    /**
     * Constructor.
     * 
     * @param component -The top component.
     */
    public ComponentFinder(Component component)
    {
        // A null root is refused at once; otherwise the search would fail later on getClass.
        if (component == null)
            throw new InternalException("component");
        this.component = component;
    }

    /**
     * Get a given type of component.
     * 
     * @param cls - The component class.
     * @return The found component.
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException 
     */
    public <T extends Component> T get(Class<T> cls) throws IllegalAccessException,
        InvocationTargetException
    {
        // With no text, any component of the class matches.
        return get(cls, null);
    }
    
    /**
     * @param cls - The component class.
     * @return The component found by searching for the second one.
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException 
     */
    public <T extends Component> T getSecond(Class<T> cls) 
        throws IllegalAccessException, InvocationTargetException
    {
        // The first match is skipped by identity; the search then returns the next match in
        // depth-first order, or null.
        T first = get(cls, null);
        return cls.cast(findComponent(cls, component, first, null, null));
    }
    
    /**
     * Get a given type of component.
     * 
     * @param cls - The component class.
     * @param text - The optional text of the component.
     * @return The found component.
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException 
     */
    public <T extends Component> T get(Class<T> cls, String text)
        throws IllegalAccessException, InvocationTargetException
    {
        if (cls == null)
            throw new InternalException("null class");
        Method getText = null;
        if (text != null)
            try
            {
                // Text matching needs a public no-argument getText on cls; without one the call
                // fails with IllegalArgumentException.
                getText = cls.getMethod("getText");
            }
            catch (Exception ex)
            {
                throw new IllegalArgumentException(ex);
            }
        return cls.cast(findComponent(cls, component, null, text, getText));
    }

    // -------- Private --------

    private <T extends Component> Component findComponent(Class<T> cls,
        Component comp, Component notThis, String text, Method getText)
            throws IllegalAccessException, InvocationTargetException
    {
        //  Test if this is the right component
        boolean accepted = true;
        // Subclasses match too, so a search for Component accepts every node.
        accepted &= cls.isAssignableFrom(comp.getClass());
        if (accepted && getText != null)
        {
            // Compares the text with equals; a null getText result never matches.
            accepted &= text.equals(getText.invoke(comp));
        }
        // A match equal to notThis is not returned, but its children are still searched.
        if (accepted)
            if (comp != notThis)
                return comp;
        
        //  Search all subcomponents of a container
        if (comp instanceof Container)
            for (Component c: Container.class.cast(comp).getComponents())
            {
                // Depth-first, in container order: the first match found is returned, and null
                // means there is no match in this subtree.
                Component found = findComponent(cls, c, notThis, text, getText);
                if (found != null)
                    return found;
            }
        return null;
    }
}
