/*
 * Lets the user pick which freezer, among those shared with them, the app shows. onCreate starts
 * GetSharedWithMeAsyncTask with the stored email and passes this activity for all three
 * constructor arguments. Because the activity implements RefreshListInterface and
 * ProgressBarInterface, the task can call refreshList and the progress-bar toggles. refreshList
 * fills the list and checks the row whose uuid matches the stock saved under "stock_to_show". A
 * tap stores the chosen freezer's local id under that same key and closes the activity.
 */
package eu.welnera.freezermanager.view;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.shared.service.response.GetFreezersSharedWithMeResponseV3;
import eu.welnera.freezermanager.task.GetSharedWithMeAsyncTask;

/**
 * Activity to choose a freezer from a list of freezers shared with the user
 */
public class FreezerToShowActivity extends ListActivity implements RefreshListInterface<GetFreezersSharedWithMeResponseV3[]>, AdapterView.OnItemClickListener, ProgressBarInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freezer_to_show);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        //Fetch the freezers shared with the user
        String email = sharedPrefs.getString("EMAIL", null);
        // The email is null when no "EMAIL" preference has been saved, and it is passed to the
        // task as it is.
        new GetSharedWithMeAsyncTask(this, this, this).execute(email);
    }

    @Override
    public void refreshList(GetFreezersSharedWithMeResponseV3[] param) {
        setListAdapter(new FreezerToShowAdapter(this, android.R.layout.simple_list_item_2, param));
        ListView listView = getListView();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The id is kept as a string preference, so it is parsed here, with "1" used when nothing
        // is stored. A non-numeric stored value would make parseLong throw.
        Long freezerToShow = Long.parseLong(sharedPrefs.getString("stock_to_show", "1"));
        StockDBAdapter db = new StockDBAdapter(this);
        StockDO stockDo = db.getStockByStockId(freezerToShow);
        db.close();
        // Stays 0 when no local stock is found or no uuid matches, so the first row is then the
        // checked one.
        int selectedPos = 0;

        //Highlight the active freezer
        for (int i = 0 ; i < param.length && stockDo != null ; i++) {
            // Example: with three shared freezers whose second carries the saved stock's uuid, the
            // loop stops at i = 1 and that row is checked. The stockDo null test in the loop
            // header keeps getUuid from being called on a missing stock.
            if (param[i].getUuid().equals(stockDo.getUuid())) {
                selectedPos = i;
                break;
            }
        }

        listView.setItemsCanFocus(false);
        // Single choice mode lets setItemChecked below mark exactly one row as the active freezer.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setItemChecked(selectedPos, true);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GetFreezersSharedWithMeResponseV3 item = (GetFreezersSharedWithMeResponseV3) getListView().getItemAtPosition(position);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        String email = sharedPrefs.getString("EMAIL", null);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        //Register that the user has selected a different stock
        StockDBAdapter db = new StockDBAdapter(this);
        // Maps the server freezer to a local stock row, creating one if needed, so the preference
        // holds a local id that getStockByStockId in refreshList can look up.
        Long stockId = db.getOrInsertStockId(item.getUuid(), item.getName(), item.getStockId());
        Log.d(getClass().getCanonicalName(), "Setting default stock: " + stockId);
        prefsEditor.putString("stock_to_show", "" + stockId);
        // commit writes synchronously, so the new choice is stored before finish() returns to the
        // previous screen.
        prefsEditor.commit();
        db.close();

        finish();
    }

    @Override
    public void disableProgressBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.freezer_to_show_progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void enableProgresBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.freezer_to_show_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }
}
