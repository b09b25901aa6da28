/*
 * Drives the baby screens through the UI as a user would. The first test checks the five empty
 * slots and the store link. The second fills a profile, saves it, and reads it back in the baby
 * list and the schedule header. The third taps a schedule row before any birthday exists.
 */
package net.bralenex.namaeVaccination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The baby list, the baby profile, and a schedule row tapped before the birthday is set. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyTest extends AppTest {

    /** その他 tab, row 赤ちゃん一覧. */
    private ListView openBabyList() {
        start();
        // Tab index 4 is the その他 tab; its settings row at position 4 opens the baby list.
        tapTab(4);
        ((ListView) view(R.id.preferenceListView)).performItemClick(null, 4, 4);
        assertEquals(BabyFragment.class, screen().getClass());
        return (ListView) view(R.id.babyListView);
    }

    @Test
    public void babyListShowsFiveEmptySlotsAndOffersTheNotebookStorePage() {
        ListView list = openBabyList();
        // Five slots are listed even when nothing is saved, each named by its number and marked as
        // having no birthday.
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals((i + 1) + "人目", text(row(list, i), R.id.nameTextView));
            assertEquals("誕生日\n未設定", text(row(list, i), R.id.birthdayTextView));
        }

        view(R.id.babyNotebookButton).performClick();
        assertEquals(context().getString(R.string.namae_baby_notebook_confirm_goto_market), dialogMessage());
        // Positive confirms the dialog, which should start a view intent for the store page.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=net.bralenex.namaeBabyNotebook", market.getDataString());
    }

    @Test
    public void profileSavesNameSexBirthdayAndPhotoForTheListAndTheSchedule() throws Exception {
        // A 480 x 360 photo, so the halved size checked below is easy to tell apart from the
        // source size.
        Uri photo = galleryPhoto(480, 360);

        // Row position 1 is the second slot; its values are checked below under keys ending in 2,
        // such as babyImage2.
        openBabyList().performItemClick(null, 1, 1);
        assertEquals(BabyDetailFragment.class, screen().getClass());
        ((EditText) view(R.id.nameEditText)).setText("太郎");
        view(R.id.boyRadioButton).performClick();

        // 誕生日: 14 months before the first of this month, so the age reads 1歳2ヶ月
        Calendar birthday = Calendar.getInstance();
        birthday.set(Calendar.DAY_OF_MONTH, 1);
        birthday.add(Calendar.MONTH, -14);
        String date = new SimpleDateFormat("yyyy/MM/dd").format(birthday.getTime());
        // pickDate takes months 1 to 12 while Calendar counts from 0, hence the +1.
        pickDate(R.id.dateEditText, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH) + 1, 1);
        assertEquals(date, ((TextView) view(R.id.dateEditText)).getText().toString());

        // 写真を選択 → カメラロール, the gallery answers with the served photo
        pickFromGallery(photo);
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.imageView)).getDrawable()).getBitmap();
        // The picked 480 x 360 photo is expected to be shown at half size, 240 x 180.
        assertEquals(240, shown.getWidth());
        assertEquals(180, shown.getHeight());

        menu(R.id.menu_save);
        assertEquals("保存しました", dialogMessage());
        // Neutral is the OK button, whose handler pops back to the list.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(BabyFragment.class, screen().getClass());
        View babyRow = row((ListView) view(R.id.babyListView), 1);
        // The list adds くん for a boy, so this also checks that the sex was saved.
        assertEquals("太郎くん", text(babyRow, R.id.nameTextView));
        assertEquals("誕生日\n" + date + " (1歳2ヶ月)", text(babyRow, R.id.birthdayTextView));
        String image = prefs().getString("babyImage2", "");
        // The stored name must point to a real file in the app's files directory, not just be
        // non-empty.
        assertTrue(new File(context().getFilesDir(), image).isFile());

        // 予防接種 tab, next baby: the header reads the same profile
        tapTab(1);
        ListView schedule = (ListView) view(R.id.vaccinationListView);
        // The header's next button moves to the next baby, whose header then reads the profile
        // just saved.
        row(schedule, 0).findViewById(R.id.nextButton).performClick();
        View header = row(schedule, 0);
        assertEquals("太郎くん", text(header, R.id.nameTextView));
        assertEquals(date + " (1歳2ヶ月)", text(header, R.id.birthdayTextView));
    }

    @Test
    public void scheduleRowBeforeBirthdayAsksThenOpensTheProfile() {
        start();
        tapTab(1);
        ((ListView) view(R.id.vaccinationListView)).performItemClick(null, 8, 8);
        assertEquals("まず赤ちゃんの誕生日を登録しましょう", dialogMessage());
        assertEquals("お知らせ", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(BabyDetailFragment.class, screen().getClass());
        // The dialog opens the profile of the first baby, whose id is 1.
        assertEquals(1, ((BabyDetailFragment) screen()).babyId);
    }
}
