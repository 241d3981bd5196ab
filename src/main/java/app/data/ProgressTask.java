/*
 * Base for background tasks that show a blocking, non-cancelable wait dialog while they run.
 * onPreExecute shows it on the UI thread before the background work starts, and onPostExecute
 * hides it. Subclasses that override either method must call super to keep the dialog shown and
 * dismissed.
 */
package app.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sytefen.android.R;

public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public final Activity activity;
    public final ProgressDialog progressDialog;

    public ProgressTask(Activity activity) {
        this.activity = activity;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onPostExecute(Result result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPreExecute() {
        progressDialog.setMessage(activity.getString(R.string.common_wait));
        progressDialog.show();
    }
}
