/*
 * Checked base exception of the storage package, with message and cause constructors, extended by
 * LoadException and SaveException.
 */
package app.storage;

public class StorageException extends Exception
{
	public StorageException()
	{
		super();
	}

	public StorageException(String s)
	{
		super(s);
	}

	public StorageException(String s, Throwable cause)
	{
		super(s, cause);
	}
}
