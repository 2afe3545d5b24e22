/*
 * Fetches the freezers-shared-with-me response for an email on a background thread and passes the
 * array to a list-refresh callback, showing a progress bar while the task runs. Errors never reach
 * the caller as exceptions: they are logged and an empty array is delivered instead, unless the
 * service itself returns something else.
 */
package eu.welnera.freezermanager.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import eu.welnera.freezermanager.network.NetworkServiceBean;
import eu.welnera.freezermanager.shared.service.response.GetFreezersSharedWithMeResponseV3;
import eu.welnera.freezermanager.view.ProgressBarInterface;
import eu.welnera.freezermanager.view.RefreshListInterface;

public class GetSharedWithMeAsyncTask extends AsyncTask<String, Void, GetFreezersSharedWithMeResponseV3[]> {

    private Context context;
    private RefreshListInterface<GetFreezersSharedWithMeResponseV3[]> refresh;
    private ProgressBarInterface progressBar;

    public GetSharedWithMeAsyncTask(Context context, RefreshListInterface<GetFreezersSharedWithMeResponseV3[]> refresh, ProgressBarInterface progressBar) {
        super();
        this.context = context;
        this.refresh = refresh;
        this.progressBar = progressBar;
    }

    @Override
    protected GetFreezersSharedWithMeResponseV3[] doInBackground(String... params) {
        String email = params[0];
        // The array starts out empty, so when the network call throws, the callback receives zero
        // entries rather than null.
        GetFreezersSharedWithMeResponseV3[] returnValues = new GetFreezersSharedWithMeResponseV3[0];
        try {
            NetworkServiceBean networkService = new NetworkServiceBean();
            returnValues = networkService.getFreezersSharedWithMe(context, email);
        } catch (Exception ex) {
            Log.w(getClass().getCanonicalName(), "Error", ex);
        }
        return returnValues;
    }

    /**
     * Nothing calls publishProgress, so this hook stays empty.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.enableProgresBar();
    }

    @Override
    protected void onPostExecute(GetFreezersSharedWithMeResponseV3[] result) {
        // On the UI thread, the list is refreshed first and the bar is hidden afterwards.
        refresh.refreshList(result);
        progressBar.disableProgressBar();
    }

}
