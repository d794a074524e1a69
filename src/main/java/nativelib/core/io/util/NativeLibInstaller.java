package nativelib.core.io.util;

import com.cy.browser.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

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
            FileUtils.writeStreamToFile(new File(targetDir, file.getName()).getPath(),
                    new FileInputStream(file));
        }
    }
}
