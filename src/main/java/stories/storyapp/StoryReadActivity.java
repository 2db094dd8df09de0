package stories.storyapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the story that MainActivity chose. Leaving it counts the story and shows the interstitial
 * that a grid click loaded, if it has loaded.
 */
public class StoryReadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_read);
        ((TextView) findViewById(R.id.txt_read_title)).setText(MainActivity.title_of_story);
        ((TextView) findViewById(R.id.txt_read_story)).setText(MainActivity.story);
    }

    @Override
    public void onBackPressed() {
        MainActivity.Ad_Counter++;
        MainActivity.ShowAD();
        super.onBackPressed();
    }
}
