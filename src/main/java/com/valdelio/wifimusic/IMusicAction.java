/*
 * Playlist source contract: the player pulls current, next or previous file names and pushes play
 * state and progress back.
 */
package com.valdelio.wifimusic;

public interface IMusicAction {
	public String getCurFile();
	public String getNextFile();
	public String getPreFile();
	public int getPlayMode();
	public void setPlayState(boolean playState);
	public boolean getPlayState();
	public void selNextItem();
	public void selPreItem();
	public void proccessChange(int time);
	public boolean isLastFile();
}
