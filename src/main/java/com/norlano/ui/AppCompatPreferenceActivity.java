/*
 * Lets a framework PreferenceActivity use AppCompat features such as a Toolbar action bar and
 * AppCompat-styled views. An AppCompatDelegate, created on first use, receives the lifecycle
 * callbacks, content-view calls, title changes, menu inflation and action-bar access. The delegate
 * needs these calls in lifecycle order, so subclasses that override these methods must call super.
 */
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

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before super.onCreate, so that any inflation during
        // creation already yields AppCompat widgets.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The delegate's post-create step runs after the framework's, once the content view has
        // been set.
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Passes the new title to the delegate so the AppCompat action bar shows it.
        getDelegate().setTitle(title);
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Menus are inflated through the delegate so they match the AppCompat action bar.
        return getDelegate().getMenuInflater();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The content view goes through the delegate, which places it inside its own decor that
        // holds the support action bar.
        getDelegate().setContentView(view, params);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        // A Toolbar set here becomes the action bar that getSupportActionBar returns.
        getDelegate().setSupportActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    // Lazily creates the AppCompat delegate that all calls are forwarded to.
    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // No AppCompatCallback is supplied; the activity itself is the only host.
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Added views also go through the delegate, so they end up in the same AppCompat content
        // area as setContentView.
        getDelegate().addContentView(view, params);
    }
}
