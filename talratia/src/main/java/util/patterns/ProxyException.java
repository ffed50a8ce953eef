/*
 * Unchecked exception for proxy failures, carrying a message or a cause.
 */
package util.patterns;

public class ProxyException extends RuntimeException{

    public ProxyException(){
    }

    public ProxyException(String msg){
        super(msg);
    }

     public ProxyException(Throwable ex){
        super(ex);
     }
}
