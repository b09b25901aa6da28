/*
 * Tests the home news banners, the popup and the schedule's link rows against a MakerServer that
 * serves files from a temporary folder. Each test writes the pages it needs with page() before
 * start(), then waits for background loads to post their results. The server records click-count
 * requests, so tests can check exactly what was sent. startServer and stopServer bracket every
 * test, and each test gets a new folder.
 */
package net.bralenex.namaeVaccination;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.maker.MakerServer;

/** News banners, popup, link rows and click counting, against the maker's server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakerServerTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MakerServer server;

    @Before
    public void startServer() throws Exception {
        // The server serves whatever files the tests write under the folder root.
        server = new MakerServer(folder.getRoot().toPath());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeShowsBothNewsBannersAsMarqueesAndTapOpensTheirLinks() throws Exception {
        String news = "インフルエンザ予防接種の受付が始まりました。お近くの小児科でご予約ください。";
        // Each page is a list of divs whose ids are the keys the app reads, here two messages and
        // their links.
        page("android/namaeVaccination.html", "message", news, "url", "https://news.example/1",
                "message2", "二つ目のお知らせ：予防接種スケジュールの見直しについて詳しくはこちら", "url2", "https://news.example/2");
        start();
        TextView info = (TextView) view(R.id.infoTextView);
        TextView info2 = (TextView) view(R.id.info2TextView);
        // The banner turns visible only after the page arrives, so waiting for that avoids
        // checking stale text.
        waitFor(() -> info.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300)); // the marquee's start delay
        assertEquals(news, info.getText().toString());
        assertEquals("二つ目のお知らせ：予防接種スケジュールの見直しについて詳しくはこちら", info2.getText().toString());
        for (TextView banner : new TextView[] {info, info2}) {
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals(TextUtils.TruncateAt.MARQUEE, banner.getEllipsize());
            // isFocused is forced true by TextViewMarquee, which is what lets the marquee run
            // without real focus.
            assertTrue(banner.isFocused());
            assertTrue(marqueeRunning(banner));
        }
        info.performClick();
        assertOpened("https://news.example/1");
        info2.performClick();
        assertOpened("https://news.example/2");

        // Rewrites the page with only the first message; after a restart the second banner must be
        // hidden.
        page("android/namaeVaccination.html", "message", news, "url", "https://news.example/1");
        start();
        waitFor(() -> view(R.id.infoTextView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.info2TextView).getVisibility());
    }

    @Test
    public void newPopupShowsOnceClosesAndItsImageOpensTheLink() throws Exception {
        // A 40 x 30 red image, so the width of 40 checked later proves this file was loaded.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = Files.newOutputStream(folder.getRoot().toPath().resolve("popup.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The popup page gives a popup id, an image address and a link.
        page("popup/namaeVaccinationAndroid.html", "popupId", "2024-spring",
                "popupImageUrl", "https://www.app-maker.example/popup.png", "popupLinkUrl", "https://news.example/popup");
        start();
        FrameLayout frame = activity.findViewById(R.id.topFrameLayout);
        // The popup is added as a second child of the top frame, so two children means it
        // appeared.
        waitFor(() -> frame.getChildCount() == 2);
        View popup = frame.getChildAt(1);
        ImageButton image = popup.findViewById(R.id.popupImageButton);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertOpened("https://news.example/popup");
        popup.findViewById(R.id.popupCloseImageButton).performClick();
        // Closing removes the popup view, leaving only the frame's own child.
        assertEquals(1, frame.getChildCount());

        // A second start with the same popup id must add no popup; settle lets the load finish
        // before counting.
        start();
        settle();
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.topFrameLayout)).getChildCount());
    }

    @Test
    public void scheduleLinkRowsShowMessagesAndTapOpensAndCountsTheClick() throws Exception {
        // Row 1 has a message and an analytics name, row 2 a message only, and row 3 an analytics
        // name and link but no message.
        page("android/namaeVaccination/buttonLink.html",
                "outerLink1message", "小児科の予約はこちら", "outerLink1analytics", "小児科予約",
                "outerLink1url", "https://clinic.example/",
                "outerLink2message", "育児の本", "outerLink2url", "https://books.example/",
                "outerLink3analytics", "隠れ行", "outerLink3url", "https://hidden.example/");
        start();
        view(R.id.vaccinationButton).performClick();
        ListView list = (ListView) view(R.id.vaccinationListView);
        waitFor(() -> shownRow(list, 1).findViewById(R.id.textView) != null);
        assertEquals("小児科の予約はこちら", text(shownRow(list, 1), R.id.textView));
        assertEquals("育児の本", text(shownRow(list, 2), R.id.textView));
        // A row without a message is laid out but hidden and has no text view.
        assertEquals(View.GONE, shownRow(list, 3).getVisibility());
        assertNull(shownRow(list, 3).findViewById(R.id.textView));

        list.performItemClick(shownRow(list, 2), 2, 2);
        assertOpened("https://books.example/");
        // Row 2 is tapped first; since it has no analytics name, the one access recorded below
        // must come from row 1.
        list.performItemClick(shownRow(list, 1), 1, 1);
        assertOpened("https://clinic.example/");
        // Waits for the first request, then settle lets any later task finish, so the exact-list
        // check would catch an extra count.
        waitFor(() -> !server.accesses().isEmpty());
        settle();
        assertEquals(List.of(Map.of("appName", "namaeVaccination", "buttonName", "小児科予約",
                "accessDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-M-d")),
                "ClientName", "myojiAndroid")), server.accesses());
    }

    @Test
    public void accessUpdateReturnsTheServersBodyOrNullOnAnError() {
        start();
        // On success the method returns the server's response body, which the server answers as
        // "success".
        assertEquals("success", activity.buttonLinkAccessUpdate("お知らせ", "2024-1-2"));
        assertEquals("2024-1-2", server.accesses().get(0).get("accessDate"));
        // From here the server answers 503, and the method must return null rather than throw.
        server.setAccessStatus(503);
        assertNull(activity.buttonLinkAccessUpdate("お知らせ", "2024-1-3"));
    }

    /** Writes a page of divs (id, text, id, text ...) under the server's folder. */
    private void page(String path, String... idText) throws Exception {
        // Example: page(p, "message", "A") writes one div with id message and text A inside html
        // and body tags.
        StringBuilder html = new StringBuilder("<html><body>\n");
        for (int i = 0; i < idText.length; i += 2) {
            html.append("<div id=\"").append(idText[i]).append("\">").append(idText[i + 1]).append("</div>\n");
        }
        Path file = folder.getRoot().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, html.append("</body></html>\n"));
    }

    private void assertOpened(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** The row view the list has laid out (its link rows fill in when their page arrives). */
    private static View shownRow(ListView list, int position) {
        // Child views are indexed from the first visible position; this gives the view on screen,
        // which receives later updates, unlike row() which makes a new view.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Lets the tasks already on AsyncTask's serial executor post their results, and runs those. */
    private static void settle() throws Exception {
        // The serial executor runs tasks one at a time in order, so once this empty task completes
        // every task queued before it has finished; idle then runs their posted results.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        idle();
    }

    private static boolean marqueeRunning(TextView view) throws Exception {
        // The marquee lives in TextView's private mMarquee field, read by reflection; null means
        // no marquee was ever started.
        Field field = TextView.class.getDeclaredField("mMarquee");
        field.setAccessible(true);
        Object marquee = field.get(view);
        if (marquee == null) return false;
        Method running = marquee.getClass().getDeclaredMethod("isRunning");
        running.setAccessible(true);
        return (boolean) running.invoke(marquee);
    }
}
