package eu.welnera.freezermanager.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import eu.welnera.freezermanager.viewgroup.StockItem;

/**
 * Adapter which is used to translate a SQLite cursor into a list of GUI elements
 */
public class StockItemAdapter extends CursorAdapter {

    /**
     * Constructor. Will set the context for a view group
     *
     * @param context
     *            the context in which the view is set
     * @param c
     *            the cursor to translate into views
     * @param flags
     *            flags
     */
    public StockItemAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        StockItem stockItem = (StockItem) view;
        // Column order: id, text, amount, frozen date, category name, category id, best before.
        stockItem.setStockItemId(cursor.getLong(0));
        stockItem.setText(cursor.getString(1));
        stockItem.setAmount(cursor.getLong(2));
        stockItem.setFrozenDate(cursor.getString(3));
        stockItem.setCategory(cursor.getString(4));
        // getLong returns 0 for an SQL NULL, so the string check keeps an item without a category
        // at null instead of id 0.
        stockItem.setCategoryId(cursor.getString(5) == null ? null : cursor.getLong(5));
        stockItem.setBestBefore(cursor.getString(6));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new StockItem(context);
    }
}
