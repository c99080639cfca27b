/*
 * Sets up a Cordova web activity after making sure the bundled exam_neetpg.db is in the app's
 * databases folder. On each launch onCreate reads a version number from the user_pref preferences
 * and compares it with 3 to decide whether to copy the asset, and whether to replace an existing
 * file. copyDatabaseFromAssets copies through a temporary file and reports success, which onCreate
 * uses to decide when to record version 3. The window is then marked secure and the start page is
 * loaded.
 */
package zenrilia.medicoapps.exam.neetpg.next;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    // copy database from asset file folder to databases folder
    private boolean copyDatabaseFromAssets(Context context, String dbName, boolean overwrite) {
        // Returns true without touching the asset when the database already exists and overwrite
        // is false; otherwise any existing file is replaced.
        if (context.getDatabasePath(dbName).exists() && !overwrite) {
            return true;
        }

        // Copying into a .temp file next to the target keeps the real name from pointing at a
        // half-written database.
        File tempFile = context.getDatabasePath(dbName + ".temp");
        // The databases folder may not exist yet on a fresh install, and FileOutputStream would
        // fail without it.
        tempFile.getParentFile().mkdirs();

        try (InputStream is = context.getAssets().open(dbName);
             OutputStream os = new FileOutputStream(tempFile)) {

            byte[] buff = new byte[1024];
            int read;
            // read returns -1 at end of stream, which ends the loop after the last chunk of up to
            // 1024 bytes.
            while ((read = is.read(buff)) > 0) {
                os.write(buff, 0, read);
            }
            os.flush();
            os.close();
            is.close();
            tempFile.renameTo(context.getDatabasePath(dbName));
            return true;
        } catch (IOException e) {
            // On an IOException the partial temp file is removed and false is returned, leaving
            // any existing database untouched.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            return false;
        }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init must run before loadUrl so the Cordova web view exists.
        super.init();
       
        //database copy
        
        SharedPreferences pref = getSharedPreferences("user_pref", Activity.MODE_PRIVATE);
        // Seeds version 1 on first run, so current_version below is 1, not the default 0, when no
        // value was stored.
        if (!pref.contains("version_db"))  {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("version_db", 1);
            editor.commit();
            
        }   
        
        // Example: an install that stores 1 and already has the file takes the overwrite branch
        // and ends at 3.
        int current_version = pref.getInt("version_db", 0);
        Log.d("Version", "version of database is " + current_version);
        
        
        
        try

        {
            
            Log.d("Database Copy", "Looking for database " + "exam_neetpg.db");

            File dbFile = getDatabasePath("exam_neetpg.db");
            Log.d("Database Copy",  getClass().getPackage().getName()  );
        
            // version 3 marks the bundled database as installed; any older one gets overwritten
            if(!dbFile.exists()) {
                      Log.d("Database Copy", "Database is not exists");
                      
                      Log.d("intial File", dbFile.getAbsolutePath());
                    
                      Log.d("Database Copy", "Database is not exists");
                      
                      SharedPreferences.Editor editor = pref.edit();
                      editor.putInt("version_db", 3);
                      editor.commit();
                      
                      
                      copyDatabaseFromAssets(this, "exam_neetpg.db", false);// copy part
                      
                      
            }
            
            else { 
                     if (current_version == 3) {
                         Log.d("Database Copy", "database exists so this function is not working" +  current_version );
                   } else {
                       
                       
                       //copy part
                       // version 3 is stored only after a successful copy, so a failed one is retried on the next launch
                       if (copyDatabaseFromAssets(this, "exam_neetpg.db", true)) {
                       
                       
                       
                       SharedPreferences.Editor editor = pref.edit();
                       editor.putInt("version_db", 3);
                       editor.commit();
                       
                        Log.d("Database Copy", "database copy as per my rule so this function is working" + current_version );
                       }

                   }
            }
            
        }
        catch (Exception e) {
             // Any failure is only logged, so startup still goes on to loadUrl.
             e.printStackTrace();
             
        }
       

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        
        loadUrl(launchUrl); 
    }
}
