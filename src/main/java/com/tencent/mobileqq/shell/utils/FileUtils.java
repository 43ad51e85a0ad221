/*
 * Two unrelated helpers: a whole-file text reader, and a shortcut that opens this app's own store
 * page through MarketLauncher.
 */
package com.tencent.mobileqq.shell.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** The whole file as UTF-8 text, or null when it cannot be read. */
    public static String readFileToString(File file) {
        // A null, missing or directory path gives null before any stream opens.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps intact a multi-byte character split across two 8 KB
            // reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens this app's page in the market so the user can rate it. */
    public static void rateApp(Context context) {
        MarketLauncher.openMarket(context.getPackageName(), null);
    }
}
