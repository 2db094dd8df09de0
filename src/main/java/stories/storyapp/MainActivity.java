/*
 * Shows a grid of story titles and opens a story on tap. On create, if the local table is empty, a
 * background task downloads the spreadsheet JSON, inserts each row as unread and then sets the
 * adapter. Otherwise it lists the stored stories with unread ones first. A tap marks the story
 * read in the database, stores its title and text in static fields and starts StoryReadActivity. A
 * banner ad loads on create, an interstitial reloads on taps, and onResume rotates the cover image
 * used for every cell.
 */
package stories.storyapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    TextView txt_app_title;
    GridView gridview;
    /**
     * Created with the activity itself; the download task later replaces it with one built from
     * the application context, and the click handler uses whichever is current.
     */
    DBController controller = new DBController(this);
    /**
     * Backs the adapter: getCount and getView index it by grid position, and the click handler
     * reads the same position.
     */
    ArrayList<ExcelData> array_exceldata = new ArrayList<ExcelData>();
    /**
     * Staging lists for stored stories whose view flag is "0" and for all others, merged so unread
     * stories come first.
     */
    ArrayList<ExcelData> zero = new ArrayList<ExcelData>();
    ArrayList<ExcelData> one = new ArrayList<ExcelData>();
    ArrayList<ExcelData> array_all_story = new ArrayList<ExcelData>();
    /**
     * Set on each tap just before StoryReadActivity starts; the Intent carries no extras, so these
     * static fields hold the chosen story.
     */
    static String title_of_story = "";
    static String story = "";
    private AdView mAdView;
    /**
     * Only read here: it stays 3, and 3 % 3 == 0, so every tap reloads the interstitial.
     */
    static int Ad_Counter = 3;
    private int imgCount = 0;
    /**
     * Drawable used for every cell's cover image; onResume picks it from imgArr.
     */
    private int img = R.drawable.temp1;
    int[] imgArr = {R.drawable.temp1, R.drawable.temp2, R.drawable.temp3};
    /**
     * Static so LoadAD and ShowAD can reach it; it is null until onCreate assigns it, so neither
     * may run before that.
     */
    static InterstitialAd mInterstitialAd;

    public static void LoadAD() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static void ShowAD() {
        // Shows the ad only when a load has finished; otherwise the call does nothing and no show
        // is queued.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // AD //
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Makes the banner visible once an ad actually loads.
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        gridview = findViewById(R.id.gridview);
        txt_app_title = findViewById(R.id.txt_story_title);
        Typeface face = Typeface.createFromAsset(getAssets(), ConstantsCode.typeFace1);
        txt_app_title.setTypeface(face);

        // Four separate queries; the else branch below rebuilds row i from index i of each list.
        ArrayList<String> db_array_id = controller.getid();
        ArrayList<String> db_array_story_title = controller.gettitle();
        ArrayList<String> db_array_story = controller.getstory();
        ArrayList<String> db_array_view = controller.getview();
        // An empty table means first run or a dropped table after an upgrade, so the stories are
        // fetched instead of read locally.
        if (db_array_id.size() == 0) {
            new AsyncTask<Void, Void, Void>() {

                ProgressDialog pDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Not cancelable, so the user waits until the download task finishes.
                    pDialog = new ProgressDialog(MainActivity.this);
                    pDialog.setMessage("Just a moment...");
                    pDialog.setCancelable(false);
                    pDialog.show();

                }

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        String webdata = downloadUrl(ConstantsCode.BASE_URL);
                        // The JSON payload starts at the second '{' and is wrapped in a callback.
                        // A body without it, such as an error page, counts as a failed download.
                        int i1 = webdata.indexOf("{");
                        int i2 = webdata.indexOf("{", i1 + 1);
                        int i3 = webdata.lastIndexOf("}") + 1;
                        if (i2 < 0 || i3 - 1 < i2)
                            throw new IOException("No JSON payload in the response");
                        // For a body like cb({"v":"0","table":{"rows":[]}}); i2 points at the
                        // table object's brace and i3 - 1 at the outer closing brace, so json
                        // becomes {"rows":[]}.
                        String json = webdata.substring(i2, i3 - 1);

                        try {
                            JSONObject json_data = new JSONObject(json);
                            // Each row's c array holds the cells: cell 0 is the id, read from its
                            // formatted f value, and cells 1 and 2 are the title and text, read
                            // from their raw v values.
                            JSONArray json_array = json_data.getJSONArray("rows");
                            for (int i = 0; i < json_array.length(); i++) {
                                JSONObject json_row = json_array.getJSONObject(i);
                                // Caught per row, so a row with missing cells is skipped and the
                                // loop moves on to the next row.
                                try {
                                    JSONArray cells = json_row.getJSONArray("c");
                                    JSONObject obj_story_id = cells.getJSONObject(0);
                                    JSONObject obj_story_title = cells.getJSONObject(1);
                                    JSONObject obj_story = cells.getJSONObject(2);

                                    // Downloaded stories start unread ("0") in spreadsheet row
                                    // order and are added to the adapter list here, on the
                                    // background thread.
                                    array_exceldata.add(new ExcelData(obj_story_id.getString("f"),
                                            obj_story_title.getString("v"), obj_story.getString("v"), "0"));


                                    // Opens, inserts one row and closes the writable database for
                                    // every spreadsheet row.
                                    controller = new DBController(getApplicationContext());
                                    SQLiteDatabase db = controller.getWritableDatabase();
                                    ContentValues cv = new ContentValues();
                                    cv.put("id", obj_story_id.getString("f"));
                                    cv.put("storytitle", obj_story_title.getString("v"));
                                    cv.put("story", obj_story.getString("v"));
                                    cv.put("view", "0");
                                    db.insert("storytablenew", null, cv);
                                    db.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pDialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                    } catch (IOException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                    return null;
                }

                // Runs after the download even when it failed, so the grid gets an adapter, which
                // is empty if no row was parsed.
                protected void onPostExecute(Void result) {

                    super.onPostExecute(result);
                    pDialog.dismiss();

                    gridview.setAdapter(new Adapter_OF_Listview());
                }
            }.execute();

        } else {
            // For view flags "1", "0", "0" the grid order is rows 1, 2, 0: unread rows come first,
            // and each group keeps table order.
            for (int i = 0; i < db_array_id.size(); i++) {
                // Any flag other than "0" counts as read.
                if (db_array_view.get(i).equals("0")) {
                    zero.add(new ExcelData(db_array_id.get(i),
                            db_array_story_title.get(i), db_array_story.get(i), db_array_view.get(i)));
                } else {
                    one.add(new ExcelData(db_array_id.get(i),
                            db_array_story_title.get(i), db_array_story.get(i), db_array_view.get(i)));
                }
            }
            array_all_story.addAll(zero);
            array_all_story.addAll(one);
            array_exceldata.addAll(array_all_story);
            gridview.setAdapter(new Adapter_OF_Listview());
        }


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parentview,
                    View clickedviewName, int itemposition, long id) {

                if (Ad_Counter % 3 == 0) {
                    LoadAD();
                }
                // Marks the tapped story read by its id; duplicate ids in the table are all marked
                // together.
                SQLiteDatabase db = controller.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("view", "1");
                db.update("storytablenew", cv, "id = ?", new String[]{array_exceldata.get(itemposition).getId()});
                db.close();
                story = array_exceldata.get(itemposition).getStory();
                title_of_story = array_exceldata.get(itemposition).getTitle();

                Intent i = new Intent(MainActivity.this, StoryReadActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cycles temp1, temp2, temp3 across resumes. For example, the first resume uses temp1 and
        // leaves imgCount at 1. The grid redraws every cell with img.
        img = imgArr[imgCount];
        imgCount++;
        if (imgCount > 2)
            imgCount = 0;
        gridview.invalidateViews();

    }

    /**
     * Read and connect timeouts are 10 and 15 seconds. HttpURLConnection throws on a connection
     * failure, or on an error status when getInputStream is called, and the caller treats either
     * as a failed download.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data;
        InputStream iStream = null;
        try {
            URL url = new URL(strUrl);

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            urlConnection.connect();
            // Sends the request; the returned status code itself is not checked.
            urlConnection.getResponseCode();
            iStream = urlConnection.getInputStream();
            data = convertStreamToString(iStream);

        } finally {
            // Closes the stream on every exit path once it was obtained.
            if (iStream != null) {
                iStream.close();
            }
        }
        return data;

    }

    /**
     * Rejoins lines with "\n" in the platform default charset; a read error is logged and the text
     * read so far is returned.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Renders array_exceldata in order; grid positions map one-to-one to list indexes, and the
     * click listener relies on the same mapping.
     */
    public class Adapter_OF_Listview extends BaseAdapter {

        LayoutInflater mInflater = LayoutInflater
                .from(MainActivity.this);

        @Override
        public int getCount() {
            return array_exceldata.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; the click handler indexes array_exceldata itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // Reuses a recycled cell view when the grid passes one, so every field below must be
            // set on each call.
            if (convertView == null) {

                convertView = mInflater.inflate(
                        R.layout.gridview_child_item, null);

            }
            TextView txt_title = convertView
                    .findViewById(R.id.txt_title);
            txt_title.setSelected(true);
            // Loads the font asset again for every cell bound.
            Typeface face = Typeface.createFromAsset(getAssets(), ConstantsCode.typeFace2);
            txt_title.setTypeface(face);
            txt_title.setText(array_exceldata.get(position).getTitle());
            ImageView img_title = convertView
                    .findViewById(R.id.img_title);
            // Same drawable for all cells; it changes only when onResume picks a new one and
            // invalidates the grid.
            img_title.setImageResource(img);

            ImageView img_read = convertView
                    .findViewById(R.id.img_read);
            // A flag of "1" shows R.drawable.zero; any other value shows R.drawable.one.
            if (array_exceldata.get(position).getView().equals("1"))
                img_read.setImageResource(R.drawable.zero);
            else
                img_read.setImageResource(R.drawable.one);


            return convertView;
        }
    }

}
