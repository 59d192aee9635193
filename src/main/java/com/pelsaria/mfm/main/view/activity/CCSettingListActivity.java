/*
 * Hosts the credit-card settings list. On creation it sets the toolbar title and replays the
 * current request through dispatchLatestStructure, which reaches the dispatchStructure override.
 * That override shows the list fragment for CREDIT_CARD, returns to SettingListActivity for
 * SETTING, and hands other types to the base activity. The Up button closes the current structure
 * instead of finishing the activity, and both lifecycle handlers pass exceptions to
 * notifyException.
 */
package com.pelsaria.mfm.main.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.main.presenter.structure.CloseDrawStructure;
import com.pelsaria.mfm.main.presenter.structure.Structure;
import com.pelsaria.mfm.main.view.views.CCSettingListFragment;

/**
 * クレジットカード設定一覧用Activity.
 *
 */
public class CCSettingListActivity extends BranchBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.toolbar_title_cc_setting);
            }

            // A null request dispatches nothing, so no list fragment is added here.
            Structure structure = getCurrentRequest();
            if (structure != null) {
                dispatchLatestStructure(structure);
            }
        } catch (Exception e) {
            notifyException(e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the home case reports the event as handled; true is also returned when
        // an exception is caught.
        boolean result = true;
        try {
            switch (item.getItemId()) {
                case android.R.id.home    :
                    Structure structure = getCurrentRequest();
                    // Up becomes a close action on the structure rather than a finish here; any
                    // other structure type leaves the press with no effect.
                    if (structure != null && structure instanceof CloseDrawStructure) {
                        ((CloseDrawStructure) structure).actClose();
                    }
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception e) {
            notifyException(e);
        }
        return result;
    }

    @Override
    protected void dispatchStructure(Structure structure) {
        switch (structure.getType()) {
            case CREDIT_CARD           :
                showContentView(structure);
                break;
            case SETTING               :
                Intent intent = new Intent(this, SettingListActivity.class);
                // CLEAR_TOP together with SINGLE_TOP returns to an existing SettingListActivity
                // and drops the activities above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            default:
                super.dispatchStructure(structure);
                break;
        }
    }

    private void showContentView(Structure structure) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        CCSettingListFragment ccSettingListFragment = new CCSettingListFragment();
        fragmentTransaction.replace(R.id.fl_content_fragment, ccSettingListFragment);
        fragmentTransaction.commit();
    }
}
