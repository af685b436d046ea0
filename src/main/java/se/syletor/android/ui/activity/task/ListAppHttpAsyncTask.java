package se.syletor.android.ui.activity.task;

import android.os.AsyncTask;

/**
 * Base for HTTP tasks: String parameters, Integer progress, result of type T.
 */
public abstract class ListAppHttpAsyncTask<T> extends AsyncTask<String, Integer, T> {

	/** Runs without parameters; called on the raw type, execute(Params...) would pass an Object[] and fail. */
	public final AsyncTask<String, Integer, T> execute() { return execute(new String[0]); }
}
