/*
 * Runs another Test object's test methods through the TestCase machinery: it finds them on that
 * object's class, invokes them on that object and attributes results to it. setUp, tearDown and
 * field resetting still act on this wrapper.
 */
package solnetor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solnetor.messages.ExceptionMessage;
import solnetor.messages.Message;
import solnetor.messages.MessagePassed;

/**
 * Test case running the test methods of another Test object
 */
public class TestCaseForProxy extends TestCase {

    private final Class<? extends Test> cl;
    private final Test proxy;

    public TestCaseForProxy(Test obj) {
        super();
        cl = obj.getClass();
        proxy = obj;
    }

    @Override
    public List<Method> getTestMethods() {
        // getMethods yields only public methods, inherited ones included, so wrapped test methods
        // must be public.
        List<Method> methods = Arrays.asList(cl.getMethods());
        List<Method> tMethods = new ArrayList<>();
        for (Method met : methods) {
            if (isTest(met)) {
                tMethods.add(met);
            }
        }
        return tMethods;
    }

    @Override
    protected void invokeMethod(Method method) throws IllegalAccessException, InvocationTargetException {
        // Called directly on the wrapped object, so useGuiThread has no effect here.
        method.invoke(proxy);
    }

    /**
     * Simple overridden for proxy
     */
    @Override
    protected Message message(Method method, Throwable ex) {
        return new ExceptionMessage(proxy, method, ex);
    }

    /**
     * Simple overridden for proxy
     */
    @Override
    protected Message messagePassed(Method method) {
        return new MessagePassed(proxy, method);
    }
}
