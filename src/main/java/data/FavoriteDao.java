/*
 * Keeps favourite stations in the "favorite" table of favorites.db through SQLiteOpenHelper.
 * insert adds a row, delete removes rows by radio_id, and findById and findAll read rows back
 * through one private query ordered by rowid. The table has no key or unique constraint, so
 * inserting a station twice stores two rows, and one delete removes both.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.normerio.radios.ireland.fm.models.Radio;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite stations, kept in an SQLite table with one row per station. Each call opens the
 * database and closes it again.
 */
public class FavoriteDao extends SQLiteOpenHelper {

    public static final String TABLE = "favorite";

    public FavoriteDao(Context context) {
        // Database file favorites.db at schema version 1; onCreate runs the first time it is
        // opened on a device.
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, and there is no primary key or unique constraint.
        db.execSQL("CREATE TABLE " + TABLE + " (radio_id TEXT, radio_name TEXT, category_name TEXT, radio_image TEXT, radio_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(Radio radio) {
        ContentValues values = new ContentValues();
        values.put("radio_id", radio.radio_id);
        values.put("radio_name", radio.radio_name);
        values.put("category_name", radio.category_name);
        values.put("radio_image", radio.radio_image);
        values.put("radio_url", radio.radio_url);
        getWritableDatabase().insert(TABLE, null, values);
        close();
    }

    /**
     * Removes every row with the radio's radio_id; the other fields are not read.
     */
    public void delete(Radio radio) {
        getWritableDatabase().delete(TABLE, "radio_id = ?", new String[]{radio.radio_id});
        close();
    }

    public List<Radio> findById(String id) {
        // An empty list means the station is not a favourite; RadioPopup relies on this to offer
        // adding it.
        return find("radio_id = ?", new String[]{id});
    }

    /**
     * All favourites, in the order they were added.
     */
    public List<Radio> findAll() {
        return find(null, null);
    }

    private List<Radio> find(String selection, String[] selectionArgs) {
        List<Radio> radios = new ArrayList<>();
        // Orders by SQLite's implicit rowid column, which the table has since no key is declared.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"radio_id", "radio_name", "category_name", "radio_image", "radio_url"},
                selection, selectionArgs, null, null, "rowid");
        while (cursor.moveToNext()) {
            // The column indexes follow the projection above, 0 for radio_id through 4 for
            // radio_url.
            radios.add(new Radio(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        // Closes the helper only after the cursor is closed, since the cursor reads from the open
        // database.
        close();
        return radios;
    }
}
