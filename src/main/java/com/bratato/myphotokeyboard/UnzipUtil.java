/*
 * Streams a zip file entry by entry into files below location, copying each file through a 4 KB
 * buffer. Directory entries only create folders.
 */
package com.bratato.myphotokeyboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file under a folder, creating the folders the entries need.
 */
public class UnzipUtil {
    private String zipFile;
    private String location;

    public UnzipUtil(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() throws IOException {
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Entry names are taken as paths relative to location; for example, "themes/a.png"
                // under "/data/x" becomes "/data/x/themes/a.png".
                File out = new File(location, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created even when the zip has no directory entry for them.
                out.getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(out);
                int read;
                // read returns -1 at the end of the current entry, not of the whole zip, so each
                // file gets only its own bytes.
                while ((read = zin.read(buffer)) != -1) {
                    fout.write(buffer, 0, read);
                }
                fout.close();
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
    }
}
