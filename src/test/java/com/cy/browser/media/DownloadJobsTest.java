/*
 * Runs page downloads end to end against a local JDK HttpServer. A test starts the browser with
 * DownloadService bound by hand, makes the current tab's WebView report a download, taps confirm
 * in the dialog, waits for the file under AppConfig.downloadDir, and then opens
 * DownloadManagerActivity from the menu to check, delete, redownload or open the row. The server
 * answers /files/ and /video/ paths with fixed bodies and everything else with 404, so both
 * success and failure can be reached. The download database's singleton is cleared before each
 * test, and the server is stopped after it.
 */
package com.cy.browser.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.browser.DownloadManagerActivity;
import com.cy.browser.R;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.host.Host;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;
import com.sun.net.httpserver.HttpServer;
import com.tc.lib.core.DownloadService;

import android.os.Bundle;
import appbase.core.common.db.DownloadDbHelper;
import com.cy.browser.event.BundleEvent;
import com.cy.browser.webViewVideo.DownloadVideoUtil;
import com.cy.browser.webViewVideo.MyJzvdStd;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A page's download, from the browser's start: confirm dialog, HTTP fetch, the download manager's list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Every /files/ path returns these bytes. Their length is both the size passed to the download
     * listener and the file size the tests wait for.
     */
    private static final byte[] BODY = "a downloaded file".getBytes(StandardCharsets.UTF_8);
    /**
     * Two segments, seg0.ts and seg1.ts. A .ts path is answered with the path minus its first
     * seven characters, so /video/seg0.ts yields "seg0.ts" and the joined video reads
     * "seg0.tsseg1.ts".
     */
    private static final String PLAYLIST =
            "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg0.ts\n#EXTINF:3.5,\nseg1.ts\n#EXT-X-ENDLIST\n";
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, which is read back for
        // base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean found = path.startsWith("/files/") || path.startsWith("/video/");
            // The body is chosen in order: .m3u8 gives the playlist, .ts gives the segment's own
            // name, other /files/ or /video/ paths give BODY, and anything else gets no bytes.
            byte[] body = path.endsWith(".m3u8") ? PLAYLIST.getBytes(StandardCharsets.UTF_8)
                    : path.endsWith(".ts") ? path.substring(7).getBytes(StandardCharsets.UTF_8) : found ? BODY : new byte[0];
            // A length of -1 tells HttpServer that no body follows, which is what the 404 answer
            // uses; a 200 answer sends the exact byte count.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // A new process starts with no open download database.
        ReflectionHelpers.setStaticField(DownloadDbHelper.class, "instance", null);
        // Scheme, host and the chosen port; tests append their paths to it.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Starts the browser; the system binds the download service as a device would. */
    private static Activity startBrowser() throws Exception {
        Application app = Host.prepare();
        // The service is created directly and its binder registered for its component name, so a
        // bindService call from the app connects to this instance.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        return Host.launch(null);
    }

    /** The page offers a download and a person taps "download now" in the dialog. */
    private static void downloadFromPage(Activity browser, String url, String disposition) {
        Controller controller = ReflectionHelpers.getField(browser, "mainDelegate");
        // Calls the listener the tab set on its WebView with the URL, user agent "test", the given
        // Content-Disposition, text/plain and BODY's length, as a page offering a download would.
        shadowOf(controller.getCurrentTab().webView).getDownloadListener()
                .onDownloadStart(url, "test", disposition, "text/plain", BODY.length);
        ShadowLooper.idleMainLooper();
        // The confirm dialog is the latest one shown; its download_confirm button starts the
        // fetch.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.download_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 50 ms real sleep plus 50 ms of looper clock time, so both
        // background transfers and delayed main-thread posts move on; the looper runs once more at
        // the end whether or not the condition held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    private static DownloadManagerActivity openDownloadManager(Activity browser) {
        // The click only records a start request; it is checked to name DownloadManagerActivity
        // and then built with setup().
        browser.findViewById(R.id.menu_download_row).performClick();
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DownloadManagerActivity.class, started).setup().get();
    }

    /**
     * Each row is built fresh with no view to reuse. A row matches only if its name and its
     * download_row container are both visible and the name is equal; returns null when no row
     * matches.
     */
    private static View rowNamed(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.download_name);
            if (text.getVisibility() == View.VISIBLE && row.findViewById(R.id.download_row).getVisibility() == View.VISIBLE
                    && name.contentEquals(text.getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void pageDownloadLandsInDownloadFolderIsListedAndDeleted() throws Exception {
        Activity browser = startBrowser();
        downloadFromPage(browser, base + "/files/get?id=1", "attachment; filename=\"report.txt\"");
        // The file name comes from the filename in the Content-Disposition.
        File file = new File(AppConfig.downloadDir, "report.txt");
        // Waits for the full length rather than mere existence, so the checks that follow see a
        // finished transfer.
        await(() -> file.length() == BODY.length);
        assertEquals(BODY.length, file.length());

        DownloadManagerActivity manager = openDownloadManager(browser);
        ListView list = manager.findViewById(R.id.download_list);
        // The list fills asynchronously, so the row is polled for before use.
        await(() -> rowNamed(list, "report.txt") != null);
        View row = rowNamed(list, "report.txt");
        assertNotNull(row);
        // Deleting the only entry removes its file and brings up the empty view.
        row.findViewById(R.id.download_delete).performClick();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.download_empty).getVisibility());
    }

    @Test
    public void redownloadFromManagerFetchesTheFileAgain() throws Exception {
        Activity browser = startBrowser();
        downloadFromPage(browser, base + "/files/get?id=2", "attachment; filename=\"again.txt\"");
        File file = new File(AppConfig.downloadDir, "again.txt");
        await(() -> file.length() == BODY.length);
        // The file is removed by hand, so the later length check can pass only if the redownload
        // fetched it again.
        assertTrue(file.delete());

        ListView list = openDownloadManager(browser).findViewById(R.id.download_list);
        await(() -> rowNamed(list, "again.txt") != null);
        // Idling after the click runs the work it posted before the wait starts.
        rowNamed(list, "again.txt").findViewById(R.id.download_redownload).performClick();
        ShadowLooper.idleMainLooper();
        await(() -> file.length() == BODY.length);
        assertEquals(BODY.length, file.length());
    }

    @Test
    public void m3u8VideoOfTwoSegmentsBecomesOneFileAndItsTaskIsDone() throws Exception {
        Activity browser = startBrowser();
        String url = base + "/video/list.m3u8";
        Controller controller = ReflectionHelpers.getField(browser, "mainDelegate");
        // Gives the tab a current page URL before the video request is posted.
        shadowOf(controller.getCurrentTab().webView).pushEntryToHistory(base + "/watch.html");
        Bundle request = new Bundle();
        request.putString("videoUrl", url);
        // Posting this bundle event with the m3u8 URL is what opens the inline player on the
        // current tab.
        BundleEvent.post("onCkeckVideoUrlReplay", request);
        ShadowLooper.idleMainLooper();
        MyJzvdStd player = controller.getCurrentTab().webView.getMyJzvdStd();
        // downloadVideo shows a dialog; its btn_sure button starts the download task.
        player.downloadVideo();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        ShadowLooper.idleMainLooper();

        // The title and URL build the same task item the utility uses to find the finished file.
        String title = String.valueOf(player.jzDataSource.title);
        await(() -> DownloadVideoUtil.getDownloadedVideoFile(DownloadVideoUtil.createVideoTaskItem(url, title)) != null);
        File video = DownloadVideoUtil.getDownloadedVideoFile(DownloadVideoUtil.createVideoTaskItem(url, title));
        assertNotNull(video);
        // Finished videos land under the app's files/Download folder on primary external storage.
        assertTrue(video.getPath(), video.getPath().startsWith("/storage/emulated/0/Android/data/com.cy.browser/files/Download/"));
        // The two segment bodies joined in playlist order, so the file is the segments laid end to
        // end.
        assertEquals("seg0.tsseg1.ts", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));

        ListView list = openDownloadManager(browser).findViewById(R.id.download_list);
        // A finished row shows the formatted file size as its state, so a match means the task has
        // been marked done.
        String done = BrowserUtils.formatFileSize(video.length());
        await(() -> rowNamed(list, title) != null && done.equals(stateOf(rowNamed(list, title))));
        assertEquals(done, stateOf(rowNamed(list, title)));
    }

    // A person downloads a PDF with a Chinese name and opens it from the download manager.
    @Test
    public void finishedDownloadWithChineseNameOpensWithItsType() throws Exception {
        Activity browser = startBrowser();
        downloadFromPage(browser, base + "/files/get?id=3", "attachment; filename=\"报告.pdf\"");
        File file = new File(AppConfig.downloadDir, "报告.pdf");
        await(() -> file.length() == BODY.length);

        DownloadManagerActivity manager = openDownloadManager(browser);
        ListView list = manager.findViewById(R.id.download_list);
        String done = BrowserUtils.formatFileSize(BODY.length);
        await(() -> rowNamed(list, "报告.pdf") != null && done.equals(stateOf(rowNamed(list, "报告.pdf"))));
        // Index 1 because index 0 holds the finished heading; the name check confirms the row is
        // the right one.
        View row = list.getAdapter().getView(1, null, list); // under the "finished" heading
        assertEquals("报告.pdf", ((TextView) row.findViewById(R.id.download_name)).getText().toString());
        // Runs the list's item listener for that row, which asks the system to view the file.
        list.performItemClick(row, 1, 1);
        Intent view = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The download reported text/plain, so application/pdf here comes from the file's .pdf
        // name, a name that is not ASCII.
        assertEquals("application/pdf", view.getType());
    }

    private static String stateOf(View row) {
        return ((TextView) row.findViewById(R.id.download_state)).getText().toString();
    }

    @Test
    public void downloadAnswering404ShowsTheFailure() throws Exception {
        Activity browser = startBrowser();
        // With no Content-Disposition the name comes from the URL path, missing.zip, and the
        // server answers /gone/ paths with 404.
        downloadFromPage(browser, base + "/gone/missing.zip", null);
        // Waits for a toast containing the failure text, then checks the whole message is the file
        // name followed by it.
        await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("下载失败"));
        assertEquals("missing.zip 下载失败", ShadowToast.getTextOfLatestToast());
        ListView list = openDownloadManager(browser).findViewById(R.id.download_list);
        View row = rowNamed(list, "missing.zip");
        assertEquals("下载失败", ((TextView) row.findViewById(R.id.download_state)).getText().toString());
        // A failed fetch leaves no file in the download folder.
        assertFalse(new File(AppConfig.downloadDir, "missing.zip").exists());
    }
}
