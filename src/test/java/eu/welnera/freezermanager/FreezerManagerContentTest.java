/*
 * Robolectric tests run the FreezerManagerContent activity end to end. Each test seeds either the
 * local database through StockDBAdapter or the server through NetworkServiceBean, starts the
 * activity, and then reads back the rendered list rows, toasts, preferences and scheduled alarms.
 * Most tests sign in through TestSupport.signIn() first. Tests that wait on syncing call
 * TestSupport.settle() after a start or a menu pick, so background results reach the list before
 * the asserts. Preference keys such as stock_to_show, sync_on_start, DO_NOT_SYNC and FORCE_REFRESH
 * are written directly to steer what is shown and whether a sync runs.
 */
package eu.welnera.freezermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.network.NetworkServiceBean;
import eu.welnera.freezermanager.service.SynchronizationReceiver;
import eu.welnera.freezermanager.view.AboutDialog;
import eu.welnera.freezermanager.view.FreezerManagerSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreezerManagerContentTest {

    /**
     * One hour in milliseconds, the unit of alarm trigger times; alarm checks allow 60000 ms of
     * slack around "now plus whole hours".
     */
    private static final long HOUR = 3600 * 1000L;

    private final Context app = TestSupport.app();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Writes to the server directly, as another signed-in device would, so a later sync has
     * something new to pull.
     */
    private final NetworkServiceBean server = new NetworkServiceBean();

    /**
     * Only the Kitchen freezer's three items appear; Ice lives in the Cellar freezer and stays out
     * because stock_to_show names Kitchen.
     */
    @Test
    public void stockListShowsTheChosenFreezersItems() {
        FreezerManagerContent activity = threeItems();

        ListView list = activity.findViewById(R.id.stockListView);
        assertEquals(Arrays.asList("Apple", "Beef", "Corn"), names(list));
        View apple = row(list, 0);
        assertEquals("3", text(apple, R.id.amount));
        assertEquals(format(day(3)), text(apple, R.id.stockItemFrozenDate));
        assertEquals(format(day(30)), text(apple, R.id.stockItemBestBefore));
        // The category text is trimmed before comparing, so padding in that cell does not affect
        // the result.
        assertEquals("Fruit", text(apple, R.id.stock_item_category).trim());
    }

    /**
     * An item stored with a null frozen date, category and best-before date must render "-" for
     * each date and an empty category.
     */
    @Test
    public void itemWithoutDatesOrCategoryShowsPlaceholders() {
        TestSupport.signIn();
        alarmPending();
        StockDBAdapter db = new StockDBAdapter(app);
        long kitchen = freezer(db, "Kitchen");
        db.insertStockItem("Bread", 1, kitchen, null, null, null);
        db.close();
        prefs.edit().putString("stock_to_show", "" + kitchen).commit();

        View bread = row(start().findViewById(R.id.stockListView), 0);
        assertEquals("-", text(bread, R.id.stockItemFrozenDate));
        assertEquals("-", text(bread, R.id.stockItemBestBefore));
        assertEquals("", text(bread, R.id.stock_item_category).trim());
    }

    @Test
    public void syncNowBringsAnItemFromAnotherDevice() throws Exception {
        String email = TestSupport.signIn();
        long start = System.currentTimeMillis();
        FreezerManagerContent activity = start();
        TestSupport.settle();
        // Without alarmPending(), the first sync after start schedules the next one two hours
        // ahead; the check accepts up to one minute either way.
        assertEquals(start + 2 * HOUR, alarms().peekNextScheduledAlarm().triggerAtTime, 60000);
        ListView list = activity.findViewById(R.id.stockListView);
        assertEquals(0, list.getCount());

        // The new account's server side already holds one freezer, whose id anchors the category
        // and item added here.
        long serverStock = server.getStock(app, email).getStock().get(0).getStockId();
        CategoryDO meat = new CategoryDO("Meat", null, "meat-" + email);
        meat.setStockId(serverStock);
        Long meatId = server.insertCategory(app, email, meat);
        server.insertStockItem(app, email, serverStock, "Chicken", 2L, day(15), meatId, null);
        // Picking Sync now and settling pulls Chicken with its amount, frozen date and category
        // name into the list already on screen.
        menu(activity, R.id.syncNow);
        TestSupport.settle();

        assertEquals(Arrays.asList("Chicken"), names(list));
        assertEquals("2", text(row(list, 0), R.id.amount));
        assertEquals(format(day(15)), text(row(list, 0), R.id.stockItemFrozenDate));
        assertEquals("Meat", text(row(list, 0), R.id.stock_item_category).trim());
    }

    @Test
    public void syncKeepsTheBestBeforeDateOfAServerItemAndClearsRemovedDates() throws Exception {
        String email = TestSupport.signIn();
        long serverStock = server.getStock(app, email).getStock().get(0).getStockId();
        // Peas starts on the server with frozen day 15 and best-before day 60, and the startup
        // sync must carry the best-before date over.
        Long peas = server.insertStockItem(app, email, serverStock, "Peas", 1L, day(15), null, day(60));

        FreezerManagerContent activity = start();
        TestSupport.settle();
        ListView list = activity.findViewById(R.id.stockListView);
        assertEquals(format(day(60)), text(row(list, 0), R.id.stockItemBestBefore));

        // The server copy loses both dates. After Sync now the row shows "-" for each, and the
        // stored columns must be SQL NULL, not merely blank text.
        server.updateStockItem(app, email, serverStock, 1L, peas, 0L, "Peas", null, null, null);
        menu(activity, R.id.syncNow);
        TestSupport.settle();
        assertEquals("-", text(row(list, 0), R.id.stockItemFrozenDate));
        assertEquals("-", text(row(list, 0), R.id.stockItemBestBefore));
        // The list's items are database cursor rows, so the stored columns can be checked beyond
        // what the row text shows.
        Cursor stored = (Cursor) list.getItemAtPosition(0);
        assertTrue(stored.isNull(stored.getColumnIndex("stockItemFrozenDate")));
        assertTrue(stored.isNull(stored.getColumnIndex("bestBefore")));
    }

    @Test
    public void failedSyncTellsTheUserAndKeepsTheList() {
        TestSupport.useStandIn();
        alarmPending();
        StockDBAdapter db = new StockDBAdapter(app);
        long kitchen = freezer(db, "Kitchen");
        db.insertStockItem("Bread", 1, kitchen, null, null, null);
        db.close();
        // Signs in through preferences only, with a fresh email the server has never seen, so the
        // sync fails; Bread was stored locally beforehand.
        prefs.edit().putBoolean("SIGNIN_OK", true).putString("EMAIL", "stranger-" + System.nanoTime() + "@example.org")
                .putString("stock_to_show", "" + kitchen).commit();
        FreezerManagerContent activity = start();

        menu(activity, R.id.syncNow);
        TestSupport.settle();

        // After the failure a toast reports it, the old list stays, the progress bar is hidden and
        // the add button is enabled.
        assertEquals("Could not sync with server", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Bread"), names(activity.findViewById(R.id.stockListView)));
        assertEquals(View.GONE, activity.findViewById(R.id.freezer_stockmanager_content_progress_bar).getVisibility());
        assertTrue(activity.findViewById(R.id.add_button).isEnabled());
    }

    @Test
    public void syncOnStartDoNotSyncAndForceRefresh() throws Exception {
        alarmPending();
        String email = TestSupport.signIn();
        long serverStock = server.getStock(app, email).getStock().get(0).getStockId();
        server.insertStockItem(app, email, serverStock, "Peas", 1L, null, null, null);
        // Here alarmPending() runs before the first start, and that start is expected to leave the
        // local tables empty even though the server holds Peas.
        ActivityController<FreezerManagerContent> controller = Robolectric.buildActivity(FreezerManagerContent.class).setup();
        TestSupport.settle();
        StockDBAdapter db = new StockDBAdapter(app);
        assertTrue(db.getStockList().isEmpty());

        // With both flags set, the resume skips the sync and removes DO_NOT_SYNC, so the flag
        // suppresses only one resume.
        prefs.edit().putBoolean("sync_on_start", true).putBoolean("DO_NOT_SYNC", true).commit();
        controller.pause().resume();
        TestSupport.settle();
        assertTrue(db.getStockList().isEmpty());
        assertFalse(prefs.contains("DO_NOT_SYNC"));

        // The next resume, with sync_on_start still true, does sync and shows Peas.
        controller.pause().resume();
        TestSupport.settle();
        assertEquals(Arrays.asList("Peas"), names(controller.get().findViewById(R.id.stockListView)));

        server.insertStockItem(app, email, serverStock, "Beans", 1L, null, null, null);
        // With sync_on_start off, FORCE_REFRESH alone makes the resume sync; it brings in Beans
        // and is removed afterwards.
        prefs.edit().putBoolean("sync_on_start", false).putBoolean("FORCE_REFRESH", true).commit();
        controller.pause().resume();
        TestSupport.settle();
        assertEquals(Arrays.asList("Beans", "Peas"), names(controller.get().findViewById(R.id.stockListView)));
        assertFalse(prefs.contains("FORCE_REFRESH"));
        db.close();
    }

    @Test
    public void sortMenuItemsOrderTheList() {
        FreezerManagerContent activity = threeItems();
        ListView list = activity.findViewById(R.id.stockListView);
        // Each row holds a menu item id followed by the expected positions of Apple(0), Beef(1)
        // and Corn(2). For example, best-before days 30, 32 and 31 give Apple, Corn, Beef in
        // ascending order, which is {0,2,1}. Frozen days 3, 1 and 2 give Beef, Corn, Apple, which
        // is {1,2,0}. The descending cases reverse these.
        int[][] cases = {{R.id.sortByName, 0, 1, 2}, {R.id.sortByNameDesc, 2, 1, 0},
                {R.id.sortByBestBefore, 0, 2, 1}, {R.id.sortByBestBeforeDesc, 1, 2, 0},
                {R.id.sortByFrozenDate, 1, 2, 0}, {R.id.sortByFrozenDateDesc, 0, 2, 1}};
        String[] items = {"Apple", "Beef", "Corn"};
        // The sorts run one after another on the same activity, so each one must fully reorder the
        // list whatever the previous sort was.
        for (int[] c : cases) {
            menu(activity, c[0]);
            assertEquals(Arrays.asList(items[c[1]], items[c[2]], items[c[3]]), names(list));
        }
    }

    @Test
    public void categorySpinnerFiltersTheList() {
        FreezerManagerContent activity = threeItems();
        ListView list = activity.findViewById(R.id.stockListView);
        Spinner spinner = activity.findViewById(R.id.stockViewCategory);
        // Two fixed entries come ahead of Kitchen's categories. Position 3 (Meat) keeps Beef,
        // position 1 (no category) keeps Corn, and position 0 shows everything again.
        assertEquals(Arrays.asList("- All -", "- No Category -", "Fruit", "Meat"), entries(spinner));

        select(spinner, 3);
        assertEquals(Arrays.asList("Beef"), names(list));
        select(spinner, 1);
        assertEquals(Arrays.asList("Corn"), names(list));
        select(spinner, 0);
        assertEquals(Arrays.asList("Apple", "Beef", "Corn"), names(list));
    }

    /**
     * In landscape the categories appear as a ListView rather than the spinner, with the same
     * entries and the same filtering by tap.
     */
    @Test
    @Config(qualifiers = "land")
    public void categoryListFiltersTheListInLandscape() {
        FreezerManagerContent activity = threeItems();
        ListView categories = activity.findViewById(R.id.fragment_catetory_list_view);
        assertEquals(Arrays.asList("- All -", "- No Category -", "Fruit", "Meat"), entries(categories));
        ListView list = activity.findViewById(R.id.stockListView);

        tap(categories, 2);
        assertEquals(Arrays.asList("Apple"), names(list));
        tap(categories, 1);
        assertEquals(Arrays.asList("Corn"), names(list));
        tap(categories, 0);
        assertEquals(Arrays.asList("Apple", "Beef", "Corn"), names(list));
        // Choosing "- All -" leaves no CATEGORY_ID key in the preferences.
        assertFalse(prefs.contains("CATEGORY_ID"));
    }

    @Test
    public void settingsSetTheNextSyncAlarm() {
        TestSupport.signIn();
        FreezerManagerContent activity = start();
        TestSupport.settle();
        menu(activity, R.id.menu_settings);
        // The settings item must start FreezerManagerSettings, and the test then builds that
        // activity from the same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreezerManagerSettings.class.getName(), intent.getComponent().getClassName());

        FreezerManagerSettings settings = Robolectric.buildActivity(FreezerManagerSettings.class, intent).setup().get();
        long before = System.currentTimeMillis();
        // Setting sync_frequency to 18 must be accepted and replace the startup alarm. Exactly one
        // alarm must remain, 18 hours ahead, firing SynchronizationReceiver.
        assertTrue(change(settings, "sync_frequency", "18"));

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(before + 18 * HOUR, alarm.triggerAtTime, 60000);
        assertEquals(SynchronizationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void settingsRules() {
        TestSupport.signIn();
        alarmPending();
        FreezerManagerContent activity = start();
        // Calls onOptionsItemSelected directly instead of going through the menu XML wiring, and
        // the activity must report the item as handled.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreezerManagerSettings.class.getName(), intent.getComponent().getClassName());

        FreezerManagerSettings settings = Robolectric.buildActivity(FreezerManagerSettings.class, intent).setup().get();
        long before = System.currentTimeMillis();
        // A non-numeric frequency is still accepted, and the expected delay is the same two hours
        // seen after start.
        assertTrue(change(settings, "sync_frequency", "soon"));
        assertEquals(before + 2 * HOUR, alarms().peekNextScheduledAlarm().triggerAtTime, 60000);
        // Changing history_count is accepted and must not add a second alarm.
        assertTrue(change(settings, "history_count", "30"));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        TestSupport.signIn();
        alarmPending();
        FreezerManagerContent activity = start();
        menu(activity, R.id.showAbout);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutDialog.class.getName(), intent.getComponent().getClassName());

        AboutDialog about = Robolectric.buildActivity(AboutDialog.class, intent).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        // The first child of the About dialog's content view carries the app name and version as
        // one text.
        assertEquals("Freezer Manager 1.0", ((TextView) content.getChildAt(0)).getText().toString());
    }

    /**
     * Seeds Kitchen with Apple (frozen day 3, Fruit, best-before day 30), Beef (day 1, Meat, day
     * 32) and Corn (day 2, no category, day 31), plus Ice in a second freezer. It then selects
     * Kitchen and starts the activity. The days are chosen so the name, frozen-date and
     * best-before orders all differ.
     */
    private FreezerManagerContent threeItems() {
        TestSupport.signIn();
        alarmPending();
        StockDBAdapter db = new StockDBAdapter(app);
        long kitchen = freezer(db, "Kitchen");
        db.insertStockItem("Apple", 3, kitchen, day(3), category(db, kitchen, "Fruit"), day(30));
        db.insertStockItem("Beef", 1, kitchen, day(1), category(db, kitchen, "Meat"), day(32));
        db.insertStockItem("Corn", 1, kitchen, day(2), null, day(31));
        db.insertStockItem("Ice", 1, freezer(db, "Cellar"), null, null, null);
        db.close();
        // stock_to_show holds the local stock id as a string.
        prefs.edit().putString("stock_to_show", "" + kitchen).commit();
        return start();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist on return.
     */
    private static FreezerManagerContent start() {
        return Robolectric.buildActivity(FreezerManagerContent.class).setup().get();
    }

    /**
     * Every menu pick in this class goes through the activity_stockmanager_content menu resource.
     */
    private static void menu(FreezerManagerContent activity, int item) {
        TestSupport.clickMenu(activity, R.menu.activity_stockmanager_content, item);
    }

    /**
     * Registers a broadcast PendingIntent for SynchronizationReceiver with request code 1, so a
     * matching one already exists when the activity starts.
     */
    private void alarmPending() {
        PendingIntent.getBroadcast(app, 1, new Intent(app, SynchronizationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Robolectric's shadow of the system AlarmManager records scheduled alarms, which the tests
     * inspect instead of waiting for them to fire.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static long freezer(StockDBAdapter db, String name) {
        StockDO stock = new StockDO();
        stock.setName(name);
        // The nanoTime suffix keeps uuids distinct even when freezer names repeat.
        stock.setUuid(name + System.nanoTime());
        return db.insertStock(stock);
    }

    private static long category(StockDBAdapter db, long stock, String name) {
        CategoryDO category = new CategoryDO(name, null, name + System.nanoTime());
        category.setStockId(stock);
        return db.insertCategory(category);
    }

    /**
     * Returns midnight of day n of one fixed month, so items differ by whole days and a larger n
     * is a later date.
     */
    private static Date day(int day) {
        return new GregorianCalendar(2024, 0, day).getTime();
    }

    /**
     * Uses the app's long date format, which is the form the rows are expected to display.
     */
    private String format(Date date) {
        return android.text.format.DateFormat.getLongDateFormat(app).format(date);
    }

    /**
     * Calls the preference's change listener directly with the new value and returns its
     * accept-or-reject answer. Side effects such as rescheduling the alarm come from that
     * listener.
     */
    private static boolean change(FreezerManagerSettings settings, String key, String value) {
        Preference preference = settings.findPreference(key);
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * Spinner selection callbacks are posted to the main looper, so the looper is idled before the
     * list is read.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Builds a row view and fires the item click with the adapter's id, which runs the list's
     * click listener at once.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /**
     * Passing no recycled view makes the adapter build and bind a fresh row on every call.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> entries(AdapterView<?> view) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            entries.add(view.getItemAtPosition(i).toString());
        }
        return entries;
    }

    /**
     * Reads each row's name cell in adapter order, so the result reflects the current sort and
     * filter.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(text(row(list, i), R.id.stockItemName));
        }
        return names;
    }
}
