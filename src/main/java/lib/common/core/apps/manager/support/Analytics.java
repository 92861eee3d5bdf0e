package lib.common.core.apps.manager.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.billing.PurchaseManagerProvider;
import com.valdaza.apps.rom.installer.upgrade.PlanView;

/** The app manager's events (logged) and its notices of paid features. */
public class Analytics {

    public static void trackEvent(Context context, String event) {
        Log.d("Analytics", event);
    }

    /** The upgrade dialog where the activity has billing, else a notice. */
    public static void showPremiumDialog(Activity activity) {
        trackEvent(activity, "premium_dialog");
        if (activity instanceof PurchaseManagerProvider) PlanView.showUpgradeDialog(activity);
        else Toast.makeText(activity, R.string.am_premium_feature, Toast.LENGTH_LONG).show();
    }

    public static void reportLockedFeature(Context context) {
        trackEvent(context, "locked_feature");
        Toast.makeText(context, R.string.am_premium_feature, Toast.LENGTH_LONG).show();
    }
}
