/*
 * A list row for renaming, creating or deleting one of the user's own freezers (stocks). When the
 * name field loses focus, a changed, non-empty name is saved. An existing freezer is renamed in
 * the local database and an UPDATE_STOCK element is queued. A new freezer is inserted with a
 * random UUID and a CREATE_STOCK element is queued. Both queued elements carry the local stock id
 * and the "EMAIL" preference. When an empty name field gains focus, the row asks its owner for
 * another list item. Delete shows a warning instead of a dialog when it would remove the only own
 * freezer.
 */
package eu.welnera.freezermanager.viewgroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.service.FreezerUpdaterService;
import eu.welnera.freezermanager.view.DeleteFreezerDialog;
import eu.welnera.freezermanager.view.NewItemInListInterface;
import eu.welnera.freezermanager.view.RefreshListInterface;

import java.util.List;
import java.util.UUID;

/**
 * Single item in the manage freezers listview.
 *
 */
public class ManageFreezersItemView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Defaults to false, so an unmarked row is treated as an existing freezer whose id must be set
     * through setFreezerId.
     */
    private Boolean newFreezer = false;
    private Long freezerId;
    /**
     * Last saved name. A save only happens when the field differs from it, so refocusing without
     * typing changes nothing.
     */
    private String originalName;
    private RefreshListInterface<Void> refreshList;
    private NewItemInListInterface newItem;

    /**
     * Is this item a newly created item not known at the server.
     * @return Is this item a newly created item not known at the Server?
     */
    public Boolean getNewFreezer() {
        return newFreezer;
    }

    /**
     * The freezer id.
     * @return The freezer id.
     */
    public Long getFreezerId() {
        return freezerId;
    }

    public void setFreezerId(Long freezerId) {
        this.freezerId = freezerId;
    }

    /**
     * Create a new instance of this class.
     * @param context The current context.
     * @param refreshList The class calling back for refresh.
     * @param newItem The class calling back for new item.
     */
    public ManageFreezersItemView(Context context, RefreshListInterface<Void> refreshList, NewItemInListInterface newItem) {
        super(context);
        this.refreshList = refreshList;
        this.newItem = newItem;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly, so the layout's root becomes
        // the single child of this row.
        View v = li.inflate(R.layout.activity_manage_freezers_item, this, false);
        addView(v);

        View d = findViewById(R.id.delete);
        d.setOnClickListener(this);

        View e = findViewById(R.id.name);
        e.setOnFocusChangeListener(this);
    }

    public void setNewFreezer(Boolean newFreezer) {
        this.newFreezer = newFreezer;
    }

    public String getName() {
        return ((EditText) findViewById(R.id.name)).getText().toString();
    }

    public void setName(String name) {
        // The name is recorded as already saved, so text set by code is never treated as a user
        // edit.
        originalName = name;
        EditText e = (EditText) findViewById(R.id.name);
        e.setText(name);
    }

    @Override
    public void onClick(View v) {
        StockDBAdapter dbAdapter = new StockDBAdapter(getContext());
        // The own-stock list is loaded on every click, even for a new row where it is never used.
        List<StockDO> freezerList = dbAdapter.getOwnStockList();

        if (!newFreezer) {
            // With exactly one own freezer, deletion is refused with an OK-only alert. With two or
            // more, the delete dialog opens for this freezerId. A new unsaved row falls through
            // and does nothing.
            if (freezerList.size() == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Can not delete last freezer.")
                        .setTitle("Can not delete")
                        .setNeutralButton(android.R.string.ok, null);

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                DeleteFreezerDialog deleteDialog = new DeleteFreezerDialog();
                deleteDialog.setFreezerId(freezerId);
                // The dialog is attached through the fragment manager of the activity hosting the
                // clicked view, so that context must be an Activity or the cast fails.
                deleteDialog.show(((Activity) v.getContext()).getFragmentManager(), "abs");
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus triggers the save. Gaining focus on an empty field asks the list owner for
        // a new item.
        if (!hasFocus) {
            updateItem(view);
        } else {
            EditText e = (EditText) view;
            if (e.getText().toString().equals("")) {
                newItem.newItemInList();
            }
        }
    }

    private void updateItem(View view) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        EditText e = (EditText) view;
        // Update path: the stored stock is fetched by freezerId, renamed and written back before
        // the change is queued.
        if (!newFreezer && !e.getText().toString().equals("") && !e.getText().toString().equals(originalName)) {
            StockDBAdapter dbAdapter = new StockDBAdapter(getContext());
            StockDO stockDo = dbAdapter.getStockByStockId(freezerId);
            stockDo.setName(e.getText().toString());
            dbAdapter.updateStock(stockDo);
            originalName = e.getText().toString();

            // queue update to server
            ServerUpdateQueueElement item = new ServerUpdateQueueElement();
            item.setAction(FreezerUpdaterService.Action.UPDATE_STOCK);
            item.setStockId(freezerId);
            String email = sharedPrefs.getString("EMAIL", null);
            item.setEmail(email);

            PersistentQueue<ServerUpdateQueueElement> q = new PersistentQueue<>(getContext());
            q.offer(item);
        } else if (newFreezer && !e.getText().toString().equals("") && !e.getText().toString().equals(originalName)) {
            // The row is marked as stored before the insert, so a later save of this row takes the
            // update path.
            newFreezer = false;
            StockDBAdapter dbAdapter = new StockDBAdapter(getContext());
            StockDO stockDo = new StockDO();
            stockDo.setName(e.getText().toString());
            stockDo.setUuid(UUID.randomUUID().toString());
            Long stockId = dbAdapter.insertStock(stockDo);
            // The new row id is kept, so later renames and deletes of this row refer to the
            // inserted stock.
            freezerId = stockId;
            originalName = e.getText().toString();

            // queue update to server
            ServerUpdateQueueElement item = new ServerUpdateQueueElement();
            // Unlike the update path, no stock id preference is read here; the new stock is
            // identified to the queue only by its local id.
            item.setAction(FreezerUpdaterService.Action.CREATE_STOCK);
            item.setStockId(stockId);
            String email = sharedPrefs.getString("EMAIL", null);
            item.setEmail(email);

            PersistentQueue<ServerUpdateQueueElement> q = new PersistentQueue<>(getContext());
            q.offer(item);
        }
    }

    /**
     * Stores the freezer in the db.
     */
    public void updateItem() {
        // Saves the current name without a focus change, using the same rules as the focus
        // handler.
        View v = findViewById(R.id.name);
        updateItem(v);
    }
}
