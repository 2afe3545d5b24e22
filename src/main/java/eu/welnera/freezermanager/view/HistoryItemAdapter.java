package eu.welnera.freezermanager.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import eu.welnera.freezermanager.viewgroup.HistoryItemView;

/**
 * Adapter which is used to translate a SQLite cursor into a GUI element
 */
public class HistoryItemAdapter extends CursorAdapter {

    /**
     * Constructor. Will set the context for a view group
     *
     * @param context
     *            the context in which the view is set
     * @param c
     *            the cursor to translate into a view
     * @param flags
     *            flags
     */
    public HistoryItemAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HistoryItemView h = (HistoryItemView) view;

        // Columns are read by position: item name, changed field, from value, to value. The
        // history query must return them as its first four columns in this order.
        int i = 0;
        h.setItemName(cursor.getString(i++));
        h.setChangedField(cursor.getString(i++));
        h.setFromValue(cursor.getString(i++));
        h.setToValue(cursor.getString(i++));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Views are reused, so bindView must set every field each time.
        return new HistoryItemView(context);
    }
}
