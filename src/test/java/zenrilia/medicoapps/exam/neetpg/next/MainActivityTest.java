/*
 * Robolectric tests launch MainActivity and check what it leaves behind: the shown WebView and
 * window flags, the database file under the app's database path, and the "version_db" number in
 * the "user_pref" preferences. Each database test first sets up a file and a stored version, runs
 * the activity through setup, then compares the file's bytes with the bundled asset and reads the
 * stored version back. Version 3 is the number every passing install is expected to record.
 */
package zenrilia.medicoapps.exam.neetpg.next;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dbFile = app.getDatabasePath("exam_neetpg.db");
    /**
     * Marker bytes that differ from the asset, so a byte comparison shows whether the file was
     * replaced or kept.
     */
    private final byte[] userData = "the user's answers".getBytes();

    @Test
    public void launchOpensStartPageInSecureWindow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The WebView is expected to be the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
        // Masking with FLAG_SECURE leaves only that bit, so the equality holds exactly when the
        // flag is set.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void firstLaunchInstallsBundledDatabase() throws IOException {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertArrayEquals(bundledDatabase(), Files.readAllBytes(dbFile.toPath()));
        // A leftover temp file after a finished install would fail this check.
        assertFalse(app.getDatabasePath("exam_neetpg.db.temp").exists());
        assertEquals(3, prefs().getInt("version_db", 0));
    }

    @Test
    public void olderVersionIsReplacedByBundledDatabase() throws IOException {
        writeDatabase(userData);
        prefs().edit().putInt("version_db", 1).commit();

        Robolectric.buildActivity(MainActivity.class).setup();

        assertArrayEquals(bundledDatabase(), Files.readAllBytes(dbFile.toPath()));
        assertEquals(3, prefs().getInt("version_db", 0));
    }

    @Test
    public void failedUpgradeCopyKeepsOlderVersionForNextLaunch() throws IOException {
        writeDatabase(userData);
        prefs().edit().putInt("version_db", 1).commit();
        app.getDatabasePath("exam_neetpg.db.temp").mkdirs(); // the copy can't open its temp file

        Robolectric.buildActivity(MainActivity.class).setup();

        // A failed copy must not record 3, so the stored version stays below the bundled one.
        assertEquals(1, prefs().getInt("version_db", 0));
    }

    @Test
    public void versionThreeKeepsUserDatabase() throws IOException {
        // Stored version 3 equals the version the install records, so the marker bytes must
        // survive launch.
        writeDatabase(userData);
        prefs().edit().putInt("version_db", 3).commit();

        Robolectric.buildActivity(MainActivity.class).setup();

        assertArrayEquals(userData, Files.readAllBytes(dbFile.toPath()));
        assertEquals(3, prefs().getInt("version_db", 0));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("user_pref", Activity.MODE_PRIVATE);
    }

    private void writeDatabase(byte[] data) throws IOException {
        // The databases directory may not exist yet, and Files.write does not create parent
        // directories.
        dbFile.getParentFile().mkdirs();
        Files.write(dbFile.toPath(), data);
    }

    private byte[] bundledDatabase() throws IOException {
        try (InputStream in = app.getAssets().open("exam_neetpg.db")) {
            return in.readAllBytes();
        }
    }
}
