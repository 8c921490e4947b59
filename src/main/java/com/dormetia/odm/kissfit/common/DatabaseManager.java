/*
 * Gives every caller one shared manager. getDatabase copies the named asset into the databases
 * folder only when no file exists there, then opens that file, so a database already copied is
 * never replaced by a newer asset.
 */
package com.dormetia.odm.kissfit.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dormetia.odm.kissfit.common.log.AppLogger;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the prebuilt databases shipped in assets. A database missing from the databases folder is
 * first copied there from assets/<name>.
 */
public class DatabaseManager {
    private static final String TAG = "DatabaseManager";
    private static DatabaseManager instance;
    private Context context;

    private DatabaseManager(Context context) {
        // The application context is kept so that the shared instance holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot build two instances; the context passed by later callers
     * is ignored.
     */
    public static synchronized DatabaseManager getManager(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase(String name) {
        File file = context.getDatabasePath(name);
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(name)) {
                FileUtils.copyInputStreamToFile(in, file);
            } catch (IOException e) {
                AppLogger.error(TAG, "copy assets/" + name + " failed", e);
            }
        }
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }
}
