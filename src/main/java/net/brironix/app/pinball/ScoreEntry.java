/*
 * One score row; setPlayTime formats a millisecond timestamp through the store's shared Date and
 * date format.
 */
package net.brironix.app.pinball;

public final class ScoreEntry
{
	boolean isMine;
	
	long score;
	
	int rank; // 順位
	
	private String playTime;//プレイ
	
	public final void setPlayTime(long time)
	{
		ScoreStore.date.setTime(time);
		
		this.playTime = ScoreStore.dateFormat.format(ScoreStore.date);	
	}
}
