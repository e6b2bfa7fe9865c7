/*
 * Stores personal game scores in a single SQLite table, with columns for the auto-increment id,
 * holes and time, through SQLiteOpenHelper. Every method opens the database, runs one query,
 * insert or update, and closes it again, so callers hold no connection. Ids handed to callers are
 * shifted down by one from the stored row id. getIdByScore subtracts 1, and getScoreById and
 * updateScore add it back, so the value from one can be passed to the others.
 */
package com.apps.boobom.mousememory.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.apps.boobom.mousememory.Entity.Score;

import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {
	
	private final String LOG_TAG = "myLogs";
	private static final String DATABASE_NAME = "DBPersonalScoresV2";
	private static final int DATABASE_VERSION = 1;
	
	//Table Scores
	private static final String TABLE_SCORES = "personalscores";
	private static final String KEY_ID = "id";
	private static final String KEY_HOLES = "holes";
	private static final String KEY_TIME = "time";
	
	//Cursor columns
	private static final String COLUMNS[] = { KEY_ID, KEY_HOLES, KEY_TIME };

	/**
	 * Shared by setNewScore and updateScore; each of them clears it after writing so that one
	 * call's values never carry into the next.
	 */
	private ContentValues cv = new ContentValues();// объект для добавления строк в базу данных
	
	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d(LOG_TAG, "--- DBHandler constructor ---");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(LOG_TAG, "--- Create table personalscores ---");
		db.execSQL("create table " + TABLE_SCORES + " (" 
				+ "id integer primary key autoincrement,"
				+ "holes integer,"
				+ "time integer"
				+ ");");		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
		
		
    /**
     * Get top scores from DB
     *
     * @return arrayList of scores
    */
    public ArrayList<Score> getScoresOrderByHoles()
    {
		// Ranks by most holes first, then by shortest time among equal hole counts, and returns at
		// most ten rows.
		String query =
		String.format("select * from %s order by %s DESC, %s ASC limit 10",
				TABLE_SCORES, KEY_HOLES, KEY_TIME);
										
		SQLiteDatabase dbR = this.getReadableDatabase();
		Cursor c = dbR.rawQuery(query, null);
		ArrayList<Score> arrScores = new ArrayList<>();
		
	    // When the table is empty, the caller gets an empty list rather than null.
	    if (c != null && c.moveToFirst()) 
	    {
	    	Score score;
	    	int holesColIndex = c.getColumnIndex(KEY_HOLES);
	    	int timeColIndex = c.getColumnIndex(KEY_TIME);
	    	
	    	do
	    	{
	        	score = new Score(c.getInt(holesColIndex), c.getLong(timeColIndex));
	        	arrScores.add(score);
	    	} 
	    	while (c.moveToNext());
	    	
	    	dbR.close();
	    	c.close();
	    	
	    	return arrScores;
	    }

	    else 
	    {
	    	dbR.close();
	    	c.close();
	    	
	    	return arrScores;
	    }
    }
	
    
    /**
     * Get best score from DB
     *
     * @return Score best
    */
    public Score getBestScore()
    {
	
		// Same ordering as getScoresOrderByHoles, limited to the single top row; null means the
		// table has no scores.
		String query =
		String.format("select * from %s order by %s DESC, %s ASC limit 1",
				TABLE_SCORES, KEY_HOLES, KEY_TIME);
										
		SQLiteDatabase dbR = this.getReadableDatabase();
		Cursor c = dbR.rawQuery(query, null);
		Score score = null;
		
	    if (c != null && c.moveToFirst()) 
	    {
	    	int holesColIndex = c.getColumnIndex(KEY_HOLES);
	    	int timeColIndex = c.getColumnIndex(KEY_TIME);
	    	score = new Score(c.getInt(holesColIndex), c.getLong(timeColIndex));

	    	dbR.close();
	    	c.close();
	    }

	    else 
	    {
	    	dbR.close();
	    	c.close();
	    }
	    
	    return score;
    }
    
    
    /**
     * Get score from DB by cursor index position
     *
     * @param id
     * @return score
    */
    public Score getScoreById(long id) 
	{

    	String query = 
		String.format("select * from %s where %s = ?", 
				TABLE_SCORES, KEY_ID);
    	
    	SQLiteDatabase dbR = this.getReadableDatabase();
		// The caller's id is 0-based, so 1 is added: id 4 reads the row whose stored id is 5.
		Cursor c = dbR.rawQuery(query, 
		new String[] {String.valueOf(id+1)});
		// Returns null when no row has this id.
		Score score = null;

		if (c != null && c.moveToFirst()) {
			int holesColIndex = c.getColumnIndex(KEY_HOLES);
			int timeColIndex = c.getColumnIndex(KEY_TIME); 
		    score = new Score(c.getInt(holesColIndex), c.getLong(timeColIndex));
		}

    	dbR.close();
    	c.close();
    	return score;
	}
	

	/**
	 * Returns the row id that insert gives, or -1 if the insert fails; this is the stored id, not
	 * shifted down by one as getIdByScore does.
	 */
	public long setNewScore(Score newScore) //insert new score
	{
		SQLiteDatabase dbW = this.getWritableDatabase();
		cv.put(KEY_HOLES, newScore.getHoles());
		cv.put(KEY_TIME, newScore.getTime());
		long rowID = dbW.insert(TABLE_SCORES, null, cv);
		
		cv.clear();
		dbW.close();
		return rowID;
	}
	

	public int updateScore(long id, Score insertScore) //update score
	{
		SQLiteDatabase dbW = this.getWritableDatabase();
		cv.put(KEY_HOLES, insertScore.getHoles());
		cv.put(KEY_TIME, insertScore.getTime());
		// As in getScoreById, id+1 maps the caller's 0-based id to the stored row id; the return
		// value is the number of rows changed, 0 when none matches.
		int updRow = dbW.update(TABLE_SCORES, cv, 
				KEY_ID + " = ?", new String[] {String.valueOf(id+1)});
		
		cv.clear();
		dbW.close();
		return updRow;
	}
	
    
    /**
     * Get id (index position in cursor) of Score
     * 
     * @param score
     * @return id       
    */
	@SuppressLint("DefaultLocale")
	public long getIdByScore(Score score)
	{
		
		SQLiteDatabase dbR = this.getReadableDatabase();
		// Matches holes and time exactly. With duplicate scores, whichever matching row the cursor
		// returns first decides the id.
		Cursor c = dbR.query(true, TABLE_SCORES, COLUMNS, KEY_HOLES + " = ? AND " + KEY_TIME + " = ?",
		new String[] {String.valueOf(score.getHoles()), String.valueOf(score.getTime())},
		null, null, null, null);
		if(c.moveToFirst())
		{
			int idIndex = c.getColumnIndex(KEY_ID);
			long id = c.getLong(idIndex);
			Log.d(LOG_TAG, "--- getIdByScore() ---  id = " + id);

			dbR.close();
	    	c.close();
	    	
			// Stored id 5 is returned as 4, the form that getScoreById and updateScore expect.
			return id-1;
		}
		
		else
		{
			dbR.close();
	    	c.close();
			// Not stored: -1 becomes id 0 in getScoreById and updateScore, which no row has.
			return -1;
		}
	}
}
