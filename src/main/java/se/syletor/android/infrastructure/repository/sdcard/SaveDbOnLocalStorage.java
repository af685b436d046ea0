/*
 * Copies the database file byte for byte to a file of the same name at the external storage root,
 * replacing any earlier copy there.
 */
package se.syletor.android.infrastructure.repository.sdcard;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.infrastructure.repository.ormlite.OrmLiteDatabaseHelper;

/**
 * Copies the app's database file to the external storage, where it can be read off the device.
 */
public class SaveDbOnLocalStorage {

	public static void saveToLocalStorage(Context context) {
		File db = context.getDatabasePath(OrmLiteDatabaseHelper.DATABASE_NAME);
		File copy = new File(Environment.getExternalStorageDirectory(), OrmLiteDatabaseHelper.DATABASE_NAME);
		try {
			InputStream in = new FileInputStream(db);
			OutputStream out = new FileOutputStream(copy);
			// Copies in 1024-byte chunks: a 2500-byte file takes reads of 1024, 1024 and 452
			// bytes, then read returns -1 and the loop ends.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// The caller is not told; a missing database or denied storage access leaves only this
			// log line.
			LogUtil.e(SaveDbOnLocalStorage.class, "Could not copy the database: " + e);
		}
	}
}
