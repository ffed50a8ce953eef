package quaneria;

/**
 * A thread that is allowed to access the pseudo components besides the
 * submitter thread.
 */
public class TestThread extends Thread {

	/**
	 * Threads of this type pass checkThread, so tests may touch pseudo components directly.
	 */
	public TestThread(){
		super();
	}
	
	public TestThread(Runnable runnable){
		
		super(runnable);
	}
	
	@Override
	public String toString(){
		
		return "Test thread";
	}
}
