/*
 * Data access over one shared SQLiteDatabase holding the record, lable, sug, script and
 * modifyqueue tables, with every method synchronized on the DAO instance so calls made through one
 * instance run one at a time. Edits and deletes of type 2 records also write the record's
 * timestamp into modifyqueue, isdel 0 for a change and 1 for a removal. getModifiedTimestamps and
 * getDeletedTimestamps read those marks back, syncModifyQueue merges incoming marks and
 * clearModifyQueue empties the queue. The save* methods merge an incoming list by removing entries
 * already present locally, which changes the caller's list, and then writing the rest. Most
 * methods catch their own exceptions and return an empty result or false.
 */
package com.cy.browser.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cy.browser.entity.FolderEntity;
import com.cy.browser.entity.ModifyQueueArrEntity;
import com.cy.browser.entity.NamedPath;
import com.cy.browser.entity.ScriptEntity;
import com.cy.browser.utils.EventTracker;
import com.cy.browser.utils.PositionLabelEntity;
import com.cy.browser.utils.RecordUtils;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.db.TranscodeDao;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AdBlockDao {

    /**
     * Event name passed to EventTracker.trackEvent from the catch blocks.
     */
    private final String TAG = AdBlockDao.class.getSimpleName();
    /**
     * Handle supplied by the caller. No method here opens or closes it, and every table operation
     * goes through it.
     */
    private SQLiteDatabase db;
    /**
     * Read only by countType2FileSince, to reach the NovelTranscodeManager database.
     */
    private Context context;

    public AdBlockDao(SQLiteDatabase db, Context context) {
        this.db = db;
        this.context = context;
    }

    /**
     * Marks a timestamp as modified (isdel 0). Java monitors are reentrant, so the synchronized
     * callers in this class can call it while already holding the lock.
     */
    private synchronized void addModifyQueue(long timestamp) {
        insertModifyQueue(timestamp, 0);
    }

    /**
     * Failures are logged and swallowed here, so a caller such as deleteRecordByUrl carries on as
     * if the mark had been written.
     */
    private synchronized void insertModifyQueue(long timestamp, int isdel) {
        try {
            db.execSQL("replace into modifyqueue (timestamp, isdel) values(?,?)", new Object[]{
                    timestamp,
                    isdel});
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
    }

    /**
     * Keeps only the incoming marks whose timestamp has no local row, whatever either side's isdel
     * value is. Example: incoming timestamps [5, 7] and local [7] leave [5] in the caller's list,
     * and only 5 is inserted.
     */
    public synchronized void syncModifyQueue(List<ModifyQueueArrEntity> others) {
        List<ModifyQueueArrEntity> local = getModifyQueue();
        // Walks backwards so that removing index i does not shift the entries still to be visited.
        for (int i = others.size() - 1; i >= 0; i--) {
            for (int j = 0; j < local.size(); j++) {
                if (local.get(j).getTimestamp() == others.get(i).getTimestamp()) {
                    others.remove(i);
                    break;
                }
            }
        }
        // Each surviving mark is stored with its own isdel flag, so remote deletions stay
        // deletions.
        for (int i = 0; i < others.size(); i++) {
            ModifyQueueArrEntity entity = others.get(i);
            insertModifyQueue(entity.getTimestamp(), entity.getIsdel());
        }
    }

    /**
     * Returns type 2 rows with one row per url because of the group by. Rows with a larger orderby
     * come first, and timestamp breaks ties, newest first.
     */
    public synchronized ArrayList<UrlEntity> getHistory() {
        ArrayList<UrlEntity> entityList = new ArrayList<UrlEntity>();
        try {
            Cursor c = db.rawQuery(
                    "select title,url,timestamp,filetype,orderby,parentfileid from record where type = 2 group by url order by orderby desc, timestamp desc",
                    null);
            while (c.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                String title = c.getString(c.getColumnIndex("title"));
                String url = c.getString(c.getColumnIndex("url"));
                long timestamp = c.getLong(c.getColumnIndex("timestamp"));
                int filetype = c.getInt(c.getColumnIndex("filetype"));
                long orderby = c.getLong(c.getColumnIndex("orderby"));
                long parentfileid = c.getLong(c.getColumnIndex("parentfileid"));
                entity.setTitle(title);
                entity.setUrl(url);
                entity.setTimestamp(timestamp);
                entity.setFiletype(filetype);
                entity.setOrderby(orderby);
                entity.setParentfileid(parentfileid);
                entityList.add(entity);
            }
            // The cursor is closed on the normal path. On an exception the partly filled list is
            // still returned.
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return entityList;
    }

    /**
     * The JSON arrays are read in parallel by index, and titleArr sets the row count. optString
     * gives "" and optInt gives 0 for a missing index. When imgArr is null, parameter 3 is never
     * bound and stays NULL for every row.
     */
    public synchronized void insertLabels(JSONArray titleArr, JSONArray hrefArr, JSONArray imgArr,
            int positionid, JSONArray statisticId) {
        try {
            // All rows commit together. If any step throws, setTransactionSuccessful is skipped
            // and endTransaction rolls the whole batch back.
            db.beginTransaction();
            // try-with-resources closes the compiled statement before the finally block ends the
            // transaction.
            try (SQLiteStatement stmt = db
                    .compileStatement(
                            "replace into lable (title,href,img,positionid,statisticid) values(?,?,?,?,?)")) {
                for (int i = 0; i < titleArr.length(); i++) {
                    stmt.bindString(1, titleArr.optString(i));
                    stmt.bindString(2, hrefArr.optString(i));
                    if (imgArr != null) {
                        stmt.bindString(3, imgArr.optString(i));
                    }
                    stmt.bindLong(4, positionid);
                    stmt.bindLong(5, statisticId.optInt(i));
                    // The statement is reused. Each rebinding overwrites the previous row's values
                    // before the next insert.
                    stmt.executeInsert();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every record of the given type and writes nothing to modifyqueue, so sync does not
     * learn of these removals.
     */
    public synchronized void deleteRecordsByType(int type) {
        try {
            db.execSQL("delete from record where type = ?", new Object[]{
                    type,
            });
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
    }

    /**
     * Includes addfrom 9 rows, unlike getScripts(false).
     */
    public synchronized List<ScriptEntity> getAllScripts() {
        return getScripts(true);
    }

    /**
     * Removes the lable rows that insertFolderAd writes with positionid 3. Returns false only when
     * execSQL throws.
     */
    public synchronized boolean deleteLabelsPosition3() {
        try {
            db.execSQL("delete from lable where positionid = 3");
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Writes folders that have no local label with the same url and sort order, removing matches
     * from the caller's list. FolderEntity fields map to lable columns as title->title, url->href,
     * tag->img, summary->key, position->siteid, sortOrder->positionid, parentId->statisticid.
     * getAllLabels reads back with the same mapping, so the two must change together.
     */
    public synchronized void saveFolders(List<FolderEntity> folderList) {
        // Duplicates are matched on url plus sortOrder, so the same url stored under a different
        // sortOrder is still written.
        ArrayList<FolderEntity> local = getAllLabels();
        // Iterates backwards so that remove(i) leaves unvisited indexes in place.
        for (int i = folderList.size() - 1; i >= 0; i--) {
            for (int j = 0; j < local.size(); j++) {
                if (local.get(j).getUrl().equals(folderList.get(i).getUrl())
                        && local.get(j).getSortOrder() == folderList.get(i).getSortOrder()) {
                    folderList.remove(i);
                    break;
                }
            }
        }
        for (int i = 0; i < folderList.size(); i++) {
            FolderEntity entity = folderList.get(i);
            // There is no try block in this method, so an SQL exception here propagates to the
            // caller after earlier folders have already been written.
            db.execSQL(
                    "replace into lable (title,href,img,key,siteid,positionid,statisticid) values(?,?,?,?,?,?,?)",
                    new Object[]{entity.getTitle(),
                            entity.getUrl(),
                            entity.getTag(),
                            entity.getSummary(),
                            entity.getPosition(),
                            entity.getSortOrder(),
                            entity.getParentId(),});
        }
    }

    /**
     * Drops incoming suggestions whose path already exists locally, then writes the rest one
     * statement at a time. Exceptions propagate because there is no catch.
     */
    public synchronized void saveSuggestions(List<NamedPath> sugList) {
        List<NamedPath> local = getAllSuggestions();
        for (int i = sugList.size() - 1; i >= 0; i--) {
            for (int j = 0; j < local.size(); j++) {
                if (local.get(j).getPath().equals(sugList.get(i).getPath())) {
                    sugList.remove(i);
                    break;
                }
            }
        }
        for (int i = 0; i < sugList.size(); i++) {
            NamedPath sug = sugList.get(i);
            db.execSQL("replace into sug (title,url) values(?,?)", new Object[]{sug.getName(),
                    sug.getPath(),});
        }
    }

    /**
     * Returns switched-on scripts (switchtype 1) except addfrom 9 rows, which getScriptsByDomain
     * and getScriptRuleCounts serve instead.
     */
    public synchronized List<ScriptEntity> getEnabledScripts() {
        List<ScriptEntity> scriptEntityList = new ArrayList<ScriptEntity>();
        try {
            Cursor c = db.rawQuery(
                    "select * from script where switchtype = 1 and addfrom<>9",
                    null);
            while (c.moveToNext()) {
                ScriptEntity entity = new ScriptEntity();
                int id = c.getInt(c.getColumnIndex("id"));

                int downloadid = c.getInt(c.getColumnIndex("downloadid"));
                String title = c.getString(c.getColumnIndex("title"));
                String domain = c.getString(c.getColumnIndex("domain"));
                int switchtype = c.getInt(c.getColumnIndex("switchtype"));
                String jshtml = c.getString(c.getColumnIndex("jshtml"));
                int addfrom = c.getInt(c.getColumnIndex("addfrom"));
                entity.setId(id);

                entity.setDownloadid(downloadid);
                entity.setTitle(title);
                entity.setDomain(domain);
                entity.setSwitchtype(switchtype);
                entity.setJshtml(jshtml);
                entity.setAddfrom(addfrom);
                scriptEntityList.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }

        return scriptEntityList;
    }

    /**
     * Matches on the key column rather than id, so every row sharing the key is rewritten.
     * positionid and siteid stay unchanged. Returns true even when no row matched.
     */
    public synchronized boolean updateLabel(String title, String href, String img, String key,
            int statisticId) {
        try {
            db.execSQL("update lable set title=?,href=?,img=?,statisticid =? where key=?",
                    new Object[]{title, href, img, statisticId, key});
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Joins the ids into a literal list, for example [10, 20] becomes "10,20" and the statement
     * ends in IN (10,20). Only type 2 rows are deleted, and nothing is queued in modifyqueue.
     */
    public synchronized void deleteRecordsByParentIds(List<Long> timestamps) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < timestamps.size(); i++) {
                sb.append(timestamps.get(i));
                if (i < timestamps.size() - 1) {
                    sb.append(",");
                }
            }
            db.execSQL("delete from record where type = 2 and parentfileid IN (" + sb.toString() +
                    ")");
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
    }

    /**
     * Removes every type 2 row with this url, then queues the entity's timestamp as a deletion.
     */
    public synchronized void deleteRecordByUrl(UrlEntity record) {
        try {
            db.execSQL("delete from record where type = 2 and  url = ?", new Object[]{
                    record.getUrl(),
            });
            // Runs only after the delete succeeds, because a throwing execSQL jumps straight to
            // the catch.
            insertModifyQueue(record.getTimestamp(), 1);
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
    }

    /**
     * Same single-transaction batch as insertLabels. urlArr must hold at least as many entries as
     * titleArr, or the missing urls bind as "".
     */
    public synchronized void insertSuggestions(JSONArray titleArr, JSONArray urlArr) {
        try {
            db.beginTransaction();
            try (SQLiteStatement stmt = db
                    .compileStatement(
                            "replace into sug (title,url) values(?,?)")) {
                for (int i = 0; i < titleArr.length(); i++) {
                    stmt.bindString(1, titleArr.optString(i));
                    stmt.bindString(2, urlArr.optString(i));
                    stmt.executeInsert();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The window in milliseconds uses a long literal so days*86,400,000 does not overflow int. For
     * example, 7 days gives 604,800,000 ms before now. The result adds the TranscodeDao count over
     * the same span, so that part is counted even if the local query fails.
     */
    public synchronized int countType2FileSince(int days) {
        Cursor c = null;
        int exposureCount = 0;
        try {
            long now = System.currentTimeMillis();
            long t = now - days * 24L * 3600 * 1000;
            // filetype 0 excludes the filetype 1 rows that getFolders lists. The cutoff is a long,
            // concatenated into the SQL as a number literal.
            c = db.rawQuery("select count(1) from record where type=2 and filetype=0 and timestamp>=" + t, null);
            // count(1) always yields exactly one row, so moveToFirst succeeds whenever the query
            // runs.
            c.moveToFirst();
            exposureCount = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A new TranscodeDao is built on each call. This part is outside the try, so its
        // exceptions reach the caller.
        TranscodeDao nRI = new TranscodeDao(NovelTranscodeManager.getInstance(context).getWritableDatabase(), context);
        return exposureCount + nRI.countSince(days);
    }

    /**
     * Sets switchtype for a single script id. Other scripts on the same domain are untouched.
     */
    public synchronized void updateScriptSwitchType(int switchType, int id) {
        try {
            db.execSQL("update script set switchtype=? where id = ? ", new Object[]{
                    switchType,
                    id,
            });
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
    }

    /**
     * Returns type 1 rows, one per url. limit 0,100 means offset 0 and at most 100 rows, newest
     * first.
     */
    public synchronized ArrayList<UrlEntity> getRecentUrls() {
        ArrayList<UrlEntity> result = new ArrayList<>();
        try {
            Cursor c = db
                    .rawQuery(
                            "select title,url from record where type = 1 group by url order by  timestamp desc limit 0,100",
                            null);
            while (c.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                String title = c.getString(c.getColumnIndex("title"));
                String url = c.getString(c.getColumnIndex("url"));
                entity.setTitle(title);
                entity.setUrl(url);
                result.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return result;
    }

    /**
     * Uses the saveFolders column mapping but always writes 3 as positionid and ignores the
     * entity's sortOrder. getPosition3Labels and deleteLabelsPosition3 work on exactly these rows.
     */
    public synchronized boolean insertFolderAd(FolderEntity entity) {
        try {
            db.execSQL(
                    "replace into lable (title,href,img,key,siteid,positionid,statisticid) values(?,?,?,?,?,?,?)",
                    new Object[]{entity.getTitle(),
                            entity.getUrl(),
                            entity.getTag(),
                            entity.getSummary(),
                            entity.getPosition(),
                            3,
                            entity.getParentId(),});
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Exact match on both domain and jshtml. The loop sets the flag on any returned row, so one or
     * many matches both give true. Any exception yields false.
     */
    public synchronized boolean hasScript(String domain, String jshtml) {
        boolean isExist = false;
        Cursor c = null;
        try {
            c = db.rawQuery(
                    "select id from script where domain=? and jshtml=?",
                    new String[]{domain, jshtml});
            while (c.moveToNext()) {
                isExist = true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;

    }

    /**
     * Checks incoming scripts against every local script, including addfrom 9 rows. insertScript
     * runs hasScript again, so two equal entries within the incoming list also end up as a single
     * row.
     */
    public synchronized void saveScripts(List<ScriptEntity> scriptEntityList) {
        List<ScriptEntity> localScripts = getAllScripts();
        for (int i = scriptEntityList.size() - 1; i >= 0; i--) {
            for (int j = 0; j < localScripts.size(); j++) {
                if (localScripts.get(j).getDomain().equals(scriptEntityList.get(i).getDomain())
                        && localScripts.get(j).getJshtml()
                        .equals(scriptEntityList.get(i).getJshtml())) {
                    scriptEntityList.remove(i);
                    break;
                }
            }
        }
        for (int i = 0; i < scriptEntityList.size(); i++) {
            insertScript(scriptEntityList.get(i));
        }
    }

    /**
     * The int is concatenated directly into the statement. Returns false only when execSQL throws.
     */
    public synchronized boolean deleteLabelsByPosition(int position) {

        try {
            db.execSQL("delete from lable where positionid = " + position);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Folders are type 2 rows with filetype 1. Only title and timestamp are filled in, and the
     * other UrlEntity fields keep their defaults.
     */
    public synchronized ArrayList<UrlEntity> getFolders() {
        ArrayList<UrlEntity> entityList = new ArrayList<UrlEntity>();
        try {
            Cursor c = db.rawQuery(
                    "select title,timestamp from record where type = 2 and filetype = 1 group by url order by orderby desc, timestamp desc",
                    null);
            while (c.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                String title = c.getString(c.getColumnIndex("title"));

                long timestamp = c.getLong(c.getColumnIndex("timestamp"));

                entity.setTitle(title);

                entity.setTimestamp(timestamp);
                entityList.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return entityList;
    }

    /**
     * Reads every lable row using the column-to-field mapping shared with saveFolders and
     * insertFolderAd: title stays title, href becomes url, and so on.
     */
    public synchronized ArrayList<FolderEntity> getAllLabels() {
        // Columns are looked up by name, so their order in the table does not matter. On an
        // exception, the rows read so far are returned.
        ArrayList<FolderEntity> entityList = new ArrayList<>();
        try {
            Cursor c = db.rawQuery("select * from lable",
                    null);
            while (c.moveToNext()) {
                FolderEntity entity = new FolderEntity();

                int id = c.getInt(c.getColumnIndex("id"));
                String title = c.getString(c.getColumnIndex("title"));
                String href = c.getString(c.getColumnIndex("href"));
                String img = c.getString(c.getColumnIndex("img"));
                String key = c.getString(c.getColumnIndex("key"));
                int siteid = c.getInt(c.getColumnIndex("siteid"));
                int positionid = c.getInt(c.getColumnIndex("positionid"));
                int statisticid = c.getInt(c.getColumnIndex("statisticid"));
                entity.setId(id);

                entity.setUrl(href);
                entity.setTag(img);
                entity.setTitle(title);

                entity.setSummary(key);
                entity.setPosition(siteid);
                entity.setSortOrder(positionid);
                entity.setParentId(statisticid);
                entityList.add(entity);
            }
            c.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return entityList;
    }

    /**
     * Substring match on url only: "abc" becomes the pattern "%abc%". Any % or _ inside the
     * argument also acts as a wildcard. Results follow id order and the counter stops after 6.
     */
    public synchronized List<NamedPath> searchSuggestions(String like) {
        List<NamedPath> result = new ArrayList<>();
        try {
            Cursor c = db
                    .rawQuery(
                            "select title,url from sug where url like ? order by id asc ",
                            new String[]{"%" + like + "%"});
            int i = 0;
            while (c.moveToNext() && i < 6) {
                NamedPath entity = new NamedPath();
                String title = c.getString(c.getColumnIndex("title"));
                String url = c.getString(c.getColumnIndex("url"));
                entity.setName(title);
                entity.setPath(url);
                // The count field is always 0 here because sug stores no counts.
                entity.setCount(0);
                result.add(entity);
                i++;
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return result;
    }

    /**
     * Empties the whole sug table. Returns false only when execSQL throws.
     */
    public synchronized boolean deleteAllSuggestions() {
        try {
            db.execSQL("delete from sug");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Action 1 renames the record and moves it to another parent, and action 2 changes its
     * orderby. Both match type 2 rows by url. Any other value updates nothing but still queues the
     * timestamp.
     */
    public synchronized void updateRecord(UrlEntity urlEntity, int userActionInType) {
        try {
            switch (userActionInType) {
                case 1:
                    db.execSQL(
                            "update record set title=? , parentfileid=? where type = 2 and url = ?",
                            new Object[]{
                                    urlEntity.getTitle(),
                                    urlEntity.getParentfileid(),
                                    urlEntity.getUrl()
                            });
                    break;
                case 2:
                    db.execSQL(
                            "update record set orderby=? where type = 2 and url = ?",
                            new Object[]{
                                    urlEntity.getOrderby(),
                                    urlEntity.getUrl()
                            });
                    break;
            }
            // The timestamp is queued as a modification after the switch, for every action value.
            addModifyQueue(urlEntity.getTimestamp());
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
    }

    /**
     * Deletes one script by id, whatever its addfrom value.
     */
    public synchronized boolean deleteScript(int id) {

        try {
            db.execSQL("delete from script where id = " + id);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns only addfrom 1 scripts, the same set that deleteScriptByDownloadId targets.
     */
    public synchronized List<ScriptEntity> getAddedScripts() {
        List<ScriptEntity> scriptEntityList = new ArrayList<ScriptEntity>();
        try {
            Cursor c = db.rawQuery("select * from script where addfrom = 1 ", null);
            while (c.moveToNext()) {
                ScriptEntity entity = new ScriptEntity();
                int id = c.getInt(c.getColumnIndex("id"));

                int downloadid = c.getInt(c.getColumnIndex("downloadid"));
                String title = c.getString(c.getColumnIndex("title"));
                String domain = c.getString(c.getColumnIndex("domain"));
                int switchtype = c.getInt(c.getColumnIndex("switchtype"));
                String jshtml = c.getString(c.getColumnIndex("jshtml"));
                int addfrom = c.getInt(c.getColumnIndex("addfrom"));
                entity.setId(id);

                entity.setDownloadid(downloadid);
                entity.setTitle(title);
                entity.setDomain(domain);
                entity.setSwitchtype(switchtype);
                entity.setJshtml(jshtml);
                entity.setAddfrom(addfrom);
                scriptEntityList.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }

        return scriptEntityList;
    }

    /**
     * Groups addfrom 9 rows by domain and switchtype. Example: a domain with 3 rows at switchtype
     * 1 and 2 rows at switchtype 0 yields two entries, with rulecount 3 and 2. The title comes
     * from one row of each group.
     */
    public synchronized List<ScriptEntity> getScriptRuleCounts() {
        List<ScriptEntity> result = new ArrayList<>();
        try {
            Cursor c = db
                    .rawQuery(
                            "select domain, title, switchtype, count(1) as rulecount from script where addfrom=9 group by domain, switchtype",
                            null);
            while (c.moveToNext()) {
                ScriptEntity entity = new ScriptEntity();
                String title = c.getString(c.getColumnIndex("title"));
                String domain = c.getString(c.getColumnIndex("domain"));
                int switchType = c.getInt(c.getColumnIndex("switchtype"));
                int ruleCount = c.getInt(c.getColumnIndex("rulecount"));
                entity.setTitle(title);
                entity.setRulecount(ruleCount);
                entity.setDomain(domain);
                entity.setSwitchtype(switchType);
                result.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return result;
    }

    /**
     * Deletes one lable row by its id, as returned by getAllLabels or getPosition3Labels.
     */
    public synchronized boolean deleteLabel(int id) {
        try {
            db.execSQL("delete from lable where id=" + id);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Writes only when no row has the same domain and jshtml. Returns true both when it inserts
     * and when it skips a duplicate, and false only on an exception.
     */
    public synchronized boolean insertScript(ScriptEntity entity) {
        try {
            if (!hasScript(entity.getDomain(), entity.getJshtml())) {
                db.execSQL(
                        "replace into script (title,downloadid,domain,switchtype,jshtml,addfrom) values(?,?,?,?,?,?)",
                        new Object[]{
                                entity.getTitle(),
                                entity.getDownloadid(),
                                entity.getDomain(),
                                entity.getSwitchtype(),
                                entity.getJshtml(),
                                entity.getAddfrom(),
                        });
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The second argument is stored as the new switchtype on every addfrom 9 row of the domain. It
     * is not added to the old value.
     */
    public synchronized boolean updateDomainSwitchType(String domain, int delta) {
        try {
            String sql = "update script set switchtype=? where addfrom=9 and domain=?";
            db.execSQL(sql, new Object[]{delta, domain});
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Called by saveRecord before it writes a type 1 record, so each url keeps only its latest
     * type 1 row.
     */
    public synchronized void deleteTypeOneRecord(UrlEntity localUrlEntity) {
        try {
            db.execSQL("delete from record where url = ? and type = 1", new Object[]{
                    localUrlEntity.getUrl(),
            });
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
    }

    /**
     * With all false, addfrom 9 rows are excluded. Every column of the script row is copied into
     * the entity.
     */
    public synchronized List<ScriptEntity> getScripts(boolean all) {
        List<ScriptEntity> scriptEntityList = new ArrayList<>();
        try {
            Cursor c;
            if (all) {
                c = db.rawQuery("select * from script", null);
            } else {
                c = db.rawQuery("select * from script where addfrom<>9", null);
            }
            while (c.moveToNext()) {
                ScriptEntity entity = new ScriptEntity();
                int id = c.getInt(c.getColumnIndex("id"));

                int downloadid = c.getInt(c.getColumnIndex("downloadid"));
                String title = c.getString(c.getColumnIndex("title"));
                String domain = c.getString(c.getColumnIndex("domain"));
                int switchtype = c.getInt(c.getColumnIndex("switchtype"));
                String jshtml = c.getString(c.getColumnIndex("jshtml"));
                int addfrom = c.getInt(c.getColumnIndex("addfrom"));
                entity.setId(id);

                entity.setDownloadid(downloadid);
                entity.setTitle(title);
                entity.setDomain(domain);
                entity.setSwitchtype(switchtype);
                entity.setJshtml(jshtml);
                entity.setAddfrom(addfrom);
                scriptEntityList.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }

        return scriptEntityList;
    }

    /**
     * Loads every suggestion. saveSuggestions compares incoming paths against this list.
     */
    public synchronized List<NamedPath> getAllSuggestions() {
        List<NamedPath> sugList = new ArrayList<>();
        try {
            Cursor c = db.rawQuery("select title,url from sug", null);
            while (c.moveToNext()) {
                NamedPath entity = new NamedPath();
                String title = c.getString(c.getColumnIndex("title"));
                String url = c.getString(c.getColumnIndex("url"));
                entity.setName(title);
                entity.setPath(url);
                sugList.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return sugList;
    }

    /**
     * Only id, jshtml and title are filled in, and only addfrom 9 rows are read. enabledOnly adds
     * the switchtype 1 filter.
     */
    public synchronized List<ScriptEntity> getScriptsByDomain(String domian, boolean enabledOnly) {
        List<ScriptEntity> scriptEntityList = new ArrayList<ScriptEntity>();
        try {
            Cursor c;
            if (enabledOnly) {
                c = db
                        .rawQuery(
                                "select id, jshtml,title from script where addfrom=9 and switchtype=1 and domain=?",
                                new String[]{domian});
            } else {
                c = db
                        .rawQuery(
                                "select id, jshtml,title from script where addfrom=9 and domain=?",
                                new String[]{domian});
            }
            while (c.moveToNext()) {
                ScriptEntity entity = new ScriptEntity();
                String jshtml = c.getString(c.getColumnIndex("jshtml"));
                String title = c.getString(c.getColumnIndex("title"));
                int id = c.getInt(c.getColumnIndex("id"));
                entity.setJshtml(jshtml);
                entity.setTitle(title);
                entity.setId(id);
                scriptEntityList.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return scriptEntityList;
    }

    /**
     * Builds a list with a trailing comma, for example rows 100 and 200 give "100,200,". Returns
     * an empty string when nothing is queued or the query fails.
     */
    public synchronized String getDeletedTimestamps() {
        String s = "";
        try {
            Cursor c = db.rawQuery("select timestamp from modifyqueue where isdel=1", null);
            while (c.moveToNext()) {
                long timestamp = c.getLong(c.getColumnIndex("timestamp"));
                s += timestamp + ",";
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return s;
    }

    /**
     * Matches the substring in url or title across every record type. weight sorts ascending, then
     * timestamp newest first, capped at 50 rows.
     */
    public synchronized ArrayList<UrlEntity> searchRecords(String like) {
        ArrayList<UrlEntity> result = new ArrayList<>();
        try {
            Cursor c = db
                    .rawQuery(
                            "select title,url from record where url like ? or title like ? group by url order by weight,timestamp desc limit 0,50  "
                            , new String[]{"%" + like + "%", "%" + like + "%"});
            while (c.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                String title = c.getString(c.getColumnIndex("title"));
                String url = c.getString(c.getColumnIndex("url"));
                entity.setTitle(title);
                entity.setUrl(url);

                result.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return result;
    }

    /**
     * Reads every row of every type without grouping. saveRecords compares incoming records
     * against this full list.
     */
    public synchronized ArrayList<UrlEntity> getAllRecords() {
        ArrayList<UrlEntity> entityList = new ArrayList<UrlEntity>();
        try {
            Cursor c = db.rawQuery(
                    "select title,url,timestamp,type,weight,filetype,orderby,parentfileid from record",
                    null);
            while (c.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                String title = c.getString(c.getColumnIndex("title"));
                String url = c.getString(c.getColumnIndex("url"));
                long timestamp = c.getLong(c.getColumnIndex("timestamp"));
                int type = c.getInt(c.getColumnIndex("type"));
                int weight = c.getInt(c.getColumnIndex("weight"));
                int filetype = c.getInt(c.getColumnIndex("filetype"));
                long orderby = c.getLong(c.getColumnIndex("orderby"));
                long parentfileid = c.getLong(c.getColumnIndex("parentfileid"));
                entity.setTitle(title);
                entity.setUrl(url);
                entity.setTimestamp(timestamp);
                entity.setType(type);
                entity.setWeight(weight);
                entity.setFiletype(filetype);
                entity.setOrderby(orderby);
                entity.setParentfileid(parentfileid);
                entityList.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return entityList;
    }

    /**
     * sortOrder is not set on these entities, since the query already fixes positionid at 3.
     */
    public synchronized ArrayList<FolderEntity> getPosition3Labels() {
        ArrayList<FolderEntity> entityList = new ArrayList<FolderEntity>();
        try {
            Cursor c = db.rawQuery("select * from lable where positionid = 3", null);
            while (c.moveToNext()) {
                FolderEntity entity = new FolderEntity();

                int id = c.getInt(c.getColumnIndex("id"));
                String title = c.getString(c.getColumnIndex("title"));
                String href = c.getString(c.getColumnIndex("href"));
                String img = c.getString(c.getColumnIndex("img"));
                String key = c.getString(c.getColumnIndex("key"));
                int siteid = c.getInt(c.getColumnIndex("siteid"));
                int statisticid = c.getInt(c.getColumnIndex("statisticid"));
                entity.setId(id);

                entity.setUrl(href);
                entity.setTag(img);
                entity.setTitle(title);

                entity.setSummary(key);
                entity.setPosition(siteid);
                entity.setParentId(statisticid);
                entityList.add(entity);
            }
            c.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return entityList;
    }

    /**
     * Deletes only addfrom 1 scripts with that downloadid. Scripts from other sources are kept.
     */
    public synchronized boolean deleteScriptByDownloadId(int downloadId) {
        try {
            db.execSQL("delete from script where addfrom = 1 and downloadid = " + downloadId);
            return true;
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Returns both kinds of mark. syncModifyQueue compares incoming marks against these
     * timestamps.
     */
    public synchronized ArrayList<ModifyQueueArrEntity> getModifyQueue() {
        ArrayList<ModifyQueueArrEntity> localModifiedQueueArrEntityList = new ArrayList<>();
        try {
            Cursor c = db.rawQuery("select timestamp, isdel from modifyqueue", null);
            while (c.moveToNext()) {
                ModifyQueueArrEntity entity = new ModifyQueueArrEntity();
                long timestamp = c.getLong(c.getColumnIndex("timestamp"));
                int isdel = c.getInt(c.getColumnIndex("isdel"));
                entity.setTimestamp(timestamp);
                entity.setIsdel(isdel);

                localModifiedQueueArrEntityList.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return localModifiedQueueArrEntityList;
    }

    /**
     * Deletes type 2 rows by timestamp rather than url. Example: timestamps 100 and 200 produce IN
     * (100,200).
     */
    public synchronized void deleteRecords(List<UrlEntity> records) {

        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < records.size(); i++) {
                // Each deletion mark is queued before the delete runs, so the marks remain even if
                // the delete statement then fails.
                insertModifyQueue(records.get(i).getTimestamp(), 1);
                sb.append(records.get(i).getTimestamp());
                if (i < records.size() - 1) {
                    sb.append(",");
                }
            }
            db.execSQL("delete from record where type = 2 and timestamp IN (" + sb.toString() + ")");
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }

    }

    /**
     * Runs each update and its queue entry in turn with no transaction. An exception stops the
     * loop and leaves the earlier rows updated.
     */
    public synchronized void updateOrderBy(ArrayList<UrlEntity> list) {
        try {
            for (UrlEntity hist : list) {
                db.execSQL(
                        "update record set orderby=? where type = 2 and url = ?",
                        new Object[]{
                                hist.getOrderby(),
                                hist.getUrl()
                        });
                addModifyQueue(hist.getTimestamp());
            }
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }

    }

    /**
     * Uses the same day window as countType2FileSince but counts type 1 rows only. Returns 0 when
     * the query fails.
     */
    public synchronized int countType1Since(int days) {
        Cursor c = null;
        try {
            long now = System.currentTimeMillis();
            long t = now - days * 24L * 3600 * 1000;
            c = db.rawQuery("select count(1) from record where type=1 and timestamp>=" + t, null);
            c.moveToFirst();
            int count = c.getInt(0);
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Drops incoming records whose url and type already exist locally, so a url may exist once as
     * type 1 and once as type 2. The rest are written without queue marks, and exceptions
     * propagate.
     */
    public synchronized void saveRecords(List<UrlEntity> remoteRecords) {
        ArrayList<UrlEntity> localRecords = getAllRecords();
        for (int i = remoteRecords.size() - 1; i >= 0; i--) {
            for (int j = 0; j < localRecords.size(); j++) {
                if (localRecords.get(j).getUrl().equals(remoteRecords.get(i).getUrl())
                        && localRecords.get(j).getType() == remoteRecords.get(i).getType()) {
                    remoteRecords.remove(i);
                    break;
                }
            }
        }
        for (int i = 0; i < remoteRecords.size(); i++) {
            UrlEntity entity = remoteRecords.get(i);
            db.execSQL(
                    "replace into record (title,url,timestamp,type,weight,orderby,filetype,parentfileid) values(?,?,?,?,?,?,?,?)",
                    new Object[]{entity.getTitle(),
                            entity.getUrl(),
                            entity.getTimestamp(),
                            entity.getType(),
                            entity.getWeight(),
                            entity.getOrderby(),
                            entity.getFiletype(),
                            entity.getParentfileid()});
        }
    }

    /**
     * Queues every timestamp as modified, then moves all the matching type 2 rows to parentid in
     * one update. The id list is built inline while parentid is bound as a parameter.
     */
    public synchronized void moveRecordsToParent(List<UrlEntity> records, long parentid) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < records.size(); i++) {
                sb.append(records.get(i).getTimestamp());
                if (i < records.size() - 1) {
                    sb.append(",");
                }
                addModifyQueue(records.get(i).getTimestamp());
            }
            db.execSQL("update record set parentfileid=? where type = 2 and timestamp IN (" + sb
                    .toString() + ")", new Object[]{parentid,});

        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }

    }

    /**
     * Returns false only for a null list. insertFolderAd swallows its own errors, so one failed
     * folder neither stops the loop nor changes the true result.
     */
    public synchronized boolean insertFolders(ArrayList<FolderEntity> folderEntities) {
        if (null == folderEntities) {
            return false;
        }
        try {
            for (int i = 0; i < folderEntities.size(); i++) {
                insertFolderAd(folderEntities.get(i));
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Increments downloadid on every script row whose jshtml matches, whatever its addfrom value.
     */
    public synchronized boolean incrementDownloadId(String jshtml) {
        try {
            db.execSQL("update script set downloadid=downloadid+1 where jshtml=?",
                    new Object[]{jshtml,});
            return true;
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Empties the queue, both the isdel 0 and the isdel 1 marks.
     */
    public synchronized void clearModifyQueue() {

        try {
            db.execSQL("delete from modifyqueue");
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }

    }

    /**
     * Rewrites title, domain and jshtml only. switchtype, addfrom and downloadid keep their stored
     * values.
     */
    public synchronized void updateScript(ScriptEntity entity, int id) {
        try {
            db.execSQL(
                    "update script set title=?,domain=?,jshtml=? where id = ? ",
                    new Object[]{
                            entity.getTitle(),
                            entity.getDomain(),
                            entity.getJshtml(),
                            id,
                    });
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }

    }

    /**
     * The mapping differs from getAllLabels: positionid goes to type and statisticid to siteId.
     * When img is null, the entity's own default is left in place.
     */
    public synchronized List<PositionLabelEntity> getLabelsByPosition(String key) {
        List<PositionLabelEntity> entityList = new ArrayList<PositionLabelEntity>();
        try {
            Cursor c = db.rawQuery(
                    "select * from lable where positionid = ? order by id asc ",
                    new String[]{
                            key,
                    });
            while (c.moveToNext()) {
                PositionLabelEntity entity = new PositionLabelEntity();
                String title = c.getString(c.getColumnIndex("title"));
                String href = c.getString(c.getColumnIndex("href"));

                String img = c.getString(c.getColumnIndex("img"));
                int positionid = c.getInt(c.getColumnIndex("positionid"));
                int statisticid = c.getInt(c.getColumnIndex("statisticid"));
                entity.setTitle(title);
                entity.setUrl(href);

                entity.setType(positionid);
                if (img != null) {
                    entity.setImg(img);
                }

                entity.setSiteId(statisticid);
                entityList.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return entityList;
    }

    /**
     * Lists the type 2 children of one parent, one per url, in the same order as getHistory.
     */
    public synchronized ArrayList<UrlEntity> getUrlsByParentId(long parentid) {
        ArrayList<UrlEntity> entityList = new ArrayList<UrlEntity>();
        try {
            Cursor c = db
                    .rawQuery(
                            "select title,url,timestamp,filetype,orderby,parentfileid from record where type = 2 and parentfileid = ? group by url order by orderby desc, timestamp desc",
                            new String[]{String.valueOf(parentid),});
            while (c.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                String title = c.getString(c.getColumnIndex("title"));
                String url = c.getString(c.getColumnIndex("url"));
                long timestamp = c.getLong(c.getColumnIndex("timestamp"));
                int filetype = c.getInt(c.getColumnIndex("filetype"));
                long orderby = c.getLong(c.getColumnIndex("orderby"));
                long parentfileid = c.getLong(c.getColumnIndex("parentfileid"));
                entity.setTitle(title);
                entity.setUrl(url);
                entity.setTimestamp(timestamp);
                entity.setFiletype(filetype);
                entity.setOrderby(orderby);
                entity.setParentfileid(parentfileid);
                entityList.add(entity);
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }

        return entityList;
    }

    /**
     * Plain insert of a type 2 folder row (filetype 1) with weight 0 at the top level
     * (parentfileid 0). The timestamp is also bound into the url column, so each such row has its
     * own url for the group by url queries.
     */
    public synchronized boolean insertRecord(UrlEntity urlEntity) {
        try {
            db.execSQL(
                    "insert into record (title,url,timestamp,type,weight,orderby,filetype,parentfileid) values(?,?,?,?,?,?,?,?)",
                    new Object[]{
                            urlEntity.getTitle(),
                            urlEntity.getTimestamp(),
                            urlEntity.getTimestamp(),
                            2,
                            0,
                            urlEntity.getOrderby(),
                            1,
                            0,});
            // Queued only after the insert succeeds, because a failed execSQL jumps to the catch.
            addModifyQueue(urlEntity.getTimestamp());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * The array is sized from the cursor's count before iterating, so every slot is filled. An
     * empty array is returned on error.
     */
    public synchronized long[] getModifiedTimestamps() {
        long[] timestamps = new long[]{};
        try {
            Cursor c = db.rawQuery("select timestamp from modifyqueue where isdel=0", null);
            timestamps = new long[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                timestamps[i++] = c.getLong(c.getColumnIndex("timestamp"));
            }
            c.close();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
        return timestamps;

    }

    /**
     * Finds the row by timestamp, whereas updateRecord matches by url.
     */
    public synchronized void updateRecordTitle(UrlEntity urlEntity) {
        try {
            db.execSQL(
                    "update record set title=? where type = 2 and timestamp = ?",
                    new Object[]{
                            urlEntity.getTitle(),
                            urlEntity.getTimestamp()
                    });
            addModifyQueue(urlEntity.getTimestamp());
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
    }

    /**
     * For type 1, older rows with the same url are cleared first so that only the latest visit
     * remains. For type 2, unless isBackPressed is set, the entity's orderby may be replaced and
     * its timestamp is queued. Other types are written as given.
     */
    public synchronized boolean saveRecord(UrlEntity urlEntity, boolean isBackPressed) {
        try {
            if (urlEntity.getType() == 1) {
                deleteTypeOneRecord(urlEntity);
            } else if (urlEntity.getType() == 2) {
                if (!isBackPressed) {
                    // This DAO is passed to RecordUtils.calculateOrderby. Because the monitor is
                    // reentrant, calls it makes back into this DAO on the same thread do not
                    // block.
                    long orderby = RecordUtils.calculateOrderby(urlEntity, this);
                    // Only a positive result replaces the entity's orderby. Zero or a negative
                    // value keeps the existing one.
                    if (orderby > 0) {
                        urlEntity.setOrderby(orderby);
                    }
                    addModifyQueue(urlEntity.getTimestamp());
                }
            }
            // replace into writes the whole row, including the orderby that may just have been
            // changed above.
            db.execSQL(
                    "replace into record (title,url,timestamp,type,weight,orderby,filetype,parentfileid) values(?,?,?,?,?,?,?,?)",
                    new Object[]{
                            urlEntity.getTitle(),
                            urlEntity.getUrl(),
                            urlEntity.getTimestamp(),
                            urlEntity.getType(),
                            urlEntity.getWeight(),
                            urlEntity.getOrderby(),
                            urlEntity.getFiletype(),
                            urlEntity.getParentfileid(),
                    });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

}
