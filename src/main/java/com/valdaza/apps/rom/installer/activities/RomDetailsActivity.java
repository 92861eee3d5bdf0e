/*
 * Shows one ROM: onCreate reads the RomManifestInfo from the intent, titles the screen with its
 * name and hands it to a RomDetailsView. The view's cached icon is cleared when the activity is
 * destroyed, and Home finishes the activity.
 */
package com.valdaza.apps.rom.installer.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.content.RomDetailsView;
import com.valdaza.apps.rom.installer.manifests.types.RomManifestInfo;

/** One ROM's details (RomDetailsView), for the ROM handed over in the extra. */
public class RomDetailsActivity extends AppCompatActivity {

    /**
     * EXTRA_ROM is the same key, so a caller may use either name.
     */
    public static final String EXTRA_MANIFEST_INFO = "com.valdaza.apps.rom.installer.EXTRA_MANIFEST_INFO";
    /** The name the ROM list uses for the same extra. */
    public static final String EXTRA_ROM = EXTRA_MANIFEST_INFO;

    private RomDetailsView details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rom_details);
        // The intent must carry this extra; if it is missing, info is null and setTitle throws.
        RomManifestInfo info = (RomManifestInfo) getIntent().getSerializableExtra(EXTRA_ROM);
        setTitle(info.name);
        details = new RomDetailsView(this);
        details.setRomInfo(info);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        details.clearCachedIcon();
    }
}
