/*
 * Builds integer-list keys that compare by content. Fresh single-element keys come from a shared
 * atomic counter, composite keys concatenate the lists of other keyed objects, and string keys
 * encode a -1 marker, the length and each character code. equals and hashCode delegate to the
 * list, so two keys built the same way are interchangeable in hashed collections.
 */
package util.collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import util.lists.Acceptable;

/**
 * Key to uniquely identify object
 *
 */
public final class IdKey implements Serializable {
   
   private final List<Integer> id;
   
   private static final int MIN = 0;
   private static final AtomicInteger counter = new AtomicInteger(MIN);
   
   private static final int MAX = Integer.MAX_VALUE;
   private static final int INVALID = -1;
   
    private IdKey() {
      id = new ArrayList<Integer>();
   }

   private IdKey(int value) {
      id = Collections.singletonList(value);
   }
   
   /**
    * Concatenates each object's key in list order, so keys [3] and [5] give [3, 5], while [5] and
    * [3] give a different key.
    */
   private IdKey(List<? extends Keyed<IdKey>> objects) {
      id = new ArrayList<Integer>();
      for (Keyed<IdKey> object: objects) {
         id.addAll(object.key().value());
      }
   }
   
   /**
    * The counter starts at 0, so the first key is [1]. Reaching Integer.MAX_VALUE throws instead
    * of wrapping, which keeps counter keys positive.
    */
   public static IdKey create() {
      int curr = counter.incrementAndGet(); // atomic
      if (curr == MAX) {
         throw new ArithmeticException("Integer overflow");
      }
      return new IdKey(curr);
   }
   
   public static IdKey create(Keyed<IdKey> o1, Keyed<IdKey> o2) {
      List<Keyed<IdKey>> list = new ArrayList<Keyed<IdKey>>();
      list.add(o1); list.add(o2);
      return new IdKey(list);
   }
   
   public static IdKey create(Keyed<IdKey> o1, Keyed<IdKey> o2,
                              Keyed<IdKey> o3) {
      List<Keyed<IdKey>> list = new ArrayList<Keyed<IdKey>>();
      list.add(o1); list.add(o2); list.add(o3);
      return new IdKey(list);
   }
   
   public static IdKey create(List<? extends Keyed<IdKey>> objects) {
      return new IdKey(objects);
   }
   
   /**
    * For "ab" the list is [-1, 2, 97, 98]. The leading -1 cannot begin a counter key, and the
    * length keeps concatenated string keys apart.
    */
   public static IdKey create(String string) {
      IdKey key = new IdKey();
      key.id.add(INVALID);
      key.id.add(string.length());
      for (int k = 0; k < string.length(); k++) {
         key.id.add((int)string.charAt(k));
      }
      return key;
   }
   
   /**
    * Puts the list size after the marker, then appends each string's own key; for example, ["a"]
    * gives [-1, 1, -1, 1, 97].
    */
   public static IdKey createStringKey(List<String> list) {
      IdKey key = new IdKey();
      key.id.add(INVALID);
      key.id.add(list.size());
      for (int k = 0; k < list.size(); k++) {
         key = key.add(create(list.get(k)));
      }
      return key;
   }

   @Override
   public boolean equals(Object arg) {
      boolean equals = (this == arg);
      if (!equals) {
         if ((arg != null) && (arg.getClass() == this.getClass())) {
            IdKey argv = (IdKey)arg;

            equals = (argv.id.equals(id));
         } else {
            equals = false;
         }
      }
      return equals;
   }

   @Override
   public int hashCode() {
      return id.hashCode();
   }
   
   public List<Integer> value() {
      return Collections.unmodifiableList(id);
   }
   
   @Override
   public String toString() {
      return id.toString();
   }
   
   /**
    * Only single-element keys, such as counter keys, can be compared; longer keys, including every
    * string key, throw.
    */
   public boolean smaller(IdKey b) {
      if ((id.size() > 1) || (b.id.size() > 1)) {
         throw new IllegalArgumentException("id size > 1");
      }
      return id.get(0) < b.id.get(0);
   }
   
   /**
    * Returns a new key holding this list followed by the other's; neither operand changes.
    */
   public IdKey add(IdKey another) {
      IdKey key = new IdKey();
      key.id.addAll(id);
      key.id.addAll(another.id);
      return key;
   }
   
   /**
    * The type argument only fixes the element type of the filter, and matching uses equals on the
    * keys.
    */
   public<T extends Keyed<IdKey>> Acceptable<T> sameKey(Class<T> type) {
      return new Acceptable<T>() {
         public boolean accept(T element) {
            return element.key().equals(IdKey.this);
         }
      };
   }

}
