package util.contract;

 /**
  * Post conditions issued on return from methods.
  * <br>
  */
public class PostCondition extends ContractCondition {


  /**
   * Unlike the inherited check(), this throws an unchecked PostConditionException directly.
   */
  public static void check(final boolean cond, final String message){
     if (!cond){
        throw new PostConditionException(message);
     }
  }




}
