/*
 * Creates JDK dynamic proxies that implement one required interface plus optional extra
 * interfaces, passing the supplied invocation handler to a new Handler for each proxy. The
 * single-class constructor rejects any class that is not an interface; the varargs constructor
 * then fills the list of extra interfaces.
 */
package util.patterns;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DynamicProxyFactory<T> implements Serializable{

    private final Class<? extends T> cls;
    private final List<Class<?>> additional;

    public DynamicProxyFactory(Class<? extends T> cls) {
        if (!cls.isInterface()) {
            throw new IllegalArgumentException("Not interface");
        }
        this.cls = cls;
        additional = new ArrayList<Class<?>>();
    }

    public DynamicProxyFactory(Class<? extends T> cls, Class<?> ...additions) {
        this(cls);
        additional.clear();
        additional.addAll(Arrays.asList(additions));
    }

    public T proxy(InvocationHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("null");
        }
        // The main interface goes first, so cls.cast on the result succeeds; extras follow in
        // their given order, so two additions give an array of three.
        Class[] interfaces = new Class[1 +additional.size()];
        interfaces[0] = cls;
        int k = 1;
        for(Class<?> addition:additional){
            interfaces[k++] = addition;
        }
        // The class loader is the handler's, so every listed interface must be visible from it.
        return cls.cast(Proxy.newProxyInstance(handler.getClass().getClassLoader(),interfaces, new Handler<T>(handler)));
    }
}
