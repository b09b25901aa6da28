package net.bralenex.namaeVaccination;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Base of the app's tests: starts TopActivity as the launcher does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected TopActivity activity;

    @Before
    public void resetSingletons() throws Exception {
        // The helpers keep the first context they get; each test has a new application.
        for (Class<?> c : new Class<?>[] {SqliteData.class, SqliteUserData.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences(context().getString(R.string.prefs_name), 0);
    }

    protected static SqliteData data() {
        return SqliteData.getInstance(context(), context().getAssets());
    }

    /** The values under key in the rows a SqliteData query returns, in order. */
    protected static List<Object> ids(List rows, String key) {
        List<Object> ids = new ArrayList<>();
        for (Object row : rows) ids.add(((Map) row).get(key));
        return ids;
    }

    protected TopActivity start() {
        activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            idle();
        }
    }

    /** Taps tab idx: its indicator's touch listener first, then the TabWidget's switch. */
    protected void tapTab(int idx) {
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        // Robolectric's TabHost shadow adds the indicators to the TabHost after its content.
        View indicator = tabHost.getChildAt(idx + 1);
        long t = SystemClock.uptimeMillis();
        indicator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        if (!indicator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0))) {
            tabHost.setCurrentTab(idx);
        }
        idle();
    }

    protected View tabIndicator(int idx) {
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        return tabHost.getChildAt(idx + 1);
    }

    /** The screen the current tab shows. */
    protected Fragment screen() {
        idle();
        return activity.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.fragment);
    }

    protected View view(int id) {
        return screen().getView().findViewById(id);
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String dialogMessage() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    protected static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Taps a date field and sets the date in its picker (month 1-12). */
    protected void pickDate(int fieldId, int year, int month, int day) {
        view(fieldId).performClick();
        ((DatePickerDialog) dialog()).updateDate(year, month - 1, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The row the list's adapter makes for position. */
    protected static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static void tapRow(ListView listView, int position) {
        listView.performItemClick(null, position, position);
        idle();
    }

    /** The gallery: the DATA path of one JPEG file, as the media provider gives it. */
    public static class GalleryProvider extends ContentProvider {
        static File photo;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[] {photo.getAbsolutePath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Writes a width x height JPEG the gallery serves (its path and its bytes) and returns its content Uri. */
    protected static Uri galleryPhoto(int width, int height) throws IOException {
        GalleryProvider.photo = new File(context().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", GalleryProvider.photo);
        Robolectric.setupContentProvider(GalleryProvider.class, "test.gallery");
        Uri uri = Uri.parse("content://test.gallery/images/1");
        shadowOf(context().getContentResolver()).registerInputStream(uri, new FileInputStream(GalleryProvider.photo));
        return uri;
    }

    /** 写真を選択 → カメラロール: the gallery answers the pick with photo. */
    protected void pickFromGallery(Uri photo) {
        view(R.id.selectImageButton).performClick();
        shadowOf(dialog()).clickOnItem(1);
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
    }
}
