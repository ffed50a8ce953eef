package matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.contract.PostCondition;
import util.contract.PreCondition;

/**
 * Memory-saving version of {@link Vec}, which only stores bytes.
 *
 */
public class ByteVec extends BaseVec<Byte> {
/**
 * The data.
 */
private final byte [] data; 
/**
 * 
 * @param da => Data
 */
public ByteVec(byte[] da) {
    PreCondition.checkR(da != null, NullPointerException.class, "null array");
    // An empty vector is rejected here but not in the NumberSource constructor.
    PreCondition.checkR(da.length > 0, IllegalArgumentException.class, "empty array");
    // Copied so later changes to the caller's array do not reach this vector.
    this.data = da.clone();
    PostCondition.check(this.data != null, "null data");
}
/**
 * 
 * @param values => As the source of a NumberSource.
 */
public ByteVec(NumberSource values) {
	super(values);
	this.data = new byte[values.dim()];
	int ind = 0;
	// byteValue narrows each value, so anything outside -128..127 or with a fraction is changed
	// silently.
	for (Number elem: values) this.data[ind++] = elem.byteValue();
}

@Override public double elem(int k) { return this.data[k]; }
@Override public Byte elemObject(int k) { return this.data[k]; }
@Override public int dim() { return data.length; }
public byte[] data() { return data.clone(); }
public boolean isInteger() { return true; }
@Override public String toString() { return Arrays.toString(data); }
public List<Byte> asList() { 
	List<Byte> list = new ArrayList<>();
	for (byte elem: data) {
		list.add(elem);
	}
	return list;
}
/**
 * 
 * @param array => byte[]
 * @return The corresponding byte vector.
 */
public static ByteVec create(byte[] array) {
	// The array is copied twice, here and in the constructor.
	return new ByteVec(array.clone());
}

@Override public Class<? extends Number> type() { return Byte.class; }
/**
 * No-op: the data is final and holds no cached state.
 */
@Override public void clear() {}
}
