package talratia.algorithms;

import matrix.Vec;

/** Empty change vector that is always ignored */
public class NullChange extends ChangeVec {

	/** Creates a new instance of NullChange */
	public NullChange(String name) {
		// Both vectors are empty, in line with dim() returning 0.
		super(name, Vec.create(new double[0]), Vec.create(new double[0]));
	}
	
	/** Creates a new instance of NullChange */
	public NullChange() {
		this("Empty");
	}
	
	public int dim(){
		return 0;
	}
	
	/**
	 * Any two instances of the same runtime class are equal, so hashCode() returns the constant 0
	 * to match.
	 */
	public boolean equals(Object arg){
		boolean equals = (this == arg) ? true : false;
		if(!equals){
			if(arg != null && arg.getClass() == getClass()){
				equals = true;
			}else{
				equals = false;
			}
		}
		return equals;
	}

	public int hashCode(){
		return 0;
	}

	public String toString(){
		return nameString();
	}

	public Changeable<Double> elem(int k){
		return new ChangeScalar(nameString(), 0.0, 0.0);
	}
	
	public boolean isIgnored(){
		return true;
	}

	/**
	 * Appends the argument to this object
	 */
	public Changeable<Vec> append(Changeable<?> c2){
		// Appending a NullChange returns this unchanged. Any other argument goes to
		// ChangeVec.append.
		Changeable<Vec> created = ((c2 instanceof NullChange)
								   ? (Changeable<Vec>)this
								   : super.append(c2));
		return created;
	}
}
