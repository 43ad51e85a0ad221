package com.melsavio.supreme.remote;

/** Stand-in for the virtual-app engine's install options. */
public class InstallOptions {

    public enum UpdateStrategy {
        COMPARE_VERSION, FORCE_UPDATE
    }

    public boolean useSourceApk;
    public boolean hidden;
    public boolean isSplit;
    public UpdateStrategy updateStrategy;

    public static InstallOptions makeOptions(boolean useSourceApk, boolean hidden, UpdateStrategy strategy) {
        return makeOptions(useSourceApk, hidden, strategy, false);
    }

    public static InstallOptions makeOptions(boolean useSourceApk, boolean hidden, UpdateStrategy strategy,
                                             boolean isSplit) {
        InstallOptions options = new InstallOptions();
        options.useSourceApk = useSourceApk;
        options.hidden = hidden;
        options.updateStrategy = strategy;
        options.isSplit = isSplit;
        return options;
    }
}
