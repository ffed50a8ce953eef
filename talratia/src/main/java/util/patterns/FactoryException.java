/*
 * Unchecked exception that Factory throws when reflective creation of an instance fails.
 */
package util.patterns;

public class FactoryException extends RuntimeException{

    public FactoryException(){
    }

     public FactoryException(Throwable ex){
        super(ex);
     }

    public FactoryException(String msg, Throwable ex){
        super(msg,ex);
    }
}
