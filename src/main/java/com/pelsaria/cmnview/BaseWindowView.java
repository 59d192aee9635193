package com.pelsaria.cmnview;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the views that fill the activity's window; each sets its content view when built.
 */
public abstract class BaseWindowView extends BaseView {

    public BaseWindowView(Activity activity) {
        super(activity);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
