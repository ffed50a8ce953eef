package util.contract;

/**
 * Pre conditions required for correctness of functionality.
 * <br>
 */
public class PreCondition extends ContractCondition {

  /**
   * Throws a checked exception, so every caller must declare or handle it.
   */
  public static void check(final boolean condition, final String message) throws PreConditionException{

      if (!condition){
          throw new PreConditionException(message);
      }

  }


}
