package eu.welnera.freezermanager;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import eu.welnera.freezermanager.db.StockDBAdapter;
import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.fragment.CategoryListFragment;
import eu.welnera.freezermanager.fragment.FreezerContentFragment;
import eu.welnera.freezermanager.misc.Constants.OrderByField;
import eu.welnera.freezermanager.service.SynchronizationReceiver;
import eu.welnera.freezermanager.service.SynchronizationService;
import eu.welnera.freezermanager.task.SyncWithServerAsyncTask;
import eu.welnera.freezermanager.view.AboutDialog;
import eu.welnera.freezermanager.view.AddItemActivity;
import eu.welnera.freezermanager.view.FreezerManagerSettings;
import eu.welnera.freezermanager.view.FreezerToShowActivity;
import eu.welnera.freezermanager.view.HistoryActivity;
import eu.welnera.freezermanager.view.ManageCategoriesActivity;
import eu.welnera.freezermanager.view.ManageFreezersActivity;
import eu.welnera.freezermanager.view.ManageSharesActivity;
import eu.welnera.freezermanager.view.ProgressBarInterface;
import eu.welnera.freezermanager.view.RefreshListInterface;
import eu.welnera.freezermanager.view.StockItemAdapter;
import eu.welnera.freezermanager.view.util.ActivityUtil;

/**
 * Main screen of the app. It shows the sign-in layout or the stock list depending on the SIGNIN_OK
 * preference, and receives progress and refresh callbacks from SyncWithServerAsyncTask and the
 * spinner selection callbacks.
 */
