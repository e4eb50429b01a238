/*
 * Backs up and restores the app's state: the four SQLite database files named by the bases'
 * TABLE_NAME constants, plus the default SharedPreferences written to a text file pref.txt.
 * exportAll copies the databases into a directory and writes the preferences there; importAll
 * copies the files back over the app's database paths and replays the preferences through an
 * editor. Export reports success as a boolean combined across all steps, while import joins error
 * messages, so an empty string means every step succeeded. All file copying goes through copy,
 * which picks an implementation by API level.
 */
package rgv.project.youtubesearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Map;

import rgv.project.youtubesearch.bases.BaseChanels;
import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.bases.BaseListOfChannel;
import rgv.project.youtubesearch.bases.BaseSearch;

/**
 * Every member is static, so an instance holds no state.
 */
public class ImportExport {

    public ImportExport() {}

    // Export to DIR.
    static boolean exportAll( Context context, String Dir ) {
        boolean b = true;
        if( !Dir.endsWith("/") ) Dir += "/";
        // The non-short-circuit & still runs each later step after an earlier failure.
        b = b & exportPref( context, Dir + "pref.txt" );
        b = b & exportAllBases( context, Dir );
        return b;
    }

    // Import from DIR.
    static String importAll( Context context, String Dir ) {
        String s = "";
        if( !Dir.endsWith("/") ) Dir += "/";
        // Bases are restored before preferences, and each step's problems are appended, so a
        // missing source file adds one line and the remaining steps still run.
        s += importAllBases( context, Dir );
        s += importPref( context, Dir + "pref.txt" );
        return s;
    }

    private static boolean exportAllBases( Context context, String BaseDir ) {
        boolean b = true;
        if( !BaseDir.endsWith("/") ) BaseDir += "/";
        b = b & exportBase( context, BaseSearch.TABLE_NAME, BaseDir );
        b = b & exportBase( context, BaseChanels.TABLE_NAME, BaseDir );
        b = b & exportBase( context, BaseList.TABLE_NAME, BaseDir );
        b = b & exportBase( context, BaseListOfChannel.TABLE_NAME, BaseDir );
        return b;
    }

    // throughout = ignoring problems.
    private static String importAllBases( Context context, String BaseDir ) {
        String s = "";
        if( !BaseDir.endsWith("/") ) BaseDir += "/";
        s += importBase( context, BaseSearch.TABLE_NAME, BaseDir );
        s += importBase( context, BaseChanels.TABLE_NAME, BaseDir );
        s += importBase( context, BaseList.TABLE_NAME, BaseDir );
        s += importBase( context, BaseListOfChannel.TABLE_NAME, BaseDir );
        return s;
    }

    private static boolean exportBase( Context context, String Base, String BaseDir ) {

        boolean b = true;
        File f = context.getDatabasePath( Base );
        // A database that was never created makes the whole export return false, though the other
        // bases are still copied.
        if( !f.exists() ) return false;

        // Keeps only the last path segment, so the backup file has the same name as the database
        // file.
        String FileNameOnly = f.getAbsolutePath()
                .substring( f.getAbsolutePath().lastIndexOf("/") + 1 );
        File newFile = new File( BaseDir + FileNameOnly );
        try {
            // An earlier backup of the same name is replaced.
            if( newFile.exists() && !newFile.delete() ) {
                return false;
            }
            copy( f , newFile );
        } catch ( IOException e ) {
            b = false;
            e.printStackTrace();
            // Removes a partly written copy so that no truncated backup is left behind.
            if( newFile.exists() ) newFile.delete();
        }
        return b;
    }

