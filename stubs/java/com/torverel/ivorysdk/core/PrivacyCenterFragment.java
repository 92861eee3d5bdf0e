// Stand-in for the ad/consent SDK's privacy center (Ivory), which no registry serves.
// Written from PrivacyCenterActivity's use only: a dialog over the host that tells the consent
// state of this build (ads and analytics off); closing it removes the fragment (DialogFragment).
package com.torverel.ivorysdk.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class PrivacyCenterFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(Ivory_Java.ConsentHelper.GetPrivacyCenterText())
                .setMessage("Ads: off\nAnalytics: off\nNo data is shared with partners.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
