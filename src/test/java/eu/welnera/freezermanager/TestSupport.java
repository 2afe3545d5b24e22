package eu.welnera.freezermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;

import com.google.android.gms.auth.api.Auth;

import eu.welnera.freezermanager.server.RestServer;
import eu.welnera.freezermanager.service.QueueConsumerService;
import eu.welnera.freezermanager.service.RunService;
import eu.welnera.freezermanager.service.SynchronizationReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Shared test set-up: the REST stand-in on a free port of this machine, signed-in users, and
 * waiting for the app's background work.
 */
public final class TestSupport {

    public static final RestServer SERVER;
    private static final AtomicInteger USERS = new AtomicInteger();

    static {
        try {
            SERVER = new RestServer(0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("freezermanager.protocol", "http://");
        System.setProperty("freezermanager.host", SERVER.getAddress());
    }

    private TestSupport() {
    }

    /** Points the app at the REST stand-in; a test that talks to it before signIn calls this first. */
    public static void useStandIn() {
    }

    /** Picks a menu item as the user would: the activity's menu XML with its android:onClick wiring. */
    public static void clickMenu(Activity activity, int menu, int item) {
        PopupMenu popup = new PopupMenu(activity, activity.getWindow().getDecorView());
        activity.getMenuInflater().inflate(menu, popup.getMenu());
        assertTrue(popup.getMenu().performIdentifierAction(item, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new account, signed in through the sign-in stand-in, with the app's sign-in preferences. */
    public static String signIn() {
        String email = "user" + USERS.incrementAndGet() + "-" + System.nanoTime() + "@example.org";
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("SIGNIN_OK", true).putString("EMAIL", email).commit();
        return email;
    }

    /** Waits until the AsyncTasks started so far are done and their results are delivered. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
            try {
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next alarm starts SynchronizationReceiver the given hours after a moment between before and after. */
    public static void assertSyncAlarm(long before, long after, long hours) {
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + hours * 3600_000L && alarm.triggerAtTime <= after + hours * 3600_000L);
        assertEquals(SynchronizationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** Runs QueueConsumerService for each start request the app made, as Android would. */
    public static void runQueue() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(QueueConsumerService.class.getName())) {
                RunService.queueConsumer(intent);
            }
        }
    }
}
