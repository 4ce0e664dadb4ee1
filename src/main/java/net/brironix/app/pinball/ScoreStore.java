/*
 * A singleton that keeps local scores in an SQLite table and the user name, latest play time and
 * settings in shared preferences. saveScore inserts a row and records its timestamp as lastTime.
 * loadRanking reads one page by descending score and flags the row whose play time equals lastTime
 * as the player's. getTopScore and countScores serve the ranking screen. Each query first calls
 * ensureDb, which opens the database lazily and creates the table. Returned entries are reused
 * static objects, overwritten by the next call.
 */
package net.brironix.app.pinball;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.brironix.app.util.mail.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScoreStore 
{
	private final static String tag = ScoreStore.class.getSimpleName();
	
	/**
	 * Shared by every ScoreEntry.setPlayTime call, which sets date and then formats it.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static final Date date = new Date();
	
	public static String userName;
			
	private static final String[] columns = new String[]{"id", "stage","ptime", "score"};
	
	private static ScoreStore instance = null;
	
	private static final String[] countColumns = new String[] {"count(*) as counter"};
	
	private static final ScoreEntry topEntry = new ScoreEntry();
	
	/**
	 * Reused row objects; loadRanking fills at most 32 of them, so a page holds at most 32
	 * entries.
	 */
	private static final ScoreEntry[] rows = new ScoreEntry[32];
	
	private SQLiteDatabase database = null;		
	
	private SettingsStore settings = null;
	
	SharedPreferences prefs = null; 
	
	/**
	 * The array handed out by loadRanking; it is reset to nulls on each call, so slots past the
	 * page's rows stay null.
	 */
	private static final ScoreEntry[] loadedRows = new ScoreEntry[32];
	
	private ScoreStore()
	{	
		instance = this;
		
		prefs = PinballActivity.instance.getSharedPreferences("netm_game_pinball",  Context.MODE_PRIVATE);		
		
		userName = prefs.getString("user_name", "");
		
		if(userName.equals(""))
		{
			try{
				// The default name is "player_" followed by the current millisecond count
				// reversed, so 1234567 becomes "player_7654321". It is persisted immediately so
				// later launches reuse it.
				String timeStr = System.currentTimeMillis() + "";
				
				StringBuffer sb = new StringBuffer();
				for(int i=timeStr.length()-1;i>=0;i--)
				{
					sb.append(timeStr.charAt(i));
				}
				
				 userName = "player_" + sb.toString();
				 
				setUserName(userName);
			}catch(Exception e){			
			}			
		}
		
		for(int i=0;i<rows.length;i++)
		{
			rows[i] = new ScoreEntry();
		}		
	}
	
	public static ScoreStore getInstance()
	{
		if(instance == null){
			instance = new ScoreStore();
		}
		
		return instance;
	}
	
	public static String getUserName()
	{
		return userName;
	}	
	
	private synchronized boolean isDbOpen()
	{
		return database != null && database.isOpen();
	}	
	
	private void ensureDb()
	{
		if(false == isDbOpen()){
			openDb();
		}
	}

	public final synchronized void saveScore(long score)
	{		
		ensureDb();
		
		try 
		{	
			ContentValues values =  new ContentValues();			
			values.put("stage", 0);
			values.put("score", score);
			
			long now = System.currentTimeMillis();
			
			// The same timestamp goes into the row and into lastTime; loadRanking compares them to
			// flag the latest score.
			values.put("ptime", now);	
						
			database.insert("local_score", null, values);
			
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putLong("lastTime", now);
			
			editor.commit();
		} 
		catch (Exception e) {
			Log.e(tag, "", e);
		}  
	}
	
	public final synchronized void setUserName(String name)
	{		
		SharedPreferences.Editor editor = prefs.edit();
		
		userName = name;
		
		editor.putString("user_name", name);
		editor.commit();
	}	
	
	public final synchronized ScoreEntry[] loadRanking(int pageNum, int pageSize)
	{
		ensureDb();
		
		int szLoaded = loadedRows.length;
		
		for(int i =0;i<szLoaded;i++)
		{
			loadedRows[i] = null;
		}
		
		Cursor cursor = null;
		
		try{
			// Defaults to 0 before any score has been saved.
			long lastTime = prefs.getLong("lastTime", 0);
								
			// The offset skips earlier pages: page 2 with size 6 skips 12 rows. Only stage 0 rows
			// are read.
			cursor = database.rawQuery("select id, stage, ptime, score from " +
					"local_score where stage=? order by score desc limit ? offset ?", 
					new String[]{String.valueOf(0), 
					String.valueOf(pageSize), String.valueOf(pageNum * pageSize)});
			
			if(cursor.getCount() > 0)
			{
				int size = cursor.getCount();
				
				cursor.moveToFirst();	
				
				int rank = 0;
				
				for(int i = 0; i < size; i ++)
				{	
					// This rank counts from 1 within the page only.
					rows[i].rank = ++rank;
					
					long time = cursor.getLong(2);					
					rows[i].setPlayTime(time);
					
					rows[i].isMine = time == lastTime;
					
					rows[i].score = cursor.getLong(3);
					
					loadedRows[i] = rows[i];
					
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			Log.e(tag, "", e);
		}finally{	
			if(cursor != null){
				try{
					cursor.close();
				}catch(Exception e){
				}
			}
		}
		
		return loadedRows;
	}	
	
	public final synchronized SettingsStore getSettings()
	{
		if(settings == null)
		{
			settings = new SettingsStore(this);
			
			settings.soundOn = prefs.getBoolean("soundOn", true);
			settings.vibrationOn = prefs.getBoolean("vibrationOn", true);
			
			settings.save();				
		}
		
		return settings;
	}
	
	//to ensure db is open
	public final synchronized void openDb()
	{
		if(database !=null && database.isOpen()){
			return;
		}
		
		java.lang.StringBuilder dbName = new java.lang.StringBuilder();
		
		final String baseName = "netm_game_pinball";
				
		// falls back to numbered database names, giving up after 10 attempts
		int nextFileIndex = 0;		
		do{
			try 
			{
				dbName.setLength(0);
				
				// Tried names run from the base name, then the base name suffixed 1 through 9.
				if(nextFileIndex ==0)
					dbName.append(baseName);
				else
					dbName.append(baseName).append(nextFileIndex);
				
				database = PinballActivity.instance.openOrCreateDatabase(dbName.toString(), Context.MODE_PRIVATE, null);
				
				break;
			} 
			catch (Exception e) {
				Log.e("", "", e);			
			}  
			
			nextFileIndex ++;
			
			if(nextFileIndex == 10)
			{
				// Device info is collected only if none has been gathered yet, so the exception
				// message can include it.
				if(DeviceInfo.getCount() <= 0)
				{
					DeviceInfo.collectDeviceInfo();
				}
				
				throw new RuntimeException("try to open db, and fail " + nextFileIndex + " times! " + DeviceInfo.dump()); 
			}
		}
		while(true);
		
		// The table is created in whichever file opened successfully.
		database.execSQL("create table if not exists local_score (" +
				"id integer primary key autoincrement, stage integer, ptime long, score long);");
	}
	
	public final synchronized void closeDb()
	{
		try{
			if(database != null){
				database.close();
				// Cleared so isDbOpen reports false and the next ensureDb reopens.
				database = null;
			}
		}catch(Exception e){}
	}
	
	public final synchronized ScoreEntry getTopScore()
	{
		ensureDb();
		
		String order = "score desc";			
		String whereClause = "stage" + "=" + String.valueOf(0);
		String[] whereArgs = null;			
		Cursor cursor = null;
		ScoreEntry entry = null;
		
		try
		{			
			 // Every stage 0 row is fetched sorted, and only the first is read.
			 cursor= database.query("local_score", columns, whereClause, whereArgs,			
					null, null, order);
		
			 if(cursor.getCount() > 0){
				 cursor.moveToFirst();					 
				 // Fills the shared topEntry; isMine is not set here.
				 topEntry.rank = 1;					 
				 long time = cursor.getLong(2);
				 topEntry.setPlayTime(time);
				 topEntry.score = cursor.getLong(3);
				 
				 entry = topEntry;
			 }				 
		}catch(Exception e){
			Log.e(tag, "", e);
		}finally{
			if(cursor != null){
				try{
					cursor.close();
				}
				catch(Exception e){
				}
			}
		}
		
		// Null when no score is stored or the query fails.
		return entry;
	}
	
	@Override
	public void finalize()
	{
		closeDb();
		
		settings = null;
	}
	
	public final synchronized int countScores()
	{	
		int total = 0;

		Cursor cursor = null;
		
		ensureDb();
		
		String whereClause = "stage = " + 0;
		
		// Runs a single pass; total stays 0 if the query fails.
		do
		{	
			try
			{
				cursor = database.query("local_score", countColumns, whereClause, null, 
						null, null, null);
				
				// count(*) yields exactly one row, read from column 0.
				if(cursor.getColumnCount() > 0){
					cursor.moveToFirst();						
					total = cursor.getInt(0);
				}
			}
			catch(Exception e){
				Log.e(tag, "", e);
			}
			finally{
				if(cursor != null){
					try{
						cursor.close();
					}
					catch(Exception e){
					}
				}
			}
		}
		while(false);
		
		return total;
	}
}
