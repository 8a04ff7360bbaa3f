package com.valdelio.musiclist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdelio.data.MusicFile;

import java.util.ArrayList;

/**
 * The playlist, kept in SQLite in the order the tracks were added; a path is stored once.
 */
public class DBMusicData {
	private static final String DB_NAME = "musiclist.db";

	private SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS music (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, path TEXT UNIQUE, singer TEXT, time INTEGER)");
		return db;
	}

	/**
	 * Adds the track at the end of the list, unless its path is stored already.
	 */
	public void saveMusic(MusicFile music, Context context) {
		if (music == null)
			return;
		SQLiteDatabase db = open(context);
		ContentValues values = new ContentValues();
		values.put("name", music.getName());
		values.put("path", music.getPath());
		values.put("singer", music.getSinger());
		values.put("time", music.getDuration());
		db.insertWithOnConflict("music", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}

	/**
	 * Removes the track with the same path.
	 */
	public void delMusic(MusicFile music, Context context) {
		if (music == null)
			return;
		SQLiteDatabase db = open(context);
		db.delete("music", "path = ?", new String[] { music.getPath() });
		db.close();
	}

	/**
	 * Appends the stored tracks to musics, in the order they were saved.
	 */
	public void loadMusics(ArrayList<MusicFile> musics, Context context) {
		SQLiteDatabase db = open(context);
		Cursor c = db.query("music", new String[] { "name", "path", "singer", "time" }, null, null,
				null, null, "id");
		while (c.moveToNext()) {
			musics.add(new MusicFile(c.getString(0), c.getString(1), c.getString(2), c.getLong(3)));
		}
		c.close();
		db.close();
	}
}
