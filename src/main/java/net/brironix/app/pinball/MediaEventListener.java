/*
 * Receives completion, error and info callbacks for an array of media players. On completion it
 * finds the finished player in a pending queue and starts the queued player after it through the
 * shared sound manager. On error it asks the sound manager to reload that player. Error and info
 * events are logged with the player's array index.
 */
package net.brironix.app.pinball;

import android.media.MediaPlayer;
import android.util.Log;

final class MediaEventListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener
{
	private MediaPlayer[] players = null;
	
	private MediaPlayer[] pending = new MediaPlayer[0];
	
	public MediaEventListener(MediaPlayer[] players)
	{
		this.players = players;
	}
	
	private void logMediaError(String tag, MediaPlayer mp, int what, int extra)
	{
		for(int i=0;i<players.length;i++)
		{
			// Matching is by identity, so a player not in the array logs nothing.
			if(players[i] == mp){
				Log.e("MediaEventListener" + tag, "i:" + i + ", error.what:" + what + ", error.extra:" + extra);
				break;
			}
		}
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp)
	{
		// The listener is cleared first; only the next queued player gets it back below, which
		// keeps the chain moving one player at a time.
		mp.setOnCompletionListener(null);
		
		// plays the next queued player once the current one finishes
		for(int i=0;i<pending.length;i++)
		{
			if(mp != pending[i]){
				continue;
			}						
			
			pending[i] = null;			
			
			// The last queued entry has no successor, so the chain ends there.
			if(i < pending.length - 1){					
				mp = pending[i + 1];				
				
				int index = -1;
				
				for(int j=0;j<players.length;j++)
				{
					if(mp == players[j]){
						index = j;
						break;
					}					
				}
				
				if(index != -1)
				{
					mp = players[index];
					mp.setOnCompletionListener(this);
					
					SoundManager.getInstance().play(index, false);
				}
			}
			
			break;
		}
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra)
	{
		int index = 0;
		for(int i=0;i<players.length;i++)
		{
			if(players[i] != mp){
				continue;
			}
			index = i;
			SoundManager.getInstance().reloadPlayer(i);
			Log.w("Media", "due to error, reload media: " + index);			
			break;
		}
		
		logMediaError("error", mp, what, extra);
		
		// Returning false lets MediaPlayer go on to call the completion listener for this player.
		return false;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		logMediaError("info", mp, what, extra);
		return false;
	}

}
