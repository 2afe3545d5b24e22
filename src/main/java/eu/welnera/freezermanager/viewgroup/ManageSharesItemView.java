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
import eu.welnera.freezermanager.domain.ShareDO;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.service.FreezerUpdaterService;
import eu.welnera.freezermanager.view.DeleteShareDialog;
import eu.welnera.freezermanager.view.NewItemInListInterface;
import eu.welnera.freezermanager.view.RefreshListInterface;

import java.util.UUID;

/**
 * Single item in the manage shares listview.
 *
 */
public class ManageSharesItemView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Rows count as existing shares unless setNewShare(true) is called.
     */
    private Boolean newShare = false;
    private Long shareId;
    private String originalEmail;
    private RefreshListInterface<Void> refreshList;
    private NewItemInListInterface newItem;

    /**
     * Is this item a newly created item not known at the server.
     * @return Is this item a newly created item not known at the Server?
     */
    public Boolean getNewShare() {
        return newShare;
    }

    /**
     * The share id
     *
     * @return The share id.
     */
    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    /**
     * Create a new instance of this class.
     * @param context The current context
     * @param refreshList The class to call back for refresh.
     * @param newItem the class to call back for new item.
     */
    public ManageSharesItemView(Context context, RefreshListInterface<Void> refreshList, NewItemInListInterface newItem) {
        super(context);
        this.refreshList = refreshList;
        this.newItem = newItem;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.activity_manage_shares_item, this, false);
        addView(v);

        View d = findViewById(R.id.delete);
        d.setOnClickListener(this);

        // For shares the editable value is the email field, which drives saving and adding rows.
        View e = findViewById(R.id.email);
        e.setOnFocusChangeListener(this);
    }

    public void setNewShare(Boolean newShare) {
        this.newShare = newShare;
    }

    /**
     * Get the email of the share.
     * @return The email of the share.
     */
    public String getEmail() {
        return ((EditText) findViewById(R.id.email)).getText().toString();
    }

    /**
     * Set the email of the item view.
     * @param email The email of the share.
     */
    public void setEmail(String email) {
        // The given email becomes the saved baseline, so focus loss without an edit does nothing.
        originalEmail = email;
        EditText e = (EditText) findViewById(R.id.email);
        e.setText(email);
    }

    @Override
    public void onClick(View v) {
        // Only shares already stored get a delete dialog. Delete on a new row does nothing.
        if (!newShare) {
            DeleteShareDialog deleteDialog = new DeleteShareDialog();
            deleteDialog.setShareId(shareId);
            deleteDialog.show(((Activity) v.getContext()).getFragmentManager(), "abs");
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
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
        // The email is updated only when it is non-empty and differs from the last saved email.
        // Only then is UPDATE_SHARE queued.
        if (!newShare && !e.getText().toString().equals("") && !e.getText().toString().equals(originalEmail)) {
            StockDBAdapter dbAdapter = new StockDBAdapter(getContext());
            ShareDO shareDo = dbAdapter.getShareById(shareId);
            shareDo.setEmail(e.getText().toString());
            dbAdapter.updateShare(shareDo);
            originalEmail = e.getText().toString();

            // queue update to server
            ServerUpdateQueueElement item = new ServerUpdateQueueElement();
            item.setAction(FreezerUpdaterService.Action.UPDATE_SHARE);
            item.setShareId(shareId);
            String email = sharedPrefs.getString("EMAIL", null);
            item.setEmail(email);

            PersistentQueue<ServerUpdateQueueElement> q = new PersistentQueue<>(getContext());
            q.offer(item);
        } else if (newShare && !e.getText().toString().equals("") && !e.getText().toString().equals(originalEmail)) {
            // The flag is cleared before inserting, so the next change updates this share instead
            // of adding a second one.
            newShare = false;
            StockDBAdapter dbAdapter = new StockDBAdapter(getContext());
            ShareDO shareDo = new ShareDO();
            shareDo.setEmail(e.getText().toString());
            shareDo.setUUID(UUID.randomUUID().toString());
            Long shareId = dbAdapter.insertShare(shareDo);
            // The local shareId shadows the field. Storing it lets later updates and the delete
            // dialog address the inserted share.
            this.shareId = shareId;
            originalEmail = e.getText().toString();

            // queue update to server
            ServerUpdateQueueElement item = new ServerUpdateQueueElement();
            // ADD_SHARE carries the local id of the share just inserted, with the user's own email
            // from the EMAIL preference.
            item.setAction(FreezerUpdaterService.Action.ADD_SHARE);
            item.setShareId(shareId);
            String email = sharedPrefs.getString("EMAIL", null);
            item.setEmail(email);

            PersistentQueue<ServerUpdateQueueElement> q = new PersistentQueue<>(getContext());
            q.offer(item);
        }
    }

    /**
     * The current email text is stored under the same rules as a focus loss.
     */
    public void updateItem() {
        View v = findViewById(R.id.email);
        updateItem(v);
    }
}
