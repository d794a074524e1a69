package nativelib.core.io.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs downloaded native libraries: copies the files of the unpacked folder into the app's
 * private library folder.
 */
public class NativeLibInstaller {

    public static void install(File sourceDir, File targetDir) throws IOException {
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        File[] files = sourceDir.isDirectory() ? sourceDir.listFiles() : new File[]{sourceDir};
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = new FileOutputStream(new File(targetDir, file.getName()));
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
