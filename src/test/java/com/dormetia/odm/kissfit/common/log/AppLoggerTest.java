/*
 * Checks that file logging is switched by a settings file read from external storage. It logs once
 * before the file exists, writes a settings file turning on print and write for the info level,
 * reloads the switch, logs again, and then reads the log file.
 */
package com.dormetia.odm.kissfit.common.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * A plain Application stands in for the app's own class, so no app start-up code runs during the
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLoggerTest {

    @Test
    public void settingsFileSwitchesWritingOfALevelOn() throws Exception {
        // Marks storage as mounted so the external storage directory can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // The file that info-level messages are expected to go to.
        File log = new File(root, AppLogger.logDir + "/android.log");

        AppLogger.info("Tag", "before the switch");
        // With no settings file yet, an info message creates no log file.
        assertFalse(log.exists());

        // Settings with both isprint and iswrite set to true for type info.
        FileUtils.writeStringToFile(new File(root, AppLogger.settingFilePath),
                "<?xml version=\"1.0\"?><settings><logprint type=\"info\"><isprint>true</isprint>"
                        + "<iswrite>true</iswrite></logprint></settings>", StandardCharsets.UTF_8);
        // Settings are read only when logSwitcher runs, so writing the file alone changes nothing.
        AppLogger.logSwitcher(RuntimeEnvironment.getApplication(), false);
        AppLogger.info("Tag", "after the switch");

        String written = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
        assertTrue(written.contains("after the switch"));
        // The earlier message must be missing, which shows it was neither buffered nor written
        // afterwards.
        assertFalse(written.contains("before the switch"));
    }
}
