package eu.welnera.freezermanager.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells the user that the amount must be a number of zero or more.
 */
public class AmountPositiveDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Invalid amount")
                .setMessage("The amount must be a positive number.")
                .setNeutralButton(android.R.string.ok, null)
                .create();
    }
}
