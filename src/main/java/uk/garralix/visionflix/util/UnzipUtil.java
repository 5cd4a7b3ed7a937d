/*
 * Extracts every entry of a zip archive into a folder, hands the list of written files to a
 * listener and also returns it. Paths are built by plain string concatenation, so
 * destinationFolder must end with a separator: "/data/x/" and "a.zip" open "/data/x/a.zip".
 */
package uk.garralix.visionflix.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
    public interface OnFinishedExtractListener {
        void OnFinished(ArrayList<File> fileList);
    }

    public static ArrayList<File> unZip(String destinationFolder, String zipFileName, OnFinishedExtractListener onFinishedExtractListener) {
        ArrayList<File> fileList = new ArrayList<>();
        try {
            FileInputStream fis = new FileInputStream(destinationFolder + zipFileName);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                File fm;
                // Directory entries are created with mkdirs and not added to the list; a file
                // entry needs its parent folder to exist already, usually from an earlier
                // directory entry.
                if (ze.isDirectory()) {
                    fm = new File(destinationFolder + fileName);
                    fm.mkdirs();
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(destinationFolder + fileName);
                // Copies the entry in 1024-byte chunks until read returns -1 at the end of the
                // current entry.
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
                fileList.add(new File(destinationFolder + fileName));
            }

            // The listener is called before the stream is closed.
            onFinishedExtractListener.OnFinished(fileList);
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed extraction reaches the listener as null, so the caller can stop waiting.
            fileList = null;
            onFinishedExtractListener.OnFinished(null);
        }
        return fileList;
    }


}
