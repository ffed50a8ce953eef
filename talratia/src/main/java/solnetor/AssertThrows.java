package solnetor;

import java.lang.reflect.InvocationTargetException;

/**
 * Inheriting this class allows checking an expected exception instead of
 * using the annotation
 *
 *      @Test(expected = EmptyStackException.class)
 *
 * after the test method. With this class inherit and write
 *
 *      new AssertThrows(EmptyStackException.class) {
 *          public void run() throws Throwable {
 *             ...
 *             }
 *      }
 *
 * If there is no exception or a different exception, an AssertionError
 * is thrown.
 *
 * If the assertion enabling has to be checked then the code
 *
 *  AssertThrows assertWorks = new AssertThrows(AssertionError.class)
 *    {
 *      public void run() throws Throwable {
 *        assert false;
 *      }
 *    };
 *
 */
public abstract class AssertThrows
{
  protected static final long serialVersionUID = 1L;

  public AssertThrows(Class<? extends Throwable> type)
  {
    boolean throwed = false;
    boolean correct = false;
    Throwable actual = null;

    try
      {
        // run is called from the constructor, so in an anonymous subclass it runs before any field
        // initializers of that subclass.
        run();
      }
    catch (Throwable exception)
      {
        // Exceptions thrown through reflection arrive wrapped, so the cause is compared instead of
        // the wrapper.
        actual =
          InvocationTargetException.class.isInstance(exception) ?
          exception.getCause() : exception;

        throwed = true;
        // Subclasses of the expected type count as correct.
        correct = type.isAssignableFrom(actual.getClass());
      }

    // These failures are thrown directly, not through assert, so they are reported even with
    // assertions disabled.
    if (!throwed)
      throw new AssertionError("No exception");
    if (!correct) {
      actual.printStackTrace();
      throw new AssertionError("Wrong exception " + actual);
    }
  }

  public abstract void run() throws Throwable;
}
