/*
 * Checks the Preferences and Databases pages against files written into the demo app's data folder
 * before MainActivity starts, so the first load of each list already sees them. The setup writes a
 * shared-preferences XML file and builds a two-row SQLite database with a stray journal file
 * beside it. It also creates an empty data folder for Clock. Each test drives the activity through
 * Screen steps and then reads the DataGrid through grid(), comparing whole rows with the header
 * row first.
 */
package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.wq.myandroidtoolspro.views.DataGrid;

@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		Device.restartProcess();
		Device.installExampleApps();
		Device.write("data/com.example.demo/shared_prefs/settings.xml", "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
				+ "<map>\n    <string name=\"account\">ada@example.com</string>\n    <boolean name=\"sync\" value=\"true\" />\n"
				+ "    <int name=\"font_size\" value=\"16\" />\n    <set name=\"tags\">\n        <string>work</string>\n"
				+ "        <string>home</string>\n    </set>\n</map>\n");
		// Device.write leaves an empty notes.db behind its folders, and deleting it keeps only the
		// folder, so openOrCreateDatabase creates the database anew at that path.
		File db = Device.write("data/com.example.demo/databases/notes.db", "");
		db.delete();
		SQLiteDatabase notes = SQLiteDatabase.openOrCreateDatabase(db, null);
		notes.execSQL("create table notes(_id integer primary key, title text)");
		notes.execSQL("insert into notes(title) values ('Groceries'), ('Ideas')");
		notes.close();
		// The journal sits beside notes.db so the Databases list can be checked to leave it out.
		Device.write("data/com.example.demo/databases/notes.db-journal", "");
		// Clock gets a data folder but no files in it, and the tests expect it not to be listed.
		new File(Device.DIR, "data/com.android.deskclock").mkdirs();
		activity = Robolectric.setupActivity(MainActivity.class);
	}


	/**
	 * SparseArray keeps its keys sorted, so valueAt(0..size-1) yields the grid's rows in ascending
	 * key order, the header first.
	 */
	private List<List<String>> grid() {
		SparseArray<ArrayList<String>> data = ((DataGrid) activity.findViewById(R.id.data_grid)).getData();
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < data.size(); i++) {
			rows.add(data.valueAt(i));
		}
		return rows;
	}

	@Test
	public void preferenceFilesAreListedAndShownAsNameTypeAndValue() {
		// "preferece" is the drawer item id as the app defines it, and the page lists the file
		// under its app's label.
		List<String> texts = Screen.run(activity, "preferece");
		assertTrue(texts.containsAll(Arrays.asList("settings.xml", "Demo Notes")));
		assertFalse(texts.contains("Clock"));

		Screen.run(activity, "tap:settings.xml");
		assertEquals("settings.xml", activity.getSupportActionBar().getTitle());
		// Entries appear in file order, one row each, and a set's members are joined with ", " in
		// the order they are written.
		assertEquals(Arrays.asList(Arrays.asList("Name", "Type", "Value"), Arrays.asList("account", "string", "ada@example.com"),
				Arrays.asList("sync", "boolean", "true"), Arrays.asList("font_size", "int", "16"),
				Arrays.asList("tags", "set", "work, home")), grid());
	}

	@Test
	public void databasesShowTheirTablesAndATablesRowsOnLongPress() {
		List<String> texts = Screen.run(activity, "database");
		assertTrue(texts.contains("notes.db"));
		assertFalse(texts.contains("notes.db-journal"));
		// A search for "clock" must leave the Databases page empty, since Clock holds no
		// databases.
		assertTrue(Screen.run(activity, "menu:Search", "search:clock").contains("Nothing here"));

		// An empty query clears the filter so notes.db can be tapped again.
		Screen.run(activity, "search:", "tap:notes.db");
		List<List<String>> tables = grid();
		assertEquals(Arrays.asList("Table"), tables.get(0));
		// Row 0 is the "Table" header, so the notes row must lie after it.
		int notesRow = tables.indexOf(Arrays.asList("notes"));
		assertTrue(notesRow > 0);

		DataGrid dataGrid = (DataGrid) activity.findViewById(R.id.data_grid);
		// Rows are taken as 22dp high, and y = cell * notesRow + cell / 2 hits the middle of that
		// row; at density 1 with notesRow 1 that gives y = 33.
		float cell = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, activity.getResources().getDisplayMetrics());
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, with no up, so the touch stays held as a long press needs.
		dataGrid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, cell * notesRow + cell / 2, 0));
		Screen.run(activity);
		assertEquals("notes", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList(Arrays.asList("_id", "title"), Arrays.asList("1", "Groceries"), Arrays.asList("2", "Ideas")),
				grid());
	}
}
