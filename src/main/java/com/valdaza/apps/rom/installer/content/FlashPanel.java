/*
 * Builds a screen that flashes an image file onto the recovery or boot partition by generating a
 * shell script and running it as root. buildLayout creates the views and must run before
 * updateScript or runFlash, since both use scriptView; setPartition, setImageFile and
 * setScriptOverride set the starting state that buildLayout reads. The spinner, path field and
 * file picker change partition and imageFile and regenerate the script through updateScript.
 * confirmFlash checks the image and asks before runFlash writes the script view's current text to
 * a file, runs it through su on a worker thread and reports the result on the UI thread.
 */
package com.valdaza.apps.rom.installer.content;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdaza.apps.root.file.FileInfo;
import com.valdaza.apps.rom.installer.util.PartitionFinder;
import com.valdaza.apps.views.editor.ShellHighlighter;
import com.jrummyapps.rominstaller.R;
import com.devspark.appmsg.AppMsg;
import app.dialog.AlertDialog;
import app.filebrowser.FileBrowser;
import app.ui.font.FontHelper;
import file.util.FileUtils;
import app.root.core.report.ShellException;
import shell.BinaryPaths;
import shell.exec.Shell;

import java.io.File;
import java.io.FileNotFoundException;

public class FlashPanel extends ContentPanel {

    private EditText pathInput;
    private File imageFile;
    private ShellHighlighter scriptView;
    /**
     * Partition name used in the script header, in the variable names and in the dd command; the
     * spinner only offers "recovery" and "boot".
     */
    private String partition = "recovery";

    /**
     * When non-empty, this replaces the generated script body after the header and makes
     * buildLayout disable the partition and file controls.
     */
    private String scriptOverride;

    public FlashPanel(Activity context) {
        super(context, null);
    }

