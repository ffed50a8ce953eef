/*
 * A yes-or-no test on one element, used to filter lists.
 */
package util.lists;

public interface Acceptable<T> {

	public boolean accept(T element);

}
