/*
 * Keeps a table of channels, each with the id and publish time of its latest known video, plus an
 * in-memory ChannelList that mirrors it. ChannelList applies each add or remove both in memory and
 * in the table, opening a short-lived BaseListOfChannel for each change. Publish times are stored
 * as text and turned into Date values by publishedToDate, which falls back to the epoch.
 */
package rgv.project.youtubesearch.bases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class BaseListOfChannel extends BaseCustom 
{
	  public BaseListOfChannel(Context context) 
	  {
		  this(context,TABLE_NAME);
	  }
	  
	  public BaseListOfChannel(Context context,String Table) 
	  {
		super(Table,new Field[4]);
		fields[0] = new Field("channelid",Field.FIELD_TEXT);
		fields[1] = new Field("channeltitle",Field.FIELD_TEXT);
		fields[2] = new Field("lastvideoid",Field.FIELD_TEXT);
		fields[3] = new Field("lastvideopublished",Field.FIELD_TEXT);
		open(context);
	  }
	  
	  public static String TABLE_NAME = "ChannelsVideoList";
	  
	  
	  /**
	   * Defaults are empty strings, so equals checks and publishedToDate work on a new item; the
	   * default baseid of 0 matches no row, because AUTOINCREMENT ids start at 1.
	   */
	  public static class ChannelListItem
	  {
		  public String lastvideoid = "";
		  public String lastvideopublished = "";
		  public String channelid = "";
		  public String channeltitle = "";
		  public long baseid = 0;
		  public Date getDate()
		  {
			  return publishedToDate(lastvideopublished);
		  }
	  }
	  
	  public static class ChannelList extends ArrayList<ChannelListItem>
	  {
		  public boolean channelisExists(String channelId) 
		  {
			  return (getChannelIndex(channelId)>=0);
		  }
		  /**
		   * Linear search by exact channel id; an empty id always gives -1, even if an item has
		   * that id.
		   */
		  public int getChannelIndex(String channelId)
		  {
			  if (channelId.equals("")) return -1;
			  for (int idx = 0; idx<size(); idx++)
				  if (get(idx).channelid.equals(channelId))
					  return idx;
			  return -1;
		  }
		  /**
		   * Adds only channel ids not already present, first to the list and then as a new table
		   * row whose id goes into item.baseid. An empty id always counts as not found, so such
		   * items can be added more than once.
		   */
		  public void append(Context context,ChannelListItem item)
		  {
			  if (!channelisExists(item.channelid))
			  {
				  add(item);
				  BaseListOfChannel bl = new BaseListOfChannel(context);
				  bl.addChannelItem(item);
				  bl.close();
			  }
		  }
		  /**
		   * Deletes the channel's table rows and then the list entry; an id not in the list
		   * touches neither.
		   */
		  public void removeChannel(Context context,String channelId)
		  {
			  int idx = getChannelIndex(channelId);
			  if (idx>=0)
			  {
				  BaseListOfChannel bl = new BaseListOfChannel(context);
				  bl.deleteChannel(channelId);
				  bl.close();
				  remove(idx);
			  }
		  }
	  }
	  
	  
	  private ChannelListItem getChannelItem(Cursor cu)
	  {
		  ChannelListItem res = new ChannelListItem();
		  res.baseid = cu.getInt(cu.getColumnIndexOrThrow("_id"));
		  res.channelid = cu.getString(cu.getColumnIndexOrThrow(fields[0].name));
		  res.channeltitle = cu.getString(cu.getColumnIndexOrThrow(fields[1].name)); 
		  res.lastvideoid = cu.getString(cu.getColumnIndexOrThrow(fields[2].name));
		  res.lastvideopublished = cu.getString(cu.getColumnIndexOrThrow(fields[3].name));
		  
	      return res;
	  }

	  public ChannelList readchannels()
	  {
		  ChannelList list = new ChannelList();
		  SQLiteDatabase db = null;
		  
	  		try 
	  		{
	  		   db = dbhelper.getReadableDatabase();
	  		   String[] Column = getAllColumns();
	  		   Cursor cursor = db.query
	   				  (TableName,Column,  null, null, null, null, null);
	   		  
	   		  if (cursor==null){db.close();return list;}
	   		  
	   		  if (cursor.moveToFirst())
	   		  {
	   			  ChannelListItem item = getChannelItem(cursor);
	   			  list.add(item); 
	   		  }
	   		  
	   		  while (cursor.moveToNext())
	   		  {
	   			  ChannelListItem item = getChannelItem(cursor);
		   		  list.add(item); 
	   		  }
	   		  cursor.close();
	  		  db.close();
	  		 }
	  		 catch (Exception ex){if (db!=null) db.close();}
	  	  return list;
	  	}
	  
	  public long addChannelItem(ChannelListItem item)
	  {
		  long res = -1;
		  SQLiteDatabase db = null;
		  try {
			 db = dbhelper.getWritableDatabase();
			
			 ContentValues values = new ContentValues();
		     values.put(fields[0].name, item.channelid);
			 values.put(fields[1].name, item.channeltitle);
			 values.put(fields[2].name, item.lastvideoid);
			 values.put(fields[3].name, item.lastvideopublished);
			 res = db.insert(TableName, null, values);
			 // The row id, or -1 on failure, is kept in the item so updateChannel can find the row
			 // later.
			 item.baseid = res; 
			 db.close();
		}
		catch (SQLiteException e) {if (db!=null) db.close();}
		catch (SQLException e) {if (db!=null) db.close();}
		
		return res;
	  }
	  
	  public void updateChannel(ChannelListItem chitem)
	  {
		  SQLiteDatabase db = null;
		  try {
			 db = dbhelper.getWritableDatabase();
			
			 ContentValues values = new ContentValues();
		     values.put(fields[0].name, chitem.channelid);
			 values.put(fields[1].name, chitem.channeltitle);
			 values.put(fields[2].name, chitem.lastvideoid);
			 values.put(fields[3].name, chitem.lastvideopublished);
			 // Rewrites all four columns of the row whose _id equals baseid; if no row has that
			 // id, nothing changes and no error is raised.
			 db.update(TableName, values, "_id = "+chitem.baseid, null);
			 
			 db.close();
		}
		catch (SQLiteException e) {if (db!=null) db.close();}
		catch (SQLException e) {if (db!=null) db.close();}
	  }
	 
	  public boolean deleteChannel(long id)
      {
   	  return super.deleteItem(id);
      }

	  public boolean deleteChannel(String channelId)
      {
	      try
		  {
			  SQLiteDatabase db = dbhelper.getWritableDatabase();
			  // Deletes every row whose channel id matches the given value under SQL LIKE; returns
			  // true if any row was removed.
			  int res = db.delete(TableName, fields[0].name+" like ?", new String[]{String.valueOf(channelId)});
			  db.close();
			  return (res>0);
		  } catch (SQLException e) {
	      }
		  return false;
      }
      
      public static Date publishedToDate(String published)
      {
    	  // An empty string gives Date(0), the epoch, as does a string that fails to parse, so
    	  // unknown dates sort before any real one.
    	  if (published.equals("")) return new Date(0);
    	  // Expects text such as yyyy-MM-dd'T'HH:mm:ss'Z', with whole seconds and a literal Z.
    	  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    	  // The trailing Z is matched as text, so the zone is set to UTC, which it stands for.
    	  formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	  	try
	  	{
	  		return formatter.parse(published);
	  	}
	  	catch (ParseException e)
	  	{
	  		e.printStackTrace();
	  		return new Date(0);
	  	}
      }
      
       
}
