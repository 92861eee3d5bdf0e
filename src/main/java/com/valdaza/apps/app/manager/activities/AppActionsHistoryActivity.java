/*
 * Hosts an action-history screen. onCreate builds an ActionsHistory controller and starts loading
 * history. Menu creation and item selection go to the controller first, and fall back to the
 * default Activity handling when it is null or declines the item.
 */
package com.valdaza.apps.app.manager.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import lib.apps.core.app.manager.controllers.ActionsHistory;
import com.jrummyapps.rominstaller.R;

public class AppActionsHistoryActivity extends AppCompatActivity {
	private ActionsHistory historyController;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		
		historyController = new ActionsHistory(this);
		historyController.loadHistory();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (historyController != null)
            historyController.onCreateOptionsMenu(menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (historyController != null) {
			// A true return means the controller consumed the item, so the superclass never sees
			// it.
			if (historyController.onOptionsItemSelected(item)) {
                return true;
            }
		}
		
		return super.onOptionsItemSelected(item);
	}
}
