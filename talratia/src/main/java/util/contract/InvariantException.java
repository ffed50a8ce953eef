package util.contract;

import util.exceptions.InternalException;

/**
 * InvariantException reports failures in the Class
 * Invariance, i.e. ClassInvariant declared methods and N0
 * declared fields having artifacts.
 * 
 * 
 */
@SuppressWarnings("serial")
public class InvariantException extends InternalException {


  /**
   * Being an InternalException, this is unchecked and needs no throws clause.
   */
  public InvariantException(final String message){
      super(message);
  }


}
