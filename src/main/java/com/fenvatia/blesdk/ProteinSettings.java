/*
 * Stores, in a private preferences file, whether protein and visceral fat should be shown. A
 * lazily created singleton owns the file.
 */
package com.fenvatia.blesdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the connected scale reports protein and visceral fat (it has the device-info model
 * characteristic). Kept in shared preferences.
 */
public class ProteinSettings {

	private static ProteinSettings instance;

	private SharedPreferences preferences;

	private ProteinSettings(Context context) {
		// The application context is kept, so the singleton holds no reference to the activity or
		// service that created it. Later calls to getInstance ignore their context.
		preferences = context.getApplicationContext().getSharedPreferences("protein_settings", Context.MODE_PRIVATE);
	}

	public static synchronized ProteinSettings getInstance(Context context) {
		if (instance == null) {
			instance = new ProteinSettings(context);
		}
		return instance;
	}

	public void setShowProteinVisfat(boolean show) {
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		preferences.edit().putBoolean("show_protein_visfat", show).apply();
	}
}
