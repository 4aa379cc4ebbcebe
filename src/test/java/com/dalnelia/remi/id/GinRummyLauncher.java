/*
 * Launches GinRummy and deals the first hand when the deal system property is true. It then lets
 * the table run for half a second, compresses the table's picture to a PNG at full quality, prints
 * the file's path and closes the table.
 */
package com.dalnelia.remi.id;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program (README: mvn test -Pstart): GinRummy through the manifest's launcher intent
 * under Robolectric, then writes what the player sees, title bar and table, to a PNG file
 * (target/gin-rummy.png, or -Dpicture=FILE). With -Ddeal=true the first hand is dealt first.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class GinRummyLauncher {
    @Test
    public void start() throws Exception {
        Table t = Table.launch();
        if (Boolean.getBoolean("deal")) {
            t.deal();
        }
        t.idle(500);
        // Relative paths resolve against the working directory, and the absolute form is what gets
        // printed, so the message names the exact file written.
        File file = new File(System.getProperty("picture", "target/gin-rummy.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            t.picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("GinRummy started; the table is in " + file);
        t.close();
    }
}
