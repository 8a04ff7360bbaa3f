/*
 * Stand-in for Android's media store, which Robolectric does not have: a ContentProvider for the
 * authority "media" that answers audio queries from the WAV, AIFF and AU files of one folder,
 * with each file's name, path, artist and duration read from the file.
 */
package com.valdelio.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class MediaStoreProvider extends ContentProvider {
    private final File folder;

    public MediaStoreProvider(File folder) {
        this.folder = folder;
    }

    /** The duration of an audio file in milliseconds, or -1 when it can't be read. */
    public static long durationOf(File file) {
        try {
            AudioFileFormat f = AudioSystem.getAudioFileFormat(file);
            return (long) (f.getFrameLength() * 1000L / f.getFormat().getFrameRate());
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION};
        MatrixCursor cursor = new MatrixCursor(columns);
        File[] files = folder.listFiles();
        if (files == null) {
            return cursor;
        }
        Arrays.sort(files);
        long id = 1;
        for (File file : files) {
            try {
                AudioFileFormat f = AudioSystem.getAudioFileFormat(file);
                Object author = f.getProperty("author");
                cursor.addRow(new Object[] {id++, file.getName(), file.getAbsolutePath(),
                        author == null ? "<unknown>" : author, durationOf(file)});
            } catch (Exception e) {
                // not an audio file
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
