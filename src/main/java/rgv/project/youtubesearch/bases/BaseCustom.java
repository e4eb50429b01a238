/*
 * Base for the table classes. It holds the table name and Field array, owns the BaseHelper that
 * opens the database, and offers column listing, delete-by-id and clear-all. Subclasses fill
 * fields, then call open(), and call close() when done.
 */
package rgv.project.youtubesearch.bases;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class BaseCustom {
		
	public BaseCustom(String Table,Field[] flds)
	{
		TableName = Table;
		fields = flds;
	}
	
 	public BaseHelper dbhelper;
 	/**
 	 * Starts true; open() reads it to know whether there is an existing helper to close before
 	 * replacing it.
 	 */
 	public boolean closed = true;
	
	public void close()
 	{
 		dbhelper.close();
 		closed = true;
 	}
	
 	public String[] getAllColumns()
 	{
        // One slot more than fields, for _id, which always comes first; three fields give {"_id",
        // f0, f1, f2}.
        String[] aColumns = new String[fields.length+1];
        aColumns[0] = "_id";
        int i = 1;
        for (Field f : fields)
        {
        	aColumns[i] = f.name;
        	i++;
        }
		return aColumns;
 	}
 	
 	public boolean deleteItem(long id)
 	{
 		try
		  {
			  SQLiteDatabase db = dbhelper.getWritableDatabase();
			  // Returns true only if a row with that _id was removed.
			  int res = db.delete(TableName, "_id = "+id, null);
			  db.close();
			  return (res>0);
		  } catch (SQLException e) {
	      }
		return false;
 	}
 	
 	public String TableName = null;
 	
    public Field[] fields = null;
 		
    public void open(Context context)
	{
		if (!closed) dbhelper.close();
		dbhelper = new BaseHelper(context,TableName,fields);
		closed = false;
	}
    
    
    public boolean clear()
    {
    	try {
			 SQLiteDatabase db = dbhelper.getWritableDatabase();
			 db.execSQL("delete from "+TableName);
			 db.close();
			 return true;
		} catch (SQLException e) {}
    	return false;
    }	

}
