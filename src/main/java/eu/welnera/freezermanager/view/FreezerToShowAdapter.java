/*
 * Binds shared-freezer entries to two-line rows, reusing the recycled row view whenever the list
 * passes one in.
 */
package eu.welnera.freezermanager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.welnera.freezermanager.shared.service.response.GetFreezersSharedWithMeResponseV3;

/**
 * Shows each freezer the user can see: its name, and its owner on the second line.
 */
public class FreezerToShowAdapter extends ArrayAdapter<GetFreezersSharedWithMeResponseV3> {

    /**
     * Kept so getView can inflate the same layout the superclass was given; that layout must
     * contain views with the ids text1 and text2 from android.R.id.
     */
    private int resource;

    public FreezerToShowAdapter(Context context, int resource, GetFreezersSharedWithMeResponseV3[] objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates with attachToRoot false so the list view, not the inflater, adds the row to
        // parent.
        View v = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        GetFreezersSharedWithMeResponseV3 freezer = getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(freezer.getName());
        ((TextView) v.findViewById(android.R.id.text2)).setText(freezer.getEmail());
        return v;
    }
}
