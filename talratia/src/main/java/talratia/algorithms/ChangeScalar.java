package talratia.algorithms;

import java.util.concurrent.atomic.AtomicReference;

import matrix.Vec;

import util.concurrent.GuardedBy;
import util.concurrent.ThreadSafe;
import util.contract.PostCondition;

/**
 * Stores the change for one scalar variable. Two values are stored: the old and the
 * new one.
 */
@ThreadSafe
public class ChangeScalar implements Changeable<Double>, Cloneable {
	
	private final AtomicReference<String>name;
	
	@GuardedBy("this")
	private double old;
	
	@GuardedBy("this")
	private double current;
	
	/**
	 * Added to the denominator of relative(), so an old value of 0 gives |current| / 1e-6 instead
	 * of a division by zero.
	 */
	private final static double TOL = 1.e-6; //tolerance for division by zero case

	/**
	 * Volatile, because ignore, use and clear write it without the lock.
	 */
	private volatile boolean used;
	private final static double TOL_EQUALS = 1.e-6;

	public ChangeScalar(double old, double newValue) {
		this("", old, newValue);
	}

	public ChangeScalar(String name, double old, double newValue) {
		this.name = new AtomicReference<String>(name);
		this.old = old;
		current = newValue;
		used = true;
	}

	public void ignore() {
		used = false;
	}
	
	/* (non-Javadoc)
	 * @see talratia.algorithms.Changeable#use()
	 */
	public void use() {
		used = true;
	}

	public synchronized double absolute() {
		// An ignored change counts as zero.
		return used ? Math.abs(current - old) : 0.;
	}
	
	public int dim() {
		return 1;
	}

	/**
	 * Computes the relative change of the scalar; 0 if the change is ignored.
	 */
	public synchronized double relative() {
		// Example: old 2, current 3 gives 1 / 2.000001, about 0.5; old -1e-6 would still divide by
		// zero.
		return used ?  Math.abs(current - old) / Math.abs(old + TOL) : 0.;
	}
	
	/**
	 * Percent changes.
	 */
	public double rpc() {
		return relative();
	}
	
	public synchronized void update(Double newValue) {
		// The previous current value becomes the old one; the lock keeps both fields consistent
		// for readers.
		old = current;
		current = newValue;
	}
	
	/* (non-Javadoc)
	 * @see talratia.algorithms.Changeable#append(talratia.algorithms.Changeable)
	 */
	public Changeable<Vec> append(Changeable<?> c2) {
		Changeable<Vec> appended;
		// An empty c2 contributes nothing, so only this scalar is wrapped.
		if(c2.dim() == 0) {
			appended = new ChangeVec(this);
		} else {
			appended = new ChangeVec(this).append(c2);
		}
		PostCondition.checkR(appended.dim() == dim() + c2.dim(), "Dimension" + appended);
		int ind = 0;		
		for(int k = 0; k < dim(); k++) {
			// Compares by reference: the appended vector must hold this very object.
			PostCondition.checkR(appended.elem(ind++) == elem(k), "appendation1"); 
		}
		for(int k = 0; k < c2.dim(); k++) {
			PostCondition.checkR(appended.elem(ind++) == c2.elem(k), "appendation2");
		}
		return appended;
	}
	
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		if(!equals) {
			if(arg != null && arg.getClass() == getClass()) {
				ChangeScalar argv = (ChangeScalar)arg;
				// Copies this object's values under its own lock, then reads argv's under argv's
				// lock; the two locks are never held together.
				double myOld;
				double myCurrent;
				synchronized(this) {
					myOld = old;
					myCurrent = current;
				}
				synchronized(argv) {
					// Values within 1e-6 count as equal, so equality is not transitive.
					equals = Math.abs(argv.old - myOld) < TOL_EQUALS
							&& Math.abs(argv.current - myCurrent) < TOL_EQUALS; 
				}
			} else {
				equals = false;
			}
		}
		return equals;
	}
	
	public synchronized int hashCode() {
		// Uses the truncated old value, so equal objects whose old values straddle an integer may
		// hash differently.
		return (int)old;
	}
	
	public synchronized String toString() {
		StringBuilder s = new StringBuilder();
		s.append(name.get());
		s.append(": ");
		if(dim() > 0) {
			s.append(old);
			s.append(" -> ");
			s.append(current);
		}
		return s.toString();
	}
		
	public String nameString() {
		return name.get();
	}
	
	public Changeable<Double> elem(@SuppressWarnings("unused") int index) {
		// Any index returns this scalar, since a scalar has one element.
		return this;
	}

	/* (non-Javadoc)
	 * @see talratia.algorithms.Changeable#isIgnored()
	 */
	public boolean isIgnored() {
		return !used;
	}

	/* (non-Javadoc)
	 * @see talratia.algorithms.Changeable#setName(java.lang.String)
	 */
	public void setName(String string) {
		name.set(string);
	}

	/* (non-Javadoc)
	 * @see talratia.algorithms.Changeable#clear()
	 */
	public void clear() {
		// Clearing a scalar only marks it ignored; its values stay.
		used = false;
	}

	/**
	 * Does nothing for a scalar change.
	 */
	public synchronized void add(@SuppressWarnings("unused") Changeable c2) {
	}

	/* (non-Javadoc)
	 * @see talratia.algorithms.Changeable#clone()
	 */
	@SuppressWarnings("unchecked")
	public Changeable<Double> clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the same name reference with the original.
		return (Changeable<Double>) super.clone();
	}

	@Override
	public synchronized Double old() {
		return old;
	}

	@Override
	public synchronized Double current() {
		return current;
	}

}
