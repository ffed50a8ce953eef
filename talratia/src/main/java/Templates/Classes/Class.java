package Templates.Classes;

/**
 * 
 * A general class to enable your functionality.
 */
class Class
{
	/**
	 * Takes no arguments and only runs Object's constructor.
	 */
	public Class()
	{
		super();
	}
}
