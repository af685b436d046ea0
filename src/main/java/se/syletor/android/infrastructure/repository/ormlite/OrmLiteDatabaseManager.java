/*
 * Gives repositories the process-wide ORMLite helper from OpenHelperManager.
 */
package se.syletor.android.infrastructure.repository.ormlite;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Hands out the one OrmLiteDatabaseHelper of the process, so every repository shares its
 * connection.
 */
public class OrmLiteDatabaseManager<H extends OrmLiteSqliteOpenHelper> {

	@SuppressWarnings("unchecked")
	public H getHelper(Context context) {
		// The unchecked cast holds only for an H that OrmLiteDatabaseHelper extends, since
		// OrmLiteDatabaseHelper is the class requested.
		return (H) OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper.class);
	}
}
