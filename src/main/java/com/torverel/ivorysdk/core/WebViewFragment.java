/*
 * Shows a URL full-screen inside a dialog fragment with a colored top bar and a close button, and
 * reports opening and closing as system events. show() puts the URL in the arguments bundle and
 * adds the fragment. The lifecycle then emits the opened event on attach, builds a dialog with no
 * title, inflates the layout, colors the bar and loads the URL, and stretches the window to fill
 * the screen on start. Pressing the close button dismisses the fragment, which reaches onDetach
 * and emits the closed event.
 */
package com.torverel.ivorysdk.core;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge fragment to show the webview
 */
public class WebViewFragment extends DialogFragment {

    /**
     * Arguments key that show() writes the URL under and that the lifecycle methods read it back
     * from.
     */
    static private final String ARG_URL = "url";

    /**
     * Colors the bar with the theme's colorPrimary and picks a legible icon color for it:
     * luminance above 0.5 gives a black icon, otherwise white. A white primary has luminance 1.0,
     * so the icon is black; a missing attribute yields 0, which becomes opaque black with
     * luminance 0, so the icon stays white. Any exception leaves both views as the layout defines
     * them.
     */
    private void setupTopBarColors(View topBar, ImageButton buttonClose) {
        try {
            // Check the system foreground color to determine if the icon should be white or black
            TypedValue typedValue = new TypedValue();
            TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.colorPrimary});
            int primaryColor = a.getColor(0, 0);
            a.recycle();

            // Find a good foreground color for the close button
            int invertedColor = 0xFFFFFFFF;
            // Alpha is forced to 255 so the luminance reflects the color itself, not its
            // transparency.
            int opaqueColor = ColorUtils.setAlphaComponent(primaryColor, 255);
            double luminance = ColorUtils.calculateLuminance(opaqueColor);
            if (luminance > 0.5) {
                invertedColor = 0xFF000000;
            }

            topBar.setBackgroundColor(primaryColor);
            buttonClose.setColorFilter(invertedColor);
        } catch (Exception e) {
            // Use default if something goes wrong
        }
    }

    /**
     * Turns on JavaScript and takes the user agent from the http.agent system property. It allows
     * mixed HTTP content in compatibility mode on API 21 and up, where that setting exists.
     */
    private void setupWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(System.getProperty("http.agent"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Make sure links open in the same webview.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Returns false without adding anything when the activity is finishing or destroyed; otherwise
     * it adds the fragment and returns true. commitAllowingStateLoss lets the add go through even
     * after the activity's state was saved.
     */
    public static boolean show(@NonNull FragmentActivity activity, @NonNull String url) {
        if (activity.isFinishing()) {
            // Activity is finishing. Do not open a fragment.
            return false;
        }

        if (activity.isDestroyed()) {
            // Activity is destroyed. Do not open a fragment.
            return false;
        }

        Fragment dialog = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        dialog.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "IvoryWebViewFragment").commitAllowingStateLoss();
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Ivory_Java Ivory = Ivory_Java.Instance;
        // Send opened url
        JSONObject jsonObject = new JSONObject();
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                jsonObject.put("url", bundle.getString(ARG_URL));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The payload is {"url": ...}, or "{}" when there are no arguments; onDetach sends the
        // same shape for the closed event.
        Ivory.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WEBVIEW_Opened, jsonObject.toString());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null){
            // requestFeature must run before the dialog gets its content, so it is done here,
            // ahead of the view created in onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webviewfragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Ivory_Java Ivory = Ivory_Java.Instance;
        // Send closed url
        JSONObject jsonObject = new JSONObject();
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                jsonObject.put("url", bundle.getString(ARG_URL));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Ivory.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WEBVIEW_Closed, jsonObject.toString());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Update dialog size
        Dialog dialog = getDialog();
        if (dialog!=null)
        {
            // This runs after super.onStart has shown the dialog. The window layout is then
            // overridden to fill the screen, with a white background behind the page.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View topBar = view.findViewById(R.id.topBar);
        ImageButton buttonClose = view.findViewById(R.id.buttonClose);

        setupTopBarColors(topBar, buttonClose);

        buttonClose.setOnClickListener(v -> {
           // Dismissing removes the fragment, which leads to onDetach and the closed event. The
           // state-loss variant avoids an exception when the state has already been saved.
           dismissAllowingStateLoss();
        });

        WebView webView = view.findViewById(R.id.webView);
        setupWebView(webView);

        Bundle bundle = getArguments();

        // Without arguments no URL is loaded and the page stays blank.
        if (bundle!=null) {
            // Load url
            webView.loadUrl(bundle.getString(ARG_URL));
        }
    }
}
