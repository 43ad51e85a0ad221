package com.melsavio.appcheck;

/** Stand-in for the maker's update description, as the update server answers it. */
public class UpdateInfo {
    public static final int TYPE_FORCE = 1;

    public String versionName;
    public int versionCode;
    public String changeLog;
    public String downloadUrl;
    public int updateType;
    public PackageFile fullPackage = new PackageFile();
    public PackageFile deltaPackage = new PackageFile();

    public static class PackageFile {
        public long size;
    }
}
