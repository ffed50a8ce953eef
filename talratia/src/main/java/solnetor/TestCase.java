package solnetor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import javax.swing.SwingUtilities;

import solnetor.messages.ExceptionMessage;
import solnetor.messages.Message;
import solnetor.messages.MessageMethods;
import solnetor.messages.MessagePassed;
import solnetor.messages.TestException;

import quaneria.PseudoComponentFactory;
import quaneria.TestThread;

import util.concurrent.Background;
import util.concurrent.DeadlockObserver;
import util.gui.ComponentFactoryProxy;
import util.patterns.HolderProxy;
import util.tests.SimpleExpectation;
import util.tests.TargetedCommand;
import util.tests.TargetedExpectation;

/**
 * All test methods of a TestCase run on the same instance, so a field changed
 * by one test would keep its value in the following tests.
 *
 * To keep tests independent, the non-final fields are saved in a list and
 * their initial values in a map. Before each test the fields are set back
 * to the saved values.
 *
 */
public class TestCase extends Assert implements Test {

    /**
     * Declared tested fields and values
     */
    private final List<Field> fields;
    private final Map<Field, Object> fieldValue;
    private boolean useGuiThread;

    /**
     * Enable assertions and prepare the saved fields.
     */
    public TestCase() {
        // These statuses apply only to classes loaded after this call, so an already-loaded test
        // class keeps its old assertion status.
        ClassLoader.getSystemClassLoader().setDefaultAssertionStatus(true);
        ClassLoader.getSystemClassLoader().setPackageAssertionStatus("solnetor", true);
        fields = new ArrayList<>();
        fieldValue = new HashMap<>();
    }

    /**
     * Method invoked are performed in a GUI modified thread
     * @param use
     */
    public final void useGuiThread(boolean use) {
        useGuiThread = use;
    }

    /**
     * Run the test class that started the program, then check that asserts
     * are enabled.
     */
    @SuppressWarnings({"CallToThreadDumpStack", "ValueOfIncrementOrDecrementUsed"})
    public static void main(String[] s) {
        ClassLoader.getSystemClassLoader().setDefaultAssertionStatus(true);
        ClassLoader.getSystemClassLoader().setPackageAssertionStatus("solnetor", true);
        if (ComponentFactoryProxy.getFactory() == null) {
            ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            DeadlockObserver.add(Thread.currentThread());
        }
        DeadlockObserver.start();
        try {
            TestSuite suite = new TestSuite();
            // The last stack frame is the bottom of this thread, which is the class whose main
            // started the program.
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            StackTraceElement root = trace[trace.length - 1];
            String caller = root.getClassName();
            Class current = Class.forName(caller);
            suite.add((Test) current.newInstance());
            ClassLoader.getSystemClassLoader().setPackageAssertionStatus(current.getPackage().getName(), true);
            // The tests run on their own thread, so the assertion check below runs without waiting
            // for them.
            // The observer watches the test thread, so a long test is not taken for a deadlock.
            Thread testThread = new TestThread(new TestRunner(suite));
            DeadlockObserver.add(testThread);
            testThread.start();
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.out.println("*** test initialization");
        }
        // Throws if this class itself was loaded with assertions disabled, since every check in
        // Assert would then pass silently.
        boolean assertWorks = false;
        try {
            assert false;
        } catch (AssertionError err) {
            assertWorks = true;
        }
        if (!assertWorks) {
            throw new IllegalStateException("Assert is not enabled.");
        }
    }

    /**
     * Get a test case from full class name
     */
    public static TestCase get(String className) {
        try {
            return (TestCase) Class.forName(className).newInstance();
        } catch (RuntimeException exr) {
            throw new TestException(exr);
        } catch (Exception ex) {
            throw new TestException(ex);
        }
    }

