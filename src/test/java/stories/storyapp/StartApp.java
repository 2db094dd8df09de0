package stories.storyapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import spreadsheet.SheetServer;

/**
 * The README's start, with Robolectric as the host: serves a data file (-Ddata, the sample by default)
 * through the spreadsheet stand-in, launches MainActivity as a launcher would, taps the grid positions
 * in -Dtaps one after another and prints each screen, then launches the app a second time. Run by name
 * (mvn -q test -Dtest=StartApp); plain mvn test does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SheetServer server = new SheetServer(Paths.get(System.getProperty("data", "stubs/spreadsheet/stories.tsv")));
        ConstantsCode.BASE_URL = server.url();
        ActivityController<MainActivity> main = launch();
        print(main.get());
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isBlank()) continue;
            System.out.println("\n== tap " + tap);
            shadowOf(main.get().gridview).performItemClick(Integer.parseInt(tap.trim()));
            main.pause();
            ActivityController<StoryReadActivity> read = Robolectric.buildActivity(StoryReadActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup();
            main.stop();
            boolean loaded = MainActivity.mInterstitialAd.isLoaded();
            System.out.println("StoryReadActivity: " + text(read.get().findViewById(R.id.txt_read_title)) + "\n  "
                    + text(read.get().findViewById(R.id.txt_read_story)) + "\ninterstitial loaded: " + loaded);
            read.get().onBackPressed();
            read.pause();
            main.restart().resume();
            read.stop().destroy();
            System.out.println("back, interstitial shown: " + (loaded && !MainActivity.mInterstitialAd.isLoaded()));
            print(main.get());
        }
        main.pause().stop().destroy();
        server.stop();
        System.out.println("\n== second launch");
        print(launch().get());
    }

    /** Launches MainActivity and waits, up to 10 s, until its grid has an adapter (after the download, if any). */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        for (int waited = 0; main.get().gridview.getAdapter() == null && waited < 500; waited++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void print(MainActivity main) {
        String cells = cells(main.gridview);
        System.out.print("screen title: " + main.txt_app_title.getText() + ", banner visible: "
                + (main.findViewById(R.id.adView).getVisibility() == View.VISIBLE) + "\n" + cells);
    }

    /** The cells that the grid shows, a line each: position, title, picture and read marker. */
    static String cells(GridView grid) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            shown.append("  ").append(grid.getFirstVisiblePosition() + i).append(": ")
                    .append(text(cell.findViewById(R.id.txt_title))).append(" [picture ")
                    .append(picture(cell, R.id.img_title)).append(", marker ")
                    .append(picture(cell, R.id.img_read)).append("]\n");
        }
        return shown.toString();
    }

    static CharSequence text(View view) {
        return ((TextView) view).getText();
    }

    /** The name of the drawable that an image view of the cell shows. */
    static String picture(View cell, int id) {
        ImageView image = cell.findViewById(id);
        return cell.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
