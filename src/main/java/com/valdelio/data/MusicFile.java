package com.valdelio.data;

/**
 * One track of the media store or the playlist: its name, path, singer and duration.
 */
public class MusicFile {
	private String name;
	private String path;
	private String singer;
	private long time; // 毫秒

	public MusicFile(String name, String path, String singer, long time) {
		this.name = name;
		this.path = path;
		this.singer = singer;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getSinger() {
		return singer;
	}

	/**
	 * The duration as the list row shows it, minutes and seconds: 61500 ms gives "1:01".
	 */
	public String getTime() {
		long sec = time / 1000;
		return String.format("%d:%02d", sec / 60, sec % 60);
	}

	/**
	 * The duration in milliseconds, as the playlist database stores it.
	 */
	public long getDuration() {
		return time;
	}
}
