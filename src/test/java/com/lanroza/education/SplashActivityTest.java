/*
 * Robolectric tests of the launch flow: privacy consent, the network check, the version check and
 * update download, and routing to guide, login or main. Tests that serve a release start a local
 * VersionServer on the port in server_url, so the app's own Retrofit client reaches it. Without a
 * server the version check fails and the splash simply routes on. The static helpers here are also
 * used by BaseActivityTest. Each test gets a fresh release file and a cleared in-memory user.
 */
package com.lanroza.education;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.lanroza.education.activity.AboutActivity;
import com.lanroza.education.activity.GuideActivity;
import com.lanroza.education.activity.MainActivity;
import com.lanroza.education.stub.VersionServer;
import com.lanroza.education.utils.ToolsUtil;
import com.lanroza.education.utils.Utility;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String GUIDE = GuideActivity.class.getName();
    private static final String LOGIN = LoginActivity.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Four bytes served as the release package; the install test compares the downloaded file
     * against them.
     */
    private final byte[] release = {1, 2, 3, 4};
    /**
     * A temporary file written anew for each test and deleted in tearDown; one test deletes it
     * early to make the download fail.
     */
    private Path apk;
    /**
     * Set only by tests that serve a release; tearDown stops it so the port is free for the next
     * test.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        ToolsUtil.getInstance().setUserBean(null);
        apk = Files.write(Files.createTempFile("release", ".apk"), release);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            // A zero delay frees the port at once.
            server.stop(0);
        }
        Files.deleteIfExists(apk);
    }

    static ActivityController<SplashActivity> launcher() {
        // The same MAIN and LAUNCHER intent the platform sends, made explicit so Robolectric can
        // build the splash.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    static SplashActivity launch() {
        return launcher().setup().get();
    }

    /**
     * Writes straight to the education file with commit, since Utility offers only getters for
     * these keys; a null value removes the key, so the token then reads as "0".
     */
    static void storeUser(String token, String logId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("education", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("log_id", logId).commit();
    }

    /** Runs the main looper on in step with real time (background work is real), up to 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms real sleep and 50 ms of looper time; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // or null when none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The screen a splash opens when it finishes. */
    static String route(SplashActivity splash) throws InterruptedException {
        // Waiting for finish first makes sure the routing intent has been issued before it is
        // read.
        waitFor(splash::isFinishing);
        return started(splash);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Consent given; the version server replacement on the server_url setting's port holds a release. */
    private SplashActivity launchWithRelease(int versionCode) throws Exception {
        // Consent is stored so the splash skips the agreement dialog and goes straight to the
        // version check.
        Utility.setFirstPrivacy(app, true);
        // The tests offer version code 5 to get an update dialog and 4 to get none.
        server = VersionServer.start(Uri.parse(app.getString(R.string.server_url)).getPort(), apk, versionCode, "1.0.5", "修复已知问题");
        return launch();
    }

    private static Dialog updateDialog() throws InterruptedException {
        // The dialog only appears after a real network round trip, so the looper is driven until
        // one exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Application start has set both static references and built the component before any test
     * runs.
     */
    @Test
    public void appStartSetsContextAndBuildsGraph() {
        assertSame(app, BaseApplication.instance);
        assertSame(app, BaseApplication.context);
        assertNotNull(BaseApplication.getInstance().getAppComponent().apiService());
    }

    /**
     * With no server running, the version check fails and the splash routes to the guide, since
     * the guide flag is unset. A second launch adds no consent dialog, so one dialog has been
     * shown in total.
     */
    @Test
    public void firstLaunchAgreeStoresConsentAndRoutesWhenServerIsDown() throws InterruptedException {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Utility.getFirstPrivacy(app));
        assertEquals(GUIDE, route(splash));
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Disagree finishes the splash, stores no consent and starts no screen even after 3 s of
     * looper time.
     */
    @Test
    public void disagreeClosesWithoutStoringConsent() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no_agree).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(Utility.getFirstPrivacy(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(started(splash));
    }

    /**
     * The consent text holds two clickable spans, agreement then privacy, which open the agreement
     * screen with types 1 and 2. Each resulting title matches the start of its span's text.
     */
    @Test
    public void agreementLinksOpenAboutWithTheirType() {
        SplashActivity splash = launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_aggrement_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < titles.length; i++) {
            assertTrue(text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString().startsWith(titles[i]));
            spans[i].onClick(content);
            Intent intent = shadowOf(splash).getNextStartedActivity();
            assertEquals(i + 1, intent.getIntExtra("aggrement_type", 0));
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
            assertEquals(titles[i], ((TextView) about.findViewById(R.id.tv_about_title)).getText().toString());
        }
    }

    /**
     * With no active network the splash warns. Cancel only closes the warning and leaves the
     * splash open, while confirm on a second launch finishes it.
     */
    @Test
    public void noNetworkWarnsAndOnlyConfirmCloses() {
        Utility.setFirstPrivacy(app, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前网络不可用，请检查网络连接后再重新进入。", text(dialog, R.id.tv_dialog_exist_info2));
        dialog.findViewById(R.id.btn_exist_cancel).performClick();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isFinishing());
        SplashActivity again = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exist_confirm).performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * With consent and guide done, three cases route to login: no stored token, which reads as
     * "0"; a null token; and token "abc" with an empty log id. Token "abc" with log id "9" routes
     * to main.
     */
    @Test
    public void routesByGuideTokenAndLogId() throws InterruptedException {
        Utility.setFirstPrivacy(app, true);
        Utility.setIsGuide(app, true);
        assertEquals(LOGIN, route(launch()));
        storeUser(null, "9");
        assertEquals(LOGIN, route(launch()));
        storeUser("abc", "");
        assertEquals(LOGIN, route(launch()));
        storeUser("abc", "9");
        assertEquals(MainActivity.class.getName(), route(launch()));
    }

    /**
     * Clicking the second child of the layout root stores the guide flag, finishes the guide and
     * starts login.
     */
    @Test
    public void guideStoresFlagAndOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(Utility.getIsGuide(app));
        assertTrue(guide.isFinishing());
        assertEquals(LOGIN, started(guide));
    }

    /**
     * A splash that is not the task root finishes during setup.
     */
    @Test
    public void relaunchOutsideTaskRootFinishes() {
        ActivityController<SplashActivity> controller = launcher();
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.setup().get().isFinishing());
    }

    /**
     * Each launch resets the liveness list to eye, mouth and head right, dropping the extra entry.
     * The second launch keeps the user restored by the first rather than reading "xyz".
     */
    @Test
    public void launchResetsLivenessAndRestoresUserOnce() {
        BaseApplication.livenessList.add(LivenessTypeEnum.Mouth);
        storeUser("abc", "9");
        launch();
        storeUser("xyz", "9");
        launch();
        assertEquals(Arrays.asList(LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth, LivenessTypeEnum.HeadRight),
                BaseApplication.livenessList);
        assertEquals("abc", ToolsUtil.getInstance().getMembertoken());
    }

    /**
     * The update dialog shows the notes with progress hidden and holds the splash open through 3
     * s. Confirm reveals progress, downloads the four bytes into update.apk and starts the
     * installer through the file provider, which finishes the splash.
     */
    @Test
    public void newerReleaseWaitsForUserThenDownloadsAndInstalls() throws Exception {
        SplashActivity splash = launchWithRelease(5);
        Dialog dialog = updateDialog();
        assertEquals("修复已知问题", text(dialog, R.id.tv_dialog_exist_info2));
        View progress = dialog.findViewById(R.id.progress_new_version);
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isFinishing());
        dialog.findViewById(R.id.btn_exist_confirm).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(splash::isFinishing);
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.lanroza.education.fileprovider", install.getData().getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertArrayEquals(release, Files.readAllBytes(new File(app.getFilesDir(), "update.apk").toPath()));
    }

    /**
     * Cancel closes the update dialog, and the splash then routes to the guide.
     */
    @Test
    public void updateCancelRoutesOn() throws Exception {
        SplashActivity splash = launchWithRelease(5);
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.btn_exist_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(GUIDE, route(splash));
    }

    /**
     * Deleting the served file makes the download fail, which shows a toast and routes on through
     * onDialogDismiss.
     */
    @Test
    public void failedDownloadToastsAndRoutesOn() throws Exception {
        SplashActivity splash = launchWithRelease(5);
        Files.delete(apk);
        updateDialog().findViewById(R.id.btn_exist_confirm).performClick();
        assertEquals(GUIDE, route(splash));
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A release no newer than the build shows no dialog, and the splash routes straight to the
     * guide.
     */
    @Test
    public void currentVersionShowsNoDialogAndRoutes() throws Exception {
        assertEquals(GUIDE, route(launchWithRelease(4)));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
