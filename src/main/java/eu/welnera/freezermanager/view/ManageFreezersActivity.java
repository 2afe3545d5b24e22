/*
 * Lists the user's own freezers as editable ManageFreezersItemView rows, followed by one blank row
 * for adding a freezer. Each row gets this activity for all three constructor arguments. Through
 * it a row can ask to be removed by freezer id, ask for the list to be rebuilt, or ask for a blank
 * row to be appended. Pressing home calls updateItem on every row.
 */
package eu.welnera.freezermanager.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.viewgroup.ManageFreezersItemView;

import java.util.List;

/**
 * Activity to manage (add and remove) freezers
 */
public class ManageFreezersActivity extends Activity implements RefreshListInterface<Void>, RemoveFromListInterface<Long>, NewItemInListInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_freezers);
        refreshList(null);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                // See logcat for correct id for testing
                .addTestDevice("19AEECB7A9CCA59EBFCD1B6A1C1E4575")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public void refreshList(Void param) {
        StockDBAdapter dbAdapter = new StockDBAdapter(getApplicationContext());

        //Get the current freezers (from own users)
        List<StockDO> freezerList = dbAdapter.getOwnStockList();
        // The freezers are already held in a list, so the database is closed before any views are
        // built.
        dbAdapter.close();

        LinearLayout layout = (LinearLayout) findViewById(R.id.freezers_list_view);
        // Cleared first so each refresh starts from an empty layout instead of adding duplicate
        // rows.
        layout.removeAllViews();

        //Add the freezers to the list
        for (StockDO stockDo : freezerList) {
            ManageFreezersItemView item = new ManageFreezersItemView(this, this, this);
            item.setName(stockDo.getName());
            // removeItem finds rows by this id.
            item.setFreezerId(stockDo.getStockId());
            layout.addView(item);
        }

        // The blank row always follows the stored freezers.
        addEmptyFreezer(layout);
    }

    /**
     * Add an empty freezer, to be set by the user
     *
     * @param layout layout in which the view is added
     */
    private void addEmptyFreezer(LinearLayout layout) {
        ManageFreezersItemView item = new ManageFreezersItemView(this, this, this);
        item.setName("");
        // Only this blank row is flagged as new, and stored rows are not flagged here.
        item.setNewFreezer(true);
        layout.addView(item);
    }

    @Override
    public void removeItem(Long param) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.freezers_list_view);

        for (int i = 0 ; i < layout.getChildCount() ; i++ ) {
            ManageFreezersItemView itemView = (ManageFreezersItemView) layout.getChildAt(i);

            // Blank rows have no freezer id and are skipped, and equals compares Long values
            // rather than object identity.
            if (itemView.getFreezerId() != null && itemView.getFreezerId().equals(param)) {
                layout.removeViews(i, 1);

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.freezers_list_view);

            for (int i = 0; i < layout.getChildCount(); i++) {
                View v = layout.getChildAt(i);
                if (v instanceof ManageFreezersItemView) {
                    ManageFreezersItemView freezer = ((ManageFreezersItemView) v);
                    // Each row, the blank one included, is asked to update itself.
                    freezer.updateItem();
                }
            }
        }

        // Returning false leaves the home item unconsumed, so the default handling still runs.
        return false;
    }

    @Override
    public void newItemInList() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.freezers_list_view);
        // Adds a further blank row at the end and keeps the rows already entered.
        addEmptyFreezer(layout);
    }
}
