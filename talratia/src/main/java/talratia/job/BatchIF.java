package talratia.job;

import java.util.concurrent.Future;

/**
Batch job controller interface.
*/
public interface BatchIF {

/**
Starts this job asynchronously.
@return int process return code (Future<Integer>)
*/
	Future<Integer> submit();

/**
@return string containing contents of stderr (text content)
*/
	String errors();

/**
@return string containing contents of stdout (text content)
*/
	String output();
	
/**
Checks for job status
@return <b>true</b> if ended successfully
*/
	boolean completed();
	}
