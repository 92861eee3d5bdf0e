/*
 * Shows the activity_recovery_list layout, reloads a RecoveryListView bound to this activity, and
 * stops its progress when the activity is destroyed.
 */
package com.valdaza.apps.rom.installer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valdaza.apps.rom.installer.content.RecoveryListView;
import com.jrummyapps.rominstaller.R;

public class RecoveryListActivity extends AppCompatActivity {
	private RecoveryListView recoveryList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recovery_list);
		// The field keeps the object reload() returns; onDestroy calls stopProgress on it.
		recoveryList = new RecoveryListView(this).reload();
	}
	
	@Override
	public void onDestroy() {
		recoveryList.stopProgress();
		super.onDestroy();
	}
}
