/*
 * Saves and loads numbered byte records as whole files in the app's files folder, one file per
 * record id under the store's name. The constructor takes the folder from GameMain.ins, so that
 * instance must exist before any store is built. getRecord reads a whole file into an array sized
 * by the file's length, and setRecord overwrites the whole file. Both turn any IOException into
 * their own checked exception, carrying the file name and the cause's text. A record that was
 * never written reads back as null, not as an empty array.
 */
package app.storage;

import com.tencent.tmgp.lxwxgamemain.GameMain;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records kept as files in the app's files folder, in the manner of a J2ME RecordStore: record n
 * of the store named name is the file name + n + ".dat".
 */
public final class RecordStore
{
	public RecordStore(String name)
	{
		this.name = name;
		dir = GameMain.ins.getFilesDir();
	}

	/** The bytes of record id, or null when the record has no file. */
	public byte[] getRecord(int id) throws LoadException
	{
		File file = file(id);
		if (!file.exists())
		{
			return null;
		}

		try
		{
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try
			{
				// The buffer is exactly the file's length, so readFully either fills it or throws,
				// and the caller gets no partial record.
				byte[] data = new byte[(int) file.length()];
				in.readFully(data);
				return data;
			}
			finally
			{
				// Closing in finally releases the file even when readFully throws, and that
				// IOException still reaches the catch below.
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new LoadException(file.getName() + ": " + e);
		}
	}

	/** Writes data as record id, replacing what the record held. */
	public void setRecord(int id, byte[] data) throws SaveException
	{
		File file = file(id);
		try
		{
			// FileOutputStream truncates an existing file, so a shorter record leaves no tail from
			// the longer one before it.
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new SaveException(file.getName() + ": " + e);
		}
	}

	private File file(int id)
	{
		// Record 3 of the store "save" is the file save3.dat inside dir.
		return new File(dir, name + id + ".dat");
	}

	private String name;
	private File dir;
}
