package com.valdaza.apps.rom.installer.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * Routes PreferenceActivity's content views, menu inflater, title and lifecycle through an
 * AppCompatDelegate so this screen can show an AppCompat action bar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    /**
     * The delegate is created lazily on first use, so an override called before onCreate still
     * gets one. The same instance is kept for the activity's life.
     */
    private AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, null);
        }

        return this.delegate;
    }

    @Override
    public void addContentView(View view, android.view.ViewGroup.LayoutParams layoutparams) {
        this.getDelegate().addContentView(view, layoutparams);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return this.getDelegate().getMenuInflater();
    }

    public ActionBar getSupportActionBar() {
        return this.getDelegate().getSupportActionBar();
    }

    @Override
    public void invalidateOptionsMenu() {
        this.getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration1) {
        super.onConfigurationChanged(configuration1);
        this.getDelegate().onConfigurationChanged(configuration1);
    }

    @Override
    protected void onCreate(Bundle bundle1) {
        // The view factory must be installed and the delegate created before super.onCreate,
        // because the platform may inflate views during that call.
        this.getDelegate().installViewFactory();
        this.getDelegate().onCreate(bundle1);
        super.onCreate(bundle1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle bundle1) {
        super.onPostCreate(bundle1);
        this.getDelegate().onPostCreate(bundle1);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence charsequence, int i) {
        super.onTitleChanged(charsequence, i);
        // Forwarding the title keeps the action bar in step with the window title.
        this.getDelegate().setTitle(charsequence);
    }

    @Override
    public void setContentView(@LayoutRes int i) {
        this.getDelegate().setContentView(i);
    }

    @Override
    public void setContentView(View view) {
        this.getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams) {
        this.getDelegate().setContentView(view, layoutparams);
    }
}
