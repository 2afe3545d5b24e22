/*
 * A list row for renaming, creating or deleting one category, built from an inflated layout with a
 * name field and a delete button. When the name field loses focus, a changed, non-empty name is
 * saved. For an existing category the local database row is updated. For a new one a row is
 * inserted with a random UUID under the stock in the "stock_to_show" preference. In both cases an
 * update element carrying the "EMAIL" preference is queued in a PersistentQueue. When an empty
 * name field gains focus, the row calls back to ask for another list item. The owner must call
 * setNewCategory, setCategoryId and setName before any click or focus change, because both
 * handlers read these fields.
 */
package eu.welnera.freezermanager.viewgroup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateCategoryQueueElement;
import eu.welnera.freezermanager.service.FreezerUpdaterService;
import eu.welnera.freezermanager.view.DeleteCategoryDialog;
import eu.welnera.freezermanager.view.NewItemInListInterface;
import eu.welnera.freezermanager.view.RefreshListInterface;

import java.util.UUID;

/**
 * Single item in the manage categories listview.
 *
 */
public class ManageCategoriesItemView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Chooses between insert and update on save and whether delete opens a dialog. It starts as
     * null, and unboxing null throws, so setNewCategory must run before either handler.
     */
    private Boolean newCategory;
    private Long categoryId;
    /**
     * Last saved name. A save only happens when the field differs from it, so refocusing without
     * typing writes and queues nothing.
     */
    private String originalName;
    private RefreshListInterface<Void> refreshList;
    private NewItemInListInterface newItem;

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    /**
     * Is this item a newly created item not known at the server.
     * @return Is this item a newly created item not known at the Server?
     */
    public Boolean getNewCategory() {
        return newCategory;
    }

    /**
     * The category id.
     * @return The category id.
     */
    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Create a new instance of this class.
     * @param context The current context.
     * @param refreshList The class calling back for refresh.
     * @param newItem The class calling back for new item.
     */
    public ManageCategoriesItemView(Context context, RefreshListInterface<Void> refreshList, NewItemInListInterface newItem) {
        super(context);
        this.refreshList = refreshList;
        this.newItem = newItem;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly, so the layout's root becomes
        // the single child of this row.
        View v = li.inflate(R.layout.activity_manage_categories_item, this, false);
        addView(v);

        View d = findViewById(R.id.delete);
        d.setOnClickListener(this);

        View e = findViewById(R.id.name);
        e.setOnFocusChangeListener(this);
    }

    public void setNewCategory(Boolean newCategory) {
        this.newCategory = newCategory;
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
        // A row not yet stored has no id to delete, so the click is ignored for it.
        if (!newCategory) {
            DeleteCategoryDialog deleteDialog = new DeleteCategoryDialog();
            deleteDialog.setCategoryId(categoryId);
            deleteDialog.show(((Activity) v.getContext()).getFragmentManager(), "abs");
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus triggers the save. Gaining focus on an empty field asks the list owner for
        // a new item instead.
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
        // Update path: the stored category is fetched by id, renamed and written back. Only the id
        // and account email are queued, with UPDATE_CATEGORY.
        if (!newCategory && !e.getText().toString().equals("") && !e.getText().toString().equals(originalName)) {
            StockDBAdapter dbAdapter = new StockDBAdapter(getContext());
            CategoryDO categoryDo = dbAdapter.getCategoryById(categoryId);
            categoryDo.setName(e.getText().toString());
            dbAdapter.updateCategory(categoryDo);
            originalName = e.getText().toString();

            // queue update to server
            ServerUpdateCategoryQueueElement item = new ServerUpdateCategoryQueueElement();
            item.setAction(FreezerUpdaterService.Action.UPDATE_CATEGORY);
            item.setCategoryId(categoryId);
            String email = sharedPrefs.getString("EMAIL", null);
            item.setEmail(email);

            PersistentQueue<ServerUpdateCategoryQueueElement> q = new PersistentQueue<>(getContext());
            q.offer(item);
        } else if (newCategory && !e.getText().toString().equals("") && !e.getText().toString().equals(originalName)) {
            // The row is marked as stored before the insert, so any later save of this row takes
            // the update path.
            newCategory = false;
            StockDBAdapter dbAdapter = new StockDBAdapter(getContext());
            CategoryDO category = new CategoryDO();
            category.setName(e.getText().toString());
            category.setUuid(UUID.randomUUID().toString());
            // A "stock_to_show" value that is not a number makes parseLong throw. A missing value
            // falls back to -1.
            category.setStockId(Long.parseLong(sharedPrefs.getString("stock_to_show", "-1")));
            Long categoryId = dbAdapter.insertCategory(category);

            // queue update to server
            ServerUpdateCategoryQueueElement item = new ServerUpdateCategoryQueueElement();
            item.setAction(FreezerUpdaterService.Action.ADD_CATEGORY);
            String email = sharedPrefs.getString("EMAIL", null);
            item.setEmail(email);
            item.setCategoryId(categoryId);
            // The queued element carries the stock's server id, looked up from the local stock,
            // rather than the local stock id.
            item.setStockId(dbAdapter.getStockByStockId(Long.parseLong(sharedPrefs.getString("stock_to_show", "-1"))).getServerId());

            PersistentQueue<ServerUpdateCategoryQueueElement> q = new PersistentQueue<>(getContext());
            q.offer(item);

            // force refresh
            SharedPreferences.Editor edit = sharedPrefs.edit();
            // commit() writes the FORCE_REFRESH flag synchronously before this method returns.
            edit.putBoolean("FORCE_REFRESH", true);
            edit.commit();

            // The local categoryId shadows the field, so "this." is needed to keep the newly
            // inserted row id for later updates and deletes.
            this.categoryId = categoryId;
            originalName = e.getText().toString();
        }
    }

    /**
     * Stores the category in the db.
     */
    public void updateItem() {
        // Saves the current name without a focus change, using the same rules as the focus
        // handler.
        View v = findViewById(R.id.name);
        updateItem(v);
    }
}
