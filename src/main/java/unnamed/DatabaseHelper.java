/*
 * Gives the whole process one SQLiteOpenHelper, built lazily from the application context, for a
 * version-1 database whose five tables onCreate makes together. The COLUMNS_ arrays let callers
 * name columns by index; updateAppInfo writes COLUMNS_RECEIVER[5], the enabled column.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: app_manage (the apps page), apps (apps whose receivers are listed), and
 * receiver, action and a_r (receivers and the actions they declare).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Callers use these arrays by index, so the order of names must stay as it is.
	 */
	public static final String[] COLUMNS_APPS = { "_id", "appName", "packageName" };
	public static final String[] COLUMNS_RECEIVER = { "_id", "appName", "packageName", "className", "actions", "enabled" };
	public static final String[] COLUMNS_REGISTRY = { "_id", "action_id", "receiver_id" };

	/**
	 * Created once by getInstance; synchronized keeps two threads from building two helpers.
	 */
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		// Version 1 with an empty onUpgrade, so raising the version alone changes no schema.
		super(context, "myandroidtools.db", null, 1);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is stored, so the singleton does not keep the first caller's
			// activity.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table app_manage(_id integer primary key autoincrement, packageName text, appName text, sourcePath text, time integer, enabled integer)");
		// packageName is unique here, so inserting the same app twice fails.
		db.execSQL("create table apps(_id integer primary key autoincrement, appName text, packageName text unique)");
		db.execSQL("create table receiver(_id integer primary key autoincrement, appName text, packageName text, className text, actions text, enabled integer)");
		// action_name is unique, so each action is stored once and a_r links action ids to
		// receiver ids, one row per pair.
		db.execSQL("create table action(_id integer primary key autoincrement, action_name text unique)");
		db.execSQL("create table a_r(_id integer primary key autoincrement, action_id integer, receiver_id integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Writes a receiver's state (checked) to its rows in the receiver table.
	 */
	public static void updateAppInfo(AppInfo item, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		// The boolean checked is stored in the integer enabled column as 1 or 0.
		values.put(COLUMNS_RECEIVER[5], item.checked);
		// Every row with this package and class is updated. If none match, nothing changes and the
		// count is not checked.
		db.update("receiver", values, "packageName=? and className=?", new String[] { item.packageName, item.className });
	}
}
