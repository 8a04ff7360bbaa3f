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
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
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
            return durationOf(AudioSystem.getAudioFileFormat(file));
        } catch (Exception e) {
            return -1;
        }
    }

    private static long durationOf(AudioFileFormat f) {
        return (long) (f.getFrameLength() * 1000L / f.getFormat().getFrameRate());
    }

    /** The artist of a WAV file's INFO list (IART), else the decoder's "author", else null. */
    static String artistOf(File file, AudioFileFormat f) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (new String(id, StandardCharsets.US_ASCII).equals("RIFF")) {
                for (long at = 12; at + 8 <= in.length(); ) {
                    in.seek(at);
                    in.readFully(id);
                    int size = Integer.reverseBytes(in.readInt());
                    String chunk = new String(id, StandardCharsets.US_ASCII);
                    if (chunk.equals("IART")) {
                        byte[] text = new byte[size];
                        in.readFully(text);
                        return new String(text, StandardCharsets.UTF_8).replace("\0", "");
                    }
                    // the INFO list holds its chunks inside: go into it
                    at += chunk.equals("LIST") ? 12 : 8 + (size & 0xffffffffL) + (size & 1);
                }
            }
        }
        return (String) f.getProperty("author");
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
                String artist = artistOf(file, f);
                cursor.addRow(new Object[] {id++, file.getName(), file.getAbsolutePath(),
                        artist == null ? "<unknown>" : artist, durationOf(f)});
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
