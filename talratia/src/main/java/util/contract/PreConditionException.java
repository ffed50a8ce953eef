package util.contract;

/**
 * The exception is thrown as a result of an
 * integrity constraint expressed in the PreCondition class.
 * 
 * 
 */
@SuppressWarnings("serial")
public class PreConditionException extends Exception {


  /**
   * Unlike the other condition exceptions, this one is checked, since it extends Exception.
   */
  public PreConditionException(final String message){
      super(message);
  }


}
