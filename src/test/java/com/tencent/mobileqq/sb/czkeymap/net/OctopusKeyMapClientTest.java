/*
 * Runs the key-map client against a LocalServer that serves data from a directory on disk and
 * writes its ledger into a per-test temporary folder. The server is started before each test, and
 * ServerConfig's host property points the client at it; after the test the property is cleared and
 * the server stopped. The test asks for two known package ids and expects one entry each, in
 * request order. It then asks for an unknown id and expects an empty array.
 */
package com.tencent.mobileqq.sb.czkeymap.net;

import static org.junit.Assert.assertEquals;

import com.melsavio.net.ServerConfig;

import localserver.LocalServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OctopusKeyMapClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // The ledger goes under the TemporaryFolder root, so each test starts with a fresh ledger.
        // start(0) is followed by reading getAddress(), so the test never fixes a port itself.
        server = new LocalServer(new File("stubs/localserver/data"), new File(tmp.getRoot(), "ledger.json")).start(0);
        // Set only after start, so the property carries the address the server actually reports.
        System.setProperty(ServerConfig.HOST_PROPERTY, server.getAddress());
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so a later test cannot pick up the host of a stopped server.
        System.clearProperty(ServerConfig.HOST_PROPERTY);
        server.stop();
    }

    @Test
    public void fetchesTheServersKeyMapsForKnownAppsAndNoneForAnUnknownOne() throws Exception {
        JSONArray known = new JSONArray(OctopusKeyMapClient.fetchKeyMapsByAppIds(
                new String[]{"com.tencent.tmgp.sgame", "com.tencent.ig"}, RuntimeEnvironment.getApplication(), "6-16:9"));
        // Entries come back in the same order as the requested ids.
        assertEquals(2, known.length());
        assertEquals("com.tencent.tmgp.sgame", known.getJSONObject(0).getString("pkgName"));
        assertEquals("com.tencent.ig", known.getJSONObject(1).getString("pkgName"));
        // Walks modeList[0].keyList[0].keyPosList[0] of the second entry to check that the served
        // ratio reaches the caller intact.
        assertEquals("16:9", known.getJSONObject(1).getJSONArray("modeList").getJSONObject(0)
                .getJSONArray("keyList").getJSONObject(0).getJSONArray("keyPosList").getJSONObject(0).getString("ratio"));

        JSONArray unknown = new JSONArray(OctopusKeyMapClient.fetchKeyMapsByAppIds(
                new String[]{"com.example.unknown"}, RuntimeEnvironment.getApplication(), "6-16:9"));
        // An id the server has no data for yields an empty array, not an error.
        assertEquals(0, unknown.length());
    }
}
