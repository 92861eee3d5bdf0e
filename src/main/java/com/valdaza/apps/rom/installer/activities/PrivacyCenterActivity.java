/*
 * Hosts a PrivacyCenterFragment without any layout of its own and closes itself when that fragment
 * is destroyed. The lifecycle callback is registered before the fragment is added and removed in
 * onDestroy. A tag lookup keeps a recreated activity from adding a second copy on top of the one
 * the fragment manager restored.
 */
package com.valdaza.apps.rom.installer.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torverel.ivorysdk.core.PrivacyCenterFragment;

public class PrivacyCenterActivity extends AppCompatActivity {

    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDestroyed(
                        @NonNull FragmentManager fm,
                        @NonNull Fragment fragment) {
                    if (fragment instanceof PrivacyCenterFragment) {
                        finish();
                        // Zero animations make the activity close without a transition.
                        overridePendingTransition(0, 0);
                    }
                }
            };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The false flag limits the callback to fragments directly in this manager, not nested
        // child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);

        String tag = "privacy_center";
        Fragment existingFragment =
                getSupportFragmentManager().findFragmentByTag(tag);

        if (existingFragment instanceof PrivacyCenterFragment && existingFragment.isAdded()) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .add(new PrivacyCenterFragment(), tag)
                .commitNowAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        super.onDestroy();
    }
}
