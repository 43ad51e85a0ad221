/*
 * Round-trips VSConfigHolder through the file at ProcessUtils.getVsConfigFile(). One test saves
 * per-user maps of package name to VSConfig and reads them into a new holder. The other writes a
 * Parcel that starts with a different header and expects load to refuse it. Both tests use that
 * one path, so the file is rewritten before each load.
 */
package com.melsavio.supreme.server.vs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.melsavio.supreme.os.ProcessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VSConfigSerializerTest {

    /**
     * Builds a VSConfig with only the two fields the tests compare.
     */
    private static VSConfig config(boolean enable, String vsPath) {
        VSConfig config = new VSConfig();
        config.enable = enable;
        config.vsPath = vsPath;
        return config;
    }

    @Test
    public void configsOfTwoUsersAreWrittenToTheEngineFileAndReadBack() {
        VSConfigHolder holder = new VSConfigHolder();
        // Users 0 and 10 get one package each. The guest's config has enable false and a null
        // path, which checks that false and null survive the round trip.
        HashMap<String, VSConfig> owner = new HashMap<>();
        owner.put("com.game.one", config(true, "/vs/one"));
        HashMap<String, VSConfig> guest = new HashMap<>();
        guest.put("com.game.two", config(false, null));
        holder.getConfigs().put(0, owner);
        holder.getConfigs().put(10, guest);
        assertTrue(holder.save());
        assertTrue(ProcessUtils.getVsConfigFile().isFile());

        // A new holder reads the file, so its values can only come from what save wrote.
        VSConfigHolder loaded = new VSConfigHolder();
        assertTrue(loaded.load());
        assertEquals(2, loaded.getConfigs().size());
        VSConfig one = loaded.getConfigs().get(0).get("com.game.one");
        assertTrue(one.enable);
        assertEquals("/vs/one", one.vsPath);
        VSConfig two = loaded.getConfigs().get(10).get("com.game.two");
        assertFalse(two.enable);
        assertNull(two.vsPath);
    }

    @Test
    public void aFileWithAnotherHeaderIsRejected() throws Exception {
        // Writes an int, a three-char array and an int 0, with chars that differ from the header
        // the holder writes.
        Parcel p = Parcel.obtain();
        p.writeInt(1);
        p.writeCharArray(new char[]{'v', 's', 'b'});
        p.writeInt(0);
        // mkdirs is needed because nothing in this test has saved yet, so the directory may not
        // exist.
        ProcessUtils.getVsConfigFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(ProcessUtils.getVsConfigFile())) {
            out.write(p.marshall());
        }
        p.recycle();

        VSConfigHolder holder = new VSConfigHolder();
        // A rejected file leaves the holder's map empty, not partly filled.
        assertFalse(holder.load());
        assertEquals(0, holder.getConfigs().size());
    }
}
