/*
 * Robolectric tests for the condition and baby record screens and for the ordering and id rules of
 * the SqliteData history tables. The UI tests seed rows through data(), start the app, pick a tab,
 * and then add, save, edit and delete records through the options menu. saveAndConfirm and
 * deleteAndConfirm expect the exact dialog texts and dismiss them, so the next step runs on the
 * list again. In each list, position 0 is the header with the baby name and the previous and next
 * buttons, and records start at position 1.
 */
package net.bralenex.namaeVaccination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Map;

/** Condition records, baby records, and the history rules of SqliteData. */
public class RecordsTest extends AppTest {

    private ListView list(int id) {
        return (ListView) view(id);
    }

    /** The row the list shows at position (0 is the header). */
    private View row(int id, int position) {
        return row(list(id), position);
    }

    private void tapRow(int id, int position) {
        tapRow(list(id), position);
    }

    /**
     * Saving must report success; the neutral button closes that message before the next step.
     */
    private void saveAndConfirm() {
        menu(R.id.menu_save);
        assertEquals("保存しました", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
    }

    /**
     * Delete asks first; the positive button confirms, and the second message is then closed with
     * the neutral button.
     */
    private void deleteAndConfirm() {
        menu(R.id.menu_delete);
        assertEquals("削除してもよろしいですか？", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("削除しました", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void conditionRecordsAddEditDeleteAndChangeBaby() {
        // This baby-3 record with id 7 sets the table-wide maximum. While baby 1 is shown it is
        // not listed, so the list holds only the header, a count of 1.
        data().insertConditionHistory(3, 7, "三人目", 0);
        start();
        tapTab(2);
        int id = R.id.conditionHistoryListView;
        assertEquals(1, list(id).getAdapter().getCount());

        // Saving with no date shows an error, stays on the detail screen and writes nothing.
        menu(R.id.menu_add);
        menu(R.id.menu_save);
        assertEquals("日付は必ず入力してください", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen() instanceof ConditionHistoryDetailFragment);
        assertTrue(data().getConditionHistories(1).isEmpty());
        // The month is passed as 1-based: 2024, 1, 10 is shown below as 2024/01/10.
        pickDate(R.id.dateEditText, 2024, 1, 10);
        ((EditText) view(R.id.memoEditText)).setText("熱 38度");
        saveAndConfirm();
        menu(R.id.menu_add);
        pickDate(R.id.dateEditText, 2024, 3, 5);
        ((EditText) view(R.id.memoEditText)).setText("せき");
        saveAndConfirm();

        // 新しい順、新しい番号は表全体の最大値の次
        assertTrue(screen() instanceof ConditionHistoryFragment);
        // The header plus two records, with the newest date first.
        assertEquals(3, list(id).getAdapter().getCount());
        assertEquals("2024/03/05", text(row(id, 1), R.id.dateTextView));
        assertEquals("せき", text(row(id, 1), R.id.memoTextView));
        assertEquals("2024/01/10", text(row(id, 2), R.id.dateTextView));
        // The newest record got id 9. Ids 8 and 9 follow baby 3's id 7, so a new id is the table
        // maximum plus one, not the maximum for the baby.
        assertEquals(9, ((Map) data().getConditionHistories(1).get(0)).get("condition_history_id"));

        // Position 2 is the January record. Its saved memo fills the editor, and saving updates
        // that same row in place.
        tapRow(id, 2);
        assertEquals("熱 38度", ((EditText) view(R.id.memoEditText)).getText().toString());
        ((EditText) view(R.id.memoEditText)).setText("熱 37度");
        saveAndConfirm();
        assertEquals("熱 37度", text(row(id, 2), R.id.memoTextView));

        // Deleting the March record moves the January record up to position 1.
        tapRow(id, 1);
        deleteAndConfirm();
        assertEquals(2, list(id).getAdapter().getCount());
        assertEquals("熱 37度", text(row(id, 1), R.id.memoTextView));

        // 前へ・次へで赤ちゃんを切り替える
        assertFalse(row(id, 0).findViewById(R.id.previousButton).isEnabled());
        // Previous is disabled for baby 1. Two taps on next reach baby 3, whose seeded record
        // appears once idle() lets the list refresh.
        row(id, 0).findViewById(R.id.nextButton).performClick();
        row(id, 0).findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals("3人目", text(row(id, 0), R.id.nameTextView));
        assertEquals("三人目", text(row(id, 1), R.id.memoTextView));
        assertEquals(2, list(id).getAdapter().getCount());
        row(id, 0).findViewById(R.id.previousButton).performClick();
        idle();
        assertEquals("2人目", text(row(id, 0), R.id.nameTextView));
        // Baby 2 has no records, so only the header remains.
        assertEquals(1, list(id).getAdapter().getCount());
    }

    @Test
    public void babyRecordWithGalleryPhotoThenClearedAndDeleted() throws Exception {
        // The 480x360 gallery photo is shown below at 240x180, half its size on each side.
        Uri photo = galleryPhoto(480, 360);
        // Baby 2's record with id 4 sets the table maximum, so the new baby-1 record is given id
        // 5.
        data().insertBabyHistory(2, 4, "", "二人目", 0);
        // The controller is kept so that the activity can be recreated at the end.
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        activity = controller.get();
        tapTab(3);
        int id = R.id.babyHistoryListView;

        menu(R.id.menu_add);
        pickDate(R.id.dateEditText, 2024, 2, 1);
        ((EditText) view(R.id.memoEditText)).setText("寝返り");
        pickFromGallery(photo);
        Bitmap picked = ((BitmapDrawable) ((ImageView) view(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(240, picked.getWidth());
        assertEquals(180, picked.getHeight());
        saveAndConfirm();

        // 一覧に日付・メモ・写真、番号は表全体の最大値の次
        assertEquals(2, list(id).getAdapter().getCount());
        View row = row(id, 1);
        assertEquals("2024/02/01", text(row, R.id.dateTextView));
        assertEquals("寝返り", text(row, R.id.memoTextView));
        assertEquals(240, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView)).getDrawable())
                .getBitmap().getWidth());
        Map record = (Map) data().getBabyHistories(1).get(0);
        assertEquals(5, record.get("baby_history_id"));
        // The image column holds a file name relative to the files directory, and that file must
        // exist there.
        assertTrue(new File(context().getFilesDir(), record.get("image").toString()).exists());

        tapRow(id, 1);
        // Clearing and saving stores an empty image name, and the list row falls back to the
        // noimage drawable.
        view(R.id.clearImageButton).performClick();
        saveAndConfirm();
        assertEquals("", ((Map) data().getBabyHistories(1).get(0)).get("image"));
        assertEquals(R.drawable.noimage, shadowOf(((ImageView) row(id, 1).findViewById(R.id.imageView))
                .getDrawable()).getCreatedFromResId());

        // クリアの後に選び直した写真は保存される; ギャラリーがパスを返さなくても写真は使える
        tapRow(id, 1);
        view(R.id.clearImageButton).performClick();
        // This content URI has only an input stream registered and no file path. After the save,
        // the image column must still name a real file in the files directory.
        Uri noPath = Uri.parse("content://test.nopath/images/1");
        shadowOf(context().getContentResolver()).registerInputStream(noPath, new FileInputStream(GalleryProvider.photo));
        pickFromGallery(noPath);
        saveAndConfirm();
        String image = ((Map) data().getBabyHistories(1).get(0)).get("image").toString();
        assertTrue(image, new File(context().getFilesDir(), image).isFile());

        tapRow(id, 1);
        deleteAndConfirm();
        assertEquals(1, list(id).getAdapter().getCount());
        // Deleting baby 1's record leaves baby 2's seeded record in place.
        assertEquals(1, data().getBabyHistories(2).size());

        // 次の赤ちゃんに切り替えてから画面を回転しても、その赤ちゃんのまま
        row(id, 0).findViewById(R.id.nextButton).performClick();
        // recreate rebuilds the activity as a rotation would. The test reads from the new
        // instance, and baby 2 must still be shown.
        activity = controller.recreate().get();
        assertEquals("2人目", text(row(id, 0), R.id.nameTextView));
        assertEquals("二人目", text(row(id, 1), R.id.memoTextView));
    }

    @Test
    public void historiesNewestFirstThenHigherIdWithTableWideMaxIdsPerBaby() {
        // Within one baby, newer dates come first and equal dates put the higher id first. For
        // conditions, id 2 at 300 comes first, then 3 before 1 at 100; baby records go 1, then 5
        // before 2. The maximum ids span all babies, 8 from baby 2 and 9 from baby 4, and an empty
        // table gives 0.
        SqliteData data = data();
        assertEquals(0, data.getMaxConditionHistoryId());
        assertEquals(0, data.getMaxBabyHistoryId());
        data.insertConditionHistory(1, 1, "a", 100);
        data.insertConditionHistory(1, 3, "b", 100);
        data.insertConditionHistory(1, 2, "c", 300);
        data.insertConditionHistory(2, 8, "d", 500);
        data.insertBabyHistory(1, 2, "", "a", 100);
        data.insertBabyHistory(1, 5, "", "b", 100);
        data.insertBabyHistory(1, 1, "", "c", 300);
        data.insertBabyHistory(4, 9, "", "d", 500);
        assertEquals(Arrays.asList(2, 3, 1), ids(data.getConditionHistories(1), "condition_history_id"));
        assertEquals(Arrays.asList(8), ids(data.getConditionHistories(2), "condition_history_id"));
        assertEquals(Arrays.asList(1, 5, 2), ids(data.getBabyHistories(1), "baby_history_id"));
        assertEquals(Arrays.asList(9), ids(data.getBabyHistories(4), "baby_history_id"));
        assertEquals(8, data.getMaxConditionHistoryId());
        assertEquals(9, data.getMaxBabyHistoryId());
    }
}
