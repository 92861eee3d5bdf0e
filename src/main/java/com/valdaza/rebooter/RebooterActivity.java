/*
 * Activity that only shows a RebootDialog on creation and finishes itself when an option is picked
 * or the dialog is dismissed.
 */
package com.valdaza.rebooter;

import android.app.Activity;
import android.os.Bundle;

import shell.RebootCommands;

public class RebooterActivity extends Activity
{
	private RebootDialog dialog;
	private RebootDialog.Listener listener = new RebootDialog.Listener()
	{
		@Override
		public void onOptionSelected(RebootCommands.RebootType option, boolean confirmed) {
			finish();
		}

		@Override
		public void onDismissed() {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new RebootDialog(this);
		dialog.setListener(listener);
		dialog.show();
	}
}
