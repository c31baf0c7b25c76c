package com.bramerel.collage.musically.grid.loader;

import android.os.AsyncTask;

/**
 * Base of the app's background loads.
 */
public abstract class AsyncLoadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
