package util.contract;

import util.exceptions.InternalException;

/**
 * The exception is thrown as a result of an
 * integrity constraint on the PostCondition class.
 * 
 * 
 */
@SuppressWarnings("serial")
public class PostConditionException extends InternalException {


  /**
   * Extends InternalException, so callers need not declare it.
   */
  public PostConditionException(final String message){
      super(message);
  }


}
