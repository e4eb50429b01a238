/*
 * Stores saved channels (name, id and thumbnail URL) in their own SQLite table and returns them as
 * Channel objects. Each static helper builds a BaseChanels, which opens a fresh BaseHelper, then
 * runs one instance method and closes it, so callers need only a Context. Each instance method
 * gets a database handle from dbhelper, does one query or write, and closes that handle. Database
 * errors are caught and come back as an empty list, -1 or false rather than being thrown.
 */
package rgv.project.youtubesearch.bases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public class BaseChanels extends BaseCustom 
{
	 public BaseChanels(Context context) 
	  {
		// open() runs only after the array is filled, because the helper it creates builds the
		// table's columns from this array.
		super(TABLE_NAME,new Field[3]);
		fields[0] = new Field("channelName",Field.FIELD_TEXT);
		fields[1] = new Field("channelId",Field.FIELD_TEXT);
		fields[2] = new Field("thumbURL",Field.FIELD_TEXT);
		open(context);
	  }
	  
	  public static String TABLE_NAME = "chanels_table";
	  
	  static public ArrayList<Channel> readList(Context context)
	  {
		  BaseChanels bc = new BaseChanels(context); 
		  ArrayList<Channel> res = bc.readList();
		  bc.close();
		  return res;
	  }
	  
	  static public Long addChannel(Context context,String channelName,String channelId,String thumbURL)
	  {
		  BaseChanels bc = new BaseChanels(context);
		  Long id = bc.addChannel(new Channel(channelName, channelId, thumbURL));
		  bc.close();
		  return id;
	  }
	  
	  static public boolean deleteChanel(Context context,Long Id)
	  {
		  BaseChanels bc = new BaseChanels(context);
		  boolean ret = bc.deleteChannel(Id);
		  bc.close();
		  return ret;
	  }
	  
	  /**
	   * Writes the new row id back into the channel, so after a failed insert channel.id is -1.
	   */
	  static public Long addChannel(Context context,Channel channel)
	  {
		  BaseChanels bc = new BaseChanels(context);
		  Long cid = bc.addChannel(channel);
		  bc.close();
		  channel.id = cid;
		  return cid;
	  }
	  
	  
	  /**
	   * Reads columns by position, which relies on the order from getAllColumns: 0 is _id, then
	   * channelName, channelId and thumbURL.
	   */
	  private Channel getChannel(Cursor cu)
	  {
		  
		  Channel res = new Channel();
		  res.channelName = cu.getString(1);
		  res.channelId = cu.getString(2);
		  res.thumbURL = cu.getString(3);
		  res.id = cu.getLong(0);
		  return res;
	  }
	  
	  public ArrayList<Channel> readList() 
	  {
		  ArrayList<Channel> res = new ArrayList<Channel>();
		  SQLiteDatabase db = null;
		  try {
			  db = dbhelper.getReadableDatabase();
	   		  
	   		  // Sorted by _id descending, so the most recently added channels come first.
	   		  Cursor cursor = db.query
	   				  (TableName,
	   						  getAllColumns(),   null, null, null, null, "_id DESC");
	   		  
	   		  if (cursor==null)
	   		  {
	   			  db.close();
	   			  return res; 
	   		  }
	   		  // moveToFirst reads the first row and the loop below reads each remaining row; an
	   		  // empty table leaves the list empty.
	   		  if (cursor.moveToFirst())
	   		  {
	   			 res.add(getChannel(cursor)); 
	   		  }
	   		  
	   		  while (cursor.moveToNext())
	   			 res.add(getChannel(cursor)); 
	   			  
	   		  cursor.close();
	   		db.close();
			  
		  }catch(Exception e){if (db!=null) db.close();}

		  return res;
	  }
	  
	  
	  public Long addChannel(Channel channel)
	  {
		  Long res = -1L;
		  SQLiteDatabase db = null;
		  try {
			 db = dbhelper.getWritableDatabase();
			
			 ContentValues values = new ContentValues();
			 values.put(fields[0].name, channel.channelName);
			 values.put(fields[1].name, channel.channelId);
			 values.put(fields[2].name, channel.thumbURL);
			 
			 // insert returns the new _id, or -1 when the row can't be stored, for example when a
			 // null value meets a NOT NULL column.
			 res = db.insert(TableName, null, values);
			 db.close();
		}
		catch (SQLiteException e) {if (db!=null) db.close();}
		catch (SQLException e) {if (db!=null) db.close();}
		
		return res;
	  }
	  
	  public boolean updateThumbChannel( String thumbURL,Long id)
	  {
		  SQLiteDatabase db = null;
		  	try {
		  		db = dbhelper.getWritableDatabase();
		  		// The URL is bound as an argument and the id is appended as text. The method
		  		// returns true once the statement runs, even if no row has that id.
		  		String Update = "update "+TABLE_NAME+" set "+
		  				fields[2].name+" = ? where _id = "+id;
		  		db.execSQL(Update, new Object[]{thumbURL});
				db.close();
				return true; 
			} 
		  	catch (SQLiteException e) {if (db!=null) db.close();}
			catch (SQLException e) {if (db!=null) db.close();}
			return false;
	  }
	  
	  public boolean deleteChannel(Long ChannelID)
	  {
		  try
		  {
			  SQLiteDatabase db = dbhelper.getWritableDatabase();
			  // Returns true only when at least one row was removed.
			  int res = db.delete(TableName, "_id = "+ChannelID, null);
			  db.close();
			  return (res>0);
		  } catch (SQLException e) {
	      }
		return false;
	  }
}
