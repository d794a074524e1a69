/*
 * Checks the DAO calls behind history, bookmarks and folders, home-page labels and ad-block rules,
 * plus preference persistence, against the app's own database file. Before each test the helper is
 * set up over an ActivityBridge, four tables are emptied and a new AdBlockDao is built on the
 * database; after each test the helper is closed. entry builds UrlEntity rows. Type 2 rows, used
 * here for bookmarks and folders, take their timestamp as their order, and type 1 rows are used
 * for history. titles flattens a result list to its titles for comparison.
 */
package com.cy.browser.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.cy.browser.config.AppPreferences;
import com.cy.browser.database.ActivityBridge;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.ScriptEntity;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.PositionLabelEntity;
import com.cy.browser.utils.RecordUtils;
import com.tormetra.publiccode.entity.UrlEntity;

import org.json.JSONArray;
import com.cy.browser.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data jobs, through the DAO as the screens open it (AdBlockDbHelper over ActivityBridge). */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    /**
     * Shared by every test and reassigned in open, so each test gets a DAO over freshly emptied
     * tables.
     */
    private Application app;
    private AdBlockDao dao;

    @Before
    public void open() {
        app = Host.prepare();
        ActivityBridge.init(app);
        AdBlockDbHelper.init(new ActivityBridge(app));
        SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
        // Table names are used as the schema spells them. Emptying them keeps rows from earlier
        // tests out of the counts and orders checked below.
        for (String table : new String[]{"record", "lable", "script", "modifyqueue"}) {
            db.delete(table, null, null);
        }
        dao = new AdBlockDao(db, app);
    }

    @After
    public void close() {
        // Closes the helper, so the next test's init starts from a new open.
        AdBlockDbHelper.getInstance().close();
    }

    private static UrlEntity entry(String title, String url, long time, int type, long parent) {
        UrlEntity e = new UrlEntity();
        e.setTitle(title);
        e.setUrl(url);
        e.setTimestamp(time);
        // Only type 2 rows get a nonzero order. With timestamps 200 and 300, the later bookmark
        // has the larger order and is listed first.
        e.setOrderby(type == 2 ? time : 0);
        e.setType(type);
        e.setParentfileid(parent);
        return e;
    }

    private static List<String> titles(List<UrlEntity> list) {
        List<String> out = new ArrayList<>();
        for (UrlEntity e : list) {
            out.add(e.getTitle());
        }
        return out;
    }

    @Test
    public void historySavedOncePerUrlNewestFirstAndCleared() {
        dao.saveRecord(entry("A", "http://a.test/", 1, 1, 0), false);
        dao.saveRecord(entry("B", "http://b.test/", 2, 1, 0), false);
        // Saving a URL that is already stored keeps one row per URL. After A, B and A again, two
        // rows remain, and A again at time 3 comes first.
        dao.saveRecord(entry("A again", "http://a.test/", 3, 1, 0), false);
        assertEquals(Arrays.asList("A again", "B"), titles(dao.getRecentUrls()));
        // The query b.test matches only B's URL, not any title, so the search covers URLs.
        assertEquals(Arrays.asList("B"), titles(dao.searchRecords("b.test")));
        dao.deleteRecordsByType(1);
        assertTrue(dao.getRecentUrls().isEmpty());
    }

    @Test
    public void bookmarksAndFoldersAddRenameMoveReorderDelete() {
        UrlEntity folder = entry("Folder", null, 100, 2, 0);
        folder.setFiletype(1);
        // A result of -1 means no order was computed, so the folder falls back to its timestamp,
        // 100.
        long order = RecordUtils.computeOrder(dao, 3, 0);
        folder.setOrderby(order == -1 ? folder.getTimestamp() : order);
        assertTrue(dao.insertRecord(folder));
        dao.saveRecord(entry("x", "http://x.test/", 200, 2, 0), false);
        dao.saveRecord(entry("y", "http://y.test/", 300, 2, 0), false);
        // a new bookmark comes first, folders are listed with the bookmarks
        assertEquals(Arrays.asList("y", "x", "Folder"), titles(dao.getUrlsByParentId(0)));
        assertEquals(Arrays.asList("Folder"), titles(dao.getFolders()));

        folder.setTitle("Renamed");
        dao.updateRecordTitle(folder);
        assertEquals("Renamed", dao.getFolders().get(0).getTitle());

        // drag the top item to the bottom
        RecordUtils.updateOrder(0, 2, dao, 0);
        assertEquals(Arrays.asList("x", "Renamed", "y"), titles(dao.getUrlsByParentId(0)));

        // A freshly built entity for x is passed, not one read back, and the stored row still
        // moves. Parent 100 is the folder's timestamp, which its children are listed under.
        dao.moveRecordsToParent(Arrays.asList(entry("x", "http://x.test/", 200, 2, 0)), 100);
        assertEquals(Arrays.asList("x"), titles(dao.getUrlsByParentId(100)));
        assertEquals(Arrays.asList("Renamed", "y"), titles(dao.getUrlsByParentId(0)));

        // deleting a folder deletes its contents; both are queued for sync as deleted
        dao.deleteRecords(Arrays.asList(folder));
        dao.deleteRecordsByParentIds(Arrays.asList(100L));
        assertEquals(Arrays.asList("y"), titles(dao.getUrlsByParentId(0)));
        assertTrue(dao.getUrlsByParentId(100).isEmpty());
        assertEquals("100,", dao.getDeletedTimestamps());
    }

    @Test
    public void homePageLabelsByPositionKeepTitleAndUrl() throws Exception {
        // insertLabels takes parallel arrays of titles, URLs and images, the images possibly null,
        // a position, and a last array with one entry per label.
        dao.insertLabels(new JSONArray("[\"Old\"]"), new JSONArray("[\"http://old.test/\"]"), null, 4,
                new JSONArray("[1]"));
        // a new download of position 4 replaces it, as AppSettingsLoader does
        dao.deleteLabelsByPosition(4);
        // After position 4 is cleared, the second insert leaves exactly two labels there, in array
        // order. Position 5 is inserted separately and is not affected. Positions are queried as
        // strings.
        dao.insertLabels(new JSONArray("[\"One\",\"Two\"]"), new JSONArray("[\"http://1.test/\",\"http://2.test/\"]"),
                new JSONArray("[\"i1\",\"i2\"]"), 4, new JSONArray("[7,8]"));
        dao.insertLabels(new JSONArray("[\"Five\"]"), new JSONArray("[\"http://5.test/\"]"), null, 5,
                new JSONArray("[9]"));
        List<PositionLabelEntity> four = dao.getLabelsByPosition("4");
        assertEquals(2, four.size());
        assertEquals("One", four.get(0).getTitle());
        assertEquals("http://1.test/", four.get(0).getUrl());
        assertEquals("i2", four.get(1).getImg());
        assertEquals("Five", dao.getLabelsByPosition("5").get(0).getTitle());
    }

    @Test
    public void adBlockRulesListedSwitchedAndDeletedPerDomain() {
        // Three inserts with ##.ad1 twice give a.test a rule count of 2, so the repeated rule is
        // counted once.
        for (String rule : new String[]{"##.ad1", "##.ad2", "##.ad1"}) {
            ScriptEntity s = new ScriptEntity();
            s.setDomain("a.test");
            s.setTitle("A");
            s.setJshtml(rule);
            s.setSwitchtype(1);
            s.setAddfrom(9);
            dao.insertScript(s);
        }
        List<ScriptEntity> domains = dao.getScriptRuleCounts();
        assertEquals(1, domains.size());
        assertEquals(2, domains.get(0).getRulecount());
        assertEquals(1, domains.get(0).getSwitchtype());

        // After the domain's switch is set to 0, the true flag returns no rules while the false
        // flag still lists them. One of them is then deleted by id.
        dao.updateDomainSwitchType("a.test", 0);
        assertEquals(0, dao.getScriptRuleCounts().get(0).getSwitchtype());
        assertTrue(dao.getScriptsByDomain("a.test", true).isEmpty());

        List<ScriptEntity> rules = dao.getScriptsByDomain("a.test", false);
        dao.deleteScript(rules.get(0).getId());
        assertEquals(1, dao.getScriptsByDomain("a.test", false).size());
    }

    @Test
    public void preferencesSurviveARestart() throws Exception {
        // The singleton is cleared first because an earlier test's application may have created
        // it.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null); // left by an earlier test's app
        long runs = AppPreferences.getInstance().getRunNumber();
        AppPreferences.getInstance().incrementRunNumber();
        AppPreferences.getInstance().setDefaultSearchUrl(app, "http://search.test/?q=");
        ConfigPreferences.setFontSize(app, 120);
        ConfigPreferences.setWebUrls(app, "^http://tab.test/");

        // a new process: pending writes reach the disk, the cached files and the singleton are gone
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);

        // One increment was made, so the run number read back is one more than the value read
        // before it.
        assertEquals(runs + 1, AppPreferences.getInstance().getRunNumber());
        assertEquals("http://search.test/?q=", AppPreferences.getInstance().getDefaultSearchUrl(app));
        assertEquals(120, ConfigPreferences.getFontSize(app));
        assertEquals("^http://tab.test/", ConfigPreferences.getWebUrls(app));
    }
}
