package talratia.job;

/**
Log for a job.
The log can be generated anyway the implementation sees fit but it should
generate content.
*/
public interface LogIF {

/**
@return contents of log (any reasonable length)
*/
	String contents();
	}
