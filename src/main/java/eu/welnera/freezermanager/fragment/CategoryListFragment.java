/*
 * Shows the categories of the stock selected in preferences as a list, headed by two fixed
 * entries, and turns a tap into a CATEGORY_ID preference. onAttach requires the host activity to
 * implement RefreshListInterface. refreshList fills the list from
 * StockDBAdapter.getCategoriesCursor. onItemClick stores the choice and then calls the activity's
 * refreshList. The choice is stored as follows: the key is removed for all categories, set to -2
 * for no category, or set to the category's id, and FreezerContentFragment reads it back.
 */
package eu.welnera.freezermanager.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.view.RefreshListInterface;

public class CategoryListFragment extends Fragment implements RefreshListInterface<Void>, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = CategoryListFragment.class.getCanonicalName();

    /**
     * Set in onAttach, and used to ask the host to redraw after a category is chosen.
     */
    private RefreshListInterface<Void> activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here means a host of the wrong type fails as soon as the fragment attaches, not
        // on the first tap.
        if (activity instanceof RefreshListInterface) {
            this.activity = (RefreshListInterface<Void>) activity;
        } else {
            throw new ClassCastException("Activity must implement RefreshListInterface.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_category_list, container, false);
        return v;
    }

    @Override
    public void refreshList(Void param) {
        StockDBAdapter dbAdapter = new StockDBAdapter(getActivity().getApplicationContext());

        // stock_to_show is stored as a string and defaults to "-1" when it is unset; a non-numeric
        // value makes parseLong throw NumberFormatException.
        Long stockId = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("stock_to_show", "-1"));

        Cursor cursor = dbAdapter.getCategoriesCursor(stockId);
        Log.d(LOG_TAG, "Number of categories: " + cursor.getCount());

        // The list is looked up through the activity, so this only works once the fragment's view
        // is part of the activity's layout.
        ListView list = (ListView) getActivity().findViewById(R.id.fragment_catetory_list_view);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1);
        // These labels sit at positions 0 and 1, and onItemClick matches these exact strings, so
        // both places must change together; a category named the same as a label would be handled
        // as that label.
        arrayAdapter.add("- All -");
        arrayAdapter.add("- No Category -");
        while (cursor.moveToNext()) {
            // Column 0 is taken as the category name, and onItemClick looks the category up again
            // by this same text.
            arrayAdapter.add(cursor.getString(0));
        }
        cursor.close();

        list.setAdapter(arrayAdapter);
        dbAdapter.close();

        list.setOnItemClickListener(this);

        dbAdapter.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because simple_list_item_1 rows are TextViews.
        TextView item = (TextView) view;
        StockDBAdapter dbAdapter = new StockDBAdapter(getActivity().getApplicationContext());
        if (item.getText().toString().equals("- All -")) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // With the key removed, getLong falls back to FreezerContentFragment's default of -1,
            // which means no category filter.
            editor.remove("CATEGORY_ID");
            editor.commit();
        } else if (item.getText().toString().equals("- No Category -")) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String stockId = sharedPrefs.getString("stock_to_show", "-1");
            dbAdapter.getCategoryByName(item.getText().toString(), Long.parseLong(stockId));
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // -2 is the value FreezerContentFragment treats as items without a category.
            editor.putLong("CATEGORY_ID", -2L);
            editor.commit();
        } else {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String stockId = sharedPrefs.getString("stock_to_show", "-1");
            CategoryDO category = dbAdapter.getCategoryByName(item.getText().toString(), Long.parseLong(stockId));
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong("CATEGORY_ID", category.getCategoryId());
            editor.commit();
        }
        dbAdapter.close();
        // Passes null because the parameter type is Void.
        activity.refreshList(null);
    }
}
