/*
 * Runs each MfmDataParser request and answer pair against the stub server: a create method builds
 * a request, NetworkAccess.connect sends it, and the matching parse method turns the answer into
 * data objects. setUp starts the server, builds a context whose URLs point at the server's port
 * and creates the parser and network access on it; tearDown stops the server. Expected list sizes
 * and fields are read from the server's own catalog files, so the assertions follow that data.
 */
package com.pelsaria.mfmctrl.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelsaria.cmnctrl.net.DataParseException;
import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnctrl.net.NetworkAccessResponseData;
import com.pelsaria.mfmctrl.data.BaseServiceItem;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmctrl.data.ResultIdentificationData;
import com.pelsaria.mfmctrl.data.ResultIdentificationUpgradeData;
import com.pelsaria.mfmctrl.data.ServiceItem;
import com.pelsaria.mfmctrl.data.SiteAccessItem;
import com.pelsaria.mfmlib.MfmAppContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Every MfmDataParser exchange, through NetworkAccess, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MfmDataParserTest {

    private MfmDataParser parser;
    private NetworkAccess net;

    @Before
    public void setUp() throws Exception {
        // The port that start returns is passed to create so every configured URL reaches this
        // server.
        MfmAppContext ctx = StubServerContext.create(StubServer.start(0));
        parser = new MfmDataParser(ctx);
        net = new NetworkAccess(ctx);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The records of one of the server replacement's catalog files. */
    private static List<String[]> rows(String file) throws Exception {
        // Reads a catalog file relative to the working directory, skips blank lines and lines
        // starting with #, and splits the rest on tabs, so "a\tb\tc" gives three columns.
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/catalog", file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    @Test
    public void identifyingAndAreaAppInfo() throws Exception {
        // With an all-zero stamp and no ID the server answers that an update is due (flag 1,
        // interval 1440); with a later stamp and an ID, flag 0.
        ResultIdentificationUpgradeData due = parser.parseIdentifyingInfo(
            net.connect(parser.createIdentifyingInfo("000000000000", null)));
        assertEquals(1, due.updateFlag);
        assertEquals(1440, due.updateInterval);
        ResultIdentificationUpgradeData current = parser.parseIdentifyingInfo(
            net.connect(parser.createIdentifyingInfo("209901010000", "0123456789ABCDEF")));
        assertEquals(0, current.updateFlag);

        ResultIdentificationData lists = parser.parseAreaAppInfo(
            net.connect(parser.createAreaAppInfo("0123456789ABCDEF", "A1", "1")));
        // Columns 0, 1 and 2 of the first areas.tsv record are the system code, area code and
        // service ID of the first parsed area.
        List<String[]> areas = rows("areas.tsv");
        assertEquals(areas.size(), lists.areaList.size());
        assertEquals(areas.get(0)[0], lists.areaList.get(0).systemCode);
        assertEquals(areas.get(0)[1], lists.areaList.get(0).areaCode);
        assertEquals(areas.get(0)[2], lists.areaList.get(0).serviceId);
        assertEquals(rows("apps.tsv").size(), lists.appList.size());
        assertEquals(rows("multipurpose.tsv").size(), lists.multipurposeList.size());
    }

    @Test
    public void serviceInfoReturnsTheRequestedRecords() throws Exception {
        // SV000101 is asked first, yet the answer lists SV000013 first, so the checks below go by
        // answer order, not asking order.
        List<BaseServiceItem> asked = new ArrayList<BaseServiceItem>(Arrays.asList(
            new BaseServiceItem("SV000101", "00000001"), new BaseServiceItem("SV000013", "00000003")));
        List<ServiceItem> got = parser.parseServiceInfo(net.connect(parser.createServiceInfo(null, "A1", "1", asked)));
        assertEquals(2, got.size());
        ServiceItem site = got.get(0);
        assertEquals("SV000013", site.serviceId);
        assertEquals("Edy", site.serviceName);
        assertEquals("3", site.cooperativeKind);
        assertTrue(site.webUrl.endsWith("/web/edy.html"));
        ServiceItem app = got.get(1);
        assertEquals("SV000101", app.serviceId);
        assertEquals("com.example.pointcard", app.packageName);
        assertEquals("862BEA0092D7EDEC5288B63A4E71CB88FD39F7EB41B8B8100E65263C05E1DABB", app.hashValue);
        // Only the app record is checked for package, hash and non-empty icon bytes; the site
        // record is checked for name, kind and web URL.
        assertTrue(app.iconData.length > 0);
    }

    @Test
    public void versionUpBookmarkSiteAccessAndRss() throws Exception {
        VersionUpConfirmInfo vi = parser.parseVersionUpCheck(
            net.connect(parser.createVersionUpCheck(new VersionUpConfirmInfo(3, 10, 1440, 1500))));
        assertEquals(VersionUpConfirmInfo.UNNECESSARY_UPDATE, vi.versionupInfo);
        assertEquals(10, vi.offlineCheckMaxCnt);
        assertEquals(1440, vi.offlineCheckInterval);
        assertFalse(vi.isPreventPush());

        List<BookmarkItem> bookmarks = parser.parseBookmarkInfo(net.connect(parser.createBookmarkInfo(null)));
        assertFalse(bookmarks.isEmpty());
        BookmarkItem bm = bookmarks.get(0);

        // The site-access check is built from the first bookmark's own fields, and only its HTTP
        // status is checked.
        NetworkAccessResponseData access = net.connect(parser.createSiteAccessCheck(
            new SiteAccessItem(bm.serviceId, bm.serviceVersion, bm.bookmarkStatusKind, bm.bookmarkCategoryId)));
        assertEquals(200, access.code);

        assertEquals("2025-01-12T08:00:00+09:00", parser.parseRssUpdateDate(
            net.connect(parser.createRssUpdateDate(MfmDataParser.SITE_KIND_PORTAL))));
        // For the other site kind only a non-null date is required.
        assertNotNull(parser.parseRssUpdateDate(net.connect(parser.createRssUpdateDate(MfmDataParser.SITE_KIND_OTOKU))));
    }

    @Test
    public void malformedAnswerIsRejected() throws Exception {
        // the area/app answer is not a two-line identifying answer
        NetworkAccessResponseData res = net.connect(parser.createAreaAppInfo(null, "A1", "1"));
        try {
            parser.parseIdentifyingInfo(res);
            fail();
        } catch (DataParseException e) {
            // A format mismatch yields error ID 2 together with an identifier code.
            assertEquals(2, e.getErrorId());
            assertNotNull(e.getErrIdentifierCode());
        }
    }
}
