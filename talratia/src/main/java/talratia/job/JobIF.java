package talratia.job;

import java.util.List;
import java.util.concurrent.Future;

/**
A generic job job.
Logging of output is not guaranteed in its method.
One can use the redirect the code to do so if the job does not
itself dow that. Assumes that current working directory is the working
directory of the model.
*/
public interface JobIF {

/**
@return copied array of Strings code segments used to run the job
*/
	List<String> code();

/**
@return log object
*/
	Future<LogIF> log();
	
/**
Starts this job asynchronously.
<P>
<b>Post:</b> true if successfully ran and completed
anc log might be written to file if log != null
@return true if could run job
*/
	Future<Boolean> submit();

/**
Checks whether job ended normally
@return true is job completed
*/
	boolean completed();
	}
