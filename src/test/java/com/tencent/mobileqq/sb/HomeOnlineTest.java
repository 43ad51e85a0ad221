/*
 * Runs the home area's online features against a LocalServer serving stub data on a free port. The
 * server's address goes into a system property, and the online config is fetched from it again
 * before each test. Tests start XActivity, or call SplashHelper, DownloadBinHelper,
 * FirebaseMsgService and WebViewActivity's JavaScript bridge directly. They use waitFor to poll
 * until background work shows up in views, listener events or files. bindFileDownloader wires
 * FileDownloader's service into this process, and nextStarted reads activity starts from the
 * application's shadow. Two widget tests check column fitting and draw colors and need no server.
 */
package com.tencent.mobileqq.sb;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.IBinder;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melsavio.net.ServerConfig;
import com.melsavio.onlineconfiguration.OnlineConfigManager;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.remote.InstallOptions;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mobileqq.sb.czkeymap.bean.SplashConfigItem;
import com.tencent.mobileqq.sb.fcm.FirebaseMsgService;
import com.tencent.mobileqq.sb.fcm.JumpReceiver;
import com.tencent.mobileqq.sb.homepage.AddAppActivity;
import com.tencent.mobileqq.sb.homepage.apppush.SplashHelper;
import com.tencent.mobileqq.sb.recommendpage.download.api.DownloadListener;
import com.tencent.mobileqq.sb.recommendpage.download.bean.DownloadStatus;
import com.tencent.mobileqq.sb.recommendpage.download.impl.FileDownloaderImpl;
import com.tencent.mobileqq.sb.recommendpage.helper.DownloadBinHelper;
import com.tencent.mobileqq.sb.recommendpage.widget.AutofitRecyclerView;
import com.tencent.mobileqq.sb.recommendpage.widget.DiscoveryWebView;
import com.tencent.mobileqq.sb.recommendpage.widget.PProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import static com.tencent.mobileqq.sb.XActivityTest.findText;
import static com.tencent.mobileqq.sb.XActivityTest.freshHomeStores;
import static com.tencent.mobileqq.sb.XActivityTest.installGame;
import static com.tencent.mobileqq.sb.XActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home area's online parts: push apps, info bar, splash, push messages, downloads, web bridge (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class HomeOnlineTest {

    private Application app;
    /**
     * Started for each test with its own file in the temp directory, named by nanoTime so that
     * runs do not share one.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // XApp's request at start has run, before the server is there.
        awaitConfig(false);
        // Port 0 lets the system pick a free port. getAddress then gives the base URL that tests
        // build links from.
        server = new LocalServer(new File("stubs/localserver/data"),
                new File(System.getProperty("java.io.tmpdir"), "ledger-" + System.nanoTime() + ".json")).start(0);
        // Set only after the server is listening, so every request from here on can reach it.
        // tearDown clears the property again.
        System.setProperty(ServerConfig.HOST_PROPERTY, server.getAddress());
        // The helpers' stores as in a new process, then the served config.
        freshHomeStores(app);
        // force true fetches the config again now that the host points at the local server, even
        // though a request has already run.
        awaitConfig(true);
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse order: first the host property, then the server.
        System.clearProperty(ServerConfig.HOST_PROPERTY);
        server.stop();
    }

    @Test
    public void homeSectionAndFeaturedPageListServedAppsAndOpenThem() throws Exception {
        // served: Game Recorder, then Game Booster with no logo
        installGame("com.example.gamehelper.recorder", "Game Recorder", null);
        // Only the recorder is installed, so of the two served helpers one is installed and one is
        // not.
        XActivity activity = Robolectric.buildActivity(XActivity.class).setup().get();
        LinearLayout helpers = activity.findViewById(R.id.game_helpers_container);
        LinearLayout topGames = activity.findViewById(R.id.top_games_container);
        waitFor(() -> helpers.getVisibility() == View.VISIBLE && topGames.getVisibility() == View.VISIBLE);
        // Each container holds one child before its items: 1 + 2 helpers and 1 + 3 top games. That
        // makes child 1 the first served helper.
        assertEquals(1 + 2, helpers.getChildCount());
        assertEquals(1 + 3, topGames.getChildCount());
        View recorder = helpers.getChildAt(1);
        assertEquals("Game Recorder", ((TextView) recorder.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Record your games", ((TextView) recorder.findViewById(R.id.app_description)).getText().toString());
        assertNotNull(((ImageView) recorder.findViewById(R.id.app_icon)).getDrawable());

        LinearLayout featured = activity.findViewById(R.id.layout_feature_app_container);
        // One row for each served helper: Game Recorder and Game Booster.
        assertEquals(2, featured.getChildCount());
        ((View) findText(featured, "Game Recorder").getParent().getParent()).performClick();
        // The installed recorder is opened directly, so the started intent names its package.
        assertEquals("com.example.gamehelper.recorder", nextStarted().getComponent().getPackageName());
        ((View) findText(featured, "Game Booster").getParent().getParent()).performClick();
        assertEquals("market://details?id=com.example.gamehelper.booster&referrer=utm_source%3Doctopus_game_helper",
                nextStarted().getDataString());
    }

    @Test
    public void infoBarShowsServedImageAndStaysClosedForItsVersion() throws Exception {
        // The bar's child 0 shows the served image, and clicking child 1 closes the bar.
        XActivity activity = Robolectric.buildActivity(XActivity.class).setup().get();
        FrameLayout bar = activity.findViewById(R.id.layout_infobar);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) bar.getChildAt(0)).getDrawable());
        bar.getChildAt(1).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        // A new activity reads the stored closed state. Even after a second of looper time, the
        // bar stays gone and is never filled.
        XActivity again = Robolectric.buildActivity(XActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FrameLayout bar2 = again.findViewById(R.id.layout_infobar);
        assertEquals(View.GONE, bar2.getVisibility());
        assertEquals(0, bar2.getChildCount());
    }

    @Test
    public void splashShowsServedItemsInRotationSkippingInstalledAndCappedOnes() throws Exception {
        // served: earn-cash (at most 3 times), then an image for com.tencent.ig (at most twice)
        org.robolectric.android.controller.ActivityController<XActivity> start =
                Robolectric.buildActivity(XActivity.class).create();
        // Right after create, before the activity is visible, the splash is up and shows the cash
        // item, which is the first served item.
        assertEquals(View.VISIBLE, start.get().findViewById(R.id.layout_splash).getVisibility());
        assertEquals(View.VISIBLE, start.get().findViewById(R.id.splash_cash).getVisibility());
        start.start().resume().visible();
        // Three seconds of looper time let the splash time out and hide.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, start.get().findViewById(R.id.layout_splash).getVisibility());

        SplashHelper splash = SplashHelper.getInstance();
        // The cash item was shown once at start-up, so the rotation moves on to the image item,
        // which is now shown once.
        assertEquals("top_game_1", showNext(splash).id);
        installGame("com.tencent.ig", "PUBG MOBILE", null);
        // The image's package is now installed both on the device and in CoreManager, so the image
        // item is skipped from here on.
        CoreManager.get().installPackage("/data/app/com.tencent.ig/base.apk", InstallOptions.makeOptions(true, false,
                InstallOptions.UpdateStrategy.COMPARE_VERSION, false));
        // Cash is shown a second and a third time, which reaches its cap of 3. The image item is
        // skipped as installed, so nothing served is left and the default item is picked.
        assertEquals(SplashConfigItem.TYPE_CASH, showNext(splash).type);
        assertEquals(SplashConfigItem.TYPE_CASH, showNext(splash).type);
        assertEquals(SplashConfigItem.TYPE_DEFAULT, showNext(splash).type);
    }

    @Test
    public void splashVideoIsPrefetchedOnceAndShownOnlyWhenDownloaded() throws Exception {
        // The download service must be bound before SplashHelper can fetch the video.
        bindFileDownloader();
        File config = new File(app.getCacheDir(), "splash_ad3");
        // Item template whose id is filled in by String.format. The download for id clip lands at
        // clip.mp4 in the external cache, as the file checked below shows.
        String clip = "{\"type\":2,\"id\":\"%s\",\"count\":1,\"url\":\"" + server.getAddress() + "/v1/static/banner.png\"}";
        Files.write(config.toPath(), ("{\"items\":[" + String.format(clip, "clip") + "]}").getBytes());
        SplashHelper splash = SplashHelper.getInstance();
        File video = new File(app.getExternalCacheDir(), "clip.mp4");
        // The callback is given the config file directly, before any download has run.
        splash.getConfigCallback().onConfigUpdated("splash_ad3", 2, config.getPath());
        ShadowLooper.idleMainLooper();
        // Until the video has downloaded the default item is picked. waitFor then polls until the
        // finished download makes clip the pick.
        assertEquals(SplashConfigItem.TYPE_DEFAULT, splash.pickSplashItem().type);
        waitFor(() -> "clip".equals(splash.pickSplashItem().id));
        // Modification time of the first download, compared after the update to prove clip.mp4 was
        // not fetched again.
        long downloaded = video.lastModified();

        // A later update fetches only its new video.
        Thread.sleep(20);
        // The update keeps clip and adds clip2.
        Files.write(config.toPath(), ("{\"items\":[" + String.format(clip, "clip") + ","
                + String.format(clip, "clip2") + "]}").getBytes());
        splash.getConfigCallback().onConfigUpdated("splash_ad3", 3, config.getPath());
        // Recording clip as shown uses up its count of 1, so clip2 becomes the pick once its video
        // has downloaded.
        splash.recordShown(splash.pickSplashItem());
        waitFor(() -> "clip2".equals(splash.pickSplashItem().id));
        assertEquals(downloaded, video.lastModified());
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensTheTargetWhileForeignBroadcastsAreDropped() throws Exception {
        // Message extras laid out as FCM delivers them: the notification title and body under
        // gcm.notification keys, plus a url that becomes the tap target.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "News").putExtra("gcm.notification.body", "A new season")
                .putExtra("url", "https://example.org/news");
        Robolectric.buildService(FirebaseMsgService.class, message).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is posted under id 100, and the same id is used for the later checks.
        Notification notification = shadowOf(manager).getNotification(100);
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        // Sending the content intent acts as a tap. It must open WebViewActivity on the url and
        // remove the notification.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = nextStarted();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/news", opened.getStringExtra(WebViewActivity.EXTRA_URL));
        assertNull(shadowOf(manager).getNotification(100));

        message.removeExtra("url");
        // The second message names an activity class instead of a url, and a tap on it starts that
        // activity.
        message.putExtra("class", AddAppActivity.class.getName());
        Robolectric.buildService(FirebaseMsgService.class, message).create().startCommand(0, 2);
        shadowOf(manager).getNotification(100).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(AddAppActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A jump broadcast sent directly, not through a notification, must start nothing, even
        // though it is aimed at this package.
        app.sendBroadcast(new Intent(JumpReceiver.ACTION_JUMP).setPackage(app.getPackageName())
                .putExtra("url", "https://example.org/forged"));
        ShadowLooper.idleMainLooper();
        assertNull(nextStarted());
    }

    @Test
    public void downloadReportsProgressAndCompletionAndPauseStopsIt() throws Exception {
        bindFileDownloader();
        // A second, slow server sends 1 MiB as 64 chunks of 16 KiB with 100 ms between chunks,
        // about 6.4 s in total. That leaves time to pause mid-download.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/big.bin", exchange -> {
            exchange.sendResponseHeaders(200, 1 << 20);
            // Write errors, such as when the client stops reading after a pause, are swallowed.
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 64; i++) {
                    out.write(new byte[1 << 14]);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception ignored) {
            }
        });
        slow.start();
        StringBuilder events = new StringBuilder();
        DownloadBinHelper helper = DownloadBinHelper.getInstance();
        // The listener appends each callback's name followed by a space, so the whole sequence can
        // be matched as one string.
        helper.setListener(new Events(events));
        String url = server.getAddress() + "/v1/static/logo.png";
        String path = new File(app.getCacheDir(), "logo.png").getPath();
        helper.startDownload(url, path);
        waitFor(() -> events.indexOf("completed") >= 0);
        // The small file must report pending, connected, any number of progress steps and then
        // completed, with nothing else in between.
        assertTrue(events.toString(), events.toString().matches("pending connected (progress )*completed "));
        assertEquals(DownloadStatus.STATUS_COMPLETED, FileDownloaderImpl.getInstance().getStatus(url, path));
        assertTrue(new File(path).length() > 0);

        String bigUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/big.bin";
        String bigPath = new File(app.getCacheDir(), "big.bin").getPath();
        events.setLength(0);
        // The big download is paused after its first progress event. It must end paused and never
        // report completed.
        helper.startDownload(bigUrl, bigPath);
        waitFor(() -> events.indexOf("progress") >= 0);
        helper.pauseDownload(bigUrl, bigPath);
        waitFor(() -> events.indexOf("paused") >= 0);
        assertFalse(events.toString().contains("completed"));
        assertEquals(DownloadStatus.STATUS_PAUSED, FileDownloaderImpl.getInstance().getStatus(bigUrl, bigPath));
        slow.stop(0);
    }

    @Test
    public void webBridgeAnswersInstalledAppsRefusesNonHttpLinksAndGivesDeviceInfo() throws Exception {
        installGame("com.game.one", "Game One", null);
        // start receives the application context, so the intent it fires must carry
        // FLAG_ACTIVITY_NEW_TASK.
        WebViewActivity.start(app, "https://example.org/discover");
        Intent intent = nextStarted();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        DiscoveryWebView web = activity.findViewById(R.id.web_view);
        assertEquals("https://example.org/discover", shadowOf(web).getLastLoadedUrl());
        // The page is loaded with an extra CZFlavor header.
        assertEquals("googleps", shadowOf(web).getLastAdditionalHttpHeaders().get("CZFlavor"));

        // The object registered as nativeClient is called by reflection, by method name as page
        // script would call it.
        Object client = shadowOf(web).getJavascriptInterface("nativeClient");
        assertEquals(true, call(client, "isAppInstall", "com.game.one"));
        assertEquals(false, call(client, "isAppInstall", "com.game.missing"));
        // Only http or https links open a browser: the ftp link starts nothing, and the https link
        // starts an intent with the link as its data.
        call(client, "jumpBrowser", "ftp://example.org/file");
        assertNull(nextStarted());
        call(client, "jumpBrowser", "https://example.org/page");
        assertEquals("https://example.org/page", nextStarted().getDataString());
        assertFalse(((String) call(client, "deviceInfo")).isEmpty());
    }

    @Test
    public void autofitGridFitsAsManyColumnsAsItsWidthHolds() {
        // With 100px columns and an exact width of 450px, the floor of 450 / 100 gives 4 spans.
        // The remaining 50px is too little for a fifth.
        AutofitRecyclerView grid = new AutofitRecyclerView(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.columnWidth, "100px").build());
        grid.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void progressRingDrawsInItsStyledColors() {
        PProgressBar bar = new PProgressBar(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pb_circleColor, "#ffff0000").addAttribute(R.attr.pb_arcColor, "#ff00ff00").build());
        bar.setProgress(50);
        // measure(0, 0) passes UNSPECIFIED specs, so the bar takes its own preferred size before
        // the layout call fixes its bounds.
        bar.measure(0, 0);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        List<Integer> colors = new ArrayList<>();
        // The Canvas subclass records the paint color of every circle and arc drawn. The bar must
        // draw its circle in pb_circleColor first, then the arc in pb_arcColor.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }

            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        assertEquals(Arrays.asList(0xffff0000, 0xff00ff00), colors);
    }

    // ---- helpers

    private static void awaitConfig(boolean force) throws InterruptedException {
        // Blocks until requestUpdate's callback fires, failing after 30 s, then runs the
        // main-looper work the update posted.
        CountDownLatch done = new CountDownLatch(1);
        OnlineConfigManager.getInstance().requestUpdate(force, done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    private SplashConfigItem showNext(SplashHelper splash) {
        // Counts the picked item as shown, as a real display would, so the next pick moves on in
        // the rotation.
        SplashConfigItem item = splash.pickSplashItem();
        splash.recordShown(item);
        return item;
    }

    private Intent nextStarted() {
        // Pops the next activity start recorded on the application, or null if there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Every parameter type is String, one per argument, so getMethod finds only public bridge
        // methods that take strings.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = target.getClass().getMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /**
     * FileDownloader's service, bound in this process as the platform would bind its own process.
     * Sharing the process, the service's handler takes over the app side's message receiver: that
     * is given back. A service of an earlier test, and its database, belong to that test's application:
     * this one is bound anew.
     */
    private void bindFileDownloader() {
        ReflectionHelpers.setField(CustomComponentHolder.getImpl(), "database", null);
        // A new UI guard handler replaces the one kept from an earlier test's binding.
        ReflectionHelpers.setField(FileDownloadServiceProxy.getImpl(), "handler", ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.liulishuo.filedownloader.FileDownloadServiceUIGuard")));
        Object receiver = ReflectionHelpers.getField(MessageSnapshotFlow.getImpl(), "receiver");
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                .onBind(new Intent());
        // The receiver is given back only if one was set before the service was created.
        if (receiver != null) {
            MessageSnapshotFlow.getImpl().setReceiver((MessageSnapshotFlow.MessageReceiver) receiver);
        }
        // Registers the binder so that binding to this service component hands it back directly.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    /**
     * Download listener that records each callback in order for the download test's pattern match.
     */
    private static class Events implements DownloadListener {
        private final StringBuilder events;

        Events(StringBuilder events) {
            this.events = events;
        }

        public void onPending(String url, String path, int soFar, int total) {
            events.append("pending ");
        }

        public void onConnected(String url, String path) {
            events.append("connected ");
        }

        public void onProgress(String url, String path, int soFar, int total) {
            events.append("progress ");
        }

        public void onCompleted(String url, String path) {
            events.append("completed ");
        }

        public void onPaused(String url, String path, int soFar, int total) {
            events.append("paused ");
        }

        public void onError(String url, String path, Throwable e) {
            events.append("error ");
        }

        public void onWarn(String url, String path) {
            events.append("warn ");
        }
    }
}
