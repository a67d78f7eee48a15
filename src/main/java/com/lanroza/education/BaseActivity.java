/*
 * Base activity that the app's screens extend. onCreate inflates the layout from getLayout, styles
 * the system bars through an overridable hook, runs the setListener and initWidget hooks, and
 * registers the activity with BaseApplication. It also offers shared UI helpers: toasts, a
 * two-button confirm dialog, an optional inline loading bar found by id, and a lazily built
 * loading dialog. RxJava subscriptions are tracked in one CompositeDisposable; those added through
 * addSubscription run on the IO scheduler and deliver on the main thread. onDestroy disposes them,
 * dismisses the dialog and removes the activity from the application's list.
 */
package com.lanroza.education;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.widget.ContentLoadingProgressBar;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.lanroza.education.listener.OnDialogClickListener;
import com.lanroza.education.utils.ToolsUtil;
import com.lanroza.education.utils.Utility;
import com.lanroza.education.view.TipsDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseActivity extends RxAppCompatActivity {
    /**
     * Holds every observer or disposable passed to addSubscription; onUnsubscribe and onDestroy
     * act on all of them at once.
     */
    public CompositeDisposable mCompositeDisposable;
    /**
     * Both this field and context point at the activity itself once onCreate has run;
     * showProgressDialog treats a null value as not yet created.
     */
    protected Activity activity;
    protected Context context;
    /**
     * Built on the first showProgressDialog call and reused after that, so its message text is set
     * only once.
     */
    private AppCompatDialog progressDialog;

    /**
     * Optional inline bar looked up by the id loading in the subclass layout; it is null when the
     * layout has no such view, which the show and hide helpers tolerate.
     */
    private ContentLoadingProgressBar mLoadingBar;

    {
        // Instance initializer, so the container exists as soon as the object is constructed,
        // before onCreate runs.
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById below, otherwise the loading bar lookup finds nothing.
        setContentView(getLayout());
        activity = this;
        context = this;
        mLoadingBar = findViewById(R.id.loading);
        // Hooks run in this order: bar styling, setListener, then initWidget. Only after these
        // does the activity join the application's list used by exitOther and exitAllActivity.
        postResetImmersionBar();
        setListener();
        initWidget();
        BaseApplication.getInstance().addActivity(this);

    }

    /**
     * Layout resource id inflated as the content view; every subclass must supply one.
     */
    public abstract int getLayout();

    /**
     * Empty hooks for subclasses; both run after the content view and the loading bar exist.
     */
    public void setListener() {
    }

    protected void initWidget() {
    }

    /**
     * 校验用户TOKEN
     */
    public void checkToken() {
        // A token that is null or shorter than three characters counts as expired; for example
        // "ab" opens the dialog, while "abc" passes silently.
        String membertoken = ToolsUtil.getInstance().getMembertoken();
        if (membertoken == null
                || membertoken.length() < 3) {
            // Confirm clears stored user info, finishes the registered activities except
            // SettingActivity, opens LoginActivity, finishes this one and empties the list; cancel
            // finishes every registered activity instead.
            confirmNormalDialog("提醒", "登录信息已失效，需要重新登录，点击确定跳转至登录页面。", "确定", true, new OnDialogClickListener() {
                @Override
                public void onDialogClick() {
                    Utility.clearUserInfo(activity);
                    BaseApplication.instance.exitOther();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    BaseApplication.instance.clearActList();

                }

                @Override
                public void onDialogCancel() {
                    BaseApplication.getInstance().exitAllActivity();
                    finish();
                }
            });

        }
    }


    //子类复写改变状态栏
    protected boolean isDarkStatusBar() {
        return true;
    }

    /**
     * Subclasses can't override this; they change bar styling through initStatusNavigationBar,
     * which runs between ImmersionBar.with and init.
     */
    protected final void postResetImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        initStatusNavigationBar(immersionBar);
        immersionBar.init();

    }

    //只要设置了就自动替换，需要子类复写否者无法改变状态栏
    protected void initStatusNavigationBar(ImmersionBar immersionBar) {
        // Dark status fonts set only that flag; light fonts also get dark navigation icons and the
        // gray_fe navigation bar color.
        if (isDarkStatusBar()) {
            immersionBar.statusBarDarkFont(isDarkStatusBar(), 0.2f);
        } else {
            immersionBar
                    .statusBarDarkFont(isDarkStatusBar(), 0.2f)
                    .navigationBarDarkIcon(true)
                    .navigationBarColor(R.color.gray_fe);

        }
    }

    /**
     * Returns false and shows a toast only when the token is null or empty; unlike checkToken it
     * checks no length and offers no login dialog.
     */
    protected boolean isTokenExist() {
        if (TextUtils.isEmpty(ToolsUtil.getInstance().getMembertoken())) {
            showToast("token为空");
            return false;
        }
        return true;
    }

    /**
     * Takes a View so it can be bound from an XML onClick attribute.
     */
    public void finishCurAct(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposes every tracked subscription, closes the loading dialog and leaves the
        // application's list before the superclass tears the activity down.
        onUnsubscribe();
        dismissProgressDialog();
        BaseApplication.getInstance().mActivityList.remove(this);
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        super.onDestroy();

    }

    public void showToast(String msg) {
        Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Places the toast at the given Gravity value with zero offset.
     */
    public void showToast(String msg, int gravity) {
        Toast toast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Two-button variant whose cancel button carries the default cancel label.
     */
    public void confirmNormalDialog(String title, String message, String confirm, boolean isShowTitle, OnDialogClickListener listener) {
        confirmNormalDialog(title, message, confirm, "取消", isShowTitle, listener);
    }

    /**
     * Builds a non-cancelable TipsDialog from the two-button layout: the title shows only when
     * isShowTitle is true, the progress bar is always hidden, and a null cancel keeps the layout's
     * own label. Each button dismisses the dialog before calling its listener method. The listener
     * is called without a null check, so it must be non-null.
     */
    public void confirmNormalDialog(String title, String message, String confirm, String cancel, boolean isShowTitle, OnDialogClickListener listener) {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_exist_btn_two);
        TextView tvMessage = tipsDialog.findViewById(R.id.tv_dialog_exist_info2);
        TextView tvTitle = tipsDialog.findViewById(R.id.tv_dialog_exist_title);
        ProgressBar progressBar = tipsDialog.findViewById(R.id.progress_new_version);

        if (isShowTitle) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);

        }
        progressBar.setVisibility(View.GONE);

        tvMessage.setText(message);
        TextView btnConfirm = tipsDialog.findViewById(R.id.btn_exist_confirm);
        btnConfirm.setText(confirm);
        TextView btnCancel = tipsDialog.findViewById(R.id.btn_exist_cancel);
        if (cancel != null) {
            btnCancel.setText(cancel);
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                listener.onDialogClick();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                listener.onDialogCancel();
            }
        });
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    /**
     * Both loading bar helpers do nothing when the layout has no view with the id loading.
     */
    public void showLoadingBar() {
        if (mLoadingBar != null) {
            mLoadingBar.show();
        }
    }

    public void hideLoadingBar() {
        if (mLoadingBar != null) {
            mLoadingBar.hide();
        }
    }


    /***
     * 显示对话框
     */
    public void showMsgProgressDialog() {
        showProgressDialog("加载中……", true);
    }


    /**
     * 必须主线程刷新
     *
     * @param message
     */
    public void showProgressDialog(String message, Boolean isCancelable) {

        // Does nothing before onCreate sets activity, or once the activity is finishing, so no
        // dialog is shown for a closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Only the first call builds the dialog and sets its message. For example,
        // showMsgProgressDialog followed by showProgressDialog("x", false) keeps the first text
        // but makes the dialog non-cancelable.
        if (progressDialog == null) {
            progressDialog = new AppCompatDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setContentView(R.layout.progress_loading);

            TextView tvMessage = progressDialog.findViewById(R.id.tv_progress_message);
            ImageView ivFrame = progressDialog.findViewById(R.id.iv_frame_loading);
            // Glide animates the loading GIF, with the request tied to this activity.
            Glide.with(this).asGif().load(R.drawable.loading).into(ivFrame);
            if (!TextUtils.isEmpty(message)) {
                tvMessage.setText(message);
            }
        }
        // Cancelability is updated on every call, even when the dialog is already showing;
        // isCancelable is unboxed here, so it must not be null.
        progressDialog.setCancelable(isCancelable);
        // Skipping show when the dialog is already visible makes repeated calls harmless.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 取消展示对话框
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * The observer joins the container before the subscription starts, so onUnsubscribe disposes
     * it even while the stream is still running.
     */
    public <T> void addSubscription(Observable<T> observable, DisposableObserver<T> observer) {
        // Recreates the container if the public field was set to null.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(observer);

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 添加订阅，界面销毁时统一取消
     */
    public void addSubscription(Disposable observer) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(observer);
    }

    /**
     * After dispose, the container disposes anything added later straight away, unlike clear, so
     * this call belongs at the end of the activity's life.
     */
    public void onUnsubscribe() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

}
