/*
 * Tests paged queries over shared data made once by the @BeforeClass transfers: the SQL page, the
 * host page by index, the session-cached host page, filtered pages and a download. SQL pages keep
 * their state in SaveObject values; the others keep it as plain data. A cached page keeps its
 * cache in the session map that a test passes to its successive runs. hostRequests reads the stub
 * host's hostJnlNo counter, and a test takes the rise of that counter as the number of host calls
 * a page cost.
 */
package com.melvitix.ibs.action;

import static com.melvitix.IbsTest.data;
import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.SaveObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Paged queries: by SQL, by the host, cached from the host and filtered, on P001's 13 transfers
 * (amounts 10, 250, 30, 400, 50, 600, 70, 800, 90, 1000, 110, 1200, 130) and E001's none.
 */
public class PagingTest {

    @BeforeClass
    public static void transfer() {
        // P001 starts with 100000, enough for all 13 amounts (total 4740).
        String[] amounts = {"10", "250", "30", "400", "50", "600", "70", "800", "90", "1000", "110", "1200", "130"};
        for (int i = 0; i < amounts.length; i++) {
            run("Transfer", "PayAcNo", "P001", "RcvAcNo", "P002", "Amount", amounts[i]);
        }
    }

    private static Object saved(Context ctx, String name) {
        // SQL pages wrap each page value in a SaveObject; the real value is read through getValue.
        return ((SaveObject) ctx.getData(name)).getValue();
    }

    private static int hostRequests() throws Exception {
        // A static int of HostStub read by reflection; only differences between two reads are
        // used.
        java.lang.reflect.Field field = Class.forName("HostStub").getDeclaredField("hostJnlNo");
        field.setAccessible(true);
        return field.getInt(null);
    }

    private static List amounts(Context ctx) {
        // Amounts of the rows in List, in page order, so a whole page compares as one string.
        List amounts = new java.util.ArrayList();
        List rows = (List) ctx.getData("List");
        for (int i = 0; i < rows.size(); i++) {
            amounts.add(((Map) rows.get(i)).get("Amount"));
        }
        return amounts;
    }

    @Test
    public void sqlPagesAreCountedOnceAndKeptInBounds() {
        Context ctx = run("AccountPage", "CifNo", "C0001");
        // C0001 has 4 accounts, and a default page is expected to hold 3.
        assertEquals(new Integer(4), saved(ctx, "recordNumber"));
        assertEquals(3, ((List) saved(ctx, "List")).size());
        // currentIndex 3 is zero-based, so the page starts at the fourth account, 6200010004.
        ctx = run("AccountPage", "CifNo", "C0001", "recordNumber", "4", "currentIndex", "3");
        assertEquals("6200010004", ((Map) ((List) saved(ctx, "List")).get(0)).get("AcNo"));
        // Index 4 of 4 records is past the end. With pageSize 2 it is expected to be moved back to
        // 2, the start of the last page.
        ctx = run("AccountPage", "CifNo", "C0001", "recordNumber", "4", "currentIndex", "4", "pageSize", "2");
        assertEquals(new Integer(2), saved(ctx, "currentIndex"));
        assertEquals(new Integer(2), saved(ctx, "pageSize"));
        // A customer with no accounts stays at index 0.
        ctx = run("AccountPage", "CifNo", "C0009");
        assertEquals(new Integer(0), saved(ctx, "currentIndex"));
    }

    @Test
    public void theHostPagesByIndex() {
        // Index 12 is the 13th transfer, so the page holds only 130. Here recordNumber is a plain
        // Integer, not a SaveObject.
        Context ctx = run("HostHistoryPage", "AcNo", "P001", "currentIndex", "12");
        assertEquals(new Integer(13), ctx.getData("recordNumber"));
        assertEquals("[130]", amounts(ctx).toString());
    }

    @Test
    public void cachedPagesComeFromTheSessionUntilReset() throws Exception {
        Map session = new HashMap();
        int before = hostRequests();
        Context ctx = run("CachedHistoryPage", null, session, data("AcNo", "P001"));
        assertEquals("[10, 250, 30, 400, 50]", amounts(ctx).toString());
        // Before the end of the host list is reached, the record count is unknown and given as
        // Integer.MAX_VALUE. The first page costs two host requests.
        assertEquals(new Integer(Integer.MAX_VALUE), ctx.getData("recordNumber"));
        assertEquals(before + 2, hostRequests());
        // Index 10 gives the 11th to 13th transfers. Reading to the end costs three more requests,
        // and the count is now known to be 13.
        ctx = run("CachedHistoryPage", null, session, data("AcNo", "P001", "recordNumber", "2147483647", "currentIndex", "10"));
        assertEquals("[110, 1200, 130]", amounts(ctx).toString());
        assertEquals(new Integer(13), ctx.getData("recordNumber"));
        assertEquals(before + 5, hostRequests());
        // Index 5 is already in the session's cache, so the counter does not move.
        run("CachedHistoryPage", null, session, data("AcNo", "P001", "recordNumber", "13", "currentIndex", "5"));
        assertEquals(before + 5, hostRequests());
        // _ResetPageCache "true" drops the cache, and the first page is fetched again for two
        // requests.
        run("CachedHistoryPage", null, session, data("AcNo", "P001", "recordNumber", "13", "_ResetPageCache", "true"));
        assertEquals(before + 7, hostRequests());
        // recordNumber "0" also starts over from the host, for two more requests.
        run("CachedHistoryPage", null, session, data("AcNo", "P001", "recordNumber", "0"));
        assertEquals(before + 9, hostRequests());
    }

