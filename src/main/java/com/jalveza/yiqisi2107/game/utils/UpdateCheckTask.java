/*
 * Runs UpdateChecker.checkUpdate off the main thread, with the Context passed as the first execute
 * argument, and returns the Boolean as the task result.
 */
package com.jalveza.yiqisi2107.game.utils;

import android.content.Context;
import android.os.AsyncTask;

public class UpdateCheckTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object... params) {
		// params[0] must be a Context, or the cast throws.
		return checkUpdate((Context) params[0]);
	}

	protected Boolean checkUpdate(Context... params) {
		Context context = params[0];
		if (UpdateChecker.getInstance().checkUpdate(context)) {
			return true;
		}
		return false;
	}

}