public class FreezerManagerContent extends FragmentActivity implements
        View.OnClickListener,
        RefreshListInterface<Void>,
        ProgressBarInterface,
        AdapterView.OnItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Constant for logging.
     */
    private static final String TAG =
            FreezerManagerContent.class.getCanonicalName();

    /**
     * Request code for google signin.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * Request code for the GET_ACCOUNTS permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 10;

    /**
     * Reference to the GoogleApiClient instance.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Only the sign-in client is built here. The content view is chosen in onResume. With
        // enableAutoManage the client connects and disconnects with the activity's lifecycle, and
        // unresolved connection failures arrive in onConnectionFailed.
        super.onCreate(savedInstanceState);

        //If you don't request any scopes, the resulting GoogleSignInAccount
        //instance will not contain any profile information about the user.
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions
                        .DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.sign_in_button) {
            onSignInClicked();
        }
    }

    private void onSignInClicked() {
        // User clicked the sign-in button, so begin the sign-in process.
        signIn();

    }

    private void signIn() {
        Intent signInIntent =
                Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result comes back through onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // Shared with signout: all preferences are cleared, including SIGNIN_OK, EMAIL and
        // stock_to_show. The next onResume therefore shows the sign-in screen, and the next
        // successful sign-in triggers a fresh sync.
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.commit();
        // Empty the local database
        StockDBAdapter dbAdapter = new StockDBAdapter(this);
        // The local stock data is discarded so nothing from the previous account survives.
        dbAdapter.emptyDatabase();
        dbAdapter.close();
        // disconnect() is called only while connected.
        if (mGoogleApiClient.isConnected()) {
            Log.d(TAG, "Disconnecting");
            mGoogleApiClient.disconnect();
        }
        // Stopping the service keeps background syncing from running without a signed-in account.
        stopService(new Intent(
                FreezerManagerContent.this,
                SynchronizationService.class));

        this.showSignedOutUI();
    }

    private void showSignedOutUI() {
        // Replacing the layout discards the stock list views, so the click listener must be bound
        // again on every call.
        setContentView(R.layout.activity_google_connect);
        View signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);
    }

    @SuppressWarnings("UnusedParameters")
    private void showErrorDialog(final ConnectionResult connectionResult) {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from
        // GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result =
                    Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(final GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();

            // Get the selected stock, will be needed if we do not have that
            // info.
            SharedPreferences sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(this);
            // "-1" is the sentinel for no stock selected yet. It is read before
            // showSignedInContent() so the decision to sync below uses the value as it was at
            // sign-in.
            String stock = sharedPrefs.getString("stock_to_show", "-1");

            SharedPreferences.Editor editor = sharedPrefs.edit();
            // SIGNIN_OK must be stored before showSignedInContent() runs, so that later resumes go
            // straight to the signed-in screen.
            editor.putBoolean("SIGNIN_OK", true);
            editor.commit();

            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            // The stored email is the account passed to every SyncWithServerAsyncTask.
            prefsEditor.putString("EMAIL", acct.getEmail());
            prefsEditor.commit();

            showSignedInContent();

            // No stock selected yet, fetch data from the server.
            if (stock.equals("-1")) {
                syncNow();
            }
        } else {
            // Signed out, show unauthenticated UI.
            this.showSignedOutUI();
        }
    }

    private void showSignedInContent() {
        showSignedInUI();

        // With this we can query the data
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String stockToShow = sharedPrefs
                .getString("stock_to_show", "-1");

        // Runs on every resume while signed in, so the list and spinner are rebuilt each time.
        this.createCursorAdapter(stockToShow);

        AdView mAdView;
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("196195EFB068E6024F0A2398CFEB861B")
                .build();
        mAdView.loadAd(adRequest);


        long freq;
        // Check whether the alarm is already set
        PendingIntent alarmIntent =
                PendingIntent.getBroadcast(
                        getApplicationContext(),
                        1,
                        new Intent(
                                getApplicationContext(),
                                SynchronizationReceiver.class),
                        PendingIntent.FLAG_NO_CREATE
                );

        // If the alarm is not already set, sync now and set the alarm
        if (alarmIntent == null) {
            // The immediate sync and the scheduling below run only when no matching alarm
            // PendingIntent exists. While one does, resuming the activity neither syncs here nor
            // reschedules.
            new SyncWithServerAsyncTask(
                    FreezerManagerContent.this, this, this)
                    .execute(sharedPrefs.getString("EMAIL", null));

            String frequency =
                    PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext())
                            .getString("sync_frequency", "2");

            // A non-numeric sync_frequency preference falls back to 2 hours instead of failing.
            try {
                freq = Long.parseLong(frequency);
            } catch (NumberFormatException nfe) {
                // Fall back to the default frequency.
                freq = 2;
            }

            // Set alarm to automatically sync with server
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(
                            getApplicationContext(),
                            1,
                            new Intent(
                                    getApplicationContext(),
                                    SynchronizationReceiver.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager manager =
                    (AlarmManager) getApplicationContext()
                            .getSystemService(ALARM_SERVICE);

            // freq is in hours and is a long, so the product is computed in long arithmetic; for
            // the default freq of 2 the alarm is due 1000 * 2 * 60 * 60 = 7,200,000 ms (two hours)
            // from now.
            long due =
                    System.currentTimeMillis()
                            + (1000 * freq * 60 * 60);

            // RTC is wall-clock time and does not wake the device. set() schedules a single
            // delivery, not a repeating one.
            manager.set(AlarmManager.RTC, due, pendingIntent);
        }

    }

    private void createCursorAdapter(final String stockToShow) {
        StockDBAdapter dbAdapter = new StockDBAdapter(this);
        // stock_to_show must hold a numeric id or the "-1" default, otherwise parseLong throws
        // NumberFormatException.
        Long stock = Long.parseLong(stockToShow);

        // Fetch the data for the list.

        Cursor cursor = dbAdapter.fetchStock(
                stock,
                this.getSorting(),
                this.getDescending());

        // Prepare the "handler" for the list.
        ListView lv = findViewById(R.id.stockListView);
        this.prepareSpinner(dbAdapter);

        // Set the adapter to the "handler"
        StockItemAdapter adapter = new StockItemAdapter(this, cursor, 0);
        lv.setAdapter(adapter);
        dbAdapter.close();

        // Check if we are in landscape
        Fragment categoriesFragment =
                getFragmentManager().findFragmentById(R.id.categories);
        int orientation = getResources().getConfiguration().orientation;

        // The categories list exists only in the landscape layout, so it is refreshed only there.
        if (categoriesFragment != null &&
                orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((RefreshListInterface<Void>) categoriesFragment).
                    refreshList(null);
        }

    }

    private void showSignedInUI() {
        // Check if we are in landscape or portrait
        Fragment categoriesFragment =
                getFragmentManager().findFragmentById(R.id.categories);
        Fragment contentFragment =
                getFragmentManager().findFragmentById(
                        R.id.fragment_freezer_content);

        int orientation =
                getResources().getConfiguration().orientation;

        // The content view is set only when there is no categories fragment or the device is in
        // portrait. In landscape with the fragment present, the current layout is kept.
        if (categoriesFragment == null ||
                orientation == Configuration.ORIENTATION_PORTRAIT) {
            // If categories fragment is null, we are in portrait mode
            // then we set the content view
            setContentView(R.layout.activity_stockmanager_content);
        }

        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());
        Boolean syncOnStartup =
                sharedPrefs.getBoolean("sync_on_start", false);
        Boolean doNotSync =
                sharedPrefs.getBoolean("DO_NOT_SYNC", false);
        Boolean forceRefresh =
                sharedPrefs.getBoolean("FORCE_REFRESH", false);

        // Sync now if needed
        if ((syncOnStartup && !doNotSync) || forceRefresh) {
            Log.d(
                    this.getClass().getCanonicalName(),
                    "Sync with server now.");
            new SyncWithServerAsyncTask(this, this, this)
                    .execute(sharedPrefs.getString("EMAIL", null));
        }

        // FORCE_REFRESH and DO_NOT_SYNC are one-shot flags. They are removed after being read so
        // they affect only this pass. DO_NOT_SYNC is cleared even when it suppressed a sync.
        if (forceRefresh) {
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.remove("FORCE_REFRESH");
            edit.commit();
        }

        if (doNotSync) {
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.remove("DO_NOT_SYNC");
            edit.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Let's verify google play service
        int status = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getApplicationContext());
        // Only informs the user. The code below still runs when Play Services are unavailable.
        if (status != ConnectionResult.SUCCESS) {
            //Google Play Services are not available
            int requestCode = 0;
            Dialog dialog =
                    GoogleApiAvailability.getInstance()
                            .getErrorDialog(this, status, requestCode);
            dialog.show();
        }


        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences
                        (getApplicationContext());

        mGoogleApiClient.isConnected();
        Boolean noError = prefs.getBoolean("SIGNIN_OK", false);

        // SIGNIN_OK, written in handleSignInResult and cleared on sign-out or connection failure,
        // decides which screen is shown on every resume.
        if (noError) {
            this.showSignedInContent();
        } else {
            this.showSignedOutUI();
        }
    }

    /**
     * Refreshes the stock items and categories list
     * (if in landscape mode).
     *
     * @param param is discarded.
     */
    @Override
    public void refreshList(final Void param) {
        Log.d(TAG, "refreshList called");
        // Check whether we are in landscape or portrait mode
        Fragment contentFragment =
                getFragmentManager().findFragmentById(
                        R.id.fragment_freezer_content);

        int orientation = this.getResources().getConfiguration().orientation;

        // In landscape both fragments own their lists and are refreshed directly. In portrait the
        // activity's own list view and spinner are refreshed instead.
        if (contentFragment != null && orientation != Configuration
                .ORIENTATION_PORTRAIT) {
            // Fragment is not visible when in portrait orientation.
            ((FreezerContentFragment) contentFragment).refreshList(param);

            // Refresh the categories list. Only valid when in landscape mode.
            ((CategoryListFragment) getFragmentManager()
                    .findFragmentById(R.id.categories)).refreshList(null);
        } else {
            // Portrait mode
            SharedPreferences sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext());

            StockDBAdapter dbAdapter = new StockDBAdapter(this);
            dbAdapter.open();
            // The spinner is rebuilt after the items, since the category values it offers can
            // change with the stock contents.
            this.refreshStockItems(sharedPrefs, dbAdapter);
            // If stock is empty, spinner might have unnecessary values.
            this.prepareSpinner(dbAdapter);
            dbAdapter.close();
        }
    }

    /**
     * Prepares the spinner only if we are in portrait mode.
     *
     * @param dbAdapter is the database adapter
     */
    private void prepareSpinner(final StockDBAdapter dbAdapter) {
        //If in landscape, the spinner must not be prepared.
        Fragment categoriesFragment =
                getFragmentManager().findFragmentById(R.id.categories);

        int orientation =
                getResources().getConfiguration().orientation;

        // The spinner exists only in the portrait layout. In landscape the categories fragment
        // takes its place.
        if (categoriesFragment == null ||
                orientation == Configuration.ORIENTATION_PORTRAIT) {
            // If categories fragment is null, we are in portrait mode
            Spinner s =
                    ActivityUtil.prepareCategorySpinner(
                            this,
                            dbAdapter,
                            R.id.stockViewCategory);
            // Listen for category selection.
            s.setOnItemSelectedListener(this);
        }
    }

    private void refreshStockItems(
            final SharedPreferences sharedPrefs,
            final StockDBAdapter dbAdapter) {
        ListView list = findViewById(R.id.stockListView);
        Log.d(TAG, "list: " + list);

        // Only do this if the list view exists.
        if (list != null) {
            StockItemAdapter cursorAdapter =
                    (StockItemAdapter) list.getAdapter();

            String stock = sharedPrefs.getString("stock_to_show", "-1");

            Log.d(TAG, "Refreshing stock: " + stock);


            // CATEGORY_ID values: -1 shows all categories, -2 shows only items without a category,
            // and any other value is a category id to filter by.
            Long selectedCategory = sharedPrefs.getLong("CATEGORY_ID", -1L);
            if (selectedCategory == -1L) {
                // Do normal search - shows all categories.
                Cursor cursor = dbAdapter.fetchStock(
                        Long.parseLong(stock),
                        this.getSorting(),
                        this.getDescending());
                cursorAdapter.changeCursor(cursor);
            } else if (selectedCategory == -2L) {
                // Only values with no category should be shown.
                Cursor cursor = dbAdapter.fetchStockNoCategory(
                        Long.parseLong(stock),
                        this.getSorting(),
                        this.getDescending());
                cursorAdapter.changeCursor(cursor);
            } else {
                // Only values with categoryid == selectedCategory
                // (different from -1 and -2) should be shown.
                Cursor cursor = dbAdapter.fetchStock(
                        Long.parseLong(stock),
                        selectedCategory,
                        this.getSorting(),
                        this.getDescending());
                cursorAdapter.changeCursor(cursor);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_stockmanager_content, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                this.showSettings(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showSettings() {
    }

    /**
     * Shows the About Dialog to user.
     *
     * @param item ignored
     */
    public void showAbout(final MenuItem item) {
        startActivity(new Intent(this, AboutDialog.class));
    }

    /**
     * Shows the share manager activity to user.
     *
     * @param item ignored
     */
    public void showMenuShare(final MenuItem item) {
        startActivity(new Intent(this, ManageSharesActivity.class));
    }

    /**
     * Sorts the items by name (asc).
     *
     * @param item not used
     */
    public void sortByName(final MenuItem item) {
        this.setSorting(OrderByField.Name, false);
    }

    /**
     * Sorts the items by best before date (asc).
     *
     * @param item not used
     */
    public void sortByBestBefore(final MenuItem item) {
        this.setSorting(OrderByField.BestBefore, false);
    }

    /**
     * Sorts the items by frozen date (asc).
     *
     * @param item not used
     */
    public void sortByFrozenDate(final MenuItem item) {
        this.setSorting(OrderByField.FrozenDate, false);
    }

    /**
     * Sorts the items by the given orderByField.
     *
     * @param orderBy    is the field by which the sort is done
     * @param descending tells if order is descending (else it is ascending)
     */
    private void setSorting(final OrderByField orderBy,
                            final boolean descending) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("ORDER_BY_FIELD", orderBy.toString());
        prefsEditor.putBoolean("ORDER_DESCENDING", descending);
        // apply() updates the in-memory preferences immediately, so refreshStockItems below
        // already sees the new sort order even though the disk write is asynchronous.
        prefsEditor.apply();

        StockDBAdapter dbAdapter = new StockDBAdapter(getApplicationContext());
        this.refreshStockItems(prefs, dbAdapter);

        dbAdapter.close();
    }

    private OrderByField getSorting() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        // The stored string must exactly match a constant name, otherwise valueOf throws
        // IllegalArgumentException. When nothing is stored, sorting is by Name.
        return OrderByField.valueOf(
                prefs.getString(
                        "ORDER_BY_FIELD",
                        OrderByField.Name.toString()));
    }

    /**
     * Indicates whether the order should be ascending or descending.
     *
     * @return true if order is descending, false if ascending
     */
    private boolean getDescending() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("ORDER_DESCENDING", false);
    }

    /**
     * Shows the category manager activity to user.
     *
     * @param item ignored
     */
    public void showMenuCategory(final MenuItem item) {
        startActivity(new Intent(this, ManageCategoriesActivity.class));
    }

    /**
     * Shows the add new item dialog.
     *
     * @param view ignored
     */
    public void addItem(final View view) {
        startActivity(new Intent(this, AddItemActivity.class));
    }

    public void showSettings(final MenuItem item) {
        startActivity(new Intent(this, FreezerManagerSettings.class));
    }

    public void syncNow(final MenuItem v) {
        Log.d(getClass().getCanonicalName(), "syncNow start from menu");

        this.syncNow();

    }

    public void syncNow() {
        Log.d(getClass().getCanonicalName(), "syncNow start");

        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        // account is null when no email has been stored, such as before the first successful
        // sign-in.
        String account = sharedPrefs.getString("EMAIL", null);

        new SyncWithServerAsyncTask(this, this, this).execute(account);

    }

    /**
     * Same teardown as onConnectionFailed, started by the user from the menu.
     */
    public void signout(final MenuItem item) {
        // Set user uninitialized
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.commit();
        // Empty the local database
        StockDBAdapter dbAdapter = new StockDBAdapter(this);
        dbAdapter.emptyDatabase();
        dbAdapter.close();
        if (mGoogleApiClient.isConnected()) {
            Log.d(TAG, "Disconnecting");
            mGoogleApiClient.disconnect();
        }
        stopService(new Intent(
                FreezerManagerContent.this,
                SynchronizationService.class));
        this.showSignedOutUI();
    }

    public void manageFreezers(final MenuItem item) {
        startActivity(new Intent(this, ManageFreezersActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void history(final MenuItem item) {
        startActivity(new Intent(this, HistoryActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void freezerToShow(final MenuItem item) {
        startActivity(new Intent(this, FreezerToShowActivity.class));
    }

    @Override
    public void disableProgressBar() {
        // The list and the add button are re-enabled together when the progress bar is hidden,
        // matching enableProgresBar.
        ProgressBar bar =
                findViewById(R.id.freezer_stockmanager_content_progress_bar);
        bar.setVisibility(View.GONE);

        ListView listView = findViewById(R.id.stockListView);
        listView.setEnabled(true);

        Button b = findViewById(R.id.add_button);
        b.setEnabled(true);
    }

    @Override
    public void enableProgresBar() {
        // While a sync is in progress, the list and the add button are disabled so the stock
        // cannot be edited at the same time.
        ProgressBar bar =
                findViewById(R.id.freezer_stockmanager_content_progress_bar);
        bar.setVisibility(View.VISIBLE);

        ListView listView = findViewById(R.id.stockListView);
        listView.setEnabled(false);

        Button b = findViewById(R.id.add_button);
        b.setEnabled(false);
    }

    @Override
    public void onItemSelected(
            final AdapterView<?> parent,
            final View view,
            final int position,
            final long id) {
        // Only selections from the category spinner are handled.
        if (parent.getId() == R.id.stockViewCategory) {
            SharedPreferences sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(this);
            Long category = sharedPrefs.getLong("CATEGORY_ID", -1L);
            CategoryDO selectedCategory = (CategoryDO) parent.getSelectedItem();

            // The list is requeried only when the selected category differs from the stored one.
            // Re-selecting the current category, or the spinner's initial selection of it, causes
            // no refresh.
            if (selectedCategory.getCategoryId() != category) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putLong("CATEGORY_ID", selectedCategory.getCategoryId());
                editor.commit();

                StockDBAdapter dbAdapter = new StockDBAdapter(this);
                this.refreshStockItems(sharedPrefs, dbAdapter);
                dbAdapter.close();
            }
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // Nothing to do.
    }

    /**
     * Sorts the items by best before date descending.
     *
     * @param item not used
     */
    @SuppressWarnings("UnusedParameters")
    public void sortByBestBeforeDesc(final MenuItem item) {
        this.setSorting(OrderByField.BestBefore, true);
    }

    /**
     * Sorts the items by frozen date descending.
     *
     * @param item not used
     */
    @SuppressWarnings("UnusedParameters")
    public void sortByFrozenDateDesc(final MenuItem item) {
        this.setSorting(OrderByField.FrozenDate, true);
    }

    /**
     * Sorts the items by name descending.
     *
     * @param item not used
     */
    @SuppressWarnings("UnusedParameters")
    public void sortByNameDesc(final MenuItem item) {
        this.setSorting(OrderByField.Name, true);
    }
}