    /**
     * Rebuilds the whole script text from partition, imageFile and scriptOverride and puts it in
     * scriptView, discarding any edits made there. With partition "boot" and image
     * /sdcard/boot.img, the body sets partition to the path PartitionFinder returns, sets
     * boot="/sdcard/boot.img", and ends with dd if="${boot}" of="${partition}", prefixed by
     * $busybox when that binary exists.
     */
    private void updateScript() {
        StringBuilder buff = new StringBuilder();

        buff.append("#!/system/bin/sh").append("\n");
        buff.append("##########################").append("\n");
        buff.append("#").append("\n");
        buff.append("# Flash ").append(partition).append("\n");
        buff.append("#").append("\n");
        buff.append("\n");

        if(!TextUtils.isEmpty(this.scriptOverride)) {
            buff.append(scriptOverride);
        } else {

            String busyboxPath = BinaryPaths.pathOf("busybox");

            if (!new File(busyboxPath).exists()) {
                busyboxPath = "";
            }

            try {
                PartitionFinder.getPartitionPath(getContext(), partition);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ShellException e) {
                e.printStackTrace();
            }

            // Any failure in this block leaves a shell comment line and no dd command, so running
            // that script does not write the partition.
            try {
                String partitionPath = PartitionFinder.getPartitionPath(getContext(), partition);
                buff.append("# variables").append("\n");
                buff.append("partition=\"").append(partitionPath).append("\"").append("\n");
                buff.append(partition).append("=\"").append(imageFile.getAbsolutePath()).append("\"").append("\n");

                // Runs busybox's dd when the binary exists, otherwise the dd found by the shell.
                if (new File(busyboxPath).exists()) {
                    buff.append("busybox=\"").append(busyboxPath).append("\"").append("\n");
                    buff.append("\n").append("# main").append("\n");
                    buff.append("$busybox dd if=\"${").append(partition).append("}\" of=\"${partition}\"");
                } else {
                    buff.append("\n").append("# main").append("\n");
                    buff.append("dd if=\"${").append(partition).append("}\" of=\"${partition}\"");
                }
            } catch (FileNotFoundException e) {
                buff.append("\n").append("# ERROR: cannot locate ").append(partition).append(" partition");
            } catch (ShellException e) {
                buff.append("\n").append("# ERROR: cannot locate ").append(partition).append(" partition");
            } catch (Exception e) {
                // a missing image file shows up as a NullPointerException
                if (e instanceof NullPointerException) {
                    buff.append("\n").append("# Please select a file to flash");
                } else {
                    buff.append("\n").append("# ERROR: cannot locate ").append(partition).append(" partition");
                }
            }
        }
        scriptView.setUpdateDelay(0);
        scriptView.setText(buff.toString());
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    /**
     * Rejects a null or missing image with an alert message, otherwise asks for confirmation; only
     * the positive button leads to runFlash, which needs imageFile to be non-null because it calls
     * imageFile.getName().
     */
    public void confirmFlash() {

        if(imageFile == null || !imageFile.exists()) {
            AppMsg.makeText(getActivity(), "PLEASE SELECT A VALID IMG FILE", AppMsg.STYLE_ALERT).show();
            return;
        }

        new AlertDialog.Builder(getContext(), AlertDialog.styleDefault)
                .setIcon(R.drawable.P)
                .setIconColor(0xFF0099CC)
                .setTitle("CONFIRM INSTALL")
                .setMessage("Are you sure you want to flash " + imageFile.getName() + "?")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.flash, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        runFlash();
                    }
                }).show();
    }

    /**
     * Shows an indeterminate progress dialog, then on a new thread writes the text currently in
     * scriptView, hand edits included, to su.sh in the app's files directory, runs it with sh
     * inside a su shell and deletes it. The outcome goes back through postOnUiThread because the
     * dialog and messages must be touched from the UI thread.
     */
    public void runFlash() {

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessageTypeface(FontHelper.getRobotoLight(getContext().getAssets()))
                .setTitleTypeface(FontHelper.getRobotoRegular(getContext().getAssets()))
                .setTitle(R.string.G0)
                .setProgressText("Overwriting " + partition + " ...")
                .setIndeterminateProgress(imageFile.getName())
                .show();

        // The shell call blocks until the script ends, so it runs off the UI thread.
        new Thread() {
            @Override
            public void run() {

                File fileDir = getContext().getFilesDir();
                if(!fileDir.exists()) {
                    fileDir.mkdirs();
                }

                File scriptFile = new File(fileDir, "su.sh");
                // A copy left by an earlier run is removed before the new text is written.
                if(scriptFile.exists()) {
                    scriptFile.delete();
                }
                FileUtils.writeText(scriptFile, scriptView.getText().toString());

                final Shell.Result result = new Shell("su").execute("sh " + scriptFile);

                // The script is deleted whether or not it succeeded; only the Result keeps its
                // output.
                scriptFile.delete();

                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if(result.isSuccess()) {
                            AppMsg.makeText(getActivity(), "SUCCESS", AppMsg.STYLE_CONFIRM).show();
                        } else {
                            AppMsg.makeText(getActivity(), "FAILED", AppMsg.STYLE_ALERT).show();
                            // The detailed dialog with stdout, stderr and exit code appears only
                            // when stderr is non-null; otherwise just the FAILED message shows.
                            if(result.stderr != null) {
                                new AlertDialog.Builder(getContext())
                                        .setTitle("ERROR")
                                        .setMessage("stdout: \n" + result.stdout +
                                        "\n\nstderr: \n" + result.stderr +
                                        "\n\nexit code: " + result.exitCode)
                                        .show();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Creates the scrolling form and stores it as rootView: a partition spinner, an image path
     * field with a browse button, and the highlighted script view, each section headed by a blue
     * label and a 1 dp rule. The field and spinner listeners keep imageFile and partition in step
     * and regenerate the script on every change.
     */
    public void buildLayout() {
        ScrollView layout = new ScrollView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int paddingH = (int) getResources().getDimension(R.dimen.a);
        int paddingV = (int) getResources().getDimension(R.dimen.b);

        layout.setLayoutParams(layoutParams);
        layout.setPadding(paddingH, paddingV, paddingH, paddingV);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        layout.addView(content);

        TextView titleLabel = new TextView(getContext());
        titleLabel.setText("SELECT PARTITION");
        titleLabel.setTextColor(0xFF0099CC);
        LinearLayout.LayoutParams titleLabelLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLabelLayout.setMargins(0, dpToPx(0), 0, 0);
        content.addView(titleLabel, titleLabelLayout);

        View bar = new View(getContext());
        bar.setBackgroundColor(0xFF0099CC);
        LinearLayout.LayoutParams barLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        barLayout.setMargins(0, dpToPx(1), 0, dpToPx(5));
        content.addView(bar, barLayout);

        Spinner partSpinner = new Spinner(getContext());
        // The spinner offers exactly these two partitions, and its positions map to them in this
        // order.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new String[]{"recovery", "boot"});
        partSpinner.setAdapter(adapter);
        partSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry rebuilds the script, which replaces any manual edits in
                // scriptView.
                FlashPanel.this.partition = adapter.getItem(position);
                updateScript();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        content.addView(partSpinner);
        // Any value other than "recovery", not just "boot", selects position 1.
        partSpinner.setSelection(partition.equals("recovery") ? 0 : 1);

        TextView flashToLabel = new TextView(getContext());
        flashToLabel.setText("SELECT IMG TO FLASH");
        flashToLabel.setTextColor(0xFF0099CC);
        LinearLayout.LayoutParams flashToLabelLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flashToLabelLayout.setMargins(0, dpToPx(15), 0, 0);
        content.addView(flashToLabel, flashToLabelLayout);

        View bar2 = new View(getContext());
        bar2.setBackgroundColor(0xFF0099CC);
        LinearLayout.LayoutParams barLayout2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        barLayout2.setMargins(0, dpToPx(1), 0, dpToPx(5));
        content.addView(bar2, barLayout2);

        pathInput = new EditText(getContext());
        pathInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        pathInput.setSingleLine(true);
        pathInput.setTextSize(12);
        // Fixed ids 1 and 2 let the RelativeLayout rule below place the field to the left of the
        // button.
        pathInput.setId(1);

        if(imageFile != null) {
            pathInput.setText(imageFile.getAbsolutePath());
        }

        pathInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including each typed character and text set by the file picker,
                // replaces imageFile with a File for the current path and regenerates the script.
                imageFile = new File(s.toString());
                updateScript();
            }
        });

        Button browseButton = new Button(getContext());
        browseButton.setId(2);
        browseButton.setText("...");
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at external storage; choosing a file sets imageFile and the
                // field text, and that text change runs afterTextChanged, which rebuilds imageFile
                // from the path and updates the script.
                FileBrowser.showFilePicker(getContext(), Environment.getExternalStorageDirectory().getPath(), new FileBrowser.OnFileClickListener() {
                    @Override
                    public void onFileClick(FileBrowser fileBrowser, View clickView, FileInfo clickData) {
                        imageFile = clickData.getFile();
                        pathInput.setText(clickData.path);
                        // closeListener is called directly to dismiss the picker after one choice.
                        fileBrowser.closeListener.onClose();
                    }
                });
            }
        });

        RelativeLayout pathLayout = new RelativeLayout(getContext());
        pathLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams pathInputLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48));
        // The width is MATCH_PARENT, but LEFT_OF the button with id 2 bounds the field's right
        // edge and keeps the button visible.
        pathInputLayoutParams.addRule(RelativeLayout.LEFT_OF, 2);

        pathLayout.addView(browseButton, buttonLayoutParams);
        pathLayout.addView(pathInput, pathInputLayoutParams);

        content.addView(pathLayout);

        TextView scriptLabel = new TextView(getContext());
        scriptLabel.setText("FLASH SCRIPT");
        scriptLabel.setTextColor(0xFF0099CC);
        LinearLayout.LayoutParams scriptLabelLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scriptLabelLayout.setMargins(0, dpToPx(15), 0, 0);
        content.addView(scriptLabel, scriptLabelLayout);

        View bar3 = new View(getContext());
        bar3.setBackgroundColor(0xFF0099CC);
        LinearLayout.LayoutParams barLayout3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        barLayout3.setMargins(0, dpToPx(1), 0, dpToPx(5));
        content.addView(bar3, barLayout3);

        scriptView = new ShellHighlighter(getContext());
        // The first script is generated here, right after scriptView exists, since updateScript
        // writes into it.
        updateScript();
        scriptView.setPadding(20, 20, 20, 20);
        scriptView.setBackgroundResource(R.drawable.n);
        // Starts read-only; edits made after unlocking are what runFlash executes, until the next
        // updateScript overwrites them.
        scriptView.setFocusable(false);
        // a long press toggles whether the script can be edited
        scriptView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean editable = !v.isFocusable();
                v.setFocusable(editable);
                v.setFocusableInTouchMode(editable);
                // Returning false leaves the long click unconsumed, so other long-press handling
                // on the view still runs.
                return false;
            }
        });
        content.addView(scriptView);

        // With an override in place, updateScript ignores the partition path and the image, so
        // these controls are disabled.
        if(!TextUtils.isEmpty(this.scriptOverride)) {
            partSpinner.setEnabled(false);
            pathInput.setEnabled(false);
            browseButton.setEnabled(false);
        }

        // Replaces the null root view passed to the constructor, so findViewById works only after
        // this method has run.
        rootView = layout;
    }

    public void setScriptOverride(String scriptOverride) {
        this.scriptOverride = scriptOverride;
    }

}
