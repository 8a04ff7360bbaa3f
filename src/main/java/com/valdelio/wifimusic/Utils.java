/*
 * Keeps the protocol string constants and the preference accessors shared by the app. There is one
 * instance, created by the holder class UtilsInner when newInstance is first called; JVM class
 * initialisation makes that creation happen only once. Each accessor reads or writes one key in
 * the default SharedPreferences of the given Context, and writes use commit. Every accessor except
 * getIP catches any exception, prints it and falls back to a fixed value.
 */
package com.valdelio.wifimusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Utils {
    public static final String TAG = "";
    public static final String KEY_TARGET_IP = "target_ip";
    /**
     * Format with two ints; for example, String.format(GPIO_OUT_SET, 2, 1) gives "GPIO 2 OUT 1".
     */
    public static final String GPIO_OUT_SET  = "GPIO %d OUT %d";
    public static final String GPIO_OK       = "GPIO OK";
    public static final String GPIO_NOK      = "GPIO NOK";
    public static final String SEND_FAIL     = "SEND_FAIL";
    public static final String TIME_OUT      = "TIME_OUT";
    public static final String SOUND_START   = "SOUND START";
    /**
     * Takes one int; for example, 4 gives "SOUND LRCLK 4".
     */
    public static final String SOUND_LRCLK   = "SOUND LRCLK %d";
    public static final String SOUND_OK      = "SOUND OK";
    public static final String SOUND_NOK     = "SOUND NOK";
    public static final String SOUND_STOP    = "SOUND STOP";

    private static final String PLAYER_MODE     = "PLAYER_MODE";
    private static final String PLAYERLIST_MODE = "PLAYERLIST_MODE";
    private static final String KEY_SOUND_SET   = "sound";

    /**
     * Loaded only on first access to utils, which delays creating the instance until newInstance
     * runs.
     */
    private static class UtilsInner{
        static  Utils utils = new Utils();
    }
    /**
     * Returns the same instance on every call.
     */
    public static Utils newInstance(){
        return UtilsInner.utils;
    }

    private Utils() {
    }

    public void setIp(Context context, String val) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putString(KEY_TARGET_IP, val).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getIP(Context context){
        // This default is returned until setIp stores an address.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_TARGET_IP, "10.10.100.254");
    }
    public int getPlayerMode(Context context){
        try {
            // Stored as a string and parsed on read. For example, "2" gives 2, while "x" throws,
            // is caught and gives 1.
            return (Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PLAYER_MODE, "1")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }
    public int getPlayerListMode(Context context){
        try {
            return (Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PLAYERLIST_MODE, "1")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }
    public void setPlayerMode(Context context,int mode)
    {
        try {
            // Written as a string so that getPlayerMode can parse it back.
            PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putString(PLAYER_MODE, String.valueOf(mode)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setPlayerListMode(Context context,int mode)
    {
        try {
            PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putString(PLAYERLIST_MODE, String.valueOf(mode)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSoundVal(Context context, int val) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putInt(KEY_SOUND_SET, val).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A missing key gives 30. If the read throws, for example because the key holds a non-int
     * value, the result is 50 instead.
     */
    public int getSoundVal(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt(KEY_SOUND_SET, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 50;
    }
    public void setPlayMode(Context context, boolean val) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Under "playmode", true is the local mode in SetPage and false is remote WiFi
            // playback.
            sp.edit().putBoolean("playmode", val).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public boolean getPlayMode(Context context) {
        try {
            // Returns false, meaning remote mode, until setPlayMode has stored a value.
            return PreferenceManager.getDefaultSharedPreferences(context)
                               .getBoolean("playmode", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
