/*
 * Looks up its own package's version name at creation and shows it after the app name in a single
 * TextView that forms the whole content view.
 */
package eu.welnera.freezermanager.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import eu.welnera.freezermanager.R;

/**
 * Shows the name and the version of the app.
 */
public class AboutDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to a question mark if the package lookup fails, so the screen still
            // opens.
            version = "?";
        }
        TextView text = new TextView(this);
        text.setText(getString(R.string.app_name) + " " + version);
        setContentView(text);
    }
}
