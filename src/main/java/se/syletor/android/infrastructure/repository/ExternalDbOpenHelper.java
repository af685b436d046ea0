package se.syletor.android.infrastructure.repository;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.impl.LogUtil;

/**
 * Opens a database shipped in the assets under db/. It copies the file into the app's databases
 * folder when it is missing or its version is lower than DB_VERSION.
 */
public class ExternalDbOpenHelper extends SQLiteOpenHelper {
 
    //The Android's default system path of your application database.
    public static String DB_PATH = null;
 
    /**
     * Static and overwritten by every constructor, so the last helper built sets the path and name
     * for all instances.
     */
    public static String DB_NAME;
    

    /**
     * Always the name without the prefix, because the asset is read from this name even when the
     * working copy is a temp_ file.
     */
    private final String DB_ORGINIAL_NAME;
    /**
     * Raising this makes openDataBase copy the asset over any existing file with a lower version,
     * which replaces its contents.
     */
    private static final int DB_VERSION = 12;
 
    public SQLiteDatabase database; 
 
    public final Context context;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public ExternalDbOpenHelper(Context context, String databaseName, boolean copyToTemp) {
 
    	super(context, databaseName, null, DB_VERSION);
        this.context = context;
    	String applicationPackageName = context.getPackageName(); 
    	DB_PATH = String.format("//data//data//%s//databases//", applicationPackageName);
    	// For example, databaseName "lists.db" with copyToTemp gives the working file
    	// "temp_lists.db", copied from the asset "db/lists.db".
    	DB_NAME = copyToTemp? "temp_"+databaseName: databaseName;
    	DB_ORGINIAL_NAME = databaseName;    	
    }
 

    public SQLiteDatabase getDb(){
    	return database;
    }
    

    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase(){
    	boolean dbExist = checkDataBase();
    	if(!dbExist){
        	//By calling this method and empty database will be created into the default system path
               //of your application so we are gonna be able to overwrite that database with our database.
        	this.getReadableDatabase();

        	try {
    			copyDataBase();
    		} catch (IOException e) {
    			LogUtil.e(getClass(), "Copying error");
        		// Thrown as an Error, so a catch of Exception in callers does not stop it.
        		throw new Error("Error copying database!");
        	}
    } 
    else{
    	Log.i(getClass().toString(), "Database already exists");

    }	
    }
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
    	SQLiteDatabase checkDb = null;
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLException e){
    		LogUtil.e(getClass(), "Error while checking db");    	}
    	if(checkDb != null){
    		checkDb.close();}	
    	// A file counts as present only if it opens read-only. A SQLException counts as absent.
    	return checkDb != null;
    }
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * *
     * @throws IOException
     */
    public void copyDataBase() throws IOException{

    	//Open your local db as the input stream
    	InputStream myInput = context.getAssets().open("db/"+DB_ORGINIAL_NAME);

    	// Path to the just created empty db
    	String outFileName = DB_PATH + DB_NAME;

    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);

    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}

    	//Close the streams
    	myOutput.close();
    	myInput.close();
    	// After the copy, the file is reopened and stamped with DB_VERSION, so the version check
    	// in openDataBase does not copy it again.
    	database = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    	database.setVersion(DB_VERSION);
    }
    /**
     * This method opens the database for usage
     * @return a valid database obj
     * @throws SQLException If the database cant be found throws exception
     */
    public SQLiteDatabase openDataBase() throws SQLException{

    	//Open the database
        String myPath = DB_PATH + DB_NAME;
        // Only the first call creates, copies or recopies the file. Later calls reopen the path
        // without any checks and replace the reference held in database.
        if (database == null){
        	
        createDataBase();
        // A fresh copy has already opened the handle.
        if (database == null){
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        //check if the db version is older
        if (database.getVersion()<DB_VERSION){
        	try {
        		database.close();
        		copyDataBase();
        	} catch (IOException e) {
        		LogUtil.e(getClass(), "Copying error");
        		throw new Error("Error copying database!");

        	}}
        }
        else{
 	       database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

        }
        return database;
    }
 
    /**
     * The handle in database is opened directly, not through SQLiteOpenHelper, so it is closed
     * here as well as the helper's own.
     */
    @Override
	public synchronized void close() {
		//Close db if recreating an instance
		if (database!=null){
			database.close();
		}
    	super.close();
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only stamps the version. Tables come from the copied asset file, not from here.
		db.setVersion(DB_VERSION);
		
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	       // Only shows a toast. It changes no schema.
	       Toast.makeText(AppApplication.getAppContext(), "oldVersion: "+oldVersion+"newVersion: "+newVersion, Toast.LENGTH_LONG).show();
	}
 
}
