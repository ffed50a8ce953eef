package util.patterns;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler of the proxies made by {@link DynamicProxyFactory}. Calls go to a wrapped
 * handler; an exception thrown by a reflective call inside it is rethrown unwrapped. When the
 * wrapped handler gives <b>null</b> for equals, hashCode or toString, the proxy answers by its
 * identity.
 */
class Handler<T> implements InvocationHandler, Serializable {

    private final InvocationHandler handler;

    Handler(InvocationHandler handler) {
        this.handler = handler;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
            result = handler.invoke(proxy, method, args);
        } catch (InvocationTargetException ex) {
            // Unwrapped once so callers see what the reflective call threw; a checked exception
            // the interface does not declare reaches them as UndeclaredThrowableException.
            throw ex.getCause();
        }
        // A null answer, including that of a void method, stays null for every method but equals,
        // hashCode and toString.
        if (result == null) {
            result = identity(proxy, method, args);
        }
        return result;
    }

    /**
     * The identity answer for equals, hashCode and toString, or null for any other method.
     */
    private static Object identity(Object proxy, Method method, Object[] args) {
        Object result = null;
        String name = method.getName();
        int parameters = method.getParameterTypes().length;
        // The parameter must be Object, so an overload such as equals(String) gets no identity
        // answer.
        if (name.equals("equals") && parameters == 1 && method.getParameterTypes()[0] == Object.class) {
            result = proxy == args[0];
        } else if (name.equals("hashCode") && parameters == 0) {
            result = System.identityHashCode(proxy);
        } else if (name.equals("toString") && parameters == 0) {
            // Same form as Object.toString, with the proxy's class name.
            result = proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
        return result;
    }
}
