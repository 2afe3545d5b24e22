package eu.welnera.freezermanager.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.welnera.freezermanager.R;

/**
 * Single item in the history listview.
 */
public class HistoryItemView extends LinearLayout {

    public HistoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot false and then added, so its root becomes a
        // child of this LinearLayout.
        View v = li.inflate(R.layout.activity_history_item, this, false);
        addView(v);
    }

    /**
     * A defStyle of 0 means no default style attribute is applied.
     */
    public HistoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryItemView(Context context) {
        this(context, null);
    }

    /**
     * Set the name of the item.
     * @param name Name of the item.
     */
    public void setItemName(String name) {
        // The setters look up their TextView on every call. They rely on the constructor having
        // inflated the layout, which contains these ids.
        TextView v = (TextView) findViewById(R.id.activity_history_name);
        v.setText(name);
    }

    /**
     * Set the old value of an changed field.
     * @param oldValue The old value.
     */
    public void setFromValue(String oldValue) {
        TextView v = (TextView) findViewById(R.id.activity_history_from_value);
        v.setText(oldValue);
    }

    /**
     * Set the new value of an changed field.
     * @param toValue The new value.
     */
    public void setToValue(String toValue) {
        TextView v = (TextView) findViewById(R.id.activity_history_to_value);
        v.setText(toValue);
    }

    /**
     * Set the value describing the changed field.
     * @param action The changed field.
     */
    public void setChangedField(String action) {
        TextView v = (TextView) findViewById(R.id.activity_history_changed_field);
        v.setText(action);
    }
}
