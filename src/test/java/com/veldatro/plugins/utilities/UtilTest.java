/*
 * Exercises Util's static helpers under Robolectric. Scratch files go in the application's cache
 * directory, and the application context serves preferences, metadata and connectivity. The zip
 * test builds archives whose entries hold their own names, so extracted content can be checked
 * against the entry path.
 */
package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Writes bundle.zip in dir with one entry per name, each holding the bytes of its name. Every
     * call reuses that file name, so a later archive replaces an earlier one.
     */
    private static File zip(File dir, String... names) throws Exception {
        File zip = new File(dir, "bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void extractZipFileKeepsEntriesInsideTheOutputDirectory() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File out = new File(dir, "out");
        assertTrue(Util.extractZipFile(zip(dir, "a/b.txt").getPath(), out.getPath(), 1024));
        // Reading the extracted file gives back the entry name, which shows that the nested
        // directory was created under out.
        assertEquals("a/b.txt", Util.readFile(new File(out, "a/b.txt").getPath()));

        // An entry named ../evil.txt would resolve to the cache directory, one level above out, so
        // extraction must return false and write nothing there.
        assertFalse(Util.extractZipFile(zip(dir, "../evil.txt").getPath(), out.getPath(), 1024));
        assertFalse(new File(dir, "evil.txt").exists());
    }

    @Test
    public void filesAreReadWithTheirLineBreaksAndCopiedWhole() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File src = new File(dir, "src.txt");
        File dst = new File(dir, "dst.txt");
        Util.writeFile(src.getPath(), "line1\nline2");
        // The destination starts longer than the source, so any old trailing bytes left by the
        // copy would break the exact match at the end.
        Util.writeFile(dst.getPath(), "a much longer old destination");
        assertEquals("line1\nline2", Util.readFile(src.getPath()));
        assertTrue(Util.copyFile(src.getPath(), dst.getPath()));
        assertEquals("line1\nline2", Util.readFile(dst.getPath()));
    }

    @Test
    public void missingMetaDataKeyReadsAsNull() {
        assertEquals(null, Util.readValueFromMetaData(RuntimeEnvironment.getApplication(), "no.such.key"));
    }

    @Test
    public void stringsDatesDigestsAndRandomNumbers() {
        // The Date header arrives as a list of values per header name and comes back as epoch
        // milliseconds. Without the header the result is 0.
        assertEquals(1578401943000L, Util.parseDateFromServerResponse(
                Collections.singletonMap("Date", Collections.singletonList("Tue, 07 Jan 2020 12:59:03 GMT"))));
        assertEquals(0, Util.parseDateFromServerResponse(Collections.emptyMap()));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.getMD5("".getBytes()));

        assertTrue(Util.isStringValid("game"));
        assertFalse(Util.isStringValid(""));
        assertFalse(Util.isStringValid(null));

        // Five draws must give at least two distinct values, which rules out a constant result
        // without depending on the numbers themselves.
        Set<Integer> draws = new HashSet<>();
        for (int i = 0; i < 5; i++) draws.add(Util.getRandomInt());
        assertTrue(draws.size() > 1);
    }

    @Test
    public void preferencesAndNetworkState() {
        Context context = RuntimeEnvironment.getApplication();
        // String and float values go to the RGPrefs file by name, while the int helpers take no
        // file name. After the delete, the supplied default comes back.
        Util.putStringInPrefrences(context, "RGPrefs", "level", "7");
        Util.putIntInSharedPref(context, "coins", 42);
        Util.putFloatInPrefrences(context, "RGPrefs", "volume", 0.5f);
        assertEquals("7", Util.getStringFromPrefrences(context, "RGPrefs", "level", null));
        assertEquals(42, Util.getIntFromSharedPref(context, "coins"));
        assertEquals(0.5f, Util.getFloatFromPrefrences(context, "RGPrefs", "volume", 0f), 0f);
        Util.deleteKeyFromPrefrences(context, "RGPrefs", "level");
        assertEquals("none", Util.getStringFromPrefrences(context, "RGPrefs", "level", "none"));

        // Robolectric reports an active network by default, and clearing the active network info
        // through the shadow must turn the result false.
        assertTrue(Util.isNetworkConnected(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Util.isNetworkConnected(context));
    }
}
