/*
 * Loads a background track through MusicLoader and starts a thread that polls every 10 ms and
 * plays the track when pending is set. The one-argument constructor loops the track. The
 * constructor with a media type passes a count of 1, which plays it once. play acts only when a
 * player exists and GameCanvas.musicOn is set, while pause needs only the player.
 */
package app.game;

import app.audio.MusicLoader;
import app.audio.MusicPlayer;

public final class BackgroundMusic implements Runnable
{
	String mimeType;
	public BackgroundMusic(String filename, byte mediaType)
	{
		mimeType = "";
		trackId = -1;
		pending = false;
		volume = 0;

		player = loadTrack(filename, 1);
		startThread();
	}

	private MusicPlayer loadTrack(String filename, int loopCount)
	{
		// mimeType becomes the text after the first dot, mapped for mid, wav and mp3 and kept as
		// it is otherwise. For example, "bg.mp3" gives "audio/mpeg".
		int pos = filename.indexOf(".");

		/* 如果有后缀名,则取后缀名 */
		if (pos >= 0)
		{
			mimeType = filename.substring(++pos, filename.length());
			if (mimeType.equals("mid"))
			{
				mimeType = "audio/midi";
			}
			else if (mimeType.equals("wav"))
			{
				mimeType = "audio/x-wav";
			}
			else if (mimeType.equals("mp3"))
			{
				mimeType = "audio/mpeg";
			}
		}
		MusicPlayer player = null;
		
		try
		{
			
			this.getClass().getResourceAsStream("/music" + filename);
			String  tmpFile = "/music" + filename;
			
			// If load returns null, setLooping throws a NullPointerException, which is caught
			// below, and null is returned.
			player = MusicLoader.load(tmpFile);
			//播放次数
			player.setLooping(loopCount);
			player.getHandle();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return player;
	}

	boolean pending;
	public MusicPlayer player;
	int trackId;
	int volume;
	private Thread thread;

	public BackgroundMusic(String filename)
	{
		mimeType = "";
		trackId = -1;
		pending = false;
		volume = 0;
		player = loadTrack(filename, -1);
		startThread();
	}

	private void startThread()
	{
		thread = new Thread(this);
		thread.start();
	}

	public final void play()
	{
		if (GameCanvas.musicOn && player != null)
		{
			try
			{
				player.play();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void pause()
	{
		if (player != null)
		{
			try
			{
				MusicPlayer handle = player;
				if (DeviceInfo.isDevice("V8"))
				{
					handle = player;
				}
				player.pause();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void run()
	{
		// The loop has no exit, so each instance's thread keeps polling.
		while (true)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (Exception e)
			{}

			if (pending)
			{
				try
				{
					// pending is cleared before play, so a failed play is not retried. This path
					// does not check GameCanvas.musicOn.
					pending = false;
					player.play();
				}
				catch (Exception exception)
				{}
			}
		}
	}

}
