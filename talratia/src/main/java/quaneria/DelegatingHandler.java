/*
 * Routes each call made on a dynamic proxy to the wrapped delegate, choosing the path by the
 * invoked method. Methods marked UserInvokes are run as a task through the Submitter, and the
 * caller blocks until the result is ready. Off the event dispatch thread, the handler then also
 * waits for the delegate, as an Originator, to go idle. Methods declared on Originator go straight
 * to the delegate, and so does every other method, after a printed warning if the caller is not on
 * the submitter thread.
 */
package quaneria;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import util.concurrent.Originator;
import util.concurrent.Submitter;
import util.contract.PreCondition;
import util.gui.ComponentFactoryProxy;
import util.gui.UserInvokes;

/**
 * Class to proxy classes supporting pseudo AWT.  This class arranges
 * for all user interactions to go through the submitter
 * by checking the UserInvokes annotation, and otherwise checking for
 * proper thread.
 */
 public class DelegatingHandler<T> implements InvocationHandler,Serializable
 {
    private final T delegate;
    /**
     * Transient, so a handler restored by deserialization has no submitter.
     */
    private final transient Submitter submitter;
    
    public DelegatingHandler(T delegate,Submitter submitter)
    {
       PreCondition.notNull("arg",delegate,submitter);
       this.delegate = delegate;
       this.submitter = submitter;
    }
    
 @Override public Object invoke(Object proxy,Method method,Object[] args) throws Exception
    {
       Object result = null;
       if (method.isAnnotationPresent(UserInvokes.class))
          {
          Class<?> returnType = method.getReturnType();
          // Future.get blocks until the submitted reflective call has finished on the submitter's
          // side.
          result = submission(returnType,method,args).get();
          // On any thread but the event dispatch thread, the delegate must implement Originator,
          // or this cast throws ClassCastException.
          if(!util.gui.ComponentFactoryProxy.getFactory().isEventDispatchThread())
             Originator.class.cast(delegate).waitIdle();
          }
       else if (method.getDeclaringClass().equals(Originator.class))
          {
          result = method.invoke(delegate,args);
          }
       else
             {
             // A wrong thread only prints a warning; the call still goes ahead.
             if(!this.submitter.isSubmitterThread())System.out.println("Invoking GUI method from incorrect thread");
             result = method.invoke(delegate,args);
          }
       return result;
    }
 protected <S> Future<S> submission(final Class<S> type,final Method method,final Object[] args)
    {
    Callable<S> task = new Callable<S>()
       {
       public S call()
          {
          // Any failure of the reflective call is wrapped in an unchecked ProxyException, so the
          // Callable can report it through the Future.
          try { return type.cast(method.invoke(delegate,args)); }
          catch(Throwable ex) {throw new ProxyException(ex);}
          }
       };
    return submitter.submit(task);
    }
 }
