package components.files;

/**
 * SuffixAdder should be implemented when output files
 * should have a specific suffix (e.g., ".txt"). 
 */
public interface SuffixAdder
{
	/**
	 * @return the suffix to append
	 * which has a period at front. 
	 */
	String suffix() ;
	
	/**
	 * Post:   {@code	returns aName + suffix() if !aName.endsWith(suffix())	
	 *                     aName if aName.endsWith(suffix())	}
	 *
	 * @param aName the file name to which the suffix should be appended.
	 * @return the name, where the suffix has been added, if it was not already
	 * the case.
	 */
	String appended(String aName) ;
	
} // interface SuffixAdder
