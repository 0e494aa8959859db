/*
 * Plays one sound at a time from byte arrays loaded out of the /s_g.bin resource pack.
 * resetSoundData allocates 24 slots and asks the canvas to keep its stream open, then loadSound
 * fills slots by index and closes the resource after slot 23. startSound applies priority rules
 * and closes the old player through stopPlayer. It then builds a Player whose content type comes
 * from the data header and records the index in currentSound, which the other methods read.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer extends Thread
	implements PlayerListener
{

	private static boolean active = true;
	private static byte soundBytes[][];

	public static int currentSound = -1;
	public static int nextSound = -1;
	private static Player player;
	/** Number of times sound 7 or 8 has been started */
	private static int iRepeats = 0;

	public final void playerUpdate(Player player, String s, Object obj)
	{
		try
		{
			// When a sound ends or fails, the player is closed unless sound 2 is current, so sound
			// 2 stays current and keeps blocking sounds 0 and 1.
			if(s == PlayerListener.END_OF_MEDIA || s.equals(PlayerListener.ERROR))
			{
				if(currentSound != 2)
				{
					stopPlayer();
				}
			}
		}
		catch(Exception _ex)
		{
		}
	}

	public final synchronized void run()
	{
		while(active)
		{
			Thread.yield();
		}
	}

	static void startSound(int i, boolean flag)
	{
		if(!GameCanvas.soundOn || i == -1)
		{
			return;
		}
		// while sound 0 or 1 is current, these sounds do not replace it
		if(currentSound == 1 || currentSound == 0)
		{
			if(i == -1 || i == 16 || i == 22 || i == 17 || i == 13)
			{
				return;
			}
		}
		// Sounds 0 and 1 never interrupt sound 2.
		if((i == 1 || i == 0) && currentSound == 2)
		{
			return;
		}
		// A repeated request for the playing sound is ignored, except for 17 and 15, which
		// restart.
		if(currentSound == i && i != 17 && i != 15)
		{
			return;
		}
		{
			stopPlayer();
			player = createPlayer(i);
			if(flag && player != null)
			{
				// A looping request plays the clip 30 times.
				player.setLoopCount(30);
			}
			if(i == 7 || i == 8)
			{
				iRepeats++;
			}
			try
			{
				player.realize();
				player.prefetch();
				player.start();
			}
			catch(Exception _ex)
			{
				// On a failed start currentSound is not set to i.
				return;
			}
			currentSound = i;
		}
		return;
	}

	static void stopPlayer()
	{
		if(player != null)
		{
			if(player != null)
			{
				try
				{
					player.close();
				}
				catch(Exception _ex)
				{
				}
			}
			currentSound = -1;
			player = null;
		}
	}

	static boolean isPlaying()
	{
		// Sound 0 never counts as playing, because currentSound must be above 0.
		if(player != null && currentSound > 0 && player.getState() == Player.STARTED)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	static void playSound(int i)
	{
		if(!GameCanvas.soundOn || i == -1)
		{
			return;
		}
		else
		{
			startSound(i, false);
			return;
		}
	}

	static void stopSound()
	{
		stopPlayer();
	}

	public static void resetSoundData()
	{
		soundBytes = null;
		// The slots must exist before any loadSound call writes into them.
		soundBytes = new byte[24][];
		GameCanvas.setKeepStream(true);
	}

	public static void loadSound(int soundNo)
	{
		try
		{
			GameCanvas.openResource("/s_g.bin");
			// Slot soundNo receives pack entry soundNo.
			soundBytes[soundNo] = GameCanvas.readResource(soundNo);
			if(soundNo == 23)
			{
				GameCanvas.closeResource();
			}
		}
		catch(Exception _ex)
		{
		}
	}

	private static Player createPlayer(int i)
	{
		Player player = null;
		try
		{
			ByteArrayInputStream is = new ByteArrayInputStream(soundBytes[i]);
			String str;
			final byte[] bytes = soundBytes[i];
			// pick the content type from the data's header
			if(bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F')
			{
				str = "audio/x-wav";
			}
			else if(bytes[0] == '#' && bytes[1] == '!' && bytes[2] == 'A' && bytes[3] == 'M' && bytes[4] == 'R')
			{
				str = "audio/amr";
			}
			else
			{
				str = "audio/midi";
			}
			player = Manager.createPlayer(is, str);
			is.close();
			try
			{
				player.realize();
			}
			catch(Exception _ex)
			{
			}
		}
		catch(Exception _ex)
		{
		}
		return player;
	}
}
