/*
 * Unchecked exception for proxy failures: the message form adds the prefix "in proxy: ", and the
 * cause form wraps another throwable.
 */
package quaneria;

public class ProxyException extends RuntimeException
{
   public ProxyException(String s) { super("in proxy: " + s); }
   public ProxyException(Throwable ex) { super(ex); }
}
