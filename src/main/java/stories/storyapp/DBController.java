/*
 * Stores stories in one SQLite table of four text columns: id, title, text and a view flag that
 * MainActivity sets to "1" once a story is opened. Each getter reads the whole table and returns
 * one column as a list, so a caller rebuilds a row by taking the same index from all four lists.
 * Nothing here writes rows; MainActivity inserts and updates them through the writable database,
 * using the same table and column names as literals.
 */
package stories.storyapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBController  extends SQLiteOpenHelper {
    private static final String databasename = "storydatabasenew";
    private static final String tablename = "storytablenew";
    /**
     * Raising this version makes onUpgrade run, which drops every stored story.
     */
    private static final int versioncode = 1;

    private static final String id = "id";
    private static final String storytitle = "storytitle";
    private static final String story = "story";
    private static final String view = "view";

    public DBController(Context context) {
        super(context, databasename, null, versioncode);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every column is VARCHAR with no key, so duplicate ids are accepted and ids compare as
        // text.
        String q = "CREATE TABLE IF NOT EXISTS " + tablename + "(" + id + " VARCHAR," + storytitle
                + " VARCHAR,"+story+" VARCHAR,"+view+" VARCHAR);";
        database.execSQL(q);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        // Discards all rows rather than migrating them, so MainActivity finds an empty table and
        // downloads the stories again.
        String query = "DROP TABLE IF EXISTS " + tablename;
        database.execSQL(query);
        onCreate(database);
    }

    /**
     * On an empty table moveToFirst leaves the cursor after the last row, so the loop is skipped
     * and an empty list is returned.
     */
    public ArrayList<String> getid() {
        ArrayList<String>  array_list = new ArrayList<String> ();

        SQLiteDatabase db = this.getReadableDatabase();
        // There is no ORDER BY, so pairing the four getters' lists by index depends on each query
        // returning rows in the same order.
        Cursor res = db.rawQuery("select * from " + tablename, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {

            array_list.add(res.getString(res.getColumnIndex(id)));
            res.moveToNext();

        }
        res.close();
        return array_list;
    }

    public ArrayList<String> gettitle() {
        ArrayList<String>  array_list = new ArrayList<String> ();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + tablename, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            array_list.add(res.getString(res.getColumnIndex(storytitle)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }


    public ArrayList<String> getstory() {
        ArrayList<String>  array_list = new ArrayList<String> ();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + tablename, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            array_list.add(res.getString(res.getColumnIndex(story)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }


    public ArrayList<String> getview() {
        ArrayList<String>  array_list = new ArrayList<String> ();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + tablename, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            array_list.add(res.getString(res.getColumnIndex(view)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

}
