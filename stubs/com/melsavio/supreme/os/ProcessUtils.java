package com.melsavio.supreme.os;

import com.melsavio.supreme.client.core.CoreManager;

import java.io.File;

/** Stand-in for the virtual-app engine's process paths: the VS config file in the app's files. */
public class ProcessUtils {
    public static File getVsConfigFile() {
        return new File(CoreManager.get().getContext().getFilesDir(), "vs-config.dat");
    }
}
