/*
 * Wraps one MIDI player for /Race1.mid that is paused and resumed at a saved position instead of
 * being restarted. pause stores the media time in mediaPosition, and startPlayback seeks back to
 * it before starting. When the track ends while RaceGame.soundOn is 1 and gameState is 10,
 * playerUpdate resets the position to 0 and plays it again. The static playState holds -1 after
 * pause, -2 after close and otherwise the state passed to startPlayback.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Music class for game. Handles music player.
 * 
 */
public class MusicPlayer implements PlayerListener
{
	public Player player;
	public static int playState=-1;
	public VolumeControl volumeControl;
	public long mediaPosition=0;
	public boolean ready=false;
	/**
	 * Every setup failure is swallowed, so player or volumeControl can stay null; startPlayback
	 * and pause check player for null, setVolume checks both.
	 */
	public MusicPlayer(RaceGame game)
	{
		try
		{
	        player = Manager.createPlayer(getClass().getResourceAsStream("/Race1.mid"),"audio/midi");
	        player.setLoopCount(1);
        	player.prefetch();
	        player.addPlayerListener(this);
	        volumeControl=(VolumeControl)player.getControl("VolumeControl");
	        // The level is RaceGame.volume times 20, so volume 3 sets level 60.
	        volumeControl.setLevel(RaceGame.volume*20);
		}
		catch (Exception e) {
		}
	}
	public void startPlayback(int state)
	{
		try
		{
			if(player==null)return;
			int playerState=player.getState();
			// A closed player can't be restarted and a started one needs nothing, so both return
			// before the seek.
			if(playerState==Player.CLOSED||playerState==Player.STARTED)return;
			if(playerState==Player.UNREALIZED||playerState==Player.REALIZED)
			{
			    player.prefetch();
			}
	        player.setMediaTime(mediaPosition);
	        playState=state;
	        player.start();
		}
		catch(Exception e)
		{}
	}
	public void pause()
	{
		try
		{
			if(player!=null&&player.getState()==Player.STARTED)
			{
				playState=-1;
	            player.stop();
	            // Read after stop so that the next startPlayback resumes where the music halted.
	            mediaPosition=player.getMediaTime();
			}
		}
		catch(Exception e)
		{}
	}
	public void close()
	{
		try
		{
			if(player!=null&&player.getState()!=Player.CLOSED)
			{
				playState=-2;
				player.close();
			}
		}
		catch(Exception e)
		{}
	}
	public void setVolume(int value)
	{
		if(playState!=-2&&player!=null&&volumeControl!=null)volumeControl.setLevel(value);
	}
	public final void playerUpdate(Player p, String event, Object eventData)
	{
		try
		{
			if (event == PlayerListener.END_OF_MEDIA && (RaceGame.soundOn==1) && RaceGame.gameState==10)
			{
				// Reset time and play again
					mediaPosition = 0;
					startPlayback(0);
			}
		}
		catch(Exception e)
		{}
	}
}
