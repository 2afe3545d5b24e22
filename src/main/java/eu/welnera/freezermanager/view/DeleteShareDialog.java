/*
 * Pairs a local share delete with a queued server request. setShareId must come before the dialog
 * is shown, and OK runs onClick, which deletes the row, queues the element and asks the host
 * activity to drop the row. That activity must implement RemoveFromListInterface<Long>.
 */
package eu.welnera.freezermanager.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.ShareDO;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.service.FreezerUpdaterService;

/**
 * Asks whether to delete a share. On yes it is deleted locally, a DELETE_SHARE with its uuid is
 * queued and its row is removed from the list.
 */
public class DeleteShareDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private Long shareId;

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Stop sharing with this user?")
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Runs only for the positive button, the only one given this listener, so which is not
     * checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        StockDBAdapter dbAdapter = new StockDBAdapter(getActivity());
        // Read before deleteShare so its UUID is still available for the queued element.
        ShareDO share = dbAdapter.getShareById(shareId);
        dbAdapter.deleteShare(shareId);
        dbAdapter.close();

        ServerUpdateQueueElement element = new ServerUpdateQueueElement();
        element.setAction(FreezerUpdaterService.Action.DELETE_SHARE);
        element.setShareId(shareId);
        element.setUuid(share.getUUID());
        element.setEmail(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("EMAIL", null));
        // Queued only after the local delete has returned and the adapter is closed, so an
        // exception from the delete stops onClick before anything is queued.
        new PersistentQueue<ServerUpdateQueueElement>(getActivity().getApplicationContext()).offer(element);

        ((RemoveFromListInterface<Long>) getActivity()).removeItem(shareId);
    }
}
