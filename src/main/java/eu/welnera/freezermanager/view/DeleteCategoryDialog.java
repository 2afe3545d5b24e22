/*
 * Ties a confirmation to a local delete plus a queued server delete. The host activity calls
 * setCategoryId before showing the dialog, OK triggers onClick, and onClick tells the activity to
 * drop the row. The host activity must implement RemoveFromListInterface<Long>, or the cast in
 * onClick throws ClassCastException.
 */
package eu.welnera.freezermanager.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateCategoryQueueElement;
import eu.welnera.freezermanager.service.FreezerUpdaterService;

/**
 * Asks whether to delete a category. On yes it is deleted locally, a DELETE_CATEGORY with its uuid
 * is queued and its row is removed from the list.
 */
public class DeleteCategoryDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private Long categoryId;

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Registers this fragment only on the positive button, so onClick runs only on OK and cancel
     * just dismisses; that is why onClick ignores which.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Delete this category?")
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StockDBAdapter dbAdapter = new StockDBAdapter(getActivity());
        // Loads the category before deleting it, because its uuid is needed for the queue element
        // after the row is gone.
        CategoryDO category = dbAdapter.getCategoryById(categoryId);
        dbAdapter.deleteCategory(categoryId);
        dbAdapter.close();

        ServerUpdateCategoryQueueElement element = new ServerUpdateCategoryQueueElement();
        element.setAction(FreezerUpdaterService.Action.DELETE_CATEGORY);
        element.setCategoryId(categoryId);
        element.setUuid(category.getUuid());
        // Reads the email saved under EMAIL, or null if none is stored yet.
        element.setEmail(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("EMAIL", null));
        new PersistentQueue<ServerUpdateCategoryQueueElement>(getActivity().getApplicationContext()).offer(element);

        ((RemoveFromListInterface<Long>) getActivity()).removeItem(categoryId);
    }
}
