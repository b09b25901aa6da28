/*
 * Checks that back on a detail screen asks only when the form differs from what is stored. A
 * condition history entry is edited and left through the dialog, then reopened and left unchanged
 * with no dialog. Finally the baby profile is opened from the schedule header and edited.
 */
package net.bralenex.namaeVaccination;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

/** Back on a detail screen with unsaved changes asks before leaving. */
public class DetailBackTest extends AppTest {

    @Test
    public void backAsksOnlyWhenSomethingChanged() {
        // Puts one condition history entry in the database before start so the list has a row to
        // open.
        data().insertConditionHistory(1, 1, "熱", 1700000000L);
        start();
        tapTab(2);
        ListView list = (ListView) view(R.id.conditionHistoryListView);

        list.performItemClick(null, 1, 1);
        assertEquals(ConditionHistoryDetailFragment.class, screen().getClass());
        ((EditText) view(R.id.memoEditText)).setText("熱 38度");
        // Back goes through the activity, which asks the current screen first.
        activity.onBackPressed();
        idle();
        assertEquals("保存せず前の画面に戻ります。よろしいですか？", dialogMessage());
        assertEquals(ConditionHistoryDetailFragment.class, screen().getClass());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(ConditionHistoryFragment.class, screen().getClass());

        // 変更なし: leaves at once
        ((ListView) view(R.id.conditionHistoryListView)).performItemClick(null, 1, 1);
        assertEquals(ConditionHistoryDetailFragment.class, screen().getClass());
        activity.onBackPressed();
        idle();
        // The latest dialog is the one dismissed earlier, so not showing means no new dialog was
        // shown.
        assertFalse(dialog().isShowing());
        assertEquals(ConditionHistoryFragment.class, screen().getClass());

        // 赤ちゃん情報 (the schedule header)
        tapTab(1);
        ((ListView) view(R.id.vaccinationListView)).performItemClick(null, 0, 0);
        assertEquals(BabyDetailFragment.class, screen().getClass());
        ((EditText) view(R.id.nameEditText)).setText("花子");
        activity.onBackPressed();
        idle();
        // The stored name is empty, so the typed name counts as a change and the profile screen
        // stays behind the dialog.
        assertEquals("保存せず前の画面に戻ります。よろしいですか？", dialogMessage());
        assertTrue(dialog().isShowing());
        assertEquals(BabyDetailFragment.class, screen().getClass());
    }
}
