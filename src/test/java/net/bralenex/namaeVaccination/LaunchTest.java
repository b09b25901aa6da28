/*
 * Starts the app from the launcher intent and follows it from the splash screen to the main
 * screen. It then checks the main screen's first tab, action bar and notification channel. It also
 * saves a picture of the screen with the tab indicators moved where Android draws them.
 */
package net.bralenex.namaeVaccination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The launcher starts the splash, and a second later the main screen with its five tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void splashOpensTopActivityWithFiveTabs() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.bralenex.namaeVaccination");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // Runs the main looper one second ahead so the splash's delayed step can start the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        // The splash must also finish itself, so back does not return to it.
        assertTrue(splash.isFinishing());

        // The main screen is built from the exact intent the splash started.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FragmentTabHost tabHost = top.findViewById(android.R.id.tabhost);
        Fragment first = top.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(first instanceof TopFragment);
        assertEquals("file:///android_asset/html/app/apps.html",
                shadowOf((WebView) top.findViewById(R.id.appsWebView)).getLastLoadedUrl());
        assertNotNull(top.getActionBar());
        NotificationManager nm = top.getSystemService(NotificationManager.class);
        // The channel must exist from startup, before any notification is posted.
        assertNotNull(nm.getNotificationChannel("channelId"));

        // Robolectric's TabHost shadow adds each tab's indicator to the TabHost itself, on top of
        // the content; the picture puts them in the TabWidget, where Android draws them.
        android.widget.TabWidget tabs = tabHost.getTabWidget();
        // Six children: the tab content plus one indicator per tab, five tabs in all.
        assertEquals(6, tabHost.getChildCount());
        // Always moving child 1 empties the list in order, since each removal shifts the next
        // indicator into index 1.
        while (tabHost.getChildCount() > 1) {
            View indicator = tabHost.getChildAt(1);
            tabHost.removeViewAt(1);
            // Width 0 with weight 1 shares the widget's width equally among the five; -2 is
            // WRAP_CONTENT for the height.
            tabs.addView(indicator, new android.widget.LinearLayout.LayoutParams(0, -2, 1f));
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = top.getWindow().getDecorView();
        // The decor view's measured size sets the picture size, so the whole window is drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        // The picture goes to target/launch.png relative to the working directory, created just
        // above if missing.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

}
