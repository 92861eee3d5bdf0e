// Stand-in for ActionBarSherlock's SherlockActivity (the library is served only as source that does
// not build against android-all): an activity with the support action bar, here AppCompat's.
package com.actionbarsherlock.app;

import androidx.appcompat.app.AppCompatActivity;

public class SherlockActivity extends AppCompatActivity {
}
