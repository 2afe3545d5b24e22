/*
 * Fetches the share entries for an email on a background thread and hands the resulting array to a
 * refresh callback, without any progress bar.
 */
package eu.welnera.freezermanager.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import eu.welnera.freezermanager.network.NetworkServiceBean;
import eu.welnera.freezermanager.shared.service.response.GetShareResponse;
import eu.welnera.freezermanager.view.RefreshListInterface;

public class GetSharesAsyncTask extends AsyncTask<String, Void, GetShareResponse[]> {

    private Context context;
    private RefreshListInterface<GetShareResponse[]> refresh;

    public GetSharesAsyncTask(Context context, RefreshListInterface<GetShareResponse[]> refresh) {
        super();
        this.context = context;
        this.refresh = refresh;
    }

    @Override
    protected GetShareResponse[] doInBackground(String... params) {
        String email = params[0];
        // This is an empty default: if the network call throws, the exception is logged and the
        // callback gets a zero-length array.
        GetShareResponse[] returnValues = new GetShareResponse[0];
        try {
            NetworkServiceBean networkService = new NetworkServiceBean();
            returnValues = networkService.getShares(context, email);
        } catch (Exception ex) {
            Log.w(getClass().getCanonicalName(), "Error", ex);
        }
        return returnValues;
    }

    @Override
    protected void onPostExecute(GetShareResponse[] result) {
        // This runs on the UI thread, so the callback can update views directly.
        refresh.refreshList(result);
    }
}
