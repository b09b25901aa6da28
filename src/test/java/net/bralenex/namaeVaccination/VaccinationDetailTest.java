/*
 * Drives the schedule list into the built-in detail screen and the user-made vaccination screen,
 * and checks the confirmation dialogs, the calendar intent and the row text after saving, hiding,
 * editing and deleting. Every test first seeds one baby through preferences, then works through
 * the list and reads rows back by position. Row 8 is the row under test throughout, and the list's
 * size shows whether a row was hidden, added or removed.
 */
package net.bralenex.namaeVaccination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.GregorianCalendar;

/** Default vaccination detail, custom vaccination. */
public class VaccinationDetailTest extends AppTest {

    /**
     * commit() writes synchronously, so the birthday, name and sex are stored before start()
     * builds the screens; the expected titles ending in くん rest on sex "0".
     */
    private void openSchedule() {
        prefs().edit().putString("birthday1", "2024/01/15").putString("babyName1", "太郎")
                .putString("babySex1", "0").commit();
        start();
        tapTab(1);
    }

    private ListView list() {
        return (ListView) view(R.id.vaccinationListView);
    }

    /**
     * A row's text has the vaccine names, then the kind, then either the schedule date or the date
     * given, separated by newlines.
     */
    private String row(int position) {
        return text(row(list(), position), R.id.textView);
    }