    /**
     * A method to be executed is named testXXX, has no parameters and returns void.
     * 
     * @return true if met is a test method
     */
    public static final boolean isTest(Method met) {
        // Only the name prefix, parameter count and void return are checked; public methods are
        // chosen later by getMethods.
        return met.getName().startsWith("test")
                && met.getParameterTypes().length == 0
                && met.getReturnType().equals(void.class);
    }

    /**
     * This is an unmodifiableList; save if you want to modify it
     *
     * @return field
     */
    public final List<Field> getFields() {
        return Collections.unmodifiableList(fields);
    }

    /**
     * This is used to initialized the instance variables of the inheriting
     * classes (in the same way in which a constructor is used).
     */
    protected void setUp() throws Exception {
    }

    protected void tearDown() throws Exception {
    }

    /**
     * Find declared fields
     *
     * @throws IllegalAccessException
     */
    protected void findFields() throws IllegalAccessException {
        // A set merges declared and public inherited fields, so a public field declared here is
        // saved only once.
        Set<Field> allFields = new HashSet<>(Arrays.asList(getClass().getDeclaredFields()));
        allFields.addAll(Arrays.asList(getClass().getFields()));
        for (Field f : allFields) {
            if (!Modifier.isFinal(f.getModifiers())) {
                fields.add(f);
                // Private fields need access enabled before reading their initial value and
                // writing it back later.
                f.setAccessible(true);
                // The saved value is the reference, so an object changed in place by a test is not
                // restored.
                fieldValue.put(f, f.get(this));
            }
        }
    }

    /**
     * Set fields to be checked to the constructor values
     *
     * @throws IllegalAccessException
     */
    protected void setFields() throws IllegalAccessException {
        // Each field is set back to its value saved by findFields, which must have run first.
        for (Field field : fieldValue.keySet()) {
            field.set(this, fieldValue.get(field));
        }
    }

    /**
     * Get tests to run: the public methods accepted by {@link #isTest(Method)}
     */
    public List<Method> getTestMethods() {
        List<Method> methods = Arrays.asList(getClass().getMethods());
        List<Method> tMethods = new ArrayList<>();
        for (Method met : methods) {
            if (isTest(met)) {
                tMethods.add(met);
            }
        }
        return tMethods;
    }

