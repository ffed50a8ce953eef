package solnetor;

import java.util.Observable;
import java.util.Observer;

/**
Notifies its observers of each object passed to invoke.
*/
public class TestStatus extends Observable
{  public TestStatus()
   {
   }

   public TestStatus(Observer observer)
   {  super.addObserver(observer);
   }
   
   /**
    * Removes every observer, so later invoke calls reach no one.
    */
   public void setReady()
   {  super.deleteObservers();
   }
   
   public void invoke(Object o)
   {  super.setChanged();
      super.notifyObservers(o);
      super.clearChanged();
   }
}