    @Test
    public void anAccountWithNoTransfersHasAnEmptyCachedPage() {
        Context ctx = run("CachedHistoryPage", null, new HashMap(), data("AcNo", "E001"));
        // An account with no transfers gives an empty page rather than an exception.
        assertNull(ctx.getData("_Exception"));
        assertEquals("[]", amounts(ctx).toString());
        assertEquals(new Integer(0), ctx.getData("recordNumber"));
        // A cached action on the Balance code, whose reply carries no list. The bean factory
        // initializes it, then it runs directly in queryTemplate. Its page is expected to be empty
        // too.
        CachedPagableQueryAction balances = new CachedPagableQueryAction();
        balances.setTrsCode("Balance");
        IbsTest.context().getAutowireCapableBeanFactory().initializeBean(balances, "balances");
        ctx = IbsTest.execute((com.melvitix.pe.template.Template) IbsTest.context().getBean("queryTemplate"),
                java.util.Collections.singletonMap("action", balances), data("AcNo", "E001"));
        assertEquals("[]", amounts(ctx).toString());
    }

    @Test
    public void theUsersPageSizeSetsOnlyTheCachedPage() {
        Map session = new HashMap();
        // pageSize 4 makes the cached page 4 rows long. Index 4 then gives transfers 5 to 8.
        assertEquals("[10, 250, 30, 400]", amounts(run("CachedHistoryPage", null, session, data("AcNo", "P001", "pageSize", "4"))).toString());
        Context ctx = run("CachedHistoryPage", null, session, data("AcNo", "P001", "pageSize", "4", "recordNumber", "2147483647", "currentIndex", "4"));
        assertEquals("[50, 600, 70, 800]", amounts(ctx).toString());
    }

    @Test
    public void filtersReadTheHostToItsEndInBothStyles() {
        Map session = new HashMap();
        // The filter reads the host to its end, so the count is exact: 4 amounts over 500. The
        // empty DummyKey shows nothing is left.
        Context ctx = run("FilteredHistoryPage", null, session, data("AcNo", "P001", "MinAmount", "500"));
        assertEquals("[600, 800, 1000, 1200]", amounts(ctx).toString());
        assertEquals(new Integer(4), ctx.getData("recordNumber"));
        assertEquals("", ctx.getData("DummyKey"));
        ctx = run("IndexFilteredHistoryPage", null, session, data("AcNo", "P001", "MinAmount", "100"));
        // Eight amounts are over 100. The page holds the first five, and OffsetKey records where
        // the host reading stopped.
        assertEquals("[250, 400, 600, 800, 1000]", amounts(ctx).toString());
        assertEquals(new Integer(12), ctx.getData("OffsetKey"));
        ctx = run("IndexFilteredHistoryPage", null, session, data("AcNo", "P001", "MinAmount", "9999", "recordNumber", "7", "currentIndex", "5"));
        // These rows are the 6th to 8th matches of the earlier filter (MinAmount 100). With
        // recordNumber given, the page comes from the session's cache and the new MinAmount of
        // 9999 is not applied.
        assertEquals("[110, 1200, 130]", amounts(ctx).toString());
    }

    @Test
    public void downloadNamesTheFileAndFormatsTheData() {
        // With Download "1" the run is expected to end in state 1. The file name carries today's
        // date as yyyyMMdd, and the content holds the URL-encoded AcNo=6200020001 ("=" encoded as
        // %3D).
        Context ctx = run("AccountDownload", "CifNo", "C0002", "Download", "1");
        assertEquals(1, ctx.getState());
        assertEquals("accounts_" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".txt",
                ctx.getData("DownloadFileName"));
        assertEquals(true, new String((byte[]) ctx.getData("DownloadFileContent")).indexOf("AcNo%3D6200020001") > 0);
        // Without the Download field no file is produced.
        assertNull(run("AccountDownload", "CifNo", "C0002").getData("DownloadFileName"));
    }
}
