/*
 * Shows the change history of the freezer selected under "stock_to_show". onCreate resolves that
 * local stock to its server id and starts GetHistoryAsyncTask with the email, that id and a row
 * limit. It passes this activity as the list and progress-bar callback. When refreshList is
 * called, it reads the history from the local database through StockDBAdapter and binds it with
 * HistoryItemAdapter. The adapter's cursor stays open while the list is shown and is closed in
 * onDestroy.
 */
package eu.welnera.freezermanager.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.task.GetHistoryAsyncTask;

/**
 * Activity to display the history
 */
public class HistoryActivity extends Activity implements RefreshListInterface<Void>, ProgressBarInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "-1" is used when no freezer has been chosen yet.
        String stockId = sharedPrefs.getString("stock_to_show", "-1");
        StockDBAdapter dbAdapter = new StockDBAdapter(getApplicationContext());
        String email = sharedPrefs.getString("EMAIL", null);
        // The row limit is kept as a string preference with "50" as its default.
        String count = sharedPrefs.getString("history_count", "50");
        // All three task arguments are strings, so the server id is joined with "" to convert it.
        // For example, a stored "3" is parsed to 3L, looked up locally, and that stock's server id
        // is sent instead of the local id.
        new GetHistoryAsyncTask(getApplicationContext(), this, this).execute(email, dbAdapter.getStockByStockId(Long.parseLong(stockId)).getServerId() + "", count);
        dbAdapter.close();

        AdView adView = (AdView) this.findViewById(R.id.activity_history_adView);
        AdRequest adRequest = new AdRequest.Builder()
                // See logcat for correct id for testing
                .addTestDevice("19AEECB7A9CCA59EBFCD1B6A1C1E4575")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("hejsa");
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action, and every other item goes to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshList(Void param) {
        // The param carries nothing, and the list is always reloaded from the local database.
        StockDBAdapter dbAdapter = new StockDBAdapter(this);
        ListView list = (ListView) findViewById(R.id.activity_history_listview);
        // The cursor is handed to the adapter rather than closed here, and onDestroy closes it.
        HistoryItemAdapter adapter = new HistoryItemAdapter(this, dbAdapter.getHistoryCursor(), 0);
        list.setAdapter(adapter);
        dbAdapter.close();
    }

    @Override
    protected void onDestroy() {
        ListView list = (ListView) findViewById(R.id.activity_history_listview);
        // The adapter is only set once refreshList has run, so it is null if the activity is
        // destroyed before the task calls back.
        if (list.getAdapter() != null) {
            ((HistoryItemAdapter) list.getAdapter()).getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    public void disableProgressBar() {
        // Both toggles look the bar up on each call, so setContentView must have run first.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.activity_history_progess_bar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void enableProgresBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.activity_history_progess_bar);
        progressBar.setVisibility(View.VISIBLE);
    }
}
