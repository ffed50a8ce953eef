package components.files;

import util.patterns.HolderProxy;

/**
 * Proxy for {@link java.lang.Integer}
 */
public class IntegerProxy 
	extends HolderProxy<Integer>
{
	/**
	 * Post:  {@code this.get() == init 
	 * 				&& this.set() != null	 }
	 * 
	 * @param init the initial value (storable object)
	 */
	public IntegerProxy(Integer init)
	{
		// The Integer class token is passed with the value so the holder knows its value type.
		super(init, Integer.class) ;
	}
	
} // class IntegerProxy
