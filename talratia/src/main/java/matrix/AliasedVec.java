package matrix;

/**
 * A vector that contains its own data as a Java array.
 */
public class AliasedVec extends Vec {

	/**
	 * Marks the array as its own data: passing true tells Vec to use this array rather than copy
	 * it.
	 */
	public AliasedVec(double[] arg) {
		super(arg,true,Direction.VERTICAL);
	}

	/**
	 * Same as the constructor but laid out horizontally; returns a plain Vec, not an AliasedVec.
	 */
	public static Vec horizontal(double[] data) {
		return new Vec(data,true,Direction.HORIZONTAL);
	}

}
