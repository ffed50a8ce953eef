/*
 * Static checks that throw when a condition is false: check builds the given checked exception
 * type by reflection, checkR builds the given unchecked type, and the notNull overloads use checkR
 * or throw an InternalException naming the first null argument.
 */
package util.contract;

import util.exceptions.InternalException;

/**
 * ContractCondition contains primitives in contract 
 * checking. Unless the condition provided is "true",
 * a specified exception will be thrown.
 *
 */
public class ContractCondition {



   public static void check(final boolean condition,
                             final Class<? extends Exception> exClass, final String message) throws Exception{

        Object ex = null;
        if (!condition){

            try{
               // The exception class needs a public constructor taking one String; if it cannot be
               // built and the failure is a checked exception, an InternalException is thrown
               // instead.
               ex = exClass.getConstructor(String.class).newInstance(message);
            }
            catch(RuntimeException exr){
               throw exr;
            }
            catch(Exception e){
               ex = new InternalException("Constructor failed");
            }
            throw (Exception) ex;
        }
   }

   public static void checkR(boolean condition, final String message){
       checkR(condition, InternalException.class, message);
   }


   public static void checkR(boolean condition, final Class<? extends RuntimeException> exClass, final String message){
        Throwable ex;
        if (!condition){
            try{
                   // Any failure to build the requested exception, checked or unchecked, becomes
                   // an InternalException that carries the cause.
                   ex = exClass.getConstructor(String.class).newInstance(message);
             }
             catch(Exception e){
                   ex = new InternalException("Constructor", e);
             }
            throw (RuntimeException) ex;
        }
   }


   public static void notNull(String message, Object ... obj){

       int ind = 0;
       boolean found = false;
       for (Object o : obj){

           // ind counts from 1: for arguments (a, null, c) the loop stops at the second element
           // and the message ends with "(2. argument)"; an empty argument list passes.
           ind++;
           if (o == null){
               found = true;
               break;
           }

       }
       if (found){

              InternalException ex = new InternalException("null:"+message+" ("+ind+". argument)");
              throw ex;
       }
   }


   public static void notNull(final Object o1, final Object o2, final Object o3, final String message){

       // A null in any of the three raises a NullPointerException with the message, which does not
       // say which argument was null.
       checkR(o1!=null && o2!=null && o3!=null, NullPointerException.class, message);
   }

   public static void notNull(final Object o1, final Object o2, final String message){

       checkR(o1!=null && o2!=null, NullPointerException.class, message);
   }

   public static void notNull(final Object obj, final String message){
       checkR(obj!=null, NullPointerException.class, message);
   }



     public static void notNull(final Object obj){
        notNull(obj, "null");
    }


}