    // Ret. string contain all problems; or empty = success.
    private static String importBase( Context context, String Base, String BaseDir ) {

        if( !BaseDir.endsWith("/") ) BaseDir += "/";
        String oldFileName = context.getFilesDir().getPath();
        // The databases directory is taken as a sibling of the files directory, so
        // "<parent>/files" becomes "<parent>/databases/<Base>".
        oldFileName = oldFileName.substring( 0, oldFileName.lastIndexOf("/") )
                + "/databases/" + Base;

        // The backup in BaseDir is the source; the app's database is replaced by it.
        File old = new File( BaseDir + Base );
        if( !old.exists() ) {
            return "Source file " + BaseDir + Base + " not exists.\n";
        }

        File newFile = new File( oldFileName );
        if( newFile.exists() ) {
            // The destination is removed first for the same reason as in exportBase: copy may
            // refuse an existing target.
            if( !newFile.delete() )
                return "Can not delete dest file " + oldFileName + "\n";
        }

        try {
            copy( old , newFile );
        } catch ( Exception e ) {
            e.printStackTrace();
            return e.getMessage() + "\n";
        }
        return "";
    }

    private static boolean exportPref( Context context, String PrefDir ) {
        boolean b = true;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( context );
        File f = new File( PrefDir );
        if( f.exists() ) {
            if( !f.delete() ) return false;
        }
        try {
            FileWriter fw = new FileWriter(f);
            PrintWriter pw = new PrintWriter(fw);
            for( Map.Entry<String, ?> e : sp.getAll().entrySet() ) {
                // The value's class name without its package becomes the type column, so
                // java.lang.Integer gives a line such as "key,Integer,42".
                String s = e.getValue().getClass().toString();
                s = s.substring( s.lastIndexOf(".")+1 );
                s = e.getKey() + "," + s + "," + e.getValue().toString();
                pw.println(s);
            }
            pw.close();
            fw.close();
        } catch ( Exception e ) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }

    // Return string of problems; Empty return instead of true...
    private static String importPref( Context context, String PrefFile ) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( context );
        SharedPreferences.Editor editor = sp.edit();
        BufferedReader fr;
        try {
             fr = new BufferedReader( new FileReader( PrefFile ) );
        }
        catch ( Exception e ) { e.printStackTrace(); return e.getMessage() + "\n"; }
        try {
            while( true ) {
                String s = fr.readLine();
                if( s == null ) break;
                // The limit of 3 keeps commas inside the value, so "q,String,a,b" yields the value
                // "a,b".
                String[] pref = s.split(",", 3);    // Key,Class,Value (an empty value stays a field)
                String key = pref[0];
                String type = pref[1];

                // Any type other than Integer, Boolean or Long, Float included, is restored as a
                // String.
                if( type.equals("Integer") )
                     editor.putInt( key, Integer.parseInt(pref[2]) );
                else if( type.equals("Boolean") )
                     editor.putBoolean( key , Boolean.parseBoolean(pref[2]) );
                else if( type.equals("Long") )
                     editor.putLong( key , Long.parseLong(pref[2]) );
                else
                     editor.putString( key , pref[2] );
            }
            fr.close();
        }
        catch ( Exception e ) {
            e.printStackTrace();
            try { fr.close(); } catch ( Exception e1 ) { e1.printStackTrace(); }
            // A parse or read error stops the import at that line, and because apply is never
            // reached, none of the entries parsed so far are saved.
            return e.getMessage() + "\n";
        }
        // All parsed entries are committed together, and keys that are absent from the file keep
        // their current values.
        editor.apply();
        return "";
    }

    private static void copy( File src, File dst ) throws IOException {
        // API 26 and later uses Files.copy; API 19 and later can use try-with-resources; older
        // devices close both streams in nested finally blocks.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            Files.copy( src.toPath() , dst.toPath() );
        else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            try( InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst) ) {
                byte[] buf = new byte[1024];
                int read;
                // read returns -1 at end of stream, so a 2500-byte file is copied in chunks of
                // 1024, 1024 and 452 bytes.
                while( (read = in.read(buf)) > 0 )
                    out.write( buf , 0 , read );
            }
        else {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buf = new byte[1024];
                    int read;
                    while( (read = in.read(buf)) > 0 )
                        out.write( buf , 0 , read );
                } finally { out.close(); }
            } finally { in.close(); }
        }
    }
}
