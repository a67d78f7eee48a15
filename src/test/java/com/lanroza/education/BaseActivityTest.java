/*
 * Robolectric tests of the behaviour that every screen inherits from the base activity and
 * application. They cover the token check and its dialog, the confirm and loading dialogs, the
 * loading bar, toasts, system bar flags, subscriptions and the screen registry. Screens are built
 * through setup, so base initialisation, including MainActivity's token check, has run before any
 * assertion. The in-memory user is reset before each test, since ToolsUtil is a process singleton
 * that tests would otherwise share.
 */
package com.lanroza.education;

import static com.lanroza.education.SplashActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.lanroza.education.activity.MainActivity;
import com.lanroza.education.activity.SettingActivity;
import com.lanroza.education.model.UserBean;
import com.lanroza.education.utils.ToolsUtil;
import com.lanroza.education.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Cast to BaseApplication to reach the registry list that several tests inspect.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears any user a previous test left in the singleton.
        ToolsUtil.getInstance().setUserBean(null);
    }

    private static SettingActivity setting() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The user is set before building, so the token check run at widget setup sees it.
     */
    private static MainActivity mainWithToken(String token) {
        ToolsUtil.getInstance().setUserBean(new UserBean("7", token, "9"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Records each value and whether it arrived on the main thread. */
    private static <T> DisposableObserver<T> observer(List<Object> into) {
        // Each emission adds two entries, the value and then the main-thread flag, so one value
        // gives a list of size two.
        return new DisposableObserver<T>() {
            @Override
            public void onNext(T value) {
                into.add(value);
                into.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * A stored token and log id are written first so their removal can be seen. Building main with
     * token "ab" raises a dialog that cannot be cancelled.
     */
    @Test
    public void expiredTokenConfirmClearsUserKeepsSettingAndOpensLogin() {
        SplashActivityTest.storeUser("abc", "9");
        SettingActivity setting = setting();
        MainActivity main = mainWithToken("ab");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btn_exist_confirm).performClick();
        // Confirm clears the stored login: the token falls back to "0" and the log id to empty.
        assertEquals("0", Utility.getUserToken(app));
        assertEquals("", Utility.getLogID(app));
        // Only the screen that raised the dialog finishes and opens login, yet afterwards the
        // registry list is empty although the settings screen is still open.
        assertFalse(setting.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), SplashActivityTest.started(main));
        assertTrue(app.mActivityList.isEmpty());
    }

    /**
     * Cancel, unlike confirm, finishes every registered screen, here settings and main; a null
     * token raises the same dialog.
     */
    @Test
    public void expiredTokenCancelFinishesEveryScreen() {
        SettingActivity setting = setting();
        MainActivity main = mainWithToken(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exist_cancel).performClick();
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
    }

    /**
     * A three-character token raises no dialog at setup. isTokenExist treats "ab" as present and
     * the empty string as absent, and shows a toast for the latter.
     */
    @Test
    public void tokenRules() {
        MainActivity main = mainWithToken("abc");
        assertNull(ShadowDialog.getLatestDialog());
        ToolsUtil.getInstance().setUserBean(new UserBean("7", "ab", "9"));
        assertTrue(main.isTokenExist());
        ToolsUtil.getInstance().setUserBean(new UserBean("7", "", "9"));
        assertFalse(main.isTokenExist());
        assertEquals("token为空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The five-argument form with false hides the title and keeps the default cancel text. The
     * six-argument form with true shows the title and uses the given cancel label.
     */
    @Test
    public void confirmDialogTitleLabelsAndBackKey() {
        SettingActivity setting = setting();
        setting.confirmNormalDialog("标题", "内容", "好的", false, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_exist_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_new_version).getVisibility());
        assertEquals("取消", text(dialog, R.id.btn_exist_cancel));
        // A back press leaves the dialog showing, so it is not cancelable.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        setting.confirmNormalDialog("标题", "内容", "好的", "稍后", true, null);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("标题", text(dialog, R.id.tv_dialog_exist_title));
        assertEquals("稍后", text(dialog, R.id.btn_exist_cancel));
    }

    /**
     * The loading dialog shows a default message and an animated GIF that loads in the background,
     * hence the wait.
     */
    @Test
    public void loadingDialogBuiltOnceAndNotForFinishingScreen() throws InterruptedException {
        SettingActivity setting = setting();
        setting.showMsgProgressDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("加载中……", text(dialog, R.id.tv_progress_message));
        ImageView frame = dialog.findViewById(R.id.iv_frame_loading);
        SplashActivityTest.waitFor(() -> frame.getDrawable() instanceof GifDrawable);
        setting.dismissProgressDialog();
        assertFalse(dialog.isShowing());
        // A second show reuses the same dialog object and keeps the first message, ignoring the
        // new text.
        setting.showProgressDialog("另一条", true);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("加载中……", text(dialog, R.id.tv_progress_message));
        setting.dismissProgressDialog();
        // Once the screen is finishing, asking for the dialog again does not show it.
        setting.finish();
        setting.showMsgProgressDialog();
        assertFalse(dialog.isShowing());
    }

    /**
     * Bar visibility is read after a second of looper time, so the change may be posted or
     * animated.
     */
    @Test
    public void loadingBarToastsAndBackControl() {
        MainActivity main = mainWithToken("abc");
        View bar = main.findViewById(R.id.loading);
        main.showLoadingBar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        main.hideLoadingBar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bar.getVisibility());
        // The gravity argument is passed through to the toast.
        main.showToast("上方", Gravity.TOP);
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        // The first child of the settings layout's root acts as the back control; clicking it
        // finishes the screen.
        SettingActivity setting = setting();
        ((ViewGroup) ((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(setting.isFinishing());
    }

    /**
     * Ordinary screens set the light-status-bar flag for dark icons; the splash clears it and lays
     * out behind the navigation bar.
     */
    @Test
    public void barsHaveDarkFontButSplashHidesThem() {
        int main = mainWithToken("abc").getWindow().getDecorView().getSystemUiVisibility();
        int splash = SplashActivityTest.launch().getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, main & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(0, splash & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, splash & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Test
    public void subscriptionsResultOnMainThreadAndDisposedOnDestroy() throws InterruptedException {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        List<Object> results = new ArrayList<>();
        // fromCallable yields true only off any looper, that is, on a background thread, and the
        // observer adds true again on the main thread, giving [true, true].
        controller.get().addSubscription(Observable.fromCallable(() -> Looper.myLooper() == null), observer(results));
        DisposableObserver<Object> pending = observer(results);
        // A stream that never ends checks that destroy disposes pending work and removes the
        // screen from the registry.
        controller.get().addSubscription(Observable.never(), pending);
        SplashActivityTest.waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList(true, true), results);
        controller.destroy();
        assertTrue(pending.isDisposed());
        assertFalse(app.mActivityList.contains(controller.get()));
    }

    /**
     * Screens join the registry in creation order. Under one name only the later screen is
     * finished, so destroying "pay" closes the second screen; clearing the names and calling exit
     * then finishes the first.
     */
    @Test
    public void registryTracksScreensAndNamedDestroyMap() {
        SettingActivity first = setting();
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Arrays.asList(first, second), app.mActivityList);
        BaseApplication.addDestroyActivity(first, "pay");
        BaseApplication.addDestroyActivity(second, "pay");
        BaseApplication.destroyActivity("pay");
        assertFalse(first.isFinishing());
        assertTrue(second.isFinishing());
        BaseApplication.clearDestroyActivity();
        app.exit();
        assertTrue(first.isFinishing());
    }
}
