package talratia.numerical;

import matrix.Vec;

 	/**
 	 * Implementations return the root vector of the system they solve.
 	 */
 	public interface RootFinderIF
    {
        /***************************************************************************
         * @ensures  A method to find the root of a system.                        *
         ***************************************************************************/

        public Vec getRoot() throws Exception;
    }
