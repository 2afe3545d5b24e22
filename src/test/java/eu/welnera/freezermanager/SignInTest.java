/*
 * Robolectric tests cover the sign-in and sign-out flow of FreezerManagerContent. The sign-in
 * button must start an activity for result with the Google sign-in action. Each test answers that
 * request through the shadow activity with an account name or a cancel, then checks the SIGNIN_OK
 * and EMAIL preferences, the local stock tables and which screen is shown. Signing out through the
 * menu is expected to wipe preferences and stock data together.
 */
package eu.welnera.freezermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import eu.welnera.freezermanager.db.StockDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInSyncsTheNewUsersFreezer() {
        TestSupport.useStandIn();
        FreezerManagerContent activity = Robolectric.buildActivity(FreezerManagerContent.class).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.intent.getAction());
        // The nanoTime suffix gives a never-used account, so the single own freezer found
        // afterwards comes from this sign-in.
        String email = "new-" + System.nanoTime() + "@example.org";
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        // settle() waits for the background work started by the result before the database is
        // read.
        TestSupport.settle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("SIGNIN_OK", false));
        assertEquals(email, prefs.getString("EMAIL", null));
        StockDBAdapter db = new StockDBAdapter(activity);
        assertEquals(1, db.getOwnStockList().size());
        // The freezer shown is the default stock, stored as its id in string form.
        assertEquals(String.valueOf(db.getDefaultStock()), prefs.getString("stock_to_show", null));
        db.close();
        assertNotNull(activity.findViewById(R.id.stockListView));
    }

    @Test
    public void signInWithoutAnAccountStaysSignedOut() {
        FreezerManagerContent activity = Robolectric.buildActivity(FreezerManagerContent.class).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result carries no account name.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());

        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("SIGNIN_OK", false));
        assertNotNull(activity.findViewById(R.id.sign_in_button));
    }

    @Test
    public void signOutClearsEverythingAndShowsTheSignInScreen() {
        TestSupport.signIn();
        FreezerManagerContent activity = Robolectric.buildActivity(FreezerManagerContent.class).setup().get();
        TestSupport.settle();
        StockDBAdapter db = new StockDBAdapter(activity);
        assertEquals(1, db.getOwnStockList().size());

        TestSupport.clickMenu(activity, R.menu.activity_stockmanager_content, R.id.signout);

        // Sign-out must leave no preference at all, not just the sign-in keys.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().isEmpty());
        assertTrue(db.getStockList().isEmpty());
        db.close();
        assertNotNull(activity.findViewById(R.id.sign_in_button));
    }
}
