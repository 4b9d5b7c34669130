package com.norlano.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

/**
 * PreferenceActivity is not an AppCompat activity, so every AppCompat-related call is routed
 * through one AppCompatDelegate.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both delegate calls run before super.onCreate; keep them ahead of it.
        getDelegate().o();
        getDelegate().r(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The lifecycle hooks call super first, then forward the same event to the delegate.
        super.onPostCreate(savedInstanceState);
        getDelegate().t(savedInstanceState);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().G(title);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().m();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().q(newConfig);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().u();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().x();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().s();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The setContentView and addContentView overloads go only to the delegate; the superclass
        // versions are never called.
        getDelegate().D(view, params);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().B(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().C(view);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().E(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().n();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().p();
    }

    // Lazily creates the AppCompat delegate that all calls are forwarded to.
    private AppCompatDelegate getDelegate() {
        // Created on first use; every later call returns the same delegate for this activity.
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.g(this, null);
        }
        return mDelegate;
    }
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().d(view, params);
    }
}
