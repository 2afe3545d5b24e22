/*
 * Downloads the user's stock from the server and writes it into the local database inside one
 * transaction, then checks that the stock chosen for display still exists. doInBackground does the
 * network call and the database update and records any failure in a shared flag. onPostExecute
 * reads that flag to either correct the stock_to_show preference and refresh the list or show an
 * error toast. The progress bar is switched on before the work and switched off after it on both
 * outcomes.
 */
package eu.welnera.freezermanager.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.misc.DBUpdater;
import eu.welnera.freezermanager.network.NetworkServiceBean;
import eu.welnera.freezermanager.shared.service.response.GetStockResponseV6;
import eu.welnera.freezermanager.view.ProgressBarInterface;
import eu.welnera.freezermanager.view.RefreshListInterface;

public class SyncWithServerAsyncTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private RefreshListInterface<Void> refresh;
    private ProgressBarInterface progressBarInterface;
    private Boolean success = true;

    public SyncWithServerAsyncTask(Context context, RefreshListInterface<Void> refresh, ProgressBarInterface progressBarInterface) {
        this.context = context;
        this.refresh = refresh;
        this.progressBarInterface = progressBarInterface;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            String email = params[0];
            Log.d(getClass().getCanonicalName(), "Async task server sync: " + email);
            NetworkServiceBean networkService = new NetworkServiceBean();
            GetStockResponseV6 returnValues = networkService.getStock(context, email);
            StockDBAdapter dbAdapter = new StockDBAdapter(context);
            // setSuccessful is reached only when updateDB returns normally; the finally block then
            // ends the transaction and closes the adapter on both paths.
            try {
                dbAdapter.startTransaction();
                DBUpdater.updateDB(dbAdapter, returnValues);
                dbAdapter.setSuccessful();
            } catch (Exception ex) {
                Log.d(getClass().getCanonicalName(), "Rolling back transaction", ex);
                success = false;
            } finally {
                dbAdapter.commitTransaction();
                dbAdapter.close();
            }
        } catch (Exception ex) {
            Log.d(getClass().getCanonicalName(), "Could not execute AsyncTask", ex);
            success = false;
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
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String defaultStock = sharedPrefs.getString("stock_to_show", "-1");
            // The value "-1" marks that no stock has been chosen yet; in that case the database's
            // default stock id is stored as a string.
            if (defaultStock.equals("-1")) {
                SharedPreferences.Editor edit = sharedPrefs.edit();
                StockDBAdapter dbAdapter = new StockDBAdapter(context);
                edit.putString("stock_to_show", "" + dbAdapter.getDefaultStock());
                edit.commit();
                dbAdapter.close();
            } else {
                StockDBAdapter dbAdapter = new StockDBAdapter(context);
                // A stored id whose stock is gone after the sync, for example "7" when stock 7 was
                // removed, gives null here and is replaced by the default stock.
                StockDO stock = dbAdapter.getStockByStockId(Long.parseLong(defaultStock));
                if (stock == null) {
                    SharedPreferences.Editor edit = sharedPrefs.edit();
                    edit.putString("stock_to_show", "" + dbAdapter.getDefaultStock());
                    edit.commit();
                }
                dbAdapter.close();
            }
            refresh.refreshList(null);
        } else {
            Toast.makeText(context, "Could not sync with server", Toast.LENGTH_LONG).show();
        }
        // The bar is hidden on both outcomes, after either the refresh or the toast.
        progressBarInterface.disableProgressBar();
        Log.d(getClass().getCanonicalName(), "Disabling progress bar");
    }

}
