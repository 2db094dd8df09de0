/*
 * Robolectric tests that drive MainActivity end to end: each test either serves a tab-separated
 * sheet through SheetServer and points ConstantsCode.BASE_URL at it, or fills the story table
 * directly through DBController, then launches with StartApp.launch and reads the grid back
 * through StartApp.cells. MainActivity keeps Ad_Counter and mInterstitialAd in static fields, so
 * state carries from one test to the next unless a test resets it.
 */
package stories.storyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import spreadsheet.SheetServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void resetCounter() {
        // Every test starts from 3, the value under which the banner test expects its first tap
        // (story 0) to load the interstitial.
        MainActivity.Ad_Counter = 3;
    }

    /**
     * Takes id and view pairs and so needs an even count; store("1", "0") writes id 1, title T1,
     * story S1, view 0.
     */
    private static void store(String... rows) {
        SQLiteDatabase db = new DBController(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int i = 0; i < rows.length; i += 2) {
            ContentValues cv = new ContentValues();
            cv.put("id", rows[i]);
            cv.put("storytitle", "T" + rows[i]);
            cv.put("story", "S" + rows[i]);
            cv.put("view", rows[i + 1]);
            db.insert("storytablenew", null, cv);
        }
        db.close();
    }

    /**
     * With up false the server is stopped before its URL is returned, so the app's download hits a
     * closed loopback port.
     */
    private static String serve(boolean up, String... lines) throws Exception {
        Path data = Files.createTempFile("sheet", ".tsv");
        Files.write(data, Arrays.asList(lines));
        SheetServer server = new SheetServer(data);
        if (!up) server.stop();
        return server.url();
    }

    @Test
    public void firstStartDownloadsStoresAndShowsStories() throws Exception {
        ConstantsCode.BASE_URL = serve(true, "1\tA\tStory A", "2\tB \"quoted\"\tStory B");
        MainActivity main = StartApp.launch().get();

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Just a moment...", shadowOf(dialog).getMessage());
        assertFalse(dialog.isShowing());
        // Unread rows (view "0") show the "one" marker and read rows the "zero" marker, as the
        // later tests confirm; the quotes in the title pass through the JSON answer unchanged.
        assertEquals("  0: A [picture temp1, marker one]\n  1: B \"quoted\" [picture temp1, marker one]\n",
                StartApp.cells(main.gridview));
        DBController table = new DBController(main);
        assertEquals(List.of("1", "2"), table.getid());
        assertEquals(List.of("Story A", "Story B"), table.getstory());
        assertEquals(List.of("0", "0"), table.getview());
    }

    @Test
    public void rowsWithoutACellOrAnIdValueAreSkipped() throws Exception {
        // Four rows fail: an empty id becomes a null cell, "x" is sent as a text cell with no "f",
        // and "4\tNo story" lacks its third field, so its story is null. Only ids 1 and 5 remain.
        ConstantsCode.BASE_URL = serve(true, "1\tA\tX", "\tNo id\tX", "x\tText id\tX", "4\tNo story", "5\tE\tX");
        MainActivity main = StartApp.launch().get();

        assertEquals("  0: A [picture temp1, marker one]\n  1: E [picture temp1, marker one]\n",
                StartApp.cells(main.gridview));
        assertEquals(List.of("1", "5"), new DBController(main).getid());
    }

    @Test
    public void failedDownloadLeavesAnEmptyGridAndNoDialog() throws Exception {
        // A second way to fail: a page that answers 200 with HTML instead of the sheet's
        // setResponse(...) wrapper.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>Service unavailable</html>".getBytes());
            exchange.close();
        });
        page.start();
        for (String url : new String[]{serve(false, "1\tA\tX"), "http://127.0.0.1:" + page.getAddress().getPort() + "/"}) {
            ConstantsCode.BASE_URL = url;
            MainActivity main = StartApp.launch().get();

            assertEquals(0, main.gridview.getAdapter().getCount());
            // The progress dialog must be dismissed even when the download fails.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        page.stop(0);
    }

    @Test
    public void laterStartShowsUnreadStoriesFirstFromTheTable() throws Exception {
        // Ids 1 and 3 are stored as read and 2 and 4 as unread; the grid puts the unread pair
        // first, each group keeping table order.
        store("1", "1", "2", "0", "3", "1", "4", "0");
        MainActivity main = StartApp.launch().get();

        assertEquals("  0: T2 [picture temp1, marker one]\n  1: T4 [picture temp1, marker one]\n"
                + "  2: T1 [picture temp1, marker zero]\n  3: T3 [picture temp1, marker zero]\n",
                StartApp.cells(main.gridview));
    }

    @Test
    public void tapMarksTheStoryReadAndOpensIt() throws Exception {
        store("1", "0", "2", "0");
        MainActivity main = StartApp.launch().get();
        // Position 1 is id 2, so only the second row's view turns to "1".
        shadowOf(main.gridview).performItemClick(1);

        assertEquals(List.of("0", "1"), new DBController(main).getview());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StoryReadActivity.class.getName(), next.getComponent().getClassName());
        StoryReadActivity read = Robolectric.buildActivity(StoryReadActivity.class, next).setup().get();
        assertEquals("T2", StartApp.text(read.findViewById(R.id.txt_read_title)));
        assertEquals("S2", StartApp.text(read.findViewById(R.id.txt_read_story)));
    }

    @Test
    public void bannerShowsOnceLoadedAndEveryThirdStoryShowsTheInterstitial() throws Exception {
        store("1", "0");
        MainActivity main = StartApp.launch().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

        // Expected loads come on taps 0 and 3. Each back press raises Ad_Counter and calls ShowAD;
        // the stub's show() clears loaded, so false afterwards means the ad was shown.
        for (int story = 0; story < 4; story++) {
            shadowOf(main.gridview).performItemClick(0);
            assertEquals(story % 3 == 0, MainActivity.mInterstitialAd.isLoaded());
            Robolectric.buildActivity(StoryReadActivity.class, shadowOf(main).getNextStartedActivity())
                    .setup().get().onBackPressed();
            assertFalse(MainActivity.mInterstitialAd.isLoaded());
        }
    }

    @Test
    public void eachResumeMovesThePictureOn() throws Exception {
        store("1", "0");
        ActivityController<MainActivity> main = StartApp.launch();
        // Launch shows temp1, and each resume moves one step on, so three resumes come back round
        // to temp1.
        for (String picture : new String[]{"temp2", "temp3", "temp1"}) {
            main.pause().resume();
            assertEquals("  0: T1 [picture " + picture + ", marker one]\n", StartApp.cells(main.get().gridview));
        }
    }
}
