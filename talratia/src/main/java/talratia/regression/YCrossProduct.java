package talratia.regression;

import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.Serializable;

import matrix.Vec;

import util.contract.PostCondition;
import util.contract.PreCondition;
import util.exceptions.InternalException;

/**
 * This class represents the cross product between Vec and AuxiliaryVariable.
 */
public class YCrossProduct implements Serializable
{
	/** Auxiliary variable */
	private final AuxiliaryVariable a;

	/** Vector */
	private final Vec b;

	/** Serial id */
	public static final long serialVersionUID = 190308L;

	/**
	 * Create a new cross product
	 * @param a Aux-var
	 * @param b Vector
	 */
	public YCrossProduct(final AuxiliaryVariable a, final Vec b)
	{
		PreCondition.notNull("arg", a, b);
		this.a = a;
		this.b = b;
		// This is checked after the fields are assigned, so a mismatch fails the contract only
		// once the object already holds both operands.
		PostCondition.check(a.dim() == b.dim(), "dimensions " + a.dim() + " " + b.dim());
	}

	/**
	 * Return crossproduct
	 * @return Prod(a, b)
	 */
	public double value()
	{
		double value = 0;
		// a' times b gives a 1x1 matrix, and its single element is the dot product.
		try { value = a.toVec().t().prod(b).elem(0, 0); }  // Both are guaranteed to be vectors
		catch ( InternalException ex ){
			ErrorLogger.log("Crossproduct of " + a.nameString() + " and " + b.nameString() + " fails ", ex); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The failure is logged first, then turned into a DontContinueException so the
			// caller's computation stops.
			throw new DontContinueException();
		}
		return value;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object arg)
	{
		boolean equals = this == arg;
		if ( equals == false ){
			if ( arg != null && arg.getClass() == this.getClass() ){
				YCrossProduct argv = (YCrossProduct)arg;
				equals = argv.a.equals(a) && argv.b.equals(b);
			} else {
				equals = false;
			}
		}
		return equals;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// The sum is symmetric in the two hashes, which is consistent with equals because equals
		// compares a and b field by field.
		return a.hashCode() + b.hashCode();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return a.nameString() + "'" + b.nameString(); //$NON-NLS-1$
	}
}
