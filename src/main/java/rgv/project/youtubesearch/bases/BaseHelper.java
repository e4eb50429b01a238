/*
 * Creates a one-table SQLite database whose file name is also the table name, building the CREATE
 * TABLE statement from the Field array it is given.
 */
package rgv.project.youtubesearch.bases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseHelper extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 1;
    private String tableName = "Base";
    private static String[] FieldType = {" TEXT NOT NULL"," INTEGER NOT NULL"};

    private Field[] fields;

    public BaseHelper(Context context, String name, Field[] flds) {
        // The same name is used as the database name here and as the table name, so each table
        // class gets its own database file.
        super(context, name, null, DATABASE_VERSION);
        tableName = name;
        fields = flds;
    }

    public void ClearTable(SQLiteDatabase db)
    {
    	db.execSQL("delete from "+tableName);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The identifier must contain the _id (something else is possible but
        // stuff might not work as expected).
    	String sql = "CREATE TABLE "+tableName+" (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
    	for (Field fld : fields)
    	{
    		// Each field adds its name, the type text picked by FieldType[type], and UNIQUE if
    		// set; type 1 gives " INTEGER NOT NULL".
    		sql += ", "+fld.name+FieldType[fld.type]+(fld.unique?" UNIQUE":"");
    		// A DEFAULT clause is added only for values of zero or more: defaultvalue 5 gives "
    		// DEFAULT 5", while a negative value adds nothing.
    		sql += (fld.defaultvalue>=0?(" DEFAULT "+fld.defaultvalue):"");
    	}
    	sql+=");";
        db.execSQL(sql);
    }
    
    public String fieldsname()
    {
    	// Starts as null so the first name gets no leading comma; with no fields the result stays
    	// null.
    	String res = null;
    	for (Field fld : fields)
    	{
    		if (res==null) res = fld.name;
    		else res+=", "+fld.name;
    	}
    	return res;
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
