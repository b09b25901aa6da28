/*
 * Robolectric tests for the vaccination schedule tab: the default rows seeded for each baby, the
 * wording, order and icon of each row, edit mode, the review prompt, and the SqliteData
 * vaccination rules, including the upgrade from version 1. Positions 0 to 7 of the list come
 * before the records, the records run from 8 to count - 2, and the last position holds no record;
 * rows() and positionOf depend on this layout. Tests put baby data in shared preferences before
 * start(), and write a schedule date to the table with SQL.
 */
package net.bralenex.namaeVaccination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/** The schedule, its edit mode, the review prompt, and the rules they rest on. */
public class ScheduleTest extends AppTest {

    private View row(int position) {
        return row((ListView) view(R.id.vaccinationListView), position);
    }

    /** The texts of the record rows (positions 8 to count - 2), in list order. */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        int count = ((ListView) view(R.id.vaccinationListView)).getAdapter().getCount();
        // The loop stops before count - 1, so the trailing non-record row is left out.
        for (int p = 8; p < count - 1; p++) {
            texts.add(text(row(p), R.id.textView));
        }
        return texts;
    }

    private int positionOf(String name) {
        List<String> texts = rows();
        for (int i = 0; i < texts.size(); i++) {
            // Matching the name plus a newline compares the whole first line, so a name that is
            // only a prefix of another does not match. The result is a list position, or -1 when
            // the name is absent.
            if (texts.get(i).startsWith(name + "\n")) return i + 8;
        }
        return -1;
    }

    private int icon(int position) {
        ImageView imageView = row(position).findViewById(R.id.imageView);
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    private void tapRow(int position) {
        ListView listView = (ListView) view(R.id.vaccinationListView);
        // The row view, the position and an id equal to the position are passed; idle() lets any
        // dialog or screen change settle.
        listView.performItemClick(row(position), position, position);
        idle();
    }

    @Test
    public void scheduleSeedsDefaultsShowsDatesAndHeaderAndKeepsTheBaby() throws Exception {
        // VACCINATION2_4 gives baby 2 a done date that is shown on its first row. babyImage1 names
        // a file written to the files directory just below.
        prefs().edit().putString("VACCINATION2_4", "2020/3/5").putString("VACCINATION1_1", "2024/7/1")
                .putString("birthday1", "2024/04/10").putString("babyName1", "花子").putString("babySex1", "1")
                .putString("babyImage1", "baby1.png").putString("birthday2", "2019/11/20").commit();
        // A 7x5 PNG, so a header image width of 7 shows this file was loaded.
        try (OutputStream out = context().openFileOutput("baby1.png", 0)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start();
        tapTab(1);
        // Each of babies 1 to 5 is given 13 default rows.
        for (int b = 1; b <= 5; b++) assertEquals(13, data().getVaccinationHistory(b).size());
        // Schedule dates are stored in epoch seconds, so milliseconds are divided by 1000; the row
        // shows 2024/11/01.
        long planned = new SimpleDateFormat("yyyy/MM/dd").parse("2024/11/01").getTime() / 1000L;
        data().getWritableDatabase().execSQL("UPDATE vaccinationHistory SET schedule_date=? WHERE baby_id=1 AND baby_vaccination_id=5",
                new Object[] {planned});

        View header = row(0);
        // Next stores the baby id in the babyId preference; row(0) is fetched again after each
        // switch.
        header.findViewById(R.id.nextButton).performClick();
        assertEquals(2, prefs().getInt("babyId", 0));
        header = row(0);
        assertEquals("2人目", text(header, R.id.nameTextView));
        assertTrue(header.findViewById(R.id.previousButton).isEnabled());
        List<String> baby2 = rows();
        assertEquals("BCG, 四種混合3\n定期\n前回から4週間開けて接種\n接種可能日:2020/04/23〜\n2020/03/05接種済み", baby2.get(0));
        assertEquals(R.drawable.vaccinated, icon(8));
        assertEquals("ヒブ3, 肺炎球菌3, 四種混合2, ロタ3\n定期\n前回から4週間開けて接種\n接種可能日:2020/03/26〜\n接種:未",
                rows().get(positionOf("ヒブ3, 肺炎球菌3, 四種混合2, ロタ3") - 8));

        header.findViewById(R.id.previousButton).performClick();
        assertEquals(1, prefs().getInt("babyId", 0));
        header = row(0);
        assertEquals("花子ちゃん", text(header, R.id.nameTextView));
        // The age part matches any number of years and months, so the check does not depend on
        // today's date.
        assertTrue(text(header, R.id.birthdayTextView)
                .matches("2024/04/10 \\(\\d+歳\\d+ヶ月\\)"));
        assertFalse(header.findViewById(R.id.previousButton).isEnabled());
        assertEquals(7, ((BitmapDrawable) ((ImageView) header.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());

        // 接種済み、予定、その他の順
        List<String> baby1 = rows();
        // Done rows come first, then planned rows, then the rest. The available dates follow from
        // the 2024/04/10 birthday: 2 months gives 06/10, 3 months gives 07/10 and 6 months gives
        // 10/10.
        assertEquals(13, baby1.size());
        assertEquals("ヒブ2, 肺炎球菌2, 四種混合1, ロタ2\n定期\n生後3ヶ月以降 前回から4週間開けて接種\n接種可能日:2024/07/10〜\n2024/07/01接種済み", baby1.get(0));
        assertEquals(R.drawable.vaccinated, icon(8));
        assertEquals("インフルエンザ\n任意\n生後6ヶ月以降に2回接種\n接種可能日:2024/10/10〜\n接種予定日:2024/11/01", baby1.get(1));
        assertEquals(R.drawable.not_vaccinate, icon(9));
        assertEquals("ヒブ1, 肺炎球菌1, ロタ1\n定期\n生後2ヶ月以降\n接種可能日:2024/06/10〜\n接種:未", baby1.get(2));
        assertEquals(R.drawable.not_vaccinate, icon(10));
        // Four weeks after the 2024/07/01 done date of the round-2 row gives the available date
        // 2024/07/29.
        assertEquals("ヒブ3, 肺炎球菌3, 四種混合2, ロタ3\n定期\n前回から4週間開けて接種\n接種可能日:2024/07/29〜\n接種:未", baby1.get(4));
        assertEquals("水痘(みずぼうそう), おたふくかぜ\n定期・任意\nMRワクチンから4週間後\n接種可能日:2025/05/08〜\n接種:未",
                baby1.get(positionOf("水痘(みずぼうそう), おたふくかぜ") - 8));
    }

    @Test
    public void editModeListsHiddenRowsHidesDeletesResetsAndEdits() {
        prefs().edit().putString("birthday1", "2024/04/10").putString("VACCINATION1_0", "2024/6/15").commit();
        start();
        tapTab(1);
        // The added row has the next free id for baby 1 and a default flag of "0", which gives it
        // the extra delete item checked below.
        data().insertVaccinationHistory(1, data().getMaxVaccinationHistoryId(1) + 1, "0", "自分の予防接種", "1",
                "0", "0", "0", "0", "0", "0", "0", "0", "", 0L, 0L);

        view(R.id.settingButton).performClick();
        assertEquals("すべてをリセット", ((TextView) view(R.id.qaResetButton)).getText().toString());
        // Edit mode lists hidden rows too and relabels the reset button: 14 is the 13 defaults
        // plus the added row.
        assertEquals(14, rows().size());
        tapRow(positionOf("インフルエンザ"));
        // Default rows offer hide and edit. Hiding keeps the row listed with the not_visible icon.
        assertEquals(Arrays.asList("非表示にする", "編集"), Arrays.asList(shadowOf(dialog()).getItems()));
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(R.drawable.not_visible, icon(positionOf("インフルエンザ")));

        // 編集画面から戻っても非表示の行は残り、最後の行（広告）は何も開かない
        tapRow(positionOf("インフルエンザ"));
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(VaccinationDefaultDetailFragment.class, screen().getClass());
        activity.onBackPressed();
        assertEquals(R.drawable.not_visible, icon(positionOf("インフルエンザ")));
        // The last position holds no record, so tapping it leaves the schedule screen in place.
        tapRow(((ListView) view(R.id.vaccinationListView)).getAdapter().getCount() - 1);
        assertEquals(VaccinationScheduleFragment.class, screen().getClass());

        // Leaving edit mode drops hidden rows, leaving 13 without インフルエンザ.
        view(R.id.settingButton).performClick();
        assertEquals(13, rows().size());
        assertEquals(-1, positionOf("インフルエンザ"));

        view(R.id.settingButton).performClick();
        assertEquals(R.drawable.not_visible, icon(positionOf("インフルエンザ")));
        // The user row has a third item, delete. After its prompt is closed with the neutral
        // button, the row is gone and 13 remain.
        tapRow(positionOf("自分の予防接種"));
        assertEquals(3, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("削除してもよろしいですか？", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(-1, positionOf("自分の予防接種"));
        assertEquals(13, rows().size());

        // Reset brings every default row back as not done and visible, including the row whose
        // done date came from VACCINATION1_0; records are at positions 8 to 20.
        view(R.id.qaResetButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("リセットしました", dialogMessage());
        List<String> texts = rows();
        assertEquals(13, texts.size());
        for (int p = 8; p < 21; p++) {
            assertTrue(texts.get(p - 8), texts.get(p - 8).endsWith("接種:未"));
            assertEquals(R.drawable.visible, icon(p));
        }

        tapRow(positionOf("ヒブ1, 肺炎球菌1, ロタ1"));
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(VaccinationDefaultDetailFragment.class, screen().getClass());
    }

    @Test
    public void reviewPromptAfterTwoWeeksClosesAndStaysAwayWhileFresh() {
        // One day in milliseconds. An evalDialogTime 15 days in the past is beyond two weeks, so
        // opening the schedule shows the prompt.
        long day = 24L * 60 * 60 * 1000;
        prefs().edit().putLong("evalDialogTime", System.currentTimeMillis() - 15 * day).commit();
        start();
        tapTab(1);
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        assertNotNull(review.findViewById(R.id.reviewButton));
        review.findViewById(R.id.reviewCloseButton).performClick();
        assertFalse(review.isShowing());

        // At 13 days no new dialog is made: the latest dialog is still the one closed above.
        prefs().edit().putLong("evalDialogTime", System.currentTimeMillis() - 13 * day).commit();
        tapTab(0);
        view(R.id.vaccinationButton).performClick();
        assertEquals(VaccinationScheduleFragment.class, screen().getClass());
        assertSame(review, ShadowDialog.getLatestDialog());
    }

    @Test
    public void historyOrderMaxIdVisibleFlagAndVersionOneUpgrade() {
        // 版1のファイル: 名前のカンマの後に空白がない
        File file = context().getDatabasePath("namaeVaccinationUser.db");
        // A version 1 file is built by hand at the database path before data() opens it, so
        // opening it runs the upgrade; the name is written without a space after the comma and
        // comes back with one.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE vaccinationHistory (baby_id INTEGER, baby_vaccination_id INTEGER, default_flg TEXT,"
                + " name TEXT, vaccination_kind TEXT, kind1 TEXT, kind2 TEXT, kind3 TEXT, kind4 TEXT, vaccinated1 TEXT,"
                + " vaccinated2 TEXT, vaccinated3 TEXT, vaccinated4 TEXT, memo TEXT, schedule_date INTEGER,"
                + " vaccination_date INTEGER, visible_flg TEXT)");
        old.execSQL("INSERT INTO vaccinationHistory (baby_id, baby_vaccination_id, name, schedule_date, vaccination_date,"
                + " visible_flg) VALUES (9, 0, 'BCG,四種混合3', 0, 0, '1')");
        old.setVersion(1);
        old.close();
        assertEquals("BCG, 四種混合3", ((Map) data().getVaccinationHistory(9).get(0)).get("name"));

        // {id, 予定日, 接種日}
        long[][] given = {{1, 0, 0}, {2, 50, 0}, {3, 0, 30}, {4, 20, 0}, {5, 0, 10}, {6, 5, 40}, {7, 0, 0}};
        for (long[] r : given) {
            data().insertVaccinationHistory(6, (int) r[0], "0", "v", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                    "", r[1], r[2]);
        }
        data().insertVaccinationHistory(7, 20, "0", "v", "0", "0", "0", "0", "0", "0", "0", "0", "0", "", 0L, 0L);
        // Done rows come first, ordered by done date: 5 (10), 3 (30), 6 (40); row 6 counts as done
        // even though it also has a plan. Planned rows follow by date: 4 (20), 2 (50). Rows with
        // neither come last by id: 1, 7.
        assertEquals(Arrays.asList(5, 3, 6, 4, 2, 1, 7), ids(data().getVaccinationHistory(6), "baby_vaccination_id"));
        // Baby 7's id 20 does not count, so this maximum is per baby, and a baby with no rows
        // gives 0.
        assertEquals(7, data().getMaxVaccinationHistoryId(6));
        assertEquals(0, data().getMaxVaccinationHistoryId(8));
        // Hiding rows 3 and 2 removes them from the visible query only; the full query still
        // returns all 7.
        data().updateVaccinationHistoryVisible(6, 3, "0");
        data().updateVaccinationHistoryVisible(6, 2, "0");
        assertEquals(Arrays.asList(5, 6, 4, 1, 7), ids(data().getVaccinationHistoryVisible(6), "baby_vaccination_id"));
        assertEquals(7, data().getVaccinationHistory(6).size());
    }

    @Test
    public void headerAgeInYearsAndMonthsBeforeAndAfterTheBirthdayInTheYear() {
        Calendar today = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        // 今年の誕生日を過ぎた日と、まだ来ない日 (月の1日なので日付のずれがない)
        String after = format.format(new GregorianCalendar(today.get(Calendar.YEAR) - 2, today.get(Calendar.MONTH), 1).getTime());
        // Both dates fall on the 1st of a month two years back. after is this month, so the
        // birthday has passed: 2歳0ヶ月. before is next month, one month short: 1歳11ヶ月. A month value
        // of 12 rolls over to January of the next year.
        String before = format.format(new GregorianCalendar(today.get(Calendar.YEAR) - 2, today.get(Calendar.MONTH) + 1, 1).getTime());
        prefs().edit().putString("birthday1", after).commit();
        start();
        tapTab(1);
        assertEquals(after + " (2歳0ヶ月)", text(row(0), R.id.birthdayTextView));
        prefs().edit().putString("birthday1", before).commit();
        // The header reads the new birthday preference without a restart.
        assertEquals(before + " (1歳11ヶ月)", text(row(0), R.id.birthdayTextView));
    }
}
