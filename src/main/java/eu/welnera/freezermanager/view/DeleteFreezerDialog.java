package eu.welnera.freezermanager.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.service.FreezerUpdaterService;

/**
 * Asks whether to delete a freezer. On yes it is deleted locally with its items and categories, a
 * DELETE_STOCK with its server id is queued and its row is removed from the list.
 */
public class DeleteFreezerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private Long freezerId;

    public void setFreezerId(Long freezerId) {
        this.freezerId = freezerId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Delete this freezer and all its items?")
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        StockDBAdapter dbAdapter = new StockDBAdapter(getActivity());
        StockDO stock = dbAdapter.getStockByStockId(freezerId);
        dbAdapter.deleteStockAndStockItemAndCategory(freezerId);
        // The shown freezer is gone: show the default one instead, as a sync would.
        if (prefs.getString("stock_to_show", "-1").equals("" + freezerId)) {
            prefs.edit().putString("stock_to_show", "" + dbAdapter.getDefaultStock()).commit();
        }
        dbAdapter.close();

        ServerUpdateQueueElement element = new ServerUpdateQueueElement();
        element.setAction(FreezerUpdaterService.Action.DELETE_STOCK);
        element.setStockId(freezerId);
        element.setServerStockId(stock.getServerId());
        element.setEmail(prefs.getString("EMAIL", null));
        new PersistentQueue<ServerUpdateQueueElement>(getActivity().getApplicationContext()).offer(element);

        ((RemoveFromListInterface<Long>) getActivity()).removeItem(freezerId);
    }
}
