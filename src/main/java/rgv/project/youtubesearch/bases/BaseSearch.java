/*
 * Keeps a short, reorderable history of search strings in a SQLite table with a text column and an
 * integer ordering column, using the open and helper setup of BaseCustom. addText inserts new
 * entries with order 1 and trims the table, moveToFirst pushes one row to the front by
 * renumbering, readList returns the texts sorted by that order, and deleteText removes matches.
 * Each method gets its own database handle from dbhelper and closes it before returning.
 */
package rgv.project.youtubesearch.bases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public class BaseSearch extends BaseCustom {


	/**
	 * Trim threshold for addText: a row is evicted only when the table already holds more than
	 * this many rows.
	 */
	static int MAX_ITEMS = 15;
	public static String TABLE_NAME = "search_table";

	
	public BaseSearch(Context context) {
		super(TABLE_NAME, new Field[2]);
		fields[0] = new Field("search_text", Field.FIELD_TEXT, true);
		fields[1] = new Field("orderi", Field.FIELD_INTEGER, false, 1);
		open(context);
	}
	
	public static ArrayList<String> readList(Context context){
		BaseSearch base = new BaseSearch(context);
		ArrayList<String> list = base.readList();
		base.close();		
		return list;
	}
	
	public ArrayList<String> readList(){
		ArrayList<String> list = new ArrayList<String>();
		
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getReadableDatabase();
			// Ascending order value first, then newest _id first, so a just-inserted row with
			// order 1 sorts ahead of older rows that also have order 1.
			Cursor c = db.query(TableName, getAllColumns(), null, null, null, null, fields[1].name+", _id DESC");
			
			if (c == null) {
				db.close();
				return list;
			}
			
			if (c.moveToFirst())
				list.add(c.getString(1));
			
			while (c.moveToNext())				
				list.add(c.getString(1));
			
			c.close();
			db.close();
			
		} catch (Exception e) {			
			if (db != null) db.close();			
		}
		
		return list;
	}

	public long addText(String text){
		SQLiteDatabase db = null;
		long id = -1;
		try {
			db = dbhelper.getWritableDatabase();
			
			String[] cols = new String[] { "*" };
			Cursor c = db.query(TableName, cols, null, null, null, null, null);
			int count = c.getCount();
			c.close();
			// One row is evicted per call: with 16 rows, one is deleted and one inserted, so the
			// table stays at 16 (MAX_ITEMS + 1).
			if (count > 0 && count > MAX_ITEMS) {
				// Picks the rows with the highest order value, which are the ones pushed back
				// furthest by moveToFirst calls; among ties the lowest _id is deleted.
				c = db.query(TableName, cols, fields[1].name+" = (SELECT MAX("+fields[1].name+")  FROM " + TableName + ")", null, null, null, "_id");
				if (c.moveToFirst()) db.delete(TableName, "_id = " + c.getLong(0), null);
				c.close();
			}
			ContentValues values = new ContentValues();
			
			values.put(fields[0].name, text);
			values.put(fields[1].name, 1);
			
			id = db.insert(TableName, null, values);
			db.close();
			
		} catch (SQLiteException sqle) {		
			if (db != null) db.close();			
		} catch (SQLException e) {			
			if (db != null) db.close();			
		}
		return id;
	}
	
	public boolean moveToFirst(long id){
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();
			
			db.beginTransaction();
					
			// Setting the target to 0 and then adding 1 to every row makes it 1 and shifts the
			// rest up by one; for example, orders 1, 2, 3 with the target at 3 become 2, 3, 1.
			db.execSQL("update "+TABLE_NAME+" set "+fields[1].name+" = 0 where _id = "+id);
			db.execSQL("Update "+TABLE_NAME+" set "+fields[1].name+" = "+fields[1].name+"+1 where "+fields[1].name+" >= 0");
			db.setTransactionSuccessful();
			db.endTransaction();
					
			db.close();
			return true;
		} catch (SQLiteException sqle) {		
			if (db != null) db.close();
		
		} catch (SQLException e) {			
			if (db != null) db.close();			
		}

		return false;
	}

	
	public boolean deleteText(String text){
		boolean result = false;
		
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			
			// LIKE uses the text as a pattern, so % and _ in it act as wildcards; the method
			// returns true only if at least one row was deleted.
			int retval = db.delete(TableName, fields[0].name+" like ?", new String[] { String.valueOf(text) });
			
			db.close();
			
			if (retval > 0)
				result = true;
				
		} catch (SQLException e) {}
		return result;
	}
	
}
