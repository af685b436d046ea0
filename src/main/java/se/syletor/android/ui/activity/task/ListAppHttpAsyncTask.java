package se.syletor.android.ui.activity.task;

import android.os.AsyncTask;

/**
 * Base for HTTP tasks: String parameters, Integer progress, result of type T.
 */
public abstract class ListAppHttpAsyncTask<T> extends AsyncTask<String, Integer, T> {

}
