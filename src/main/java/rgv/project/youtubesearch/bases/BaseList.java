/*
 * Caches video lists in a SQLite table, tagging each row with a category string so several lists
 * can share one table. Items are written from an ArrayList or straight from a VideoItemsAdapter.
 * They are read back into the caller's list, filtered by category. The overloads without a
 * category use the empty string. Writing a whole list first deletes that category's rows, so it
 * replaces the saved list rather than adding to it. Each method opens and closes its own database
 * handle and swallows database errors.
 */
package rgv.project.youtubesearch.bases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import rgv.project.youtubesearch.VideoListItem;
import rgv.project.youtubesearch.adapters.VideoItemsAdapter;

public class BaseList extends BaseCustom 
{
	  public BaseList(Context context) 
	  {
		this(context,TABLE_NAME);  
	  }
	  
	  /**
	   * The table name can be passed in so the same columns can back another table; through
	   * BaseHelper each name also gets its own database file.
	   */
	  public BaseList(Context context,String Table) 
	  {
		super(Table,new Field[8]);
		fields[0] = new Field("videoid",Field.FIELD_TEXT);
		fields[1] = new Field("thumburl",Field.FIELD_TEXT);
		fields[2] = new Field("description",Field.FIELD_TEXT);
		fields[3] = new Field("published",Field.FIELD_TEXT);
		fields[4] = new Field("channelid",Field.FIELD_TEXT);
		fields[5] = new Field("title",Field.FIELD_TEXT);
		fields[6] = new Field("channeltitle",Field.FIELD_TEXT);
		fields[7] = new Field("category",Field.FIELD_TEXT);
		open(context);
	  }
	  
	  public static String TABLE_NAME = "CurrentVideoList";
	  
	  
	  /**
	   * Looks up columns by name, so the column order does not matter; the category column is not
	   * read back into the item.
	   */
	  private VideoListItem getVideoItem(Cursor cu)
	  {
		  VideoListItem res = new VideoListItem();
		  res.baseid = cu.getInt(cu.getColumnIndexOrThrow("_id"));
		  res.videoid = cu.getString(cu.getColumnIndexOrThrow(fields[0].name));
		  res.thumburl = cu.getString(cu.getColumnIndexOrThrow(fields[1].name)); 
		  res.description = cu.getString(cu.getColumnIndexOrThrow(fields[2].name));
		  res.published = cu.getString(cu.getColumnIndexOrThrow(fields[3].name));
		  res.channelid = cu.getString(cu.getColumnIndexOrThrow(fields[4].name));
		  res.title = cu.getString(cu.getColumnIndexOrThrow(fields[5].name));
          res.channeltitle = cu.getString(cu.getColumnIndexOrThrow(fields[6].name));
	      return res;
	  }

	  public void readVideoList(ArrayList<VideoListItem> list )
	  {
		  readVideoList(list,"");
	  }
	  

	  public void readVideoList(ArrayList<VideoListItem> list,String category)
	  {
		  readVideoList(list,category,true);
	  }

	  public void readVideoList(ArrayList<VideoListItem> list, String category,boolean clear)
	  {
		  // With a null list nothing is read.
		  if (list==null) return;
		  SQLiteDatabase db = null;
		  
	  		try 
	  		{
	  		   db = dbhelper.getReadableDatabase();
	  		   Cursor cursor = db.query
	   				  (TableName,
	   						  getAllColumns(),   
	   						  fields[7].name+" = ?", new String[]{String.valueOf(category)}, null, null, null);
	   		  
	   		  if (cursor==null){db.close();return;}
	   		  
	   		  // The list is cleared only after the query has returned a cursor, so a failed query
	   		  // leaves the caller's list untouched; with clear false, rows are appended to what is
	   		  // already there.
	   		  if (clear) list.clear();
	   		  if (cursor.moveToFirst())
	   		  {
	   			  VideoListItem item = getVideoItem(cursor);
	   			  list.add(item); 
	   		  }
	   		  
	   		  while (cursor.moveToNext())
	   		  {
	   			  VideoListItem item = getVideoItem(cursor);
		   		  list.add(item); 
	   		  }
	   		  cursor.close();
	  		   db.close();
	  		 }
	  		 catch (Exception ex){if (db!=null) db.close();}
	  	}
	  
	  public ArrayList<String> readCategories()
	  {
		  ArrayList<String> list = new ArrayList<String>();
		  SQLiteDatabase db = null;
		  
	  		try 
	  		{
	  		   db = dbhelper.getReadableDatabase();
	  		   String[] Column = {fields[7].name};
	  		   Cursor cursor = db.query
	   				  (TableName,
	   						  Column, null, null, fields[7].name, null, null);
	   		  
	   		  if (cursor==null){db.close();return list;}
	   		  
	   		  if (cursor.moveToFirst())
	   		  {
	   			  // Skips the empty default category, so only named categories are returned.
	   			  if (cursor.getString(0).length()>0)
	   			  list.add(cursor.getString(0)); 
	   		  }
	   		  
	   		  while (cursor.moveToNext())
	   		  {
	   			  if (cursor.getString(0).length()>0)
		   		  list.add(cursor.getString(0)); 
	   		  }
	   		  cursor.close();
	  		  db.close();
	  		 }
	  		 catch (Exception ex){if (db!=null) db.close();}
	  	  return list;
	  	}

	  
	  public int addVideoItem(VideoListItem item)
	  {
		return addVideoItem(item,"");  
	  }
	  
