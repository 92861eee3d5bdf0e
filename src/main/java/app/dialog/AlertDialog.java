package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jrummyapps.ui.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * <p>A dialog whose title, body, list, progress and buttons are configured
 * with its {@link app.dialog.AlertDialog.Builder} class.</p>
 * <h3>Example</h3>
 * <p>The following example is a simple use of the Builder class to create and show a basic AlertDialog window:</p>
 * <pre>
 * <code>new AlertDialog.Builder(mActivity)
 *      .setIcon(R.drawable.alert_error)
 *      .setTitle("Invalid Request")
 *      .setSubtitle("Server Error")
 *      .setMessage("An invalid request was sent to the server")
 *      .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
 *          public void onClick(DialogInterface dialog, int which) {
 *              // retry request
 *          }
 *      })
 *      .setNegativeButton("Dismiss", dismissListener)
 *      .create().show();</code>
 * </pre>
 */
public class AlertDialog extends Dialog {

    // Dialog Themes
    public static int defaultTheme = R.style.k;
    public final static int styleAlert   = R.style.i;
    public final static int styleHolo    = R.style.l;
    public final static int styleDefault = R.style.j;
    public final static int styleDark    = R.style.m;
    /**
     * This captures defaultTheme once, at class initialization. Later assignments to defaultTheme
     * do not change it.
     */
    public final static int styleDefaultTheme = defaultTheme;

