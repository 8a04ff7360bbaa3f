/*
 * Opens the quit dialog with the back key and cancels it once. It then confirms the dialog and
 * checks that quitting calls System.exit with status 0 after saving the speaker address and
 * volume. A temporary SecurityManager turns the exit into ExitCaught so the JVM running the tests
 * survives. The previous manager is restored in finally in every case.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class QuitTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Turns System.exit into an exception that carries its status. */
	static class ExitCaught extends SecurityException {
		/**
		 * The status passed to System.exit, which the test expects to be 0.
		 */
		final int status;

		ExitCaught(int status) {
			this.status = status;
		}
	}

	@SuppressWarnings("removal")
	@Test
	public void backOpensTheQuitDialogCancelClosesItQuitSavesAndExits() throws Exception {
		MusicActivity activity = TestApp.start(folder.getRoot());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the dismissal posted by the click so isShowing reflects it.
		ShadowLooper.idleMainLooper();
		assertFalse(quit.isShowing());

		// The test goes on using quit, so this second back press must show that same dialog again.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		activity.setPage.mHostIpEdit.setText(TestApp.SPEAKER + ",10.77.0.3");
		// Without its listener the bar changes only its own progress, so a saved 42 must come from
		// the quit path.
		activity.setPage.soundBar.setOnSeekBarChangeListener(null);
		activity.setPage.soundBar.setProgress(42);
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCaught(status);
			}
		});
		try {
			quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// Reached only if the positive button returned without calling exit.
			throw new AssertionError("Quit did not exit");
		} catch (ExitCaught e) {
			assertEquals(0, e.status);
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(TestApp.SPEAKER + ",10.77.0.3", Utils.newInstance().getIP(activity));
		assertEquals(42, Utils.newInstance().getSoundVal(activity));
	}
}
