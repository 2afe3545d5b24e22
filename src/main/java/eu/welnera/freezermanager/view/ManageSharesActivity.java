/*
 * Manages shares with other users. It shows one ManageSharesItemView per stored share plus a blank
 * row at the end for a new email address. Each row gets this activity for all three constructor
 * arguments, which lets it call back into refreshList, newItemInList and removeItem. On create,
 * the activity also stores the "DO_NOT_SYNC" preference as true. Pressing home calls updateItem on
 * every row.
 */
package eu.welnera.freezermanager.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.ShareDO;
import eu.welnera.freezermanager.viewgroup.ManageSharesItemView;

import java.util.List;

/**
 * Activity to manage shares (shares with other users)
 */
public class ManageSharesActivity extends Activity implements RefreshListInterface<Void>, NewItemInListInterface, RemoveFromListInterface {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_shares);
        // Rows are built synchronously from the local database before the ad request and the
        // preference write.
        refreshList(null);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                // See logcat for correct id for testing
                .addTestDevice("19AEECB7A9CCA59EBFCD1B6A1C1E4575")
                .build();
        adView.loadAd(adRequest);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Set to true on every create, and nothing in this class resets it.
        editor.putBoolean("DO_NOT_SYNC", true);
        // commit stores the flag synchronously before onCreate returns.
        editor.commit();
    }

    @Override
    public void refreshList(Void param) {
        StockDBAdapter dbAdapter = new StockDBAdapter(getApplicationContext());
        //Fetch the current shares
        List<ShareDO> shareList = dbAdapter.getShares();

        LinearLayout layout = (LinearLayout) findViewById(R.id.shares);
        // Clearing first stops repeated refreshes from duplicating rows.
        layout.removeAllViews();

        //Add the shares to the view
        for (ShareDO shareDo : shareList) {
            ManageSharesItemView item = new ManageSharesItemView(this, this, this);
            item.setEmail(shareDo.getEmail());
            // removeItem matches rows on this share id.
            item.setShareId(shareDo.getShareId());
            layout.addView(item);
        }

        // The blank row is always the last child.
        addEmptyShare(layout);
    }

    /**
     * Add empty share, which will be set by the user
     *
     * @param layout layout in which the share should be added
     */
    private void addEmptyShare(LinearLayout layout) {
        ManageSharesItemView item = new ManageSharesItemView(this, this, this);
        item.setEmail("");
        item.setNewShare(true);
        layout.addView(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.shares);

            for (int i = 0; i < layout.getChildCount(); i++) {
                View v = layout.getChildAt(i);
                if (v instanceof ManageSharesItemView) {
                    ManageSharesItemView share = ((ManageSharesItemView) v);
                    // Each row, the blank one included, is asked to update itself.
                    share.updateItem();
                }
            }
        }

        // Returning false leaves the item unconsumed, so the default handling still runs.
        return false;
    }

    @Override
    public void newItemInList() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.shares);
        // Appends one blank row without reloading the others.
        addEmptyShare(layout);
    }

    /**
     * The interface is implemented as a raw type, so the key arrives as Object and is compared
     * with each row's share id through equals. The blank row has a null share id and is skipped.
     */
    @Override
    public void removeItem(Object param) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.shares);

        for (int i = 0 ; i < layout.getChildCount() ; i++ ) {
            ManageSharesItemView itemView = (ManageSharesItemView) layout.getChildAt(i);

            if (itemView.getShareId() != null && itemView.getShareId().equals(param)) {
                layout.removeViews(i, 1);
            }
        }
    }
}
