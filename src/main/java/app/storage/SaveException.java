/*
 * Checked StorageException for save failures, with or without a message.
 */
package app.storage;

/** 若保存数据发生了某种无法弥补的错误则使用此异常 */
public final class SaveException extends StorageException
{
	public SaveException()
	{
		super();
	}

	public SaveException(String msg)
	{
		super(msg);
	}
}
