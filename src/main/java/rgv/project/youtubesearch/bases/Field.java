/*
 * Describes one table column: its name, a type code (FIELD_TEXT or FIELD_INTEGER), uniqueness and
 * an integer default; the shorter constructors chain down, filling unique with false and
 * defaultvalue with -1.
 */
package rgv.project.youtubesearch.bases;

public class Field{
	public static byte FIELD_TEXT = 0;
	public static byte FIELD_INTEGER = 1;
	
	public String name;
	public boolean unique;
	public int defaultvalue;
	public byte type;
	
	public Field(String fieldName, byte type){
		this(fieldName, type, false);
	}
		
	public Field(String fieldName, byte type, boolean unique){
		this(fieldName, type, unique, -1);
	}
	public Field(String fieldName, byte type, boolean unique, int defaultvalue){
		this.name = fieldName;
		this.type = type;
		this.unique = unique;
		this.defaultvalue = defaultvalue;
	}
}
