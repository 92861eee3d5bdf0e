package com.valdaza.apps.rom.installer.activities;

import android.os.Bundle;

import com.valdaza.apps.rom.installer.billing.BillingActivity2;
import com.valdaza.apps.rom.installer.util.RomUtils;

/**
 * What's new: the changelog (with its upgrade button while the plan is not Gold) over the help
 * screen that opened it; Up or back returns there.
 */
public class WelcomeActivity extends BillingActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RomUtils.showChangelog(this);
    }
}
