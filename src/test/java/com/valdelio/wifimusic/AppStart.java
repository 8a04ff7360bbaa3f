/*
 * Prepares the environment and drives the app for a set time. prepare points the app at the
 * address in -Dspeaker.ip, serves the music folder as the "media" provider and gives each file a
 * MediaPlayer duration. run then advances the main looper in step with real time, printing each
 * new toast and every change in what the three pages show. Other tests, such as
 * AlarmStartsActivityTest, call prepare too.
 */
package com.valdelio.wifimusic;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs MusicActivity under Robolectric on the music folder -Dmusic.dir for -Drun.seconds
 * seconds of real time, printing each message the app shows and what its pages show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Points the app at the speaker stand-in, registers the media store stand-in over folder and
	 * tells MediaPlayer each file's duration.
	 */
	static void prepare(File folder) {
		Utils.newInstance().setIp(RuntimeEnvironment.getApplication(), System.getProperty("speaker.ip"));
		ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider(folder));
		// listFiles returns null for a folder that doesn't exist or isn't a directory; the loop's
		// guard then registers nothing.
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Robolectric's MediaPlayer learns a file's length only through a MediaInfo. Taking
			// the duration the provider reports keeps both in agreement; the 0 is the preparation
			// delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i].getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo((int) MediaStoreProvider.durationOf(files[i]), 0));
		}
	}

	@Test
	public void run() throws Exception {
		prepare(new File(System.getProperty("music.dir", ".")));
		MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
		long end = System.currentTimeMillis()
				+ TimeUnit.SECONDS.toMillis(Long.parseLong(System.getProperty("run.seconds", "10")));
		int toasts = 0;
		String pages = "";
		while (System.currentTimeMillis() < end) {
			// The real sleep lets other threads work while the looper's clock moves on by the same
			// 50 ms.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			// toasts counts those already printed, so each toast is printed once.
			for (; toasts < shown.size(); toasts++)
				System.out.println("message: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
			String now = "music page: " + activity.playPage.mMsgTextView.getText() + rows(activity.playPage.mMusicListView)
					+ "\nplaylist page:" + rows(activity.listPage.mMusicListView)
					+ "\nsettings page: target " + activity.setPage.getIp() + ", volume "
					+ activity.setPage.soundBar.getProgress() + ", " + activity.setPage.bnModeSet.getText()
					+ ", timer " + activity.setPage.bnTimeSet.getText();
			// The snapshot is printed only when it changes, so a steady screen prints nothing.
			if (!now.equals(pages))
				System.out.println(pages = now);
		}
	}

	/** The rows a list shows, one a line. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Asks the adapter for a new row view each time, so rows come out whether or not the
			// ListView has laid out any children.
			android.view.View row = list.getAdapter().getView(i, null, list);
			sb.append("\n  ").append(((TextView) row.findViewById(R.id.music)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.singer)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.time)).getText());
		}
		return sb.toString();
	}
}
