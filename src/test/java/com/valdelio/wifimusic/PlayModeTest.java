/*
 * Drives the two play-mode buttons of a fresh activity and checks the toast, the button's
 * background drawable and the two modes saved through Utils after each click. Three clicks visit
 * every mode, and the three arrays stay aligned by index. The timer-page button is then checked to
 * change the list mode while the player mode keeps its last value.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayModeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachPageCyclesItsModeWithMessageAndImageAndSavesIt() throws Exception {
		MusicActivity activity = TestApp.start(folder.getRoot());
		String[] messages = { "Repeat all", "No repeat", "Repeat one" };
		int[] images = { R.drawable.button_repeat_all, R.drawable.button_repeat_no, R.drawable.button_repeat_one };
		// Saved player mode after each click: repeat all is 2, no repeat is 0 and repeat one is 1,
		// so the cycle runs 2, 0, 1 and ends where it started.
		int[] modes = { 2, 0, 1 };
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.bnmode).performClick();
			// Lets 50 ms of looper time pass so posted work settles before the checks.
			TestApp.run(50);
			assertTrue(TestApp.toast(messages[i]));
			assertEquals(images[i], TestApp.background(activity.findViewById(R.id.bnmode)));
			assertEquals(modes[i], Utils.newInstance().getPlayerMode(activity));
			// The list mode stays 1 the whole time the play-page button cycles.
			assertEquals(1, Utils.newInstance().getPlayerListMode(activity));
		}
		activity.findViewById(R.id.bntimermode).performClick();
		assertEquals(R.drawable.button_repeat_all, TestApp.background(activity.findViewById(R.id.bntimermode)));
		assertEquals(2, Utils.newInstance().getPlayerListMode(activity));
		assertEquals(1, Utils.newInstance().getPlayerMode(activity));
	}
}
