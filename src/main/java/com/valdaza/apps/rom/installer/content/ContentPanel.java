/*
 * Wraps a context and a root view so panel code can reach views, resources, assets, toasts and
 * activity launching through short helpers, most of which resolve through the application context
 * derived from the stored context. getActivity and getBaseContext cast the stored context to
 * Activity, so they need an Activity to have been passed in. Subclasses may replace rootView after
 * construction, and findViewById searches whichever view is current at the time of the call.
 */
package com.valdaza.apps.rom.installer.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.valdaza.apps.views.BaseLayoutView;
import com.safedk.android.utils.Logger;

public class ContentPanel {

    protected Context context;
    protected View rootView;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the panel, so
     * postOnUiThread only reaches the UI thread when the panel is constructed on it.
     */
    protected final Handler mainHandler = new Handler();

    public ContentPanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public int dpToPx(int dp) {
        return BaseLayoutView.dpToPx(getContext(), dp);
    }

    public View findViewById(int id) {
        return getRootView().findViewById(id);
    }
    public Activity getActivity() {
        return ((Activity)context);
    }
    public Context getAppContext() {
        // An Activity is swapped for its application context; any other context is used as it is.
        return context instanceof Activity ? getActivity().getApplicationContext() : context;
    }
    public AssetManager getAssets() {
        return getAppContext().getAssets();
    }
    public Context getBaseContext() {
        return getActivity().getBaseContext();
    }
    public int getColor(int resId) {
        return getResources().getColor(resId);
    }
    public Context getContext() {
        return context;
    }
    public Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }
    public PackageManager getPackageManager() {
        return getAppContext().getPackageManager();
    }
    public Resources getResources() {
        return getAppContext().getResources();
    }
    public View getRootView() {
        return rootView;
    }
    public String getStringById(int id) {
        return getAppContext().getString(id);
    }
    public void postOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
    public void showToast(String text) {
        showToastFor(text, Toast.LENGTH_SHORT);
    }
    public void showToastFor(String text, int duration) {
        Toast.makeText(getAppContext(), text, duration).show();
    }

    public void startActivityWithFlags(Intent intent) {
        // NEW_TASK is added to the caller's own Intent object, so it still carries the flag
        // afterwards; the flag lets the start succeed from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityLogged(getContext(), intent);
    }


	// Logs the call, then starts the activity; a null intent is ignored.
	public static void startActivityLogged(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if(intent == null)
			return;
		context.startActivity(intent);
	}
}
