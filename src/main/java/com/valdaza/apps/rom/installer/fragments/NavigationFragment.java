/*
 * Shows the category navigation view and turns a tab choice into a content swap on the host
 * activity. A selected tab clears the whole back stack, puts the tab's fragment into the content
 * frame, marks the drawer open and asks the activity to redraw its navigation. A reselected tab
 * only triggers the redraw. The host must be a RomInstallerActivity, because both callbacks cast
 * to it.
 */
package com.valdaza.apps.rom.installer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.content.RecoveryCategoryView;
import com.jrummyapps.rominstaller.R;

public class NavigationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new RecoveryCategoryView(getActivity(), new RecoveryCategoryView.CategoryListener() {
            @Override
            public void onTabSelected(Fragment fragment) {
                RomInstallerActivity activity = (RomInstallerActivity) getActivity();
                // A null name with the inclusive flag pops every back-stack entry, so the new tab
                // starts from an empty stack.
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The static flag is set before the transaction commits, and refreshNavigation
                // below can read it.
                RomInstallerActivity.drawerOpen = true;
                transaction.replace(R.id.content_frame, fragment);
                transaction.commit();
                activity.refreshNavigation();
            }

            @Override
            public void onTabReselected() {
                ((RomInstallerActivity) getActivity()).refreshNavigation();
            }
        }).getView();
    }
}
