/*
 * Exercises three view-layer pieces on a Robolectric activity: ServicePreference's stored site
 * update dates and badge flags, PagerHelper's pages with their adapter and remembered current
 * page, and ServiceFilter's split of service and bookmark lists. Each test builds its own objects.
 * The pager test shares one owner Content across three helpers, and the page last shown by the
 * first helper is the one a later helper reopens on. The filter test checks the split against ids
 * starting SV, UV and RV.
 */
package com.pelsaria.mfm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pelsaria.mfmctrl.ListProviderData;
import com.pelsaria.mfmctrl.data.BaseServiceItem;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmctrl.data.ServiceItem;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.sg.MfmSgMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The site badges' preference rule, the pager's pages and current page, and the service filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPartsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity to use
     * as the Context for preferences and views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aNewSiteUpdateDateLightsThatSitesBadgeUntilTurnedOff() {
        ServicePreference sp = ServicePreference.getInstance();
        // Before any save, the stored date reads as an empty string and the badge is off.
        assertEquals("", sp.loadPortalSiteUpdateDate(activity));
        assertFalse(sp.loadPortalSiteStatus(activity));

        // Saving a date for the portal site lights only that site's badge; the value site's badge
        // stays off.
        sp.savePortalSiteUpdateDate(activity, "2025-01-12T08:00:00+09:00");
        assertEquals("2025-01-12T08:00:00+09:00", sp.loadPortalSiteUpdateDate(activity));
        assertTrue(sp.loadPortalSiteStatus(activity));
        assertFalse(sp.loadValueSiteStatus(activity));

        // Turning the portal badge off by hand holds even while a new value-site date lights that
        // site's own badge.
        sp.savePortalSiteStatus(activity, false);
        sp.saveValueSiteUpdateDate(activity, "2025-01-14T10:30:00+09:00");
        assertFalse(sp.loadPortalSiteStatus(activity));
        assertTrue(sp.loadValueSiteStatus(activity));

        // clear drops both the dates and the badge flags, so a date reads as empty again.
        sp.clear(activity);
        assertEquals("", sp.loadValueSiteUpdateDate(activity));
        assertFalse(sp.loadValueSiteStatus(activity));
    }

    @Test
    public void pagerShowsItsPagesAndReopensOnTheLastShownOne() {
        Content owner = new Content.NullContent(activity);
        ViewPager pager = new ViewPager(activity);
        PagerHelper helper = new PagerHelper(activity, pager, owner);
        TestPage f = new TestPage(activity, "F");
        TestPage u = new TestPage(activity, "U");
        helper.addPage(f);
        helper.addPage(new TestPage(activity, "A"));
        helper.addPage(u);
        // start fills the pager's adapter from the three added pages and makes the first page
        // current; that page's start runs exactly once.
        helper.start();
        assertEquals(3, helper.getPageCount());
        assertEquals(3, pager.getAdapter().getCount());
        // A page's title comes from TestPage's constructor, "title " plus its id; position 2 is
        // the third page added.
        assertEquals("title U", pager.getAdapter().getPageTitle(2));
        assertEquals(1, f.started);
        assertEquals("F", helper.getCurrentPageId());
        // a page sends as its owner
        assertEquals(owner.getSenderId(), u.getSenderId());

        helper.notifyDataSetChanged();
        // The count on U, which is not the current page, shows that the helper passes the
        // notification on to its pages.
        assertEquals(1, u.notified);

        // Moving the pager changes the helper's current id. This is what jumpLatestPage later
        // reopens on.
        pager.setCurrentItem(2);
        assertEquals("U", helper.getCurrentPageId());

        // a later pager (e.g. after a grid/list switch) opens on the page last shown, if it has it
        PagerHelper again = new PagerHelper(activity, new ViewPager(activity), owner);
        again.addPage(new TestPage(activity, "F"));
        again.addPage(new TestPage(activity, "U"));
        again.start();
        // The first helper last showed U, and this pager has a page with that id, so the jump
        // lands on it.
        again.jumpLatestPage();
        assertEquals("U", again.getCurrentPageId());

        PagerHelper without = new PagerHelper(activity, new ViewPager(activity), owner);
        without.addPage(new TestPage(activity, "F"));
        without.addPage(new TestPage(activity, "A"));
        without.start();
        // This pager has no page with id U, so the jump leaves it on its first page, F.
        without.jumpLatestPage();
        assertEquals("F", without.getCurrentPageId());
    }

    @Test
    public void filterKeepsFelicaOrUiccItemsInOrder() {
        MfmAppContext ctx = new MfmAppContext();
        ctx.androidContext = activity.getApplicationContext();
        ctx.sgMgr = new MfmSgMgr(ctx);
        ServiceFilter filter = new ServiceFilter(ctx);

        List<ListProviderData.ServiceData> services = new ArrayList<ListProviderData.ServiceData>();
        List<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
        // Mixed order on purpose: two SV ids, two UV ids and one RV id. Each id goes into both a
        // service list and a bookmark list.
        for (String id : new String[] {"SV000013", "UV000002", "RV000001", "SV000011", "UV000001"}) {
            services.add(new ListProviderData.ServiceData(new ServiceItem(id, "00000001", id, "p",
                "3", null, null, null, null, null, 0, null), false));
            bookmarks.add(new BookmarkItem(id, "00000001", id, "p", "0", "3", null, null, null,
                null, "01", "c"));
        }

        // Each chip list keeps the SV ids and each UICC list keeps the UV ids, in input order (13
        // before 11). The RV id lands in neither list.
        assertEquals(Arrays.asList("SV000013", "SV000011"), ids(filter.getFelicaServiceList(services)));
        assertEquals(Arrays.asList("UV000002", "UV000001"), ids(filter.getUiccServiceList(services)));
        assertEquals(Arrays.asList("SV000013", "SV000011"), ids(filter.getFelicaBookmarkList(bookmarks)));
        assertEquals(Arrays.asList("UV000002", "UV000001"), ids(filter.getUiccBookmarkList(bookmarks)));
        // The source list still holds all five entries after the four filter calls.
        assertEquals(5, services.size());
    }

    /**
     * Reduces the items to their serviceId in list order, so the asserts compare ids only.
     */
    private static List<String> ids(List<? extends BaseServiceItem> items) {
        List<String> ids = new ArrayList<String>();
        for (BaseServiceItem item : items) {
            ids.add(item.serviceId);
        }
        return ids;
    }

    /**
     * A minimal Page that counts its start and notifyDataSetChanged calls, so the test can see
     * which pages the helper reached.
     */
    private static class TestPage extends Page {

        int started;

        int notified;

        TestPage(Activity activity, String id) {
            super(activity, id, "title " + id);
            // A plain TextView fills the page's view field, so the page has a view without a
            // layout.
            view = new TextView(activity);
        }

        @Override
        public void start() {
            started++;
        }

        @Override
        public void notifyDataSetChanged() {
            notified++;
        }

        public int getClassCode() {
            return 0;
        }

        public int getFunctionCode() {
            return 0;
        }
    }
}
