package eu.welnera.freezermanager.view.util;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for the views.
 */
public class ActivityUtil {
    /**
     * Loads category list, prepares spinner with them (adding special categories "- All -" and "- No Category -")
     * and shows them.
     *
     * @param activity             The activity context.
     * @param dbAdapter            The db adapter.
     * @param spinnerResourceId    The spinner resource id of the spinner to set.
     * @return                     The spinner that has been set.
     */
    public static Spinner prepareCategorySpinner(Activity activity, StockDBAdapter dbAdapter, int spinnerResourceId) {
        // Both special entries get their default labels, so this overload always includes the "No
        // Category" entry.
        return prepareCategorySpinner(activity, dbAdapter, spinnerResourceId, "- All -", "- No Category -");
    }

    /**
     * Loads category list, prepares spinner with them (using the given allCategoriesName as name for the "All Categories" category)
     * and shows them.
     *
     * @param activity             The activity context.
     * @param dbAdapter            The db adapter.
     * @param spinnerResourceId    The spinner resource id of the spinner to set.
     * @param allCategoriesName    The name of the "- All -" category.
     * @return                     The spinner that has been set.
     */
    public static Spinner prepareCategorySpinner(Activity activity, StockDBAdapter dbAdapter, int spinnerResourceId, String allCategoriesName) {
        // Passing null as the no-category name leaves that entry out, so only the "All" entry
        // comes before the stored categories.
        return prepareCategorySpinner(activity, dbAdapter, spinnerResourceId, allCategoriesName, null);
    }

    /**
     * Loads category list, prepares spinner with them (using the given allCategoriesName as name for the "All Categories" category
     * and noCategoryName as name for the "No Category" category) and shows them.
     *
     * @param activity             The activity context.
     * @param dbAdapter            The db adapter.
     * @param spinnerResourceId    The spinner resource id of the spinner to set.
     * @param allCategoriesName    The name of the "- All -" category.
     * @param noCategoryName       The name of the "- No Category -" (or null to exclude the category from the list).
     * @return                     The spinner that has been set.
     */
    public static Spinner prepareCategorySpinner(Activity activity, StockDBAdapter dbAdapter, int spinnerResourceId, String allCategoriesName, String noCategoryName) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerResourceId);
        List<CategoryDO> items = new ArrayList<>();

        // The special entries use the ids -1 ("All") and -2 ("No Category"). "All" is always at
        // position 0. "No Category" is at position 1 only when a name was given, and the stored
        // categories follow.
        items.add(new CategoryDO(allCategoriesName, -1l, null));
        if (noCategoryName != null) {
            items.add(new CategoryDO(noCategoryName, -2l, null));
        }
        // The stock to show is kept as a string preference. When it is unset, "-1" is parsed. A
        // non-numeric value makes parseLong throw NumberFormatException.
        Long stockId = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(activity).getString("stock_to_show", "-1"));
        items.addAll(dbAdapter.getCategories(stockId));

        // ArrayAdapter shows each entry as its toString(), so the CategoryDO text decides what the
        // spinner displays.
        ArrayAdapter<CategoryDO> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }
}