    /** The calendar editor opened with the title and 09:00 to 10:00 on the day. */
    private void assertEvent(String title, int y, int m, int d) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals(title, intent.getStringExtra(CalendarContract.Events.TITLE));
        // GregorianCalendar months are zero-based, hence m - 1: (2024, 3, 18) gives 18 March 2024
        // at 09:00 local time, and the end check gives 10:00 the same day.
        assertEquals(new GregorianCalendar(y, m - 1, d, 9, 0).getTimeInMillis(),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(new GregorianCalendar(y, m - 1, d, 10, 0).getTimeInMillis(),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void defaultDetailSavesDatesAlarmsAndHidesWhenAllOff() {
        openSchedule();
        assertTrue(row(8).startsWith("ヒブ1, 肺炎球菌1, ロタ1\n定期\n"));
        tapRow(list(), 8);
        assertEquals(VaccinationDefaultDetailFragment.class, screen().getClass());
        CheckBox[] boxes = {(CheckBox) view(R.id.kind1CheckBox), (CheckBox) view(R.id.kind2CheckBox),
                (CheckBox) view(R.id.kind3CheckBox), (CheckBox) view(R.id.kind4CheckBox)};
        // The three vaccines named in row 8 stand for the first three boxes; the fourth starts
        // unchecked.
        assertEquals("B型肝炎1", boxes[3].getText().toString());
        assertFalse(boxes[3].isChecked());

        // 予定日が無いとアラームはお知らせだけ
        menu(R.id.menu_schedule);
        assertEquals("予定日を入力すると、アラーム設定ができます", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        // With no schedule date the menu only shows the notice, and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Toggling boxes 1 to 3 turns pneumococcal and rotavirus off and hepatitis B on, which
        // leaves ヒブ1, B型肝炎1 as the expected title and row names.
        boxes[1].performClick();
        boxes[2].performClick();
        boxes[3].performClick();
        pickDate(R.id.scheduleDateEditText, 2024, 3, 18);
        pickDate(R.id.vaccinationDateEditText, 2024, 3, 20);
        // Month 3 appears zero-padded in the field as 2024/03/18.
        assertEquals("2024/03/18", ((TextView) view(R.id.scheduleDateEditText)).getText().toString());
        ((TextView) view(R.id.memoEditText)).setText("熱なし");

        menu(R.id.menu_schedule);
        // The built-in detail's event title ends with a newline; the custom one at 191 does not,
        // and both are compared exactly.
        assertEvent("【予防接種】太郎くん ヒブ1, B型肝炎1\n", 2024, 3, 18);

        menu(R.id.menu_save);
        assertEquals("保存してもよろしいですか？", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("保存しました", dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(VaccinationScheduleFragment.class, screen().getClass());
        // Passing the row text as the message shows the actual text when the check fails.
        assertTrue(row(8), row(8).startsWith("ヒブ1, B型肝炎1\n定期\n"));
        // Once a vaccination date is set, the row ends with that date instead of the schedule
        // date.
        assertTrue(row(8), row(8).endsWith("2024/03/20接種済み"));

        // 保存した内容で開き直し、全てOFFで保存すると非表示
        tapRow(list(), 8);
        assertEquals("熱なし", ((TextView) view(R.id.memoEditText)).getText().toString());
        assertEquals("2024/03/20", ((TextView) view(R.id.vaccinationDateEditText)).getText().toString());
        ((CheckBox) view(R.id.kind1CheckBox)).performClick();
        ((CheckBox) view(R.id.kind4CheckBox)).performClick();
        menu(R.id.menu_save);
        assertTrue(dialogMessage().startsWith("全てOFFに設定されているため、非表示となりますがよろしいですか？"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The neutral button dismisses the dialog that follows the confirmation, which brings back
        // the schedule list.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(VaccinationScheduleFragment.class, screen().getClass());
        // One row fewer than the 13 + 9 seen in the other test, so the row with every vaccine off
        // is hidden.
        assertEquals(12 + 9, list().getAdapter().getCount());
        // None of rows 8 to 19 starts with ヒブ1, so the row is gone and has not just moved further
        // down.
        for (int i = 8; i < 20; i++) assertFalse(row(i).startsWith("ヒブ1"));

        // 詳細画面から予防接種の追加へ
        tapRow(list(), 8);
        view(R.id.addButton).performClick();
        assertEquals(VaccinationUserDetailFragment.class, screen().getClass());
        // The name label joins the stored baby name with the くん suffix.
        assertEquals("太郎くん", ((TextView) view(R.id.nameTextView)).getText().toString());
    }

    @Test
    public void customVaccinationNeedsNameAndIsAddedEditedAndDeleted() {
        openSchedule();
        view(R.id.addButton).performClick();
        VaccinationUserDetailFragment detail = (VaccinationUserDetailFragment) screen();

        menu(R.id.menu_save);
        assertEquals("予防接種名は必ず入力してください", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        // assertSame checks that the failed save left this same detail instance on screen.
        assertSame(detail, screen());

        // 種別が未選択なら保存しない
        ((TextView) view(R.id.nameEditText)).setText("おたふくかぜ2");
        menu(R.id.menu_save);
        assertEquals("定期・任意は必ず選択してください", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        ((TextView) view(R.id.nameEditText)).setText("");

        // 種別だけ選んでも未保存の変更として Back で確認する
        view(R.id.kind1Button).performClick();
        activity.onBackPressed();
        idle();
        assertEquals("保存せず前の画面に戻ります。よろしいですか？", dialogMessage());
        // Declining with the negative button keeps the unsaved screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertSame(detail, screen());

        ((TextView) view(R.id.nameEditText)).setText("おたふくかぜ2");
        pickDate(R.id.scheduleDateEditText, 2024, 6, 1);
        ((TextView) view(R.id.memoEditText)).setText("小児科");
        menu(R.id.menu_save);
        assertEquals("保存してもよろしいですか？", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("保存しました", dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        // One row more than the 13 + 9 after deleting, for the new vaccination.
        assertEquals(13 + 1 + 9, list().getAdapter().getCount());
        // With only kind1Button set the kind reads 任意, and with no vaccination date the row shows
        // 接種予定日: and the schedule date.
        assertEquals("おたふくかぜ2\n任意\n接種予定日:2024/06/01", row(8));

        tapRow(list(), 8);
        detail = (VaccinationUserDetailFragment) screen();
        assertEquals("おたふくかぜ2", ((TextView) view(R.id.nameEditText)).getText().toString());
        assertTrue(((android.widget.CompoundButton) view(R.id.kind1Button)).isChecked());
        assertEquals("小児科", ((TextView) view(R.id.memoEditText)).getText().toString());
        menu(R.id.menu_schedule);
        assertEvent("【予防接種】太郎くん おたふくかぜ2", 2024, 6, 1);
        view(R.id.kind2Button).performClick();
        pickDate(R.id.vaccinationDateEditText, 2024, 6, 3);
        menu(R.id.menu_save);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Adding kind2Button to kind1Button gives 定期・任意, so the two buttons toggle on their own
        // and are not exclusive.
        assertEquals("おたふくかぜ2\n定期・任意\n2024/06/03接種済み", row(8));

        tapRow(list(), 8);
        menu(R.id.menu_delete);
        assertEquals("削除してもよろしいですか？", dialogMessage());
        // Deletion is confirmed through the neutral button.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(VaccinationScheduleFragment.class, screen().getClass());
        assertEquals(13 + 9, list().getAdapter().getCount());
        assertFalse(row(8).startsWith("おたふくかぜ2"));
    }
}
