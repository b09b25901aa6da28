/*
 * Robolectric tests that drive the activity through its options menu, the Back key, the settings
 * list, and the about and help pages, and that check the omamori history query. Each UI test calls
 * start(), then checks the current screen, the dialog that dialog() returns, or the next started
 * intent. pageUrl reads the WebView's last loaded URL and also opens the asset behind it, so a
 * page that is listed but absent fails. Dialog checks read a title or press a button, so each one
 * must come after the action that opened that dialog.
 */
package net.bralenex.namaeVaccination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Options menu, Back, settings, about, help and Q&A pages, omamori history. */
public class MenusTest extends AppTest {

    /**
     * Prefix of every asset URL the WebViews load. pageUrl strips it to get the path that
     * AssetManager.open expects, e.g. html/about.html.
     */
    private static final String ASSET = "file:///android_asset/";

    /** The URL the screen's WebView loaded; the asset behind it must be in the app. */
    private String pageUrl(int webViewId) throws Exception {
        String url = shadowOf((WebView) view(webViewId)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ASSET));
        // Opening the asset and reading one byte fails the test if the page is absent or empty,
        // which the prefix check alone would not catch.
        try (InputStream in = context().getAssets().open(url.substring(ASSET.length()))) {
            assertTrue(in.read() >= 0);
        }
        return url;
    }

    /**
     * String.valueOf turns a null title into the text "null", so an equality check fails rather
     * than throwing.
     */
    private static String title() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    @Test
    public void optionsMenuOpensEachScreenInCurrentTabAndHomeStartsTop() {
        start();
        tapTab(2);
        // items and screens are parallel arrays: item i must open screens[i] while tab 2 stays
        // selected, so both must keep the same order and length.
        int[] items = {R.id.menu_preferences, R.id.menu_info, R.id.menu_howtouse, R.id.menu_omamori};
        Class<?>[] screens = {PreferenceFragment.class, AboutFragment.class, HowToUseFragment.class,
                HowToUseMyojiOmamoriFragment.class};
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            assertEquals(2, activity.getCurrentTab());
            assertEquals(screens[i], screen().getClass());
        }
        // Home is checked through the next started activity rather than the current screen, and
        // that activity must be TopActivity.
        menu(android.R.id.home);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backReturnsOneScreenThenAsksBeforeLeaving() {
        start();
        view(R.id.vaccinationButton).performClick();
        menu(R.id.menu_info);
        // Each Back pops one screen, first the about screen and then the schedule, leaving the top
        // screen.
        activity.onBackPressed();
        assertEquals(VaccinationScheduleFragment.class, screen().getClass());
        activity.onBackPressed();
        assertEquals(TopFragment.class, screen().getClass());

        // On the top screen Back asks before leaving; idle() lets the dialog show before its title
        // is read. The negative button keeps the activity and screen, and the positive one
        // finishes it and moves the task to the back.
        activity.onBackPressed();
        idle();
        assertEquals("アプリ終了", title());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertEquals(TopFragment.class, screen().getClass());

        activity.onBackPressed();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    /**
     * The 800dp-tall screen lets all five rows lay out, because getChildCount counts only the rows
     * the ListView has attached.
     */
    @Test
    @Config(qualifiers = "h800dp") // all five rows on screen
    public void settingsListShowsRowsAndOpensTheirScreens() {
        start();
        tapTab(4);
        ListView list = (ListView) view(R.id.preferenceListView);
        String[][] rows = {{"使い方・Q&A", "アプリの使い方を表示します"}, {"このアプリについて", "アプリ情報を表示します"},
                {"お問い合わせ", "お問い合わせ窓口はこちら"}, {"バージョン", "8.0.3"},
                {"赤ちゃん一覧", "赤ちゃんの情報を設定・変更します"}};
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            android.view.View row = list.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.preferenceTitle));
            assertEquals(rows[i][1], text(row, R.id.preferenceCaption));
        }

        // Position 2 opens a dialog whose positive button starts an ACTION_VIEW intent with an
        // http URI.
        list.performItemClick(null, 2, 2);
        assertEquals("お問い合わせ", title());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http", browser.getData().getScheme());

        // Position 4 opens the baby list. After Back, the list is looked up again instead of
        // reusing the old reference, and position 0 then opens help.
        list.performItemClick(null, 4, 4);
        assertEquals(BabyFragment.class, screen().getClass());
        activity.onBackPressed();
        list = (ListView) view(R.id.preferenceListView);
        list.performItemClick(null, 0, 0);
        assertEquals(HowToUseFragment.class, screen().getClass());
    }

    @Test
    public void aboutLoadsItsPageAndShowsPolicyAndTerms() throws Exception {
        start();
        menu(R.id.menu_info);
        assertEquals(ASSET + "html/about.html", pageUrl(R.id.aboutWebView));
        // The neutral button closes the policy dialog, so the terms title is read from a new
        // dialog.
        view(R.id.privacyButton).performClick();
        assertEquals("個人情報保護に関する方針", title());
        press(DialogInterface.BUTTON_NEUTRAL);
        view(R.id.termsButton).performClick();
        assertEquals("利用規約", title());
    }

    @Test
    public void helpPagesLoadTheirAssetsAndQaLinksOpenOutside() throws Exception {
        start();
        // The title is saved before help sets its own, so the test can show that Back restores it.
        String before = String.valueOf(activity.getActionBar().getTitle());
        menu(R.id.menu_howtouse);
        assertEquals(ASSET + "html/howToUse.html", pageUrl(R.id.howToUseWebView));
        assertEquals("使い方", activity.getActionBar().getTitle());
        activity.onBackPressed();
        idle();
        assertEquals(before, activity.getActionBar().getTitle());
        menu(R.id.menu_omamori);
        assertEquals(ASSET + "html/howToUseMyojiOmamori.html", pageUrl(R.id.howToUseWebView));

        // The Q&A page opens from tab 1 and loads into a WebView with the same howToUseWebView id.
        tapTab(1);
        view(R.id.qaResetButton).performClick();
        assertEquals(VaccinationQaFragment.class, screen().getClass());
        String url = pageUrl(R.id.howToUseWebView);
        assertEquals(ASSET + "html/vaccinationQa.html", url);
        String html;
        try (Scanner s = new Scanner(context().getAssets().open("html/vaccinationQa.html"), "UTF-8")) {
            // The \A delimiter makes Scanner return the whole asset as one token.
            html = s.useDelimiter("\\A").next();
        }
        // Finds the first href starting with http; the character class stops at the closing quote.
        Matcher link = Pattern.compile("href=\"(http[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        WebView webView = (WebView) view(R.id.howToUseWebView);
        // The WebView client is called directly. true means it handled the link itself, and the
        // checks after it show the link went out as an ACTION_VIEW intent while the screen and the
        // last loaded URL stayed the same.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(link.group(1), outside.getDataString());
        assertEquals(VaccinationQaFragment.class, screen().getClass());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void omamoriHistoryListsNewestHundred() {
        start();
        SqliteUserData data = SqliteUserData.getInstance(activity, activity.getAssets());
        // Dates out of insertion order: the list follows the date, not the id.
        for (int i = 0; i <= 100; i++) {
            // Because 101 is prime and 37 is not a multiple of it, i * 37 % 101 visits each of
            // 0..100 exactly once, in shuffled order: i = 1 gives 37 and i = 3 gives 10.
            long date = 1500000000L + (i * 37 % 101);
            data.insertOmamoriHistory("名字" + date, i, "p" + i, "img" + i + ".png", date);
        }
        List<?> list = data.getOmamoriHistory();
        // 101 rows go in and 100 come out: the query keeps the newest hundred, so the oldest date,
        // 1500000000, is dropped and the last row is 1500000001.
        assertEquals(100, list.size());
        Map<?, ?> newest = (Map<?, ?>) list.get(0);
        assertEquals(1500000100L, newest.get("createdDate"));
        assertEquals("名字1500000100", newest.get("namae"));
        // The id column holds the loop index i passed as the second argument, which ties the row
        // back to the product and image names built from that same i.
        int id = (Integer) newest.get("omamoriId");
        assertEquals("p" + id, newest.get("productId"));
        assertEquals("img" + id + ".png", newest.get("imageName"));
        assertEquals(1500000001L, ((Map<?, ?>) list.get(99)).get("createdDate"));
        // Each date is strictly below the one before it, so the list is fully in descending date
        // order.
        for (int i = 1; i < 100; i++) {
            assertTrue((Long) ((Map<?, ?>) list.get(i - 1)).get("createdDate")
                    > (Long) ((Map<?, ?>) list.get(i)).get("createdDate"));
        }
    }
}
