/*
 * Opens the file named by the intent's data URI as text, lets the user edit and save it, and falls
 * back to root helpers when normal file access fails. onCreate checks the path, chooses edit or
 * view mode and calls loadFile. The loader's worker thread reads the text into savedText. Results
 * come back through messageHandler codes 0 (text ready), 1 (hide progress) and 2 (save result).
 * The text watcher compares the buffer with savedText to keep the modified flag and the "*" title
 * in step, and onBackPressed and the unsaved dialog use that flag to decide whether to save before
 * finishing.
 */
package com.valdaza.file.manager.texteditor;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.root.file.FileInfo;
import com.valdaza.file.manager.util.FileIcons;
import com.valdaza.file.manager.util.FileUtils;
import com.valdaza.file.manager.util.ManifestDecoder;

import app.dialog.AlertDialog;
import app.prefs.SharedPrefs;
import shell.Remounter;
import library.core.base.util.RootFiles;
import app.root.core.report.ShellException;

import java.io.File;
import java.io.IOException;

public class TextEditor extends Activity {

    private EditText textArea;

    private long fileSize;

    private Drawable icon;

    private AlertDialog progressDialog;

    private float textSize;

    private boolean backupOnSave;
    /**
     * True while the buffer differs from savedText, as tracked by textWatcher; this flag decides
     * whether back shows the unsaved dialog.
     */
    private boolean modified;
    /**
     * Set by the unsaved dialog's Save button. The save-result message finishes the activity when
     * the save succeeds and clears this flag when it fails.
     */
    private boolean finishAfterSave;
    /**
     * Set for files over 76800 bytes; readText loads only part of such files, so they open in view
     * mode and a partial load is never saved back.
     */
    private boolean largeFile;

    private String editMode;
    /**
     * The baseline text: the load thread writes it before sending message 0, a successful save
     * updates it, and each edit is compared against it.
     */
    private String savedText;

    private SharedPrefs preferences;

    private File file;

    // 0: text loaded, 1: hide progress, 2: save result
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The watcher is attached only after the initial setText, so loading the text
                    // does not mark the file as modified.
                    textArea.setText(savedText);
                    textArea.addTextChangedListener(textWatcher);
                    break;
                case 1:
                    if (progressDialog != null) progressDialog.dismiss();
                    setProgress(false);
                    break;
                case 2:
                    boolean saved = msg.getData().getBoolean("saved");

