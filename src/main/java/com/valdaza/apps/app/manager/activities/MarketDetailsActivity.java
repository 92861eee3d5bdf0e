/*
 * Shows store details for one package, whose name is read from the launching intent's
 * "package_name" extra. Loading, pause and resume, and activity results are all handed to a
 * MarketDetailsController created in onCreate.
 */
package com.valdaza.apps.app.manager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import lib.app.core.ui.screens.market.MarketDetailsController;
import com.jrummyapps.rominstaller.R;

public class MarketDetailsActivity extends Activity {
    private MarketDetailsController detailsController;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever the request code, so the controller must filter the
        // ones it started.
        detailsController.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_details);
        String packageName = null;
        // getExtras() returns null when the intent carries no extras. The catch then leaves
        // packageName null, and that null is still passed to load.
        try {
            packageName = getIntent().getExtras().getString("package_name");
        }
        catch (NullPointerException e) {
            // Do nothing.
        }
        detailsController = new MarketDetailsController(this);
        detailsController.load(packageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        detailsController.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        detailsController.resume();
    }
}
