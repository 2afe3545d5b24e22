package eu.welnera.freezermanager.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.service.FreezerUpdaterService;

/**
 * Asks whether to delete a stock item. On yes the item is deleted locally, a DELETE with the
 * server ids of the item and its freezer is queued and the list of the activity is refreshed.
 */
public class DeleteDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private Long stockItemId;

    public void setStockItemId(Long stockItemId) {
        this.stockItemId = stockItemId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Delete this item?")
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServerUpdateQueueElement element = new ServerUpdateQueueElement();
        element.setAction(FreezerUpdaterService.Action.DELETE);
        element.setId(stockItemId);
        element.setEmail(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("EMAIL", null));

        StockDBAdapter dbAdapter = new StockDBAdapter(getActivity());
        // Columns: item server id, freezer server id, version id.
        Cursor c = dbAdapter.getStockIdAndVersionId(stockItemId);
        if (c.moveToNext()) {
            element.setServerStockItemId(c.getLong(0));
            element.setServerStockId(c.getLong(1));
        }
        c.close();
        dbAdapter.deleteItem(stockItemId);
        dbAdapter.close();

        new PersistentQueue<ServerUpdateQueueElement>(getActivity().getApplicationContext()).offer(element);
        ((RefreshListInterface<Void>) getActivity()).refreshList(null);
    }
}