                    if (saved) {
                        modified = false;
                        TextEditor.this.getActionBar().setTitle(file.getName());
                        // Becomes the new baseline for the watcher's comparison.
                        savedText = textArea.getText().toString();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.fileSaved, file.getName()),
                                Toast.LENGTH_SHORT).show();
                        if (finishAfterSave) finish();
                    } else {
                        // Cleared so that a failed save started from the unsaved dialog leaves the
                        // editor open, and a later back press prompts again.
                        finishAfterSave = false;
                        Toast
                            .makeText(getApplicationContext(),
                                    getString(R.string.saveFailed, file.getName()),
                                    Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable e) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The first change after a load or save always sets modified. Later changes clear it
            // when the buffer again equals savedText, for example typing one letter and then
            // deleting it.
            if (!modified) {
                modified = true;
                TextEditor.this.getActionBar().setTitle("* " + file.getName());
            } else if (savedText.equals(textArea.getText().toString())) {
                modified = false;
                TextEditor.this.getActionBar().setTitle(file.getName());
            }
        }
    };

    private void saveFile() {
        setProgress(true);
        // The text is captured on the UI thread before the worker starts, so the background thread
        // never reads the EditText.
        final String str = textArea.getText().toString();
        new Thread() {

            public void run() {
                Looper.prepare();
                String path = file.getAbsolutePath();
                File bak = new File(path + ".bak");
                boolean saved = false;
                // Writable path: an optional .bak copy is made beside the file, then the text is
                // written directly.
                if (FileUtils.isWritable(path)) {
                    if (backupOnSave) FileUtils.copy(file, bak);
                    saved = writeFile(TextEditor.this, file, str);
                } else {
                    // Remount read-write, keep the original permissions and owner
                    String mountMode = Remounter.firstOptionOf(Remounter.findMountByPath(path));
                    Remounter.remountPath(path, "rw");
                    // Permissions, owner and group are read before writing. If reading them
                    // throws, f stays null and they are not restored afterwards.
                    FileInfo f = null;
                    try {
                        f = new FileInfo(path);
                    } catch (Exception ex) {
                    }
                    if (backupOnSave) RootFiles.copy(file, bak);
                    saved = writeFile(TextEditor.this, file, str);
                    if (f != null) {
                        try {
                            // A failed chmod reports the save as failed, even though the content
                            // was already written.
                            RootFiles.chmod(path, f.getPermissions());
                        } catch (ShellException ex) {
                            saved = false;
                        }
                        RootFiles.chown(path, f.owner, f.group);
                    }
                    // Remounts with the mount's first option, recorded before the switch to rw.
                    Remounter.remountPath(path, mountMode);
                }
                // Message 2 is queued before message 1 on the same handler, so the save result is
                // handled before the progress is hidden.
                Message msg = messageHandler.obtainMessage(2);
                Bundle b = new Bundle();
                b.putBoolean("saved", saved);
                msg.setData(b);
                messageHandler.sendMessage(msg);
                messageHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    private void loadFile(final File f) {
        // The dialog is cancelable, and it is dismissed again by message 1.
        progressDialog = new AlertDialog.Builder(TextEditor.this)
                .setTitle(getString(R.string.loading))
                .setProgressText("Reading " + file.getName())
                .setCancelable(true)
                .show();

        setProgress(true);
        new Thread() {

            @Override
            public void run() {
                boolean readTextNormal = true;
                // AndroidManifest.xml goes through ManifestDecoder first; an IOException falls
                // back to reading the file as plain text.
                if (file.getName().equals("AndroidManifest.xml")) {
                    try {
                        savedText = ManifestDecoder
                                .decode(file.getAbsolutePath());
                        readTextNormal = false;
                    } catch (IOException e) {
                        readTextNormal = true;
                    }
                }
                if (readTextNormal) {
                    // The 76800 limit matches the largeFile threshold in onCreate; beyond it only
                    // 1000 lines are read.
                    savedText = readText(file, 76800, 1000);
                }
                // Message 0 shows savedText, then message 1 dismisses the dialog and the progress
                // bar.
                messageHandler.sendEmptyMessage(0);
                messageHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    private void exitWithError() {
        Toast.makeText(getApplicationContext(),
                getString(R.string.openFailed), 1)
                .show();
        TextEditor.this.finish();
    }

    /**
     * Uses the normal reader when the path is readable and the root reader otherwise. Files longer
     * than checkLimit bytes are read with readLines, limited to lines. For example, a readable
     * 100000-byte file with checkLimit 76800 goes to FileUtils.readLines(file, 1000). A null from
     * any reader gives an empty string, so this method never returns null.
     */
    public static String readText(File file, int checkLimit, int lines) {
        String ret = null;
        if (FileUtils.canRead(file.getAbsolutePath())) {
            if (file.length() > checkLimit) {
                ret = FileUtils.readLines(file, lines);
                if (ret != null) return ret;
            } else {
                ret = FileUtils.read(file);
                if (ret != null) return ret;
            }
        } else {
            if (file.length() > checkLimit) {
                ret = RootFiles.readLines(file, lines);
                if (ret != null) return ret;
            } else {
                ret = RootFiles.read(file);
                if (ret != null) return ret;
            }
        }
        return "";
    }

    /**
     * The dialog is not cancelable, so the user must pick Save or Discard. Save finishes only
     * after a successful save, through finishAfterSave. Discard finishes at once without saving.
     */
    private void showUnsavedDialog() {
        new AlertDialog.Builder(TextEditor.this)
                .setIcon(icon)
                .setTitle(file.getName())
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setMessage(getString(R.string.unsavedChanges, file.getName()))
                .setPositiveButton(R.string.dialogSave, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAfterSave = true;
                        saveFile();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialogDiscard, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TextEditor.this.finish();
                    }
                })
                .show();
    }

    /**
     * Writes directly when canWrite allows it. Otherwise, or if that write fails, it writes the
     * text to name.tmp in the app's files directory, copies that over the target with RootFiles
     * and deletes the temp file. The result is that of the last attempt.
     */
    public static boolean writeFile(Context context, File f, String txt) {
        boolean write = false;
        if (FileUtils.canWrite(f))
            write = FileUtils.write(f, txt);
        if (!write) {
            File dataDir = context.getFilesDir();
            if (dataDir.isDirectory())
                dataDir.mkdirs();
            File tmp = new File(dataDir, f.getName() + ".tmp");
            FileUtils.write(tmp, txt);
            write = RootFiles.copy(tmp, f);
            tmp.delete();
        }
        return write;
    }

    private void setProgress(boolean t) {
        if (t) setProgressBarVisibility(true);
        else setProgressBarVisibility(false);
    }

    private void applyTextSize(float size) {
        textSize = size;
        textArea.setTextSize(size);
    }

    /**
     * Shows the save prompt only when modified is set; otherwise the activity finishes directly.
     */
    @Override
    public void onBackPressed() {
        if (modified) showUnsavedDialog();
        else TextEditor.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.text_editor);

        Uri src = getIntent().getData();

        // Only the URI's path is used, so the data must name a local file path. A missing path
        // exits with a toast.
        if (src != null && src.getPath() != null) {
            file = new File(src.getPath());
            String path = src.getPath();

            if (!FileUtils.isFile(path)) {
                Log.d("TextEditor", file + " is not a file or does not exist");
                exitWithError();
                return;
            }

            textArea = (EditText) findViewById(R.id.editText);

            textArea.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            textArea.setSingleLine(false);

            preferences = new SharedPrefs(this);
            backupOnSave = preferences.getBoolean("fb_save_backup_on_file_edit", false);

            fileSize = file.length();
            largeFile = fileSize > 76800L;

            Bundle b = getIntent().getExtras();
            boolean modifiedManifest = file.getName().equals("AndroidManifest.xml");

            // Large files and AndroidManifest.xml are opened read-only
            editMode = (largeFile || modifiedManifest) ? "view_mode" : "edit_mode";
            textSize = 16;

            textArea.setTextSize(textSize);

            // The text_editor_mode extra can only force view mode; it never makes a large file or
            // the manifest editable.
            if (b != null) {
                String mode = b.getString("text_editor_mode");
                if (mode != null && mode.equals("view_mode"))
                    editMode = "view_mode";
            }

            icon = FileIcons.getIcon(getApplicationContext(), file);

            ActionBar ab = getActionBar();

            ab.setTitle(file.getName());
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setIcon(icon);

            // In view mode the EditText is disabled, and onCreateOptionsMenu leaves out the Save
            // item.
            if (editMode.equals("view_mode")) textArea.setEnabled(false);

            loadFile(file);
        } else {
            Log.d("TextEditor", "getData() is null");
            exitWithError();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is Save, and ids 2 to 6 are the font sizes; onOptionsItemSelected handles each
        // of these ids.
        if (editMode.equals("edit_mode")) {
            menu.add(0, 1, 0, getString(R.string.menuSave))
                    .setIcon(R.drawable.save_icon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        SubMenu menuSubMenu = menu.addSubMenu(getString(R.string.fontSize));
        menuSubMenu.add(0, 2, 0, "9 pt");
        menuSubMenu.add(0, 3, 0, "12 pt");
        menuSubMenu.add(0, 4, 0, "14 pt");
        menuSubMenu.add(0, 5, 0, "16 pt");
        menuSubMenu.add(0, 6, 0, "18 pt");
        menuSubMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On versions before ECLAIR the back key is routed to onBackPressed here, and the event is
        // still passed to super afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 1:
                saveFile();
                return true;
            // Up finishes without the unsaved-changes check that onBackPressed performs.
            case android.R.id.home:
                TextEditor.this.finish();
                return true;
            // Ids 2 to 6 apply the sizes listed in the font submenu, in the same order.
            case 2:
                applyTextSize(9);
                return true;
            case 3:
                applyTextSize(12);
                return true;
            case 4:
                applyTextSize(14);
                return true;
            case 5:
                applyTextSize(16);
                return true;
            case 6:
                applyTextSize(18);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
