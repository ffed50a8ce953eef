/*
 * Builds a string key from the runtime class name and nameString() of one to three Named objects,
 * nesting NameKey strings in the multi-argument forms. The string is guarded by the instance lock,
 * and equals and hashCode compare it, so append changes the results of both.
 */
package util.collections;

import util.concurrent.GuardedBy;
import util.name.Named;

/*
 * TODO: replace key to avoid collision for names including square/round brackets
 *
 */
public class NameKey {
   
   @GuardedBy("this") private String key;
   
   /**
    * For a Named of class a.B named x, the key is "[key:a.B(x)]".
    */
   public NameKey(Named named) {
      StringBuilder string = new StringBuilder();
      string.append("[key:");
      string.append(named.getClass().getName());
      string.append("(");
      string.append(named.nameString());
      string.append(")");
      string.append("]");
      key = string.toString();
   }
   
   /**
    * Nests each part's own key; for example, the result is "[key:[key:a.B(x)]{[key:a.C(y)]}]".
    */
   public NameKey(Named named1, Named named2) {
      StringBuilder string = new StringBuilder();
      string.append("[key:");
      string.append(new NameKey(named1));
      string.append("{");
      string.append(new NameKey(named2));
      string.append("}");
      string.append("]");
      key = string.toString();
   }
   
   /**
    * Uses the same layout as the two-argument form, with a second braced part for named3.
    */
   public NameKey(Named named1, Named named2, Named named3) {
      StringBuilder string = new StringBuilder();
      string.append("[key:");
      string.append(new NameKey(named1));
      string.append("{");
      string.append(new NameKey(named2));
      string.append("}");
      string.append("{");
      string.append(new NameKey(named3));
      string.append("}");
      string.append("]");
      key = string.toString();
   }
   
   /**
    * Reads key2 under its lock, then appends under this one, one lock at a time.
    */
   public void append(NameKey key2) {
      // Reading key2 before taking this lock means no thread holds two NameKey locks at once.
      // Appending a key to itself doubles the string.
      final String appended = key2.toString();
      synchronized(this) {
         key += appended;
      }
   }

   @Override
   public synchronized String toString() {
      return key;
   }

   @Override
   public boolean equals(Object arg) {
      boolean equals = (this == arg);
      if (!equals) {
         if ((arg != null) && (arg.getClass() == this.getClass())) {
            NameKey argv = (NameKey)arg;

            // Each key is read under its own lock, one lock at a time.
            String argKey;
            synchronized (argv) {
               argKey = argv.key;
            }
            synchronized (this) {
               equals = (argKey.equals(key));
            }
         } else {
            equals = false;
         }
      }
      return equals;
   }

   /**
    * Synchronized like toString, so the hash is taken from the latest string.
    */
   @Override
   public synchronized int hashCode() {
      return key.hashCode();
   }
   
}