    @Override
    public final Iterator run(Observer observer) {
        TestStatus state = new TestStatus(observer);
        // A misspelled setUp or tearDown is reported before any test runs; the tests still run.
        checkOverride(state);
        try {
            findFields();
            List<Method> testMethods = getTestMethods();
            state.invoke(new MessageMethods(this, testMethods.size()));
            for (Method method : testMethods) {
                run(method, state);
            }
        } catch (RuntimeException exr) {
            throw new TestException(exr);
        } catch (Exception ex) {
            throw new TestException(ex);
        }
        state.deleteObservers();
        // Results go only to the observer; the returned iterator is always empty.
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Invoke the test. It has a simplified version in a derived class. If the
     * test calls the assert the execution is stopped with an error (because
     * catching the throwable)
     */
    @SuppressWarnings("CallToThreadDumpStack")
    protected void invokeMethod(final Method method)
            throws InvocationTargetException, IllegalAccessException {

        final HolderProxy<Throwable> thrown = new HolderProxy<>(Throwable.class);

        if (useGuiThread) {
            // invokeAndWait blocks until the test finishes, and any failure is held so it can be
            // rethrown on this thread.
            Background.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        method.invoke(TestCase.this);
                    } catch (Throwable ex) {
                        if (InvocationTargetException.class.isInstance(ex)) {
                            // The reflection wrapper is removed here and added back below, so both
                            // branches throw the same wrapped form.
                            thrown.set(InvocationTargetException.class.cast(ex).getCause());
                        } else {
                            thrown.set(ex);
                        }
                    }
                }
            });

            if (thrown.get() != null) {
                throw new InvocationTargetException(thrown.get());
            }
        } else {
            method.invoke(this);
        }
    }

    /**
     * Simple failed test message. Derived classes can do different things.
     */
    protected Message message(Method method, Throwable ex) {
        return new ExceptionMessage(this, method, ex);
    }

    /**
     * Simple passed test message. Derived classes can do different things.
     */
    protected Message messagePassed(Method method) {
        return new MessagePassed(this, method);
    }

    /**
     * <ul>
     * <li>Verifies all pending targeted commands</li>
     * <li>Verifies targeted expectations</li>
     * <li>Verifies expectations of type {@link SimpleExpectation}</li>
     * <li>Clears everything</li>
     * </ul>
     *
     * Invoked in a finally in order to ensure that  after each test everything
     * is cleared.
     * @param method Test method
     * @param state Observable test status
     */
    private void tearDownChecks(Method method, TestStatus state) {
        // Each verification has its own try, so a failure in one still lets the next run, and
        // every finally clears its store for the next test.
        try {
            TargetedCommand.verifyAll();
        } catch (Throwable ex) {
            state.invoke(message(method, ex));
        } finally {
            TargetedCommand.clear();
        }

        try {
            TargetedExpectation.verifyAll();
        } catch (Throwable ex) {
            state.invoke(message(method, ex));
        } finally {
            TargetedExpectation.clear();
        }

        try {
            SimpleExpectation.verifyAll();
        } catch (Throwable ex) {
            state.invoke(message(method, ex));
        } finally {
            SimpleExpectation.clear();
        }
    }

    /**
     * Runner for a single test. The fields are reset to their saved values,
     * then setUp, the test method and the tear down checks are run, and the
     * result is sent to the test status.
     *
     * @param method Test method (cannot be checked for signature)
     * @param state Observable test status
     */
    private void run(Method method, TestStatus state) {
        // Starts as passed and is replaced only when something throws, so exactly one final result
        // is sent per test.
        Message result = messagePassed(method);
        try {
            System.out.println("-" + method.toString());
            // Fields are restored before setUp, so setUp sees the values saved when the tests
            // started.
            setFields();
            setUp();
            try {
                invokeMethod(method);
                // Printed only when the test method returns normally.
                success(method);
            } catch (Throwable e1) {
                result = message(method, e1);
            } finally {
                try {
                    tearDownChecks(method, state);
                    // tearDown runs after the tear-down checks; if tearDown throws, its message is
                    // sent in addition to the test result.
                    tearDown();
                } catch (Throwable exTear) {
                    state.invoke(message(method, exTear));
                }
            }
        } catch (Throwable e) {
            // A failure in setFields or setUp skips the test method and the tear-down checks.
            result = message(method, e);
        }
        state.invoke(result);
    }

    private void success(Method method) {
        StringBuilder message = new StringBuilder();
        message.append("  #");
        message.append(getClass().getSimpleName());
        message.append(".");
        message.append(method.getName());
        System.out.println(message);
    }

    /**
     * Check if overridings are correct. A possible error is misspelling of
     * <code>setUp</code> or <code>tearDown</code>
     *
     * @return true if there is no misspelling
     */
    public boolean checkOverride() {
        return checkOverride(new TestStatus());
    }

    /**
     * Check if overridings are correct. A possible error is misspelling of
     * <code>setUp</code> or <code>tearDown</code>
     *
     * @return true if there is no misspelling
     */
    @SuppressWarnings("StringContatenationInLoop")
    public boolean checkOverride(TestStatus state) {
        List<Method> met = Arrays.asList(this.getClass().getDeclaredMethods());
        boolean check = true;
        for (String overridden : Arrays.asList("setUp", "tearDown")) {
            for (Method method : met) {
                String name = method.getName();
                // A name matching setUp or tearDown ignoring case but with different case, or one
                // that takes parameters, does not override and would never be called.
                if (name.equalsIgnoreCase(overridden) && (!name.equals(overridden) || method.getParameterTypes().length > 0)) {
                    check = false;
                    state.invoke(message(method, new TestException("wrong override")));
                }
            }
        }
        return check;
    }
}
