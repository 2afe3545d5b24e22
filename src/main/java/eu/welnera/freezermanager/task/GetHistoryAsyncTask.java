/*
 * Fetches the history for the given email and freezer on a background thread, replaces the locally
 * stored history with it, and then tells the caller to refresh its list. onPreExecute shows the
 * progress bar and doInBackground does the network call and the database writes. onPostExecute
 * reads the shared success flag to either refresh or show an error toast, and it hides the bar in
 * both cases. The task expects three string parameters in a fixed order.
 */
package eu.welnera.freezermanager.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.HistoryDO;
import eu.welnera.freezermanager.misc.Utils;
import eu.welnera.freezermanager.network.NetworkServiceBean;
import eu.welnera.freezermanager.shared.service.response.GetHistoryResponse;
import eu.welnera.freezermanager.shared.service.response.HistoryItem;
import eu.welnera.freezermanager.view.ProgressBarInterface;
import eu.welnera.freezermanager.view.RefreshListInterface;

import java.text.DateFormat;

public class GetHistoryAsyncTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private RefreshListInterface<Void> refresh;
    private ProgressBarInterface progressBarInterface;
    /**
     * doInBackground sets this to false on any exception, and onPostExecute reads it afterwards to
     * pick the outcome.
     */
    private Boolean success = true;

    public GetHistoryAsyncTask(Context context, RefreshListInterface<Void> refresh, ProgressBarInterface progressBarInterface) {
        this.context = context;
        this.refresh = refresh;
        this.progressBarInterface = progressBarInterface;
    }

    @Override
    protected Void doInBackground(String... params) {
        DateFormat dateFormat = Utils.createDateFormat(context);
        StockDBAdapter dbAdapter = null;
        try {
            // The parameters must be email, freezer and count, in that order. With fewer than
            // three, the access throws inside the try and the run ends as a failure.
            String email = params[0];
            String freezer = params[1];
            String count = params[2];
            Log.d(getClass().getCanonicalName(), "Async task get history: " + email);
            GetHistoryResponse historyResponse = new NetworkServiceBean().getHistory(context, email, freezer, count);
            dbAdapter = new StockDBAdapter(context);
            // The stored history is cleared only after the server reply has arrived, so a failed
            // network call leaves the old rows in place.
            dbAdapter.deleteHistory();

            for (HistoryItem historyItem : historyResponse.getItem()) {
                HistoryDO historyDo = new HistoryDO();
                historyDo.setAction(historyItem.getAction());
                historyDo.setChangedField(historyItem.getChangedField());
                // Each date is turned into a string with the date format built from the context
                // before it is stored.
                historyDo.setDate(dateFormat.format(historyItem.getDate()));
                historyDo.setName(historyItem.getItemName());
                historyDo.setNewValue(historyItem.getNewValue());
                historyDo.setOldValue(historyItem.getOldValue());
                historyDo.setUser(historyItem.getUser());
                dbAdapter.insertHistory(historyDo);
            }
        } catch (Exception ex) {
            Log.d(getClass().getCanonicalName(), "Could not execute AsyncTask", ex);
            success = false;
        } finally {
            // The adapter is still null if the failure came before it was created, so it is closed
            // only when it was opened.
            if (dbAdapter != null) {
                dbAdapter.close();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBarInterface.enableProgresBar();
        Log.d(getClass().getCanonicalName(), "Enabling progress bar");
    }

    @Override
    protected void onPostExecute(Void result) {
        if (success) {
            refresh.refreshList(null);
        } else {
            Toast.makeText(context, "Error communcating with server", Toast.LENGTH_LONG).show();
        }
        progressBarInterface.disableProgressBar();
        Log.d(getClass().getCanonicalName(), "Disabling progress bar");
    }
}
