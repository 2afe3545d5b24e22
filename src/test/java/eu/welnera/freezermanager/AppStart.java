/*
 * Builds FreezerManagerContent through Robolectric's full setup lifecycle after TestSupport has
 * prepared the server, waits with TestSupport.settle for pending work, then dumps the visible view
 * tree as text.
 */
package eu.welnera.freezermanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see README.md): launches FreezerManagerContent in Robolectric, as Android
 * launches it, pointed at the REST stand-in on this machine, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        TestSupport.useStandIn();
        System.out.println("REST stand-in at http://" + TestSupport.SERVER.getAddress());
        FreezerManagerContent activity = Robolectric.buildActivity(FreezerManagerContent.class).setup().get();
        TestSupport.settle();
        System.out.println("Screen of " + activity.getTitle() + ":");
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the tree depth first. An invisible or gone view is skipped with all its children, a
     * TextView prints its class and text, and a ViewGroup recurses with the same indent, so the
     * output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
    }
}
