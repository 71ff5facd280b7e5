/*
 * Accepts names made of the prefix, an optional integer and ".dat". With prefix "save", it accepts
 * "save.dat" and "save3.dat" and rejects "saveA.dat".
 */
package app.storage;

import java.io.File;
import java.io.FilenameFilter;

final class SaveFileFilter implements FilenameFilter
{
	public SaveFileFilter(String prefix)
	{
		this.prefix = prefix;
	}

	@Override
	public final boolean accept(File dir, String name)
	{
		boolean accepted = false;

		if (name.startsWith(prefix))
		{
			name = name.substring(prefix.length());
			if (name.endsWith(".dat"))
			{
				name = name.substring(0, name.length() - 4);

				if (name.length() == 0)
				{
					accepted = true;
				}
				else
				{
					try
					{
						// parseInt also takes a sign, so "save-1.dat" passes too.
						Integer.parseInt(name);
						accepted = true;
					}
					catch (NumberFormatException exception)
					{}
				}
			}
		}

		return accepted;
	}

	private String prefix;
}
