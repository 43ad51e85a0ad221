package com.melsavio.supreme.helper;

import android.os.Parcel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the virtual-app engine's file-backed Parcel store. save() writes the version, the
 * subclass's header and its configs to the file; load() reads them back when the version and
 * header match.
 */
public abstract class BaseParcelHandler {
    private final File file;

    public BaseParcelHandler(File file) {
        this.file = file;
    }

    public abstract void writeHeader(Parcel p);

    public abstract boolean checkHeader(Parcel p);

    public abstract void writeConfigs(Parcel p);

    public abstract void readConfigs(Parcel p, int version);

    public abstract int getVersion();

    public abstract void release();

    public boolean save() {
        Parcel p = Parcel.obtain();
        try {
            p.writeInt(getVersion());
            writeHeader(p);
            writeConfigs(p);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(p.marshall());
            }
            return true;
        } catch (IOException e) {
            SupremeLog.error("BaseParcelHandler", "save " + file, e);
            return false;
        } finally {
            p.recycle();
        }
    }

    public boolean load() {
        if (!file.isFile()) {
            return false;
        }
        Parcel p = Parcel.obtain();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            p.unmarshall(bytes, 0, read);
            p.setDataPosition(0);
            int version = p.readInt();
            if (version != getVersion() || !checkHeader(p)) {
                return false;
            }
            readConfigs(p, version);
            return true;
        } catch (Exception e) {
            SupremeLog.error("BaseParcelHandler", "load " + file, e);
            return false;
        } finally {
            p.recycle();
            release();
        }
    }
}
