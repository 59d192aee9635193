package com.pelsaria.mfm.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a ViewPager over the pages of one content. The page last shown is remembered by its id,
 * so a pager built later (e.g. after a grid/list switch) opens on it again.
 */
public class PagerHelper {

    /** Id of the page last shown */
    private static String latestPageId = null;

    private final ViewPager viewPager;

    private final Content owner;

    private final List<Page> pages = new ArrayList<Page>();

    private final PageAdapter adapter = new PageAdapter();

    public PagerHelper(Activity activity, ViewPager viewPager, Content owner) {
        this.viewPager = viewPager;
        this.owner = owner;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                latestPageId = pages.get(position).getId();
            }
        });
    }

    public void addPage(Page page) {
        page.setPagerHelper(this);
        pages.add(page);
    }

    public int getPageCount() {
        return pages.size();
    }

    public Content getOwner() {
        return owner;
    }

    /** Attaches the pages to the pager and starts them. */
    public void start() {
        if (viewPager.getAdapter() != adapter) {
            viewPager.setAdapter(adapter);
        }
        for (Page page : pages) {
            page.start();
        }
    }

    /** Shows the page last shown, if this pager has it. */
    public void jumpLatestPage() {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getId().equals(latestPageId)) {
                viewPager.setCurrentItem(i, false);
                return;
            }
        }
    }

    /** Id of the page shown now, or null without pages. */
    public String getCurrentPageId() {
        if (pages.isEmpty()) {
            return null;
        }
        return pages.get(viewPager.getCurrentItem()).getId();
    }

    public void notifyDataSetChanged() {
        for (Page page : pages) {
            page.notifyDataSetChanged();
        }
        adapter.notifyDataSetChanged();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (Page page : pages) {
            page.onConfigurationChanged(newConfig);
        }
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).getTitle();
        }
    }
}
