/*
 * Checks QMulSelectList without an activity: the rows its adapter builds, and the adapter's
 * selected index as items are added, deleted or cleared. Adding items selects the last row. A
 * selection index past the end clamps to the last row. Deleting past the end does nothing. An
 * empty list reports -1 whatever index is set.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valdelio.views.QMulselectList.QMulSelectList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QMulSelectListTest {
	@Test
	public void rowsShowTextAndCheckStateAndTheSelectionFollowsTheRules() {
		QMulSelectList list = new QMulSelectList(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		list.AddItems(new ArrayList<String>(Arrays.asList("Mon", "Tue", "Wed")));
		assertEquals(2, list.getAdapter().getSelectItem()); // the last row
		// Marks row 1 selected directly on its item, so the built view must show the check box
		// ticked.
		list.getItemPos(1).select = true;
		// A null convertView makes the adapter inflate a new row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Tue", ((TextView) row.findViewById(R.id.week)).getText().toString());
		assertTrue(((CheckBox) row.findViewById(R.id.listitem)).isChecked());

		list.setSeltionItem(7); // past the end: the last row
		assertEquals(2, list.getAdapter().getSelectItem());
		list.delItem(5); // past the end: nothing
		assertEquals(3, list.getSize());
		list.delItem(0);
		assertEquals("Tue", list.getItemPos(0).data);
		// After row 0 is deleted only indexes 0 and 1 exist, and getItemPos returns null past the
		// end rather than throwing.
		assertNull(list.getItemPos(2));
		list.AddItem("Sun");
		assertEquals(2, list.getAdapter().getSelectItem());
		list.clearAll();
		assertEquals(-1, list.getAdapter().getSelectItem());
		list.setSeltionItem(0); // empty: no selection
		assertEquals(-1, list.getAdapter().getSelectItem());
	}
}