    // Listener to use buttons just dismiss the dialog
    public final static OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Buttons never close the dialog by themselves. Pass this listener for a button that
            // should only dismiss.
            dialog.dismiss();
        }
    };

    /**
     * Kept for getBuilder and reapply. Changes made to the builder after creation show only once
     * setup runs again.
     */
    private Builder builder;

    // UI elements
    private RelativeLayout     topPanel;
    private TextView           titleView;
    private TextView           subtitleView;
    private ImageView          iconView;
    private CheckBox           titleCheckBox;
    private ProgressBar        spinner;
    private View               titleDivider;
    private ScrollView         messageScroll;
    private TextView           messageView;
    private View               firstDivider;
    private LinearLayout       buttonPanel;
    private Button             negativeButton;
    private Button             neutralButton;
    private Button             positiveButton;
    private View               secondDivider;
    private View               thirdDivider;
    private EditText           inputField;
    private CheckBox           checkBox;
    private WebView            webView;
    private ListView           listView;
    private GridView           gridView;
    private RelativeLayout     progressContainer;
    private ProgressBar        progressBar;
    private ProgressBar        secondaryProgressBar;
    private TextView           progressPercent;
    private TextView           progressMessageView;
    private TextView           progressCountView;
    private LinearLayout       progressTextContainer;
    private TextView           progressText;
    private RelativeLayout     customPanel;
    private ItemAdapter        listAdapter;
    private boolean            buttonsHidden;

    /**
     * One listener serves both the list and the grid, and position indexes listAdapter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Single choice clears every item and then checks the clicked one, so exactly one item
            // is checked afterwards. getItems is non-null here because this listener is attached
            // only when items exist.
            if(builder.listMode == LIST_MODE_SINGLE_CHOICE) {
                for(ListItem item : getItems()) {
                    item.checked = false;
                }
                listAdapter.getItem(position).checked = true;
                listAdapter.notifyDataSetChanged();
                if(builder.itemClickListener != null)
                    builder.itemClickListener.onClick(AlertDialog.this, position);
            } else {
                ListItem item = listAdapter.getItem(position);
                // A null check state marks an item with no check box. Such items are never
                // toggled; setItems(String[], listener) builds its items this way.
                if(item.checked != null) {
                    item.checked = !item.checked;
                    listAdapter.notifyDataSetChanged();
                }
                // In multi-choice mode the listener receives the state after the toggle.
                if(builder.listMode == LIST_MODE_MULTI_CHOICE) {
                    if(builder.multiChoiceListener != null)
                        builder.multiChoiceListener.onClick(AlertDialog.this, position, item.checked != null && item.checked);
                } else {
                    if(builder.itemClickListener != null)
                        builder.itemClickListener.onClick(AlertDialog.this, position);
                }
            }
        }
    };

    protected static final int LAYOUT_STANDARD = 0x01;
    protected static final int LAYOUT_DEFAULT = 0x02;

    protected static final int LIST_MODE_NORMAL = 0x1;
    protected static final int LIST_MODE_GALLERY_VIEW = 0x2;
    protected static final int LIST_MODE_SINGLE_CHOICE = 0x3;
    protected static final int LIST_MODE_MULTI_CHOICE = 0x4;

    /**
     * Orders items by text, ignoring case, so "apple" sorts before "Banana". Both texts must be
     * non-null.
     */
    public static final Comparator<ListItem> itemNameComparator = new Comparator<AlertDialog.ListItem>() {
        @Override
        public int compare(ListItem item1, ListItem item2) {
            return item1.text.compareToIgnoreCase(item2.text);
        }
    };

    public AlertDialog(Builder b) {
        super(b.context, b.theme);
        // This has to come before setContentView in setup. The platform refuses window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setup(b);
    }

    // Sets the window background for the dialog
    private void applyWindowBackground() {
        // Both background sources may apply. The resource is set second, so it wins when both are
        // given. A backgroundResId of -1 means no resource.
        Drawable drawable = builder.background;
        if(drawable != null) {
            setWindowBackground(drawable);
        }
        int resId = builder.backgroundResId;
        if(resId != -1) {
            setWindowBackgroundResource(resId);
        }
    }

    // Removes all views from the top panel
    public void clearTopPanel() {
        topPanel.removeAllViews();
    }

    /** Sets the background resource of the dialog window. */
    public void setWindowBackgroundResource(int resId) {
        // The root of the content tree is the window's top view, so the background covers the
        // whole dialog window rather than only the content area.
        final View v = findViewById(android.R.id.content).getRootView();
        v.setBackgroundResource(resId);
    }

    /** Sets the background drawable of the dialog window. */
    public void setWindowBackground(Drawable drawable) {
        final View v = findViewById(android.R.id.content).getRootView();
        // View.setBackground exists only from API 16 (Jelly Bean). Older versions only have
        // setBackgroundDrawable.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            v.setBackground(drawable);
        else
            //noinspection deprecation
            v.setBackgroundDrawable(drawable);
    }

    /**
     * Sets the title text for this AlertDialog
     * @param title the text of the title
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Selecting a TextView starts marquee scrolling when it ellipsizes as a marquee. Titles
        // under 25 characters are not selected, and a null title clears the text.
        if(title != null && title.length() >= 25)
            titleView.setSelected(true);
    }

    /**
     * Sets the title text for this AlertDialog
     * @param title the text of the title
     */
    @Override
    public void setTitle(int title) {
        setTitle(getContext().getString(title));
    }

    /** Dismisses this dialog on the message queue */
    public void dismissDelayed(Handler messageQueue) {
        // dismiss runs later on the handler's looper, after messages already queued, and never
        // during this call.
        messageQueue.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * Sets whether each button is enabled or disabled
     * @param whichButton which button to enable
     * <ul>
     *    <li>Dialog.BUTTON_NEGATIVE</li>
     *    <li>Dialog.BUTTON_NEUTRAL</li>
     *    <li>Dialog.BUTTON_POSITIVE</li>
     * </ul>
     *
     * @param enabled enabled or disabled status
     */
    public void setButtonEnabled(int whichButton, boolean enabled) {
        // Any value other than the three button constants is ignored.
        if(whichButton == DialogInterface.BUTTON_NEGATIVE)
            negativeButton.setEnabled(enabled);
        else if(whichButton == DialogInterface.BUTTON_NEUTRAL)
            neutralButton.setEnabled(enabled);
        else if(whichButton == DialogInterface.BUTTON_POSITIVE)
            positiveButton.setEnabled(enabled);
    }

    // Binds the dialog UI Elements
    private void bindViews() {
        // This must run after setContentView, because the lookups search the layout just inflated.
        topPanel              = (RelativeLayout) findViewById(R.id.z);
        titleView             = (TextView) findViewById(R.id.e0);
        subtitleView          = (TextView) findViewById(R.id.Z);
        iconView              = (ImageView) findViewById(R.id.c0);
        spinner               = (ProgressBar) findViewById(R.id.d0);
        titleCheckBox         = (CheckBox) findViewById(R.id.a0);
        titleDivider          = findViewById(R.id.b0);
        customPanel           = (RelativeLayout) findViewById(R.id.A);
        messageScroll         = (ScrollView) findViewById(R.id.T);
        messageView           = (TextView) findViewById(R.id.l);
        progressTextContainer = (LinearLayout) findViewById(R.id.C);
        secondaryProgressBar  = (ProgressBar) findViewById(R.id.m);
        progressText          = (TextView) findViewById(R.id.R);
        progressContainer     = (RelativeLayout) findViewById(R.id.B);
        progressBar           = (ProgressBar) findViewById(R.id.r);
        progressPercent       = (TextView) findViewById(R.id.u);
        progressMessageView   = (TextView) findViewById(R.id.t);
        progressCountView     = (TextView) findViewById(R.id.s);
        webView               = (WebView) findViewById(R.id.n);
        listView              = (ListView) findViewById(R.id.k);
        gridView              = (GridView) findViewById(R.id.j);
        inputField            = (EditText) findViewById(R.id.i);
        checkBox              = (CheckBox) findViewById(R.id.h);
        firstDivider          = findViewById(R.id.f);
        buttonPanel           = (LinearLayout) findViewById(R.id.g);
        negativeButton        = (Button) findViewById(R.id.H);
        neutralButton         = (Button) findViewById(R.id.I);
        positiveButton        = (Button) findViewById(R.id.Q);
        secondDivider         = findViewById(R.id.G);
        thirdDivider          = findViewById(R.id.P);
    }

    // Sets the top panel title, subtitle, icon, or spinner
    private void setupTitleArea() {
        // A top custom view replaces the whole title panel, so icon, title, subtitle, spinner and
        // title check box setup are all skipped.
        if (builder.topCustomView != null) {
            setCustomView(builder.topCustomView);
            return;
        }
        // The title row shows only when there is an icon or a title. With neither, the panel is
        // emptied and hidden.
        if(builder.iconDrawable != null || builder.title != null) {
            if(builder.iconDrawable != null) {
                setIconDrawable(builder.iconDrawable);
                // -1 means no tint, so opaque white (0xFFFFFFFF, which is -1 as an int) cannot be
                // requested. Color filters are applied only from Froyo on.
                if(builder.iconColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    iconView.setColorFilter(builder.iconColor);
            } else iconView.setVisibility(View.GONE);
            // With no subtitle, the title is re-centred only if the freshly inflated subtitle view
            // is visible.
            if(builder.subtitle != null)
                setSubtitle(builder.subtitle);
            else if(subtitleView.getVisibility() == View.VISIBLE)
                setTitleCentered();
            setTitle(builder.title);
            setSpinnerVisible(builder.spinnerVisible);
            if(builder.titleCheckState != null) {
                titleCheckBox.setVisibility(View.VISIBLE);
                // The check state is set before the listener is attached, so the initial state
                // does not call the new listener.
                titleCheckBox.setChecked(builder.titleCheckState);
                titleCheckBox.setOnCheckedChangeListener(builder.titleCheckListener);
            } else titleCheckBox.setVisibility(View.GONE);
        } else {
            clearTopPanel();
            hideTopPanel();
        }
    }

    /**
     * The field shows when either text or hint is non-null; an empty string still counts as set.
     */
    private void setupInputField() {
        // Sets up the input field with all attributes provided
        if(builder.inputText != null || builder.inputHint != null) {
            inputField.setVisibility(View.VISIBLE);
            inputField.setText(builder.inputText);
            inputField.setHint(builder.inputHint);
            TextWatcher inputWatcher = builder.inputWatcher;
            if(inputWatcher != null)
                inputField.addTextChangedListener(inputWatcher);
        } else inputField.setVisibility(View.GONE);
    }

    private void setupListeners() {
        // Key, cancel, show and dismiss listeners
        DialogInterface.OnKeyListener keyListener = builder.keyListener;
        // Null listeners are skipped, which leaves whatever the dialog already has.
        if(keyListener != null)
            setOnKeyListener(keyListener);
        DialogInterface.OnCancelListener cancelListener = builder.cancelListener;
        if(cancelListener != null)
            setOnCancelListener(cancelListener);
        // OnShowListener exists only from API 8 (Froyo).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            DialogInterface.OnShowListener showListener = builder.showListener;
            if(showListener != null)
                setOnShowListener(showListener);
        }
        // This local shadows the static dismissListener constant inside this method.
        DialogInterface.OnDismissListener dismissListener = builder.dismissListener;
        if(dismissListener != null)
            setOnDismissListener(dismissListener);
    }

    // Applies a typeface to a range of TextView or Button elements (varargs)
    private void applyTypefaceTo(Typeface typeface, View... views) {
        // Every TextView receives the typeface, and that includes buttons, edit fields and check
        // boxes. Views that are not TextViews are left unchanged.
        for(View view : views) {
            if(view instanceof TextView)
                ((TextView)view).setTypeface(typeface);
            else if(view instanceof Button)
                ((Button)view).setTypeface(typeface);
            else if(view instanceof EditText)
                ((EditText)view).setTypeface(typeface);
            else if(view instanceof CheckBox)
                ((CheckBox)view).setTypeface(typeface);
        }
    }

    private void applyTypefaces() {
        // The title typeface covers title and subtitle. The message typeface covers the body, the
        // progress texts, the input field, the check box and all three buttons.
        if(builder.titleTypeface != null)
            applyTypefaceTo(builder.titleTypeface, titleView, subtitleView);
        if(builder.messageTypeface != null)
            applyTypefaceTo(builder.messageTypeface, messageView, progressText,
                    progressPercent, progressMessageView, progressCountView,
                    inputField, checkBox, negativeButton, neutralButton, positiveButton);
    }

    /**
     * Sets up the body: a custom view, or the message, progress,
     * web content and list items.
     */
    private void setupContent() {
        // A custom body view wins. Message, progress, web and list setup are all skipped, and
        // those views keep the visibility the layout gives them.
        if (builder.customView != null)
            setCustomPanelView(builder.customView);
        else {
            if (builder.message != null)
                setMessage(builder.message, builder.messageIsHtml);
            else setMessageVisibility(View.GONE);
            if (builder.progressTextEnabled) {
                setProgressTextVisibility(View.VISIBLE);
                progressText.setText(builder.progressText);
            } else setProgressTextVisibility(View.GONE);
            // indeterminateProgress decides whether any progress bar shows at all. The Boolean
            // indeterminate then picks the kind. Any non-null value gives the indeterminate bar.
            // Null, which setProgress sets, gives the determinate bar with percent and count.
            if (builder.indeterminateProgress) {
                if (builder.indeterminate != null) {
                    setProgressContainerVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);
                    progressPercent.setVisibility(View.GONE);
                    progressCountView.setVisibility(View.GONE);
                    progressMessageView.setText(builder.progressMessage);
                } else {
                    setProgressContainerVisibility(View.VISIBLE);
                    progressPercent.setVisibility(View.VISIBLE);
                    progressCountView.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(false);
                    // The bar's values are set before its texts, and both come from the same max
                    // and value.
                    setProgressValues(builder.progressMax, builder.progressValue);
                    updateProgressWithMessage(builder.progressMax, builder.progressValue, builder.progressMessage);
                }
            } else setProgressContainerVisibility(View.GONE);

            if (builder.webUrl != null) {
                setWebVisibility(View.VISIBLE);
                setWebContent(builder.webUrl, builder.webOverrideUrls);
                // webBackgroundColor defaults to 0, which is not -1, so it is applied. The WebView
                // background is transparent unless another color is set.
                int color = builder.webBackgroundColor;
                if(color != -1)
                    setWebBackgroundColor(color);
            } else setWebVisibility(View.GONE);

            // Sets up list adapter dependent views
            if (builder.items != null) {
                // This is reached only when items exist. Otherwise list and grid keep their layout
                // visibility and listAdapter stays null, so getItems returns null.
                listAdapter = new ItemAdapter(builder);
                listAdapter.itemTextColor = builder.itemTextColor;
                listAdapter.itemTextSize = builder.itemTextSize;
                gridView.setFastScrollEnabled(builder.fastScroll);
                listView.setFastScrollEnabled(builder.fastScroll);
                // Gallery mode uses the grid, and every other mode uses the list. Both share
                // itemClickListener, so positions index the same adapter.
                if (builder.listMode != LIST_MODE_GALLERY_VIEW) {
                    setGridVisibility(View.GONE);
                    setListVisibility(View.VISIBLE);
                    setListAdapter(listAdapter);
                    setListItemClickListener(itemClickListener);
                } else {
                    setListVisibility(View.GONE);
                    setGridVisibility(View.VISIBLE);
                    setGridAdapter(listAdapter);
                    setGridItemClickListener(itemClickListener);
                }
            }
        }
    }

    private void updateButtonPanel() {
        final Button[] buttons = { negativeButton, neutralButton, positiveButton };

        int buttonVisibility = 0;

        for(int i = 0; i < 3; i++)
            if(buttons[i].getVisibility() == View.VISIBLE)
                ++buttonVisibility;
        // The panel is only ever made visible here, never hidden, and only once at least one
        // button is visible.
        if(buttonVisibility > 0 && buttonPanel.getVisibility() != View.VISIBLE)
            buttonPanel.setVisibility(View.VISIBLE);
        // buttonsHidden removes every divider, but the panel itself still follows the
        // visible-button count above.
        if(buttonsHidden) {
            firstDivider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
            thirdDivider.setVisibility(View.GONE);
            return;
        }
        // Dividers follow the count of visible buttons, not which ones are visible. For example,
        // two visible buttons show the first and second dividers.
        switch(buttonVisibility) {
            case 0:
                firstDivider.setVisibility(View.GONE);
                secondDivider.setVisibility(View.GONE);
                thirdDivider.setVisibility(View.GONE);
                break;
            case 1:
                firstDivider.setVisibility(View.VISIBLE);
                secondDivider.setVisibility(View.GONE);
                thirdDivider.setVisibility(View.GONE);
                break;
            case 2:
                firstDivider.setVisibility(View.VISIBLE);
                secondDivider.setVisibility(View.VISIBLE);
                thirdDivider.setVisibility(View.GONE);
                break;
            case 3:
                firstDivider.setVisibility(View.VISIBLE);
                secondDivider.setVisibility(View.VISIBLE);
                thirdDivider.setVisibility(View.VISIBLE);
                break;
        }
    }

    // Binds buttons to OnClick listeners
    private void bindButtons() {
        // Enabled state is applied before text and visibility, so a disabled button stays disabled
        // when it is shown. A null text hides that button.
        setButtonEnabled(Dialog.BUTTON_NEGATIVE, builder.negativeEnabled);
        setButtonEnabled(Dialog.BUTTON_NEUTRAL, builder.neutralEnabled);
        setButtonEnabled(Dialog.BUTTON_POSITIVE, builder.positiveEnabled);
        if (builder.negativeText != null)
            setNegativeButton(builder.negativeText, builder.negativeListener);
        else setNegativeVisibility(View.GONE);
        if (builder.neutralText != null)
            setNeutralButton(builder.neutralText, builder.neutralListener);
        else setNeutralVisibility(View.GONE);
        if (builder.positiveText != null)
            setPositiveButton(builder.positiveText, builder.positiveListener);
        else setPositiveVisibility(View.GONE);
    }

    private void setupCheckBox() {
        if(builder.checkBoxText != null) {
            setCheckBoxVisibility(View.VISIBLE);
            setCheckBox(builder.checkBoxText, builder.checkBoxChecked, builder.checkBoxListener);
        } else setCheckBoxVisibility(View.GONE);
    }

    // Sets up the dialog from a builder
    public void setup(Builder b) {
        // Stored first, because every setup step below reads this.builder rather than b.
        this.builder = b;
        // A fresh layout is inflated on every call, reapply included. Views handed out earlier by
        // the getters are then no longer part of the dialog. bindViews has to follow this line
        // because it looks its views up in this new layout.
        setContentView(R.layout.d);

        // Binds all UI elements
        bindViews();

        // Set attributes to the window
        setCancelable(b.cancelable);
        setCanceledOnTouchOutside(b.canceledOnTouchOutside);

        // Set all listeners
        setupListeners();

        // Apply provided typefaces, if any
        applyTypefaces();

        // Set background drawable
        applyWindowBackground();

        // Setup title area
        setupTitleArea();

        // Setup body content
        setupContent();

        // Setup input field
        setupInputField();

        // Setup check box
        setupCheckBox();

        // Setup button text and listeners
        bindButtons();
    }

    /** Sets whether the negative button is visible or not */
    public void setNegativeVisibility(int visibility) {
        // Every visibility change recounts the buttons so the dividers stay in step.
        negativeButton.setVisibility(visibility); updateButtonPanel();
    }

    /** Sets whether the neutral button is visible or not */
    public void setNeutralVisibility(int visibility) {
        neutralButton.setVisibility(visibility); updateButtonPanel();
    }

    /** Sets whether the positive button is visible or not */
    public void setPositiveVisibility(int visibility) { 
    	positiveButton.setVisibility(visibility); updateButtonPanel();
    }

    /**
     * Returns the Builder object used to configure this AlertDialog
     * @return the original AlertDialog builder
     */
    public Builder getBuilder() {
        return builder;
    }

    /**
     * Sets up the main message. This will also ensure the
     * message scroll is visible
     * @param message the message to display
     */
    public void setMessage(String message, boolean isHtml) {
        // This shows the scroll container, not only the text view. HTML is parsed into styled text
        // by Html.fromHtml.
        setMessageVisibility(View.VISIBLE);
        if (isHtml)
            messageView.setText(Html.fromHtml(message));
        else messageView.setText(message);
    }

    /** Sets the message field to be visible or gone */
    public void setMessageVisibility(int visibility) {
        messageScroll.setVisibility(visibility);
    }

    // Sets up the negative button
    public void setNegativeButton(String buttonText, final OnClickListener clickListener) {
        setNegativeVisibility(View.VISIBLE);
        final AlertDialog dialog = this;
        negativeButton.setText(buttonText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the click do nothing. The dialog is dismissed only if the
                // listener dismisses it, for example dismissListener.
                if (clickListener != null) clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    // Sets up the neutral button
    public void setNeutralButton(String buttonText, final OnClickListener clickListener) {
        setNeutralVisibility(View.VISIBLE);
        final AlertDialog dialog = this;
        neutralButton.setText(buttonText);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            }
        });
    }

    // Sets up the positive button
    public void setPositiveButton(String buttonText, final OnClickListener clickListener) {
        setPositiveVisibility(View.VISIBLE);
        final AlertDialog dialog = this;
        positiveButton.setText(buttonText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /** Sets the ProgressBar's max and progress values */
    public void setProgressValues(int max, int progress) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    /** Increments the ProgressBar's progress */
    public void incrementProgressBy(int diff) {
        // The ProgressBar keeps its progress within 0..max, so the texts read the clamped value
        // back from it. Those texts use builder.progressMax, so they match the bar only while the
        // bar's max is that same value.
        progressBar.incrementProgressBy(diff);
        updateProgress(progressBar.getProgress());
    }

    /** Increments the ProgressBar's progress */
    public void incrementProgress() { incrementProgressBy(1); }

    /** Increments the ProgressBar's progress on the given message queue */
    public void incrementProgressDelayed(Handler messageQueue) {
        // The increment runs later on the handler's looper, not during this call.
        messageQueue.post(new Runnable() {
            @Override
            public void run() {
                incrementProgress();
            }
        });
    }

    /** Sets the visibility of the progress container */
    public void setProgressContainerVisibility(int visibility) {
        progressContainer.setVisibility(visibility);
    }

    /** Updates the progress percent and progress count texts */
    public void updateProgressText(int max, int progress) {
        // Percent is floored from a double division. With progress 37 and max 120 that is 30.83,
        // so "30%" and "37/120" are shown. A max of 0 gives NaN for progress 0, which shows as 0%.
        // For any positive progress it gives Infinity, which casts to 2147483647%.
        int percent = (int) Math.floor(((double) progress / (double) max) * 100);
        progressCountView.setText(progress + "/" + max);
        progressPercent.setText(percent + "%");
    }

    /** Updates the progress message below the ProgressBar */
    public void setProgressMessage(String message) {
        progressMessageView.setText(message);
        // The message must be non-null here. Messages of 35 characters or more are selected so
        // that a marquee can scroll them.
        if(message.length() >= 35)
            progressMessageView.setSelected(true);
    }

    /** Updates the progress texts and the progress message */
    public void updateProgressWithMessage(int max, int progress, String message) {
        updateProgressText(max, progress);
        setProgressMessage(message);
    }

    /** Updates the progress texts using the builder's max value */
    public void updateProgress(int progress) {
        updateProgressText(builder.progressMax, progress);
    }

    public void setProgressTextVisibility(int visibility) {
        progressTextContainer.setVisibility(visibility);
    }

    public void setListAdapter(ListAdapter adapter) { listView.setAdapter(adapter); }
    public void setGridAdapter(ListAdapter adapter) { gridView.setAdapter(adapter); }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) { listView.setOnItemClickListener(listener); }
    public void setGridItemClickListener(AdapterView.OnItemClickListener listener) { gridView.setOnItemClickListener(listener); }

    public void setListVisibility(int visibility) { listView.setVisibility(visibility); }
    public void setGridVisibility(int visibility) { gridView.setVisibility(visibility); }

    public void setCheckBoxVisibility(int visibility) { checkBox.setVisibility(visibility); }

    public void setWebBackgroundColor(int color) { webView.setBackgroundColor(color); }

    /** Sets the visibility of the WebView that displays web content */
    public void setWebVisibility(int visibility) { webView.setVisibility(visibility); }

    /** Returns the main content TextView */
    public TextView getMessageView() { return messageView; }

    /** Sets the text and click listener for the checkbox below the main content */
    public void setCheckBox(String text, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setText(text);
        // Checked before the listener is replaced, so the new listener is not called for the
        // initial state. A null listener leaves any earlier one in place.
        checkBox.setChecked(isChecked);
        if(listener != null) checkBox.setOnCheckedChangeListener(listener);
        setCheckBoxVisibility(View.VISIBLE);
    }

    /** Sets the drawable for the icon */
    public void setIconDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /** Sets a custom view for the upper, title panel */
    public void setCustomView(View view) {
        // The title panel's contents are replaced, so later setTitle or setSubtitle calls change
        // views that are no longer shown. The view must not already have a parent.
        topPanel.removeAllViews();
        topPanel.addView(view);
    }

    /** Show the spinner for the upper title panel */
    public void setSpinnerVisible(boolean spinnerVisible) {
        spinner.setVisibility(spinnerVisible ? View.VISIBLE : View.GONE);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // These ids are the icon and spinner looked up in bindViews. The title sits between them,
        // aligned to the top, and these params replace the layout's own.
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.c0);
        titleLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.d0);
        // densityDpi / 160 is the dp-to-px scale, and the result is truncated. At 320 dpi the
        // margins are 24 px left and 16 px top. At 240 dpi they are 18 px and 12 px.
        final int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        // Convert 12dp to px
        titleLayoutParams.leftMargin = (int) (12 * (densityDpi / 160f));
        // Convert 8dp to px
        titleLayoutParams.topMargin = (int) (8 * (densityDpi / 160f));
        titleView.setLayoutParams(titleLayoutParams);
        subtitleView.setText(subtitle);
        // The subtitle must be non-null. Subtitles of 45 characters or more are selected for
        // marquee scrolling.
        if(subtitle.length() >= 45)
            subtitleView.setSelected(true);
    }

    public void setTitleCentered() {
        subtitleView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.c0);
        titleLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.d0);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // At 480 dpi this margin is 18 px.
        titleLayoutParams.leftMargin = (int) (6 * (metrics.densityDpi / 160f)); // 6dp to px
        titleView.setLayoutParams(titleLayoutParams);
    }

    /** Replaces the main dialog body with a custom view */
    public void setCustomPanelView(View view) {
        // The previous body is removed, and the view is wrapped in a vertical full-width
        // LinearLayout. The view must not already have a parent, because addView throws
        // IllegalStateException for one that does.
        customPanel.removeAllViews();
        LinearLayout customLayout = new LinearLayout(getContext());
        customLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        customLayout.setOrientation(LinearLayout.VERTICAL);
        customLayout.addView(view);
        customPanel.addView(customLayout);
    }

    /** Hides the upper, title panel */
    public void hideTopPanel() {
        topPanel.setVisibility(View.GONE);
    }

    /** Returns the ProgressBar associated with this dialog */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getProgressText() { return progressText; }

    /** Returns the EditText input field for this dialog. */
    public EditText getInputField() { return inputField; }

    public ImageView getIconView() { return iconView; }

    /** Returns the dialog's title TextView */
    public TextView getTitleView() { return titleView; }

    public TextView getSubtitleView() { return subtitleView; }

    /** Returns the items of the list adapter, or null if no list is shown */
    public List<ListItem> getItems() {
        return listAdapter == null ? null : listAdapter.getItems();
    }

    /** Sets the web content of the WebView within the dialog */
    public void setWebContent(String url, boolean overrideUrl) {
        if(overrideUrl) {
            // This client is installed only when overrideUrl is true. It keeps links inside this
            // WebView: http(s) links by returning false, all others by loading them explicitly and
            // returning true.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!url.startsWith("http")) {
                        view.loadUrl(url);
                        return true;
                    } else return false;
                }
            });
        }
        // The "http" prefix covers "https" too. Strings ending in "html" are also loaded as
        // addresses. Anything else is handed to loadData as the HTML markup itself.
        if (url.startsWith("http") || url.endsWith("html"))
            webView.loadUrl(url);
        else webView.loadData(url, "text/html", null);
    }

    public Button getPositiveButton() { return positiveButton; }

    public View getTitleDivider() {
        return titleDivider;
    }

    /**
     * Runs setup again from the stored builder, which re-inflates the layout and rebinds every
     * view.
     */
    public void reapply() {
        setup(builder);
    }

    /**
     * Collects the settings for an AlertDialog
     */
    public static class Builder {
        /**
         * By default the dialog is cancelable with back, is not cancelled by an outside touch, and
         * has all buttons enabled.
         */
        protected boolean 
        cancelable = true,
        canceledOnTouchOutside = false,
        negativeEnabled = true,
        neutralEnabled = true,
        positiveEnabled = true,
        spinnerVisible,
        checkBoxChecked,
        indeterminateProgress,
        fastScroll,
        messageIsHtml,
        webOverrideUrls,
        progressTextEnabled;
        
        /**
         * Null means unset. A null titleCheckState hides the title check box.
         */
        protected Boolean 
        titleCheckState,
        indeterminate;
        protected CompoundButton.OnCheckedChangeListener 
        titleCheckListener,
        checkBoxListener;
        protected Drawable background, iconDrawable;
        protected Typeface titleTypeface, messageTypeface;
        /**
         * -1 marks an unset color, size, resource or width. listMode stays 0 when no items were
         * set.
         */
        protected int 
        theme,
        iconColor = -1,
        itemTextSize = -1,
        webBackgroundColor,
        backgroundResId = -1,
        layoutType = LAYOUT_DEFAULT,
        itemTextColor = -1,
        progressValue, windowWidth = -1,
        listMode, progressMax;
        protected Context context;
        protected View topCustomView;
        protected List<ListItem> items;
        protected View customView;
        protected String message, title, subtitle, negativeText,
                neutralText, positiveText, progressMessage, progressText,
                inputText, inputHint, webUrl, checkBoxText;
        protected OnClickListener itemClickListener, negativeListener,
                neutralListener, positiveListener;
        protected DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        protected DialogInterface.OnCancelListener cancelListener;
        protected DialogInterface.OnKeyListener keyListener;
        protected TextWatcher inputWatcher;
        protected DialogInterface.OnShowListener showListener;
        protected DialogInterface.OnDismissListener dismissListener;

        /** Creates a new Builder object with a specified Context and theme */
        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
            // Holo and dark themes select LAYOUT_STANDARD. Every other theme keeps LAYOUT_DEFAULT.
            final int[] currentThemeList = new int[] { AlertDialog.styleHolo, AlertDialog.styleDark };
            for(int currentTheme : currentThemeList)
                if(theme == currentTheme) this.layoutType = LAYOUT_STANDARD;
        }

        /**
         * Reads defaultTheme when the builder is made, so assigning defaultTheme affects builders
         * created afterwards.
         */
        public Builder(Context context) { this(context, AlertDialog.defaultTheme); }

        /**
         * Sets the specified color as the icon tint/color filter.
         * This does not work on devices running older than SDK 8, Froyo
         * @param color the color to use
         * @return this AlertDialog Builder
         */
        public Builder setIconColor(int color) {
            this.iconColor = color;
            return this;
        }

        /**
         * Sets whether the AlertDialog is canceled when touched outside its window.
         * @param canceledOnTouchOutside should the dialog be cancelled if touch outside the window
         * @return this Builder object for chaining
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Sets whether the AlertDialog is cancelable when the back key is pressed.
         * @param cancelable should the dialog be cancelable
         * @return this Builder object for chaining
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Sets the dismiss listener of the AlertDialog.
         * @param dismissListener the listener to use
         * @return this Builder object for chaining
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Sets the key listener of the AlertDialog.
         * @param keyListener the listener to use
         * @return this Builder object for chaining
         */
        public Builder setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        /**
         * Sets the listener for the specified negative button.
         * @param resId the String resource of the negative button text
         * @param listener a listener that listens for click events on the negative button
         * @return this Builder object for chaining
         */
        public Builder setNegativeButton(int resId, OnClickListener listener) {
            negativeText = context.getString(resId);
            negativeListener = listener;
            return this;
        }

        /**
         * Sets the listener for the specified negative button.
         * @param text the text of the negative button
         * @param listener a listener that listens for click events on the negative button
         * @return this Builder object for chaining
         */
        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Sets the listener for the specified neutral button.
         * @param resId the String resource of the neutral button text
         * @param listener a listener that listens for click events on the neutral button
         * @return this Builder object for chaining
         */
        public Builder setNeutralButton(int resId, OnClickListener listener) {
            neutralText = context.getString(resId);
            neutralListener = listener;
            return this;
        }

        /**
         * Sets the listener for the specified positive button.
         * @param resId the String resource of the positive button text
         * @param listener a listener that listens for click events on the positive button
         * @return this Builder object for chaining
         */
        public Builder setPositiveButton(int resId, OnClickListener listener) {
            positiveText = context.getString(resId);
            positiveListener = listener;
            return this;
        }

        /**
         * Sets the listener for the specified positive button.
         * @param text the text of the positive button
         * @param listener a listener that listens for click events on the positive button
         * @return this Builder object for chaining
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * Sets whether the positive button is enabled.
         * @param enabled the enabled state of the positive button
         * @return this Builder object for chaining
         */
        public Builder setPositiveButtonEnabled(boolean enabled) {
            positiveEnabled = enabled;
            return this;
        }

        /**
         * Sets the message of the AlertDialog.
         * @param text the message as a string
         * @return this Builder object for chaining
         */
        public Builder setMessage(String text) {
            this.message = text;
            return this;
        }

        /**
         * Sets the message of the AlertDialog.
         * @param resId the message as a String resource
         * @return this Builder object for chaining
         */
        public Builder setMessage(int resId) {
            this.message = context.getString(resId);
            return this;
        }

        /**
         * Sets the message of the AlertDialog from an HTML string
         * @param text the message as an HTML-string
         * @return this Builder object for chaining
         */
        public Builder setMessageHtml(String text) {
            messageIsHtml = true;
            message = text;
            return this;
        }

        /**
         * Sets the title of the AlertDialog.
         * @param title the title as a String
         * @return this Builder object for chaining
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the typeface to use for both the title and subtitle text.
         * @param font the typeface to use
         * @return this Builder object for chaining
         */
        public Builder setTitleFont(Typeface font) {
            titleTypeface = font;
            return this;
        }

        /**
         * Sets the message typeface of the AlertDialog.
         * The range of text views using the message typeface is as follows:
         * <h3>TextViews</h3>
         * <ul>
         *   <li>Message Text
         *   <li>Progress Text
         *   <li>Progress Percent
         *   <li>Progress Message
         *   <li>Progress Count
         * </ul>
         * <h3>EditText</h3>
         * <ul>
         *   <li>Input Field
         * </ul>
         * <h3>CheckBox</h3>
         * <ul>
         *   <li>Check Box
         * </ul>
         * <h3>Buttons</h3>
         * <ul>
         *   <li>Negative Button
         *   <li>Neutral Button
         *   <li>Positive Button
         * </ul>
         *
         * @param font the typeface to use
         * @return this Builder object for chaining
         */
        public Builder setMessageFont(Typeface font) {
            messageTypeface = font;
            return this;
        }

        /**
         * Sets the title of the AlertDialog.
         * @param resId the title as a String resource
         * @return this Builder object for chaining
         */
        public Builder setTitle(int resId) {
            this.title = context.getResources().getString(resId);
            return this;
        }

        /**
         * Sets the subtitle of the AlertDialog.
         * @param subtitle the subtitle to use
         * @return this Builder object for chaining
         */
        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Sets the icon of the AlertDialog.
         * @param drawable the Drawable to use
         * @return this Builder object for chaining
         */
        public Builder setIcon(Drawable drawable) {
            this.iconDrawable = drawable;
            return this;
        }

        /**
         * Sets the icon of the AlertDialog.
         * @param resId the Drawable resource ID to use
         * @return this Builder object for chaining
         */
        public Builder setIcon(int resId) {
            iconDrawable = context.getResources().getDrawable(resId);
            return this;
        }

        /**
         * Sets the progress details of this Dialog
         * @param max the max value of the progress bar
         * @param progress the initial status of the progress
         * @param message a message to display below the ProgressBar
         * @return this Builder object for chaining
         */
        public Builder setProgress(int max, int progress, String message) {
            // Clearing indeterminate selects the determinate bar. Between setProgress and
            // setIndeterminate, the last call wins.
            indeterminate = null;
            indeterminateProgress = true;
            progressMax = max;
            progressValue = progress;
            progressMessage = message;
            return this;
        }

        /**
         * Sets the text for the progress below the ProgressBar
         * @param resId the resource ID of the progress text
         * @return this Builder object for chaining
         */
        public Builder setProgressText(int resId) {
            // Setting progress text also turns its container on.
            setProgressTextEnabled(true);
            progressText = context.getString(resId);
            return this;
        }

        /**
         * Sets the text for the progress below the ProgressBar
         * @param text the progress text
         * @return this Builder object for chaining
         */
        public Builder setProgressText(String text) {
            setProgressTextEnabled(true);
            progressText = text;
            return this;
        }

        /**
         * Sets whether the progress text container is visible
         * @param enabled the visibility of the progress text container
         * @return this Builder object for chaining
         */
        public Builder setProgressTextEnabled(boolean enabled) {
            progressTextEnabled = enabled;
            return this;
        }

        /**
         * Sets the ProgressBar to indeterminate status
         * @param message a message to display below the ProgressBar
         * @return this Builder object for chaining
         */
        public Builder setIndeterminate(String message) {
            // Any non-null indeterminate value selects the indeterminate bar.
            indeterminateProgress = true;
            indeterminate = true;
            progressMessage = message;
            return this;
        }

        /**
         * Sets the ListView items of this Dialog
         * @param items an array of list items to display
         * @param listener the listener to call when an item is clicked
         * @return this Builder object for chaining
         */
        public Builder setItems(String[] items, OnClickListener listener) {
            listMode = LIST_MODE_NORMAL;
            itemClickListener = listener;
            // Items built from strings get a null check state, so clicks never toggle them.
            this.items = new ArrayList<>();
            for (String item : items)
                this.items.add(new ListItem(item));
            return this;
        }

        /**
         * Sets the ListView items of this Dialog
         * @param items a List of list items to display
         * @param listener the listener to call when an item is clicked
         * @return this Builder object for chaining
         */
        public Builder setItems(List<ListItem> items, OnClickListener listener) {
            listMode = LIST_MODE_NORMAL;
            itemClickListener = listener;
            // The builder keeps the caller's list rather than a copy, so clicks change checked on
            // those same ListItem objects.
            this.items = items;
            return this;
        }

        /**
         * Sets the single-choice ListView items of this Dialog
         * @param checkedIndex - the index of the checked item
         * @param listener the listener to call when an item is clicked
         * @return this Builder object for chaining
         */
        public Builder setItems(String[] items, int checkedIndex, OnClickListener listener) {
            listMode = LIST_MODE_SINGLE_CHOICE;
            itemClickListener = listener;
            this.items = new ArrayList<>();
            // Every item gets a non-null state. An out-of-range checkedIndex such as -1 leaves all
            // of them unchecked.
            for (int i = 0; i < items.length; i++)
                this.items.add(new ListItem(items[i], i == checkedIndex));
            return this;
        }

        /**
         * Sets the single-choice ListView items of this Dialog
         * @param items a List of list items to display
         * @param listener the listener to call when an item is clicked
         * @return this Builder object for chaining
         */
        public Builder setSingleChoiceItems(List<ListItem> items, OnClickListener listener) {
            listMode = LIST_MODE_SINGLE_CHOICE;
            this.items = items;
            itemClickListener = listener;
            return this;
        }

        /**
         * Sets the ListView items of this Dialog
         * @param items a List of list items to display
         * @param checkedItems the list of item states in an array (true for checked, false for unchecked)
         * @param listener the listener to call when an item is clicked
         * @return this Builder object for chaining
         */
        public Builder setItems(String[] items, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
            listMode = LIST_MODE_MULTI_CHOICE;
            multiChoiceListener = listener;
            this.items = new ArrayList<>();
            // The length follows checkedItems. Names beyond it are left out, and a shorter items
            // array throws ArrayIndexOutOfBoundsException.
            for(int i = 0; i < checkedItems.length; i++)
                this.items.add(new ListItem(items[i], checkedItems[i]));
            return this;
        }

        /**
         * Sets the ListView items of this Dialog
         * @param items a List of list items to display
         * @param listener the listener to call when an item is clicked
         * @return this Builder object for chaining
         */
        public Builder setItems(List<ListItem> items, OnMultiChoiceClickListener listener) {
            listMode = LIST_MODE_MULTI_CHOICE;
            this.multiChoiceListener = listener;
            this.items = items;
            return this;
        }

        /**
         * Sets the text, hint, and text watcher for the EditText input field
         * @param text the initial input text
         * @param hint the input hint
         * @param watcher a watcher that watches for any text change by the user
         */
        public Builder setInput(String text, String hint, TextWatcher watcher) {
            inputText = text;
            inputHint = hint;
            inputWatcher = watcher;
            return this;
        }

        /**
         * Sets a background resource by a drawable ID.
         * @param resId The ID of the drawable resource,
         *              defined as R.drawable.background_drawable_id
         * @return this AlertDialog Builder
         */
        public Builder setBackgroundResource(int resId) {
            backgroundResId = resId;
            return this;
        }

        /**
         * Sets a custom view for the Dialog body.
         * Setting a custom view in the body will override the message,
         * progress, web content and list items of the body panel.
         *
         * @param view the custom view to set as the Dialog body
         * @return this Builder object for chaining
         */
        public Builder customView(View view) {
            customView = view;
            return this;
        }

        /** Creates the AlertDialog object with the specified arguments */
        public AlertDialog create() { return new AlertDialog(this); }

        // Other names callers use for the setters above
        public Builder setTitleTypeface(Typeface font) { return setTitleFont(font); }
        public Builder setMessageTypeface(Typeface font) { return setMessageFont(font); }
        public Builder setTitleRes(int resId) { return setTitle(resId); }
        public Builder setIndeterminateProgress(String message) { return setIndeterminate(message); }
        public Builder setTitleResource(int resId) { return setTitle(resId); }
        public Builder setIconResource(int resId) { return setIcon(resId); }
        public Builder setIconRes(int resId) { return setIcon(resId); }
        public Builder setMessageRes(int resId) { return setMessage(resId); }
        public Builder setNegativeButtonResource(int resId, OnClickListener listener) { return setNegativeButton(resId, listener); }
        public Builder setPositiveButtonResource(int resId, OnClickListener listener) { return setPositiveButton(resId, listener); }
        public Builder setProgressMessage(String text) { return setProgressText(text); }
        public Builder setView(View view) { return customView(view); }

        /** Shows the AlertDialog with the specified arguments */
        public AlertDialog show() {
            // Unlike create, this also shows the dialog before returning it.
            AlertDialog dialog = new AlertDialog(this);
            dialog.show();
            return dialog;
        }
    }

    /**
     * An item of the dialog's list, with an icon, text, subtext,
     * check state, text colors, text sizes and typefaces.
     */
    public static class ListItem {

        public Object tag;
        /**
         * -1 means unset for these colors and sizes.
         */
        public int primaryTextColor = -1, secondaryTextColor = -1;
        public int primaryTextSize = -1, secondaryTextSize = -1;
        public boolean enabled = true;
        public Drawable icon;
        public Typeface primaryTypeface, secondaryTypeface;
        public String text, subtext;
        /**
         * Null means the item has no check state and is never toggled on click.
         */
        public Boolean checked;

        public ListItem() {
        }

        public ListItem setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ListItem(String text) {
            this(null, text, null, null);
        }

        public ListItem(String text, Boolean checked) {
            this(null, text, null, checked);
        }

        public ListItem(Drawable icon, String text) {
            this(icon, text, null, null);
        }

        public ListItem(Drawable icon, String text, String subtext) {
            this(icon, text, subtext, null);
        }

        public ListItem(Drawable icon, String text, String subtext, Boolean checked) {
            this.icon = icon;
            this.text = text;
            this.subtext = subtext;
            this.checked = checked;
        }

    }

}
