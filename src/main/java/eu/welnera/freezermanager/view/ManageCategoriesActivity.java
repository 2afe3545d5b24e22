/*
 * Edits the categories of the freezer selected under "stock_to_show" as a vertical list of
 * ManageCategoriesItemView rows. There is one row per stored category plus one blank row for a new
 * entry. Each row is built with this activity for all three constructor arguments. Because the
 * activity implements RemoveFromListInterface, RefreshListInterface and NewItemInListInterface, a
 * row can drop itself by category id, ask for a full reload, or ask for another blank row.
 * Pressing the home button calls updateItem on every row.
 */
package eu.welnera.freezermanager.view;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.viewgroup.ManageCategoriesItemView;

import java.util.List;

/**
 * Activity to manage categories.
 */
public class ManageCategoriesActivity extends Activity implements RemoveFromListInterface<Long>, RefreshListInterface<Void>, NewItemInListInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_categories);
        // The list is built synchronously from the local database, so the rows exist before the ad
        // is requested.
        refreshList(null);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                // See logcat for correct id for testing
                .addTestDevice("19AEECB7A9CCA59EBFCD1B6A1C1E4575")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public void removeItem(Long param) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.categories_categories_view);

        for (int i = 0 ; i < layout.getChildCount() ; i++ ) {
            ManageCategoriesItemView itemView = (ManageCategoriesItemView) layout.getChildAt(i);

            // The null check skips blank rows, whose category id is never set. Ids are compared
            // with equals because two Long boxes of the same value are not always the same object.
            if (itemView.getCategoryId() != null && itemView.getCategoryId().equals(param)) {
                layout.removeViews(i, 1);

            }
        }
    }

    @Override
    public void refreshList(Void param) {
        StockDBAdapter dbAdapter = new StockDBAdapter(this);

        //Get the current freezer categories
        Long stockId = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("stock_to_show", "-1"));
        List<CategoryDO> categoryList = dbAdapter.getCategories(stockId);

        LinearLayout layout = (LinearLayout) findViewById(R.id.categories_categories_view);
        // Clearing first keeps repeated refreshes from duplicating rows.
        layout.removeAllViews();

        for (CategoryDO categoryDo : categoryList) {
            ManageCategoriesItemView itemView = new ManageCategoriesItemView(this, this, this);
            itemView.setName(categoryDo.getName());
            // removeItem matches rows on this id.
            itemView.setCategoryId(categoryDo.getCategoryId());
            // Marks the row as an existing category, unlike the blank row added after the loop.
            itemView.setNewCategory(false);
            layout.addView(itemView);
        }

        // The blank row always comes last, after every stored category.
        addEmptyCategory(layout);
        dbAdapter.close();
    }

    /**
     * Add an empty category, to be set
     *
     * @param layout layout in which the view is added
     */
    private void addEmptyCategory(LinearLayout layout) {
        ManageCategoriesItemView item = new ManageCategoriesItemView(this, this, this);
        item.setName("");
        item.setNewCategory(true);
        layout.addView(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.categories_categories_view);

            for (int i = 0; i < layout.getChildCount(); i++) {
                View v = layout.getChildAt(i);
                if (v instanceof ManageCategoriesItemView) {
                    ManageCategoriesItemView category = ((ManageCategoriesItemView) v);
                    // Every row is asked to update, including the blank row at the end.
                    category.updateItem();
                }
            }
        }

        // Returning false leaves the item unconsumed, so the framework's default handling, such as
        // up navigation, still runs.
        return false;
    }

    @Override
    public void newItemInList() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.categories_categories_view);
        // Appends one more blank row at the end and leaves the existing rows as they are.
        addEmptyCategory(layout);
    }
}
