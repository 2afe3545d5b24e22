/*
 * Robolectric tests that drive the item screens as a user would: adding through AddItemActivity,
 * editing via a tapped row, the plus and minus buttons, and deleting by long press. Each test then
 * checks the local database, the head of the persistent update queue and, after
 * TestSupport.runQueue, the item as the server reports it. start signs in a new user, seeds the
 * server with a category and optionally an item, then opens FreezerManagerContent and lets it
 * settle, leaving email, controller and content set for the helpers. row, queued, serverIdOf,
 * freezer and serverItem read state back, and day compares dates by calendar day.
 */
package eu.welnera.freezermanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import eu.welnera.freezermanager.FreezerManagerContent;
import eu.welnera.freezermanager.R;
import eu.welnera.freezermanager.TestSupport;
import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.misc.Constants.OrderByField;
import eu.welnera.freezermanager.misc.Utils;
import eu.welnera.freezermanager.misc.queue.PersistentQueue;
import eu.welnera.freezermanager.misc.queue.ServerUpdateQueueElement;
import eu.welnera.freezermanager.network.NetworkServiceBean;
import eu.welnera.freezermanager.service.FreezerUpdaterService.Action;
import eu.welnera.freezermanager.shared.service.response.StockItemV4;
import eu.welnera.freezermanager.shared.service.response.StockV3;
import eu.welnera.freezermanager.viewgroup.StockItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {

    /**
     * Set by start, or directly by a test, and read by the helpers. They only hold useful values
     * after that.
     */
    private String email;
    private ActivityController<FreezerManagerContent> controller;
    private FreezerManagerContent content;

    @Test
    public void addItemStoresItLocallyAndOnTheServer() throws Exception {
        Long categoryServerId = start(null);
        // 3000000000 exceeds the int maximum of 2147483647, so the assertions show that the amount
        // survives as a long both locally and on the server.
        long id = addThroughTheApp("Peas", "3000000000", true);

        StockItemV4 row = db().getStockItem(id);
        assertEquals("Peas", row.getName());
        assertEquals(3_000_000_000L, (long) row.getAmount());
        // The local row holds a local category id. Mapping it back must give the server id of
        // Meat, which was chosen in the form.
        assertEquals(categoryServerId, db().getCategoryServerId(row.getCategoryId()));
        // Before the queue runs, the change only waits at the head as an INSERT. runQueue sends
        // it, after which the item has a server id.
        assertEquals(Action.INSERT, queued().getAction());
        TestSupport.runQueue();

        Long serverId = serverIdOf(id);
        assertTrue(serverId > 0);
        StockItemV4 item = serverItem(serverId);
        assertEquals("Peas", item.getName());
        assertEquals(3_000_000_000L, (long) item.getAmount());
        assertEquals(categoryServerId, item.getCategoryId());
        // The picker was set to year 2030, month index 4 and day 17. Months count from 0, so the
        // server keeps 17 May 2030.
        assertEquals("17.05.2030", day(item.getBestBefore()));
    }

    @Test
    public void addItemRefusesAnEmptyTextOrNegativeAmount() {
        AddItemActivity add = Robolectric.buildActivity(AddItemActivity.class).setup().get();
        // Empty, non-numeric and negative amounts must each open AmountPositiveDialog and leave
        // the form open.
        for (String amount : new String[] {"", "two", "-1"}) {
            ((EditText) add.findViewById(R.id.add_item_namex)).setText("Peas");
            ((EditText) add.findViewById(R.id.add_item_amount)).setText(amount);
            button(add.findViewById(R.id.adView)).performClick();
            // Idling the main looper lets the dialog fragment be added before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            AmountPositiveDialog dialog = (AmountPositiveDialog) add.getFragmentManager().findFragmentByTag("");
            assertTrue(amount, dialog.getDialog().isShowing());
            dialog.dismiss();
            assertFalse(add.isFinishing());
        }
        // Nothing was saved: there is no local item with id 1 and nothing is queued.
        assertNull(new StockDBAdapter(add).getStockItem(1L));
        assertEquals(0, new PersistentQueue<ServerUpdateQueueElement>(add).size());
    }

    @Test
    public void datePickerLeftWithBackOrRotatedKeepsTheFormWhole() {
        ActivityController<AddItemActivity> form = Robolectric.buildActivity(AddItemActivity.class).setup();
        Switch frozen = form.get().findViewById(R.id.add_item_use_frozen_date);
        // Turning the switch on opens a date picker. Backing out of the picker must turn the
        // switch off again.
        frozen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(frozen.isChecked());

        form.get().findViewById(R.id.add_item_frozen_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is recreated while the picker is open, as on a rotation. The picker found
        // afterwards must still fill in the new form.
        form.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Switch) form.get().findViewById(R.id.add_item_use_frozen_date)).isChecked());
        // The deprecated Date constructor counts years from 1900 and months from 0, so this is 17
        // May 2030, formatted the way the app formats dates.
        assertEquals(Utils.createDateFormat(form.get()).format(new Date(2030 - 1900, 4, 17)),
                ((TextView) form.get().findViewById(R.id.add_item_frozen_date)).getText().toString());
    }

    @Test
    public void tappingARowEditsTheItem() throws Exception {
        // The server item Fish has amount 2, which the edit form must show.
        start(2L);
        StockItem row = row();
        row.performClick();
        Intent intent = shadowOf(content).getNextStartedActivity();
        assertEquals(EditItemActivity.class.getName(), intent.getComponent().getClassName());
        // The row passes its local item id in the intent, and the edit writes to that id.
        long id = intent.getLongExtra(EditItemActivity.STOCK_ITEM_ID, 0);
        assertEquals((long) row.getStockItemId(), id);

        EditItemActivity edit = Robolectric.buildActivity(EditItemActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.edit_name);
        EditText amount = edit.findViewById(R.id.edit_amount);
        assertEquals("Fish", name.getText().toString());
        assertEquals("2", amount.getText().toString());
        name.setText("Trout");
        amount.setText("5");
        button(edit.findViewById(R.id.adView)).performClick();

        assertTrue(edit.isFinishing());
        StockItemV4 local = db().getStockItem(id);
        assertEquals("Trout", local.getName());
        assertEquals(5L, (long) local.getAmount());
        // The local version stays 0 until the server accepts the update. Afterwards the server's
        // new, non-zero version is copied back to the local row.
        assertEquals(0L, (long) local.getVersionId());
        assertEquals(Action.UPDATE, queued().getAction());
        TestSupport.runQueue();

        StockItemV4 item = serverItem(serverIdOf(id));
        assertEquals("Trout", item.getName());
        assertEquals(5L, (long) item.getAmount());
        assertNotEquals(0L, (long) item.getVersionId());
        assertEquals(item.getVersionId(), db().getStockItem(id).getVersionId());
    }

    @Test
    public void plusAndMinusChangeTheAmountAndKeepTheBestBefore() throws Exception {
        start(null);
        long id = addThroughTheApp("Peas", "1", false);
        TestSupport.runQueue();
        // Pausing and resuming reloads the list, so the row reflects the item after its server id
        // was set.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        StockItem row = row();
        TextView amount = row.findViewById(R.id.amount);
        View minus = row.findViewById(R.id.minusButton);

        // Plus changes the amount in the row at once and queues an UPDATE. The best-before chosen
        // when adding must survive it.
        row.findViewById(R.id.plusButton).performClick();
        assertEquals("2", amount.getText().toString());
        assertEquals(Action.UPDATE, queued().getAction());
        TestSupport.runQueue();
        StockItemV4 item = serverItem(serverIdOf(id));
        assertEquals(2L, (long) item.getAmount());
        assertEquals("17.05.2030", day(item.getBestBefore()));

        // Going from 2 to 0 disables minus. With delete_when_zero off, no fragment with tag abs
        // appears.
        minus.performClick();
        minus.performClick();
        assertEquals("0", amount.getText().toString());
        assertFalse(minus.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(content.getFragmentManager().findFragmentByTag("abs"));

        // With delete_when_zero on, plus raises the amount to 1 and re-enables minus, and reaching
        // 0 opens DeleteDialog. The queued change still leaves the server amount at 0.
        PreferenceManager.getDefaultSharedPreferences(content).edit().putBoolean("delete_when_zero", true).commit();
        row.findViewById(R.id.plusButton).performClick();
        assertTrue(minus.isEnabled());
        minus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content.getFragmentManager().findFragmentByTag("abs") instanceof DeleteDialog);
        TestSupport.runQueue();
        assertEquals(0L, (long) serverItem(serverIdOf(id)).getAmount());
    }

    @Test
    public void aPressKeepsTheBestBeforeOfAnItemFromAnotherDevice() throws Exception {
        email = TestSupport.signIn();
        // The item is created on the server with a best-before, so the app learns the date only
        // through its sync, not from its own form.
        Date bestBefore = new SimpleDateFormat("dd.MM.yyyy").parse("17.05.2030");
        new NetworkServiceBean().insertStockItem(TestSupport.app(), email, freezer().getStockId(),
                "Fish", 2L, null, null, bestBefore);
        content = Robolectric.buildActivity(FreezerManagerContent.class).setup().get();
        TestSupport.settle();
        StockItem row = row();
        row.findViewById(R.id.plusButton).performClick();
        TestSupport.runQueue();

        // The plus press must neither drop nor shift the date: the server's day and the row's text
        // both still show it.
        assertEquals(day(bestBefore), day(serverItem(serverIdOf(row.getStockItemId())).getBestBefore()));
        assertEquals(Utils.createDateFormat(content).format(bestBefore),
                ((TextView) row.findViewById(R.id.stockItemBestBefore)).getText().toString());
    }

    @Test
    public void longPressDeletesTheItemHereAndOnTheServer() throws Exception {
        start(4L);
        StockItem row = row();
        // The ids are read before the delete, because the local row that maps them is gone
        // afterwards.
        long id = row.getStockItemId();
        Long serverId = serverIdOf(id);
        Long freezerServerId = freezer().getStockId();

        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content.getFragmentManager().findFragmentByTag("abs") instanceof DeleteDialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming removes the local row and empties the list at once. The queued DELETE carries
        // the server item and freezer ids read earlier.
        assertNull(db().getStockItem(id));
        assertEquals(0, ((ListView) content.findViewById(R.id.stockListView)).getAdapter().getCount());
        ServerUpdateQueueElement element = queued();
        assertEquals(Action.DELETE, element.getAction());
        assertEquals(serverId, element.getServerStockItemId());
        assertEquals(freezerServerId, element.getServerStockId());
        TestSupport.runQueue();
        assertTrue(freezer().getStockItem().isEmpty());
    }

    /** A new user with a category "Meat" and, if an amount is given, an item "Fish" on the server; then the app. */
    private Long start(Long amount) throws Exception {
        email = TestSupport.signIn();
        NetworkServiceBean server = new NetworkServiceBean();
        Long freezerId = freezer().getStockId();
        // The category gets a random uuid and is tied to the user's first server freezer. Its
        // server id is returned for the category assertions.
        CategoryDO meat = new CategoryDO("Meat", null, UUID.randomUUID().toString());
        meat.setStockId(freezerId);
        Long categoryId = server.insertCategory(TestSupport.app(), email, meat);
        if (amount != null) {
            server.insertStockItem(TestSupport.app(), email, freezerId, "Fish", amount, null, null, null);
        }
        // The app opens only after the server is seeded, so settling brings in the category and
        // any item.
        controller = Robolectric.buildActivity(FreezerManagerContent.class).setup();
        content = controller.get();
        TestSupport.settle();
        return categoryId;
    }

    private long addThroughTheApp(String name, String amount, boolean category) {
        // The add button must start AddItemActivity. Robolectric only records the intent, so the
        // activity is built from it here.
        content.findViewById(R.id.add_button).performClick();
        Intent intent = shadowOf(content).getNextStartedActivity();
        assertEquals(AddItemActivity.class.getName(), intent.getComponent().getClassName());
        AddItemActivity add = Robolectric.buildActivity(AddItemActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.add_item_namex)).setText(name);
        ((EditText) add.findViewById(R.id.add_item_amount)).setText(amount);
        // Position 1 of the category spinner is the entry that
        // addItemStoresItLocallyAndOnTheServer expects to be Meat.
        if (category) {
            ((Spinner) add.findViewById(R.id.add_item_category)).setSelection(1);
        }
        add.findViewById(R.id.add_item_use_best_before).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // This is the same date as in the assertions: month index 4 is May.
        picker.updateDate(2030, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form's save button is pressed, and the activity finishing shows that the save went
        // through.
        button(add.findViewById(R.id.adView)).performClick();
        assertTrue(add.isFinishing());
        // The new item's id is read from the shown freezer's rows, ordered by name. In the calling
        // tests it is the only item, so it is the last row.
        Cursor c = db().fetchStock(Long.valueOf(PreferenceManager.getDefaultSharedPreferences(add)
                .getString("stock_to_show", null)), OrderByField.Name, false);
        assertTrue(c.moveToLast());
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** The form's button just before the ad view: the one wired to addItem or okButton. */
    private static View button(View adView) {
        // Relies on the button being the sibling directly before the ad view in the same parent.
        ViewGroup form = (ViewGroup) adView.getParent();
        return form.getChildAt(form.indexOfChild(adView) - 1);
    }

    private StockItem row() {
        ListView list = content.findViewById(R.id.stockListView);
        // Pending main-thread work runs first so the adapter holds the current rows. Row 0 is then
        // built fresh from the adapter rather than taken from the list's children.
        shadowOf(Looper.getMainLooper()).idle();
        return (StockItem) list.getAdapter().getView(0, null, list);
    }

    private StockDBAdapter db() {
        return new StockDBAdapter(TestSupport.app());
    }

    private ServerUpdateQueueElement queued() {
        // Reads the head of the persistent queue without removing it, so a later runQueue still
        // processes it.
        return new PersistentQueue<ServerUpdateQueueElement>(TestSupport.app()).peek();
    }

    private Long serverIdOf(long id) {
        // Column 0 of the cursor is taken as the server id. The assertion fails if the item has no
        // row.
        Cursor c = db().getStockIdAndVersionId(id);
        assertTrue(c.moveToNext());
        long serverId = c.getLong(0);
        c.close();
        return serverId;
    }

    private StockV3 freezer() throws Exception {
        // Asks the server again on every call and takes the user's first freezer.
        return new NetworkServiceBean().getStock(TestSupport.app(), email).getStock().get(0);
    }

    private StockItemV4 serverItem(Long serverId) throws Exception {
        // A linear search over the first freezer's items. An id that is not found fails the test.
        for (StockItemV4 item : freezer().getStockItem()) {
            if (item.getStockItemId().equals(serverId)) {
                return item;
            }
        }
        throw new AssertionError("not on the server: " + serverId);
    }

    private static String day(Date date) {
        // Formatting to dd.MM.yyyy compares dates by day only, ignoring the time of day. null
        // stays null.
        return date == null ? null : new SimpleDateFormat("dd.MM.yyyy").format(date);
    }
}
