/*
 * Checked StorageException for restore failures, with or without a message.
 */
package app.storage;

/** 若恢复数据发生了某种无法弥补的错误，则使用此异常 */
public final class LoadException extends StorageException
{
	public LoadException()
	{
		super();
	}

	public LoadException(String msg)
	{
		super(msg);
	}
}
