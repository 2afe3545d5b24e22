/*
 * Lists the items of the selected stock, filtered by the category chosen in CategoryListFragment
 * and ordered by preference. onCreateView builds the ListView with a StockItemAdapter over an
 * unfiltered cursor. refreshList opens a new StockDBAdapter and swaps in a new cursor chosen by
 * CATEGORY_ID. The sort field and direction come from the ORDER_BY_FIELD and ORDER_DESCENDING
 * preferences on every query.
 */
package eu.welnera.freezermanager.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.misc.Constants;
import eu.welnera.freezermanager.view.ProgressBarInterface;
import eu.welnera.freezermanager.view.RefreshListInterface;
import eu.welnera.freezermanager.view.StockItemAdapter;

public class FreezerContentFragment extends Fragment implements RefreshListInterface<Void>, View.OnClickListener, ProgressBarInterface {

    @Override
    public void enableProgresBar() {

    }

    @Override
    public void disableProgressBar() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        StockDBAdapter dbAdapter = new StockDBAdapter(getActivity().getApplicationContext());
        Long stockId = Long.parseLong(sharedPrefs.getString("stock_to_show", "-1"));
        // The first cursor ignores CATEGORY_ID; the category filter is applied only when
        // refreshList runs.
        Cursor cursor = dbAdapter.fetchStock(stockId, getSorting(), getDescending());
        View v = inflater.inflate(R.layout.fragment_freezer_content, container, false);

        ListView list = (ListView) v.findViewById(R.id.stockListView);

        StockItemAdapter adapter = new StockItemAdapter(getActivity(), cursor, 0 );
        list.setAdapter(adapter);

        dbAdapter.close();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refreshList(Void v) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        StockDBAdapter dbAdapter = new StockDBAdapter(getActivity());
        dbAdapter.open();
        refreshStockItems(sharedPrefs, dbAdapter);
        dbAdapter.close();
    }

    private void refreshStockItems(SharedPreferences sharedPrefs, StockDBAdapter dbAdapter) {
        // The list is found through the activity; if it is not in the current layout this returns
        // null and the refresh is skipped.
        ListView list = (ListView) getActivity().findViewById(R.id.stockListView);

        if (list != null) {
            StockItemAdapter cursorAdapter = (StockItemAdapter) list.getAdapter();

            String stockId = sharedPrefs.getString("stock_to_show", "-1");
            // For example: an absent key gives -1 and fetchStock returns every item; -2 calls
            // fetchStockNoCategory; 5 calls fetchStock filtered on categoryId 5.
            Long categoryId = sharedPrefs.getLong("CATEGORY_ID", -1L);

            // categoryId is a Long, but comparing it with a long literal unboxes it, so values are
            // compared rather than references.
            if (categoryId == -1L) {
                Cursor cursor = dbAdapter.fetchStock(Long.parseLong(stockId), getSorting(), getDescending());
                // CursorAdapter.changeCursor closes the previous cursor, so each refresh does not
                // leak the old one.
                cursorAdapter.changeCursor(cursor);
            } else if (categoryId == -2L) {
                Cursor cursor = dbAdapter.fetchStockNoCategory(Long.parseLong(stockId), getSorting(), getDescending());
                cursorAdapter.changeCursor(cursor);
            } else {
                Cursor cursor = dbAdapter.fetchStock(Long.parseLong(stockId), categoryId, getSorting(), getDescending());
                cursorAdapter.changeCursor(cursor);
            }
        }

    }

    private Constants.OrderByField getSorting () {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to Name when the preference is unset; a stored string that is not a constant
        // name makes valueOf throw IllegalArgumentException.
        return Constants.OrderByField.valueOf(prefs.getString("ORDER_BY_FIELD", Constants.OrderByField.Name.toString()));
    }

    private boolean getDescending() {
        // Defaults to false, so sorting is ascending unless the preference is set.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("ORDER_DESCENDING", false);
    }
}
