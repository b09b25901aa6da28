package net.bralenex.namaeVaccination;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
}
