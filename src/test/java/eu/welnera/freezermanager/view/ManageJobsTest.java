/*
 * Robolectric tests for the manage screens reached from the main menu: categories, freezers,
 * shares, the freezer to show, and the history. Each test signs in and opens
 * FreezerManagerContent. open then clicks a menu item and builds the started activity from its
 * intent. Edits are typed into row fields and committed by pressing Up, at which point the screen
 * writes the local database and puts an action at the head of the persistent queue.
 * TestSupport.runQueue then sends that action, and the server is read back through
 * NetworkServiceBean. In these lists a blank row for a new entry follows the filled ones.
 */
package eu.welnera.freezermanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.welnera.freezermanager.FreezerManagerContent;
import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.TestSupport;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.QueueElementInterface;
import eu.welnera.freezermanager.misc.queue.ServerUpdateCategoryQueueElement;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.network.NetworkServiceBean;
import eu.welnera.freezermanager.service.FreezerUpdaterService.Action;
import eu.welnera.freezermanager.shared.service.response.CategoryV2;
import eu.welnera.freezermanager.shared.service.response.GetFreezersSharedWithMeResponseV3;
import eu.welnera.freezermanager.shared.service.response.StockV3;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageJobsTest {

    /**
     * Set by signedIn and read by the helpers. main is the activity whose menu opens each screen,
     * and db reads its local database.
     */
    private NetworkServiceBean server;
    private String email;
    private FreezerManagerContent main;
    private StockDBAdapter db;

    @Before
    public void useStandIn() {
        TestSupport.useStandIn();
        // A new NetworkServiceBean per test, used to read server state for any user.
        server = new NetworkServiceBean();
    }

    @Test
    public void manageCategoriesAddsRenamesAndDeletesOnTheServer() throws Exception {
        signedIn();
        ManageCategoriesActivity activity = open(R.id.showMenuCategory, ManageCategoriesActivity.class);
        ViewGroup rows = activity.findViewById(R.id.categories_categories_view);
        // Row 0 starts blank. Naming it and pressing Up creates the category locally and queues
        // ADD_CATEGORY.
        type(rows, 0, R.id.name, "Fish");
        up(activity);
        CategoryDO category = db.getCategories(shownStock()).get(0);
        assertEquals("Fish", category.getName());
        assertEquals(Action.ADD_CATEGORY, head().getAction());
        TestSupport.runQueue();
        CategoryV2 onServer = serverFreezer(email).getCategory().get(0);
        assertEquals("Fish", onServer.getName());
        // Once the queue has run, the local category maps to the id the server gave it.
        assertEquals(onServer.getCategoryId(), db.getCategoryServerId(category.getCategoryId()));

        type(rows, 0, R.id.name, "Meat");
        up(activity);
        assertEquals(Action.UPDATE_CATEGORY, head().getAction());
        TestSupport.runQueue();
        assertEquals("Meat", serverFreezer(email).getCategory().get(0).getName());

        // An item in the category shows that deleting the category clears the item's category
        // rather than deleting the item.
        long cod = db.insertStockItem("Cod", 1, shownStock(), null, category.getCategoryId(), null);
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        ok();
        assertTrue(db.getCategories(shownStock()).isEmpty());
        assertNull(db.getStockItem(cod).getCategoryId());
        // texts drops repeats, so a list holding only the empty string means every remaining row
        // is blank.
        assertEquals(List.of(""), texts(rows, R.id.name));
        ServerUpdateCategoryQueueElement delete = (ServerUpdateCategoryQueueElement) head();
        assertEquals(Action.DELETE_CATEGORY, delete.getAction());
        // The queued delete identifies the category by its uuid.
        assertEquals(category.getUuid(), delete.getUuid());
        TestSupport.runQueue();
        assertTrue(serverFreezer(email).getCategory().isEmpty());
    }

    @Test
    public void blankOrUnchangedCategoryRowsQueueNothing() {
        signedIn();
        ManageCategoriesActivity activity = open(R.id.showMenuCategory, ManageCategoriesActivity.class);
        ViewGroup rows = activity.findViewById(R.id.categories_categories_view);
        // Up with only the blank row, and a delete on that row, must neither ask for confirmation
        // nor queue anything.
        up(activity);
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(head());
        assertTrue(db.getCategories(shownStock()).isEmpty());

        type(rows, 0, R.id.name, "Fish");
        up(activity);
        TestSupport.runQueue();
        // A second Up after the queue has run, with the name unchanged, must not queue an update.
        up(activity);
        assertNull(head());
    }

    @Test
    public void manageFreezersAddsRenamesAndDeletesButNeverTheLast() throws Exception {
        signedIn();
        ManageFreezersActivity activity = open(R.id.manageFreezers, ManageFreezersActivity.class);
        ViewGroup rows = activity.findViewById(R.id.freezers_list_view);
        // Deleting the only freezer shows a message instead of a confirmation, and changes nothing
        // locally or in the queue.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals("Can not delete last freezer.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, db.getOwnStockList().size());
        assertNull(head());

        type(rows, 1, R.id.name, "Garage");
        up(activity);
        assertEquals(Action.CREATE_STOCK, head().getAction());
        // This renames the freezer before the queue runs. The local freezer takes the new name,
        // and after the run the server also has it as Cellar.
        type(rows, 1, R.id.name, "Cellar");
        up(activity);
        assertNull(byName("Garage"));
        TestSupport.runQueue();
        StockDO cellar = byName("Cellar");
        StockV3 onServer = serverFreezers().get(1);
        assertEquals("Cellar", onServer.getName());
        // The server id returned for the created freezer is written back to the local freezer.
        assertEquals(onServer.getStockId(), cellar.getServerId());

        type(rows, 1, R.id.name, "Garage");
        up(activity);
        assertEquals(Action.UPDATE_STOCK, head().getAction());
        TestSupport.runQueue();
        assertEquals("Garage", serverFreezers().get(1).getName());

        // Deleting row 1 queues DELETE_STOCK with the freezer's server id, leaving the list with
        // Freezer and the blank row.
        rows.getChildAt(1).findViewById(R.id.delete).performClick();
        ok();
        assertEquals(1, db.getOwnStockList().size());
        assertEquals(List.of("Freezer", ""), texts(rows, R.id.name));
        ServerUpdateQueueElement delete = (ServerUpdateQueueElement) head();
        assertEquals(Action.DELETE_STOCK, delete.getAction());
        assertEquals(cellar.getServerId(), delete.getServerStockId());
        TestSupport.runQueue();
        assertEquals(1, serverFreezers().size());
    }

    @Test
    public void deletingTheShownFreezerShowsAnother() throws Exception {
        signedIn();
        ManageFreezersActivity activity = open(R.id.manageFreezers, ManageFreezersActivity.class);
        ViewGroup rows = activity.findViewById(R.id.freezers_list_view);
        type(rows, 1, R.id.name, "Garage");
        up(activity);
        TestSupport.runQueue();

        // Row 0 is the freezer shown so far. Deleting it must switch stock_to_show to the
        // remaining Garage.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        ok();
        assertEquals(byName("Garage").getStockId().longValue(), shownStock());
    }

    @Test
    public void manageSharesAddsChangesAndDeletesWhatTheOtherUserSees() throws Exception {
        // Two more users are created only to receive shares. signedIn afterwards provides the user
        // who owns the freezer.
        String friend = TestSupport.signIn();
        String third = TestSupport.signIn();
        signedIn();
        Long freezer = serverFreezer(email).getStockId();
        ManageSharesActivity activity = open(R.id.showMenuShare, ManageSharesActivity.class);
        ViewGroup rows = activity.findViewById(R.id.shares);
        type(rows, 0, R.id.email, friend);
        up(activity);
        assertEquals(Action.ADD_SHARE, head().getAction());
        TestSupport.runQueue();
        // The friend's list of freezers shared with them holds exactly the main user's freezer id.
        assertEquals(List.of(freezer), sharedWith(friend));

        // Changing the email in the same row moves the share: the friend loses it and the third
        // user gains it.
        type(rows, 0, R.id.email, third);
        up(activity);
        assertEquals(Action.UPDATE_SHARE, head().getAction());
        TestSupport.runQueue();
        assertEquals(List.of(), sharedWith(friend));
        assertEquals(List.of(freezer), sharedWith(third));

        // Syncing and reopening the screen shows the share as the server stores it, before it is
        // deleted.
        TestSupport.clickMenu(main, R.menu.activity_stockmanager_content, R.id.syncNow);
        TestSupport.settle();
        activity = open(R.id.showMenuShare, ManageSharesActivity.class);
        rows = activity.findViewById(R.id.shares);
        assertEquals(List.of(third, ""), texts(rows, R.id.email));
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        ok();
        assertTrue(db.getShares().isEmpty());
        assertEquals(List.of(""), texts(rows, R.id.email));
        assertEquals(Action.DELETE_SHARE, head().getAction());
        TestSupport.runQueue();
        assertEquals(List.of(), sharedWith(third));
        assertTrue(server.getStock(TestSupport.app(), email).getShare().isEmpty());
    }

    @Test
    public void freezerToShowListsWhatTheUserSeesAndStoresTheChoice() throws Exception {
        String other = TestSupport.signIn();
        StockV3 theirs = serverFreezer(other);
        signedIn();
        // The share is made directly on the server, so the screen learns of it only after
        // settling. The nanoTime suffix keeps its name unique.
        server.addShare(TestSupport.app(), other, email, "share-" + System.nanoTime());
        long shown = shownStock();
        FreezerToShowActivity activity = open(R.id.freezerToShow, FreezerToShowActivity.class);
        TestSupport.settle();

        ListView list = activity.getListView();
        // The list holds the user's own freezer and the shared one. Their order is not assumed, so
        // pos is found by the owner's email.
        assertEquals(2, list.getCount());
        int pos = ((GetFreezersSharedWithMeResponseV3) list.getItemAtPosition(0)).getEmail().equals(other) ? 0 : 1;
        View row = list.getAdapter().getView(pos, null, list);
        assertEquals(theirs.getName(), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(other, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // The row not at pos is the user's own freezer, which is the one shown so far, so it is
        // the checked one.
        assertEquals(1 - pos, list.getCheckedItemPosition());

        list.performItemClick(row, pos, pos);
        assertTrue(activity.isFinishing());
        // Choosing the shared freezer stores a new local stock for it, with the server's uuid and
        // id, and makes it the shown one. The count of own freezers stays at 1.
        StockDO chosen = db.getStockByStockId(shownStock());
        assertTrue(chosen.getStockId() != shown);
        assertEquals(theirs.getUuid(), chosen.getUuid());
        assertEquals(theirs.getStockId(), chosen.getServerId());
        assertEquals(1, db.getOwnStockList().size());
    }

    @Test
    public void historyListsTheNewestChangesOfTheShownFreezer() throws Exception {
        signedIn();
        Long freezer = db.getStockByStockId(shownStock()).getServerId();
        Date frozen = new Date();
        // Inserting at amount 2 and then updating to 3 gives two history entries. Row 0 is the
        // amount change from 2 to 3.
        Long peas = server.insertStockItem(TestSupport.app(), email, freezer, "Peas", 2L, frozen, null, null);
        server.updateStockItem(TestSupport.app(), email, freezer, 3L, peas, 0L, "Peas", frozen, null, null);

        HistoryActivity activity = open(R.id.history, HistoryActivity.class);
        TestSupport.settle();
        ListView list = activity.findViewById(R.id.activity_history_listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Peas", text(row, R.id.activity_history_name));
        assertEquals("amount", text(row, R.id.activity_history_changed_field));
        assertEquals("2", text(row, R.id.activity_history_from_value));
        assertEquals("3", text(row, R.id.activity_history_to_value));

        // history_count limits how many entries are listed, so reopening with 1 shows only one.
        prefs().edit().putString("history_count", "1").commit();
        activity = open(R.id.history, HistoryActivity.class);
        TestSupport.settle();
        list = activity.findViewById(R.id.activity_history_listview);
        assertEquals(1, list.getAdapter().getCount());
    }

    private void signedIn() {
        email = TestSupport.signIn();
        main = Robolectric.buildActivity(FreezerManagerContent.class).setup().get();
        TestSupport.settle();
        db = new StockDBAdapter(main);
    }

    /**
     * The assertion fails if the menu item started a different screen than the one expected.
     */
    private <T extends Activity> T open(int menuItem, Class<T> type) {
        TestSupport.clickMenu(main, R.menu.activity_stockmanager_content, menuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(ViewGroup rows, int row, int field, String text) {
        EditText edit = rows.getChildAt(row).findViewById(field);
        // The field takes focus before its text changes, as when a user types into it.
        edit.requestFocus();
        edit.setText(text);
    }

    /** Up as Android shows and delivers it: the manage screens name the stock list as their parent. */
    private static void up(Activity activity) {
        // Fails unless Up is shown in the action bar and the declared parent is
        // FreezerManagerContent. Clicking android.R.id.home then delivers Up to the screen.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(FreezerManagerContent.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(android.R.id.home);
    }

    private static void ok() {
        // Idling first lets the confirmation dialog show. Idling afterwards lets the screen finish
        // the work triggered by confirming.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(ViewGroup rows, int field) {
        List<String> texts = new ArrayList<>();
        // Keeps first occurrences in row order, so several blank rows collapse into one empty
        // string.
        for (int i = 0; i < rows.getChildCount(); i++) {
            String text = text(rows.getChildAt(i), field);
            if (!texts.contains(text)) {
                texts.add(text);
            }
        }
        return texts;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
    }

    private static long shownStock() {
        // stock_to_show is stored as a string. -1 is used when it is absent.
        return Long.parseLong(prefs().getString("stock_to_show", "-1"));
    }

    private static QueueElementInterface head() {
        // Typed to the interface so the head can be either a stock or a category element. Returns
        // null when the queue is empty.
        return new PersistentQueue<QueueElementInterface>(TestSupport.app()).peek();
    }

    private StockDO byName(String name) {
        // Searches only the user's own freezers in the local database, returning null when none
        // has the name.
        for (StockDO stock : db.getOwnStockList()) {
            if (stock.getName().equals(name)) {
                return stock;
            }
        }
        return null;
    }

    private List<StockV3> serverFreezers() throws Exception {
        return server.getStock(TestSupport.app(), email).getStock();
    }

    private StockV3 serverFreezer(String user) throws Exception {
        // Returns the given user's first freezer on the server.
        return server.getStock(TestSupport.app(), user).getStock().get(0);
    }

    private List<Long> sharedWith(String user) throws Exception {
        List<Long> ids = new ArrayList<>();
        // Collects the ids of the freezers that the server reports as shared with the user.
        for (GetFreezersSharedWithMeResponseV3 f : server.getFreezersSharedWithMe(TestSupport.app(), user)) {
            ids.add(f.getStockId());
        }
        return ids;
    }
}