	  public int addVideoItem(VideoListItem item,String category)
	  {
		  int res = -1;
		  SQLiteDatabase db = null;
		  try {
			 db = dbhelper.getWritableDatabase();
			
			 ContentValues values = new ContentValues();
		     values.put(fields[0].name, item.videoid);
			 values.put(fields[1].name, item.thumburl);
			 values.put(fields[2].name, item.description);
			 values.put(fields[3].name, item.published);
			 values.put(fields[4].name, item.channelid);
			 values.put(fields[5].name, item.title);
			 values.put(fields[6].name, item.channeltitle);
			 values.put(fields[7].name, category);
			 // The long row id is narrowed to int and also stored in item.baseid; a failed insert
			 // stores -1.
			 res = (int) db.insert(TableName, null, values);
			 item.baseid = res; 
			 db.close();
		}
		catch (SQLiteException e) {if (db!=null) db.close();}
		catch (SQLException e) {if (db!=null) db.close();}
		
		return res;
	  }
	  
      public boolean deleteCategory(String category)
	  {
		try
		  {
			  SQLiteDatabase db = dbhelper.getWritableDatabase();
			  // Removes every row in that category; returns true if any row was removed.
			  int res = db.delete(TableName, fields[7].name+" = ?", new String[]{String.valueOf(category)});
			  db.close();
			  return (res>0);
		  } 
		catch (SQLException e) {}
		return false;
	  }

      public boolean deleteVideoItem(long id)
      {
    	  return super.deleteItem(id);
      }
      
      public void addVideoList(ArrayList<VideoListItem> list)
      {
    	  addVideoList(list,"");
      }
      
      public void addVideoList(ArrayList<VideoListItem> list,String category)
      {
    	  // A null or empty list returns before the delete below, so the rows already saved for
    	  // that category are kept.
    	  if ((list==null)||(list.size()==0)) return;
		  SQLiteDatabase db = null;
		  try {
			   db = dbhelper.getWritableDatabase();
			   // Clears the category first, so the insert loop replaces the saved list instead of
			   // adding duplicates.
			   db.delete(TableName, fields[7].name+" = ?", new String[]{String.valueOf(category)});
			   
			   for (VideoListItem item : list)
			   {
			      ContentValues values = new ContentValues();
			      values.put(fields[0].name, item.videoid);
				  values.put(fields[1].name, item.thumburl);
				  values.put(fields[2].name, item.description);
				  values.put(fields[3].name, item.published);
				  values.put(fields[4].name, item.channelid);
				  values.put(fields[5].name, item.title);
				  values.put(fields[6].name, item.channeltitle);
				  values.put(fields[7].name, category);
				  
				  long insid = db.insert(TableName, null, values);
				  // Each item gets its new row id, or -1 if its insert failed; the loop carries on
				  // either way.
				  item.baseid = (int) insid; 
			   }  
			   db.close();
		}
		catch (SQLiteException e) {if (db!=null) db.close();}
		catch (SQLException e) {if (db!=null) db.close();}
      }
      
      public void addVideoList(VideoItemsAdapter vitems)
      {
    	  addVideoList(vitems,"");
      }
      
      public void addVideoList(VideoItemsAdapter vitems,String category)
      {
    	  // As with the list version, a null or empty adapter keeps the category's saved rows.
    	  if ((vitems==null)||(vitems.getCount()==0)) return;
		  SQLiteDatabase db = null;
		  try {
			   db = dbhelper.getWritableDatabase();
			   db.delete(TableName, fields[7].name+" = ?", new String[]{String.valueOf(category)});
			   
			   // Same row layout as the list version, reading the items by position from the
			   // adapter.
			   for (int idx = 0; idx<vitems.getCount(); idx++)
			   {
				  VideoListItem item = vitems.getItem(idx); 
			      ContentValues values = new ContentValues();
			      values.put(fields[0].name, item.videoid);
				  values.put(fields[1].name, item.thumburl);
				  values.put(fields[2].name, item.description);
				  values.put(fields[3].name, item.published);
				  values.put(fields[4].name, item.channelid);
				  values.put(fields[5].name, item.title);
				  values.put(fields[6].name, item.channeltitle);
				  values.put(fields[7].name, category);
				  
				  long insid = db.insert(TableName, null, values);
				  item.baseid = (int) insid; 
			   }  
			   db.close();
		}
		catch (SQLiteException e) {if (db!=null) db.close();}
		catch (SQLException e) {if (db!=null) db.close();}
      }
      
}
