/*
 * Launch screen that decides where the user goes first. On create it drops extra launcher
 * instances, refills the liveness action list and seeds the cached user from stored values. It
 * then either shows a one-time privacy consent dialog or, once consent exists, starts sharing
 * setup on a background task plus a version check and a two-second timer. A Handler ties these
 * together: message 0 fires when the timer ends and moves on only if no update dialog is open.
 * Message 1, sent from there or when the update dialog closes, opens GuideActivity, MainActivity
 * or LoginActivity and finishes the splash.
 */
package com.lanroza.education;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lanroza.education.activity.AboutActivity;
import com.lanroza.education.activity.GuideActivity;
import com.lanroza.education.activity.MainActivity;
import com.lanroza.education.listener.OnDialogClickListener;
import com.lanroza.education.model.KsVersionDownload;
import com.lanroza.education.model.UserBean;
import com.lanroza.education.mvp.NewVersionBean;
import com.lanroza.education.utils.ToolsUtil;
import com.lanroza.education.utils.Utility;

import org.xutils.x;

public class SplashActivity extends BaseActivity {

    /**
     * Created only in startCountDown; it stays null when consent is missing or there is no
     * network, which are also the cases where message 0 is never sent.
     */
    private KsVersionDownload mVersionDownload;

    /**
     * Bound to the looper of the thread that constructs the activity, so messages are handled
     * there.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //倒计时结束，没有升级弹窗时进入下一页
                    if (!mVersionDownload.isDialogShowing()) {
                        sendEmptyMessage(1);
                    }
                    break;
                case 1:
                    // The guide comes first if it hasn't been seen; otherwise a stored token other
                    // than "0" plus a non-empty log id counts as logged in. For example, token "0"
                    // with any log id goes to LoginActivity.
                    if (!Utility.getIsGuide(SplashActivity.this)) {
                        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                        startActivity(intent);
                    } else {
                        if (!"0".equals(Utility.getUserToken(SplashActivity.this))
                                && !TextUtils.isEmpty(Utility.getLogID(SplashActivity.this))) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                    // Every branch finishes the splash after starting the next screen.
                    finish();
                    break;
            }


        }
    };

    @Override
    protected void initStatusNavigationBar(ImmersionBar immersionBar) {
        immersionBar
                .transparentNavigationBar()
                .transparentStatusBar()
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected boolean isDarkStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An extra launcher start is recognized by CATEGORY_LAUNCHER plus ACTION_MAIN while
        // another activity already sits below it in the task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(intent.getAction())) {
                    finish();
                }
            }
        }

        addActionLive();

        // Fills the cache only when it is empty, so a user bean already set in this process is
        // kept.
        if (ToolsUtil.getInstance().getUserBean() == null) {
            ToolsUtil.getInstance().setUserBean(new UserBean(Utility.getUserid(this),
                    Utility.getUserToken(this), Utility.getLogID(this)));
        }
        initData();

    }

    private void startCountDown() {
        mVersionDownload = new KsVersionDownload(this) {
            @Override
            public boolean onUiFinished(boolean isForClick, NewVersionBean versionBean) {
                // Returns false when there is no version info or no download link, and true
                // otherwise.
                if (versionBean == null || versionBean.getLink() == null) {
                    return false;
                }
                return true;
            }

            @Override
            public void onStartInstall() {
                finish();
            }

            @Override
            public void onDialogDismiss() {
                // Closing the update dialog moves on at once, without waiting for the timer.
                mHandler.sendEmptyMessage(1);
            }
        };
        mVersionDownload.checkNewVersion(true);

        // The two-second delay for message 0 runs alongside the version check started just above.
        mHandler.sendEmptyMessageDelayed(0, 2000);

    }

    /**
     * 添加活体动作顺序集合
     */
    private void addActionLive() {
        // Clearing first stops repeat launches from appending duplicates; the order is Eye, Mouth,
        // HeadRight.
        BaseApplication.livenessList.clear();
        BaseApplication.livenessList.add(LivenessTypeEnum.Eye);
        BaseApplication.livenessList.add(LivenessTypeEnum.Mouth);
        BaseApplication.livenessList.add(LivenessTypeEnum.HeadRight);
    }

    private void initData() {

        // Without consent this ends in showProtectDialog, whose agree button stores consent and
        // calls back into this method, so the second pass takes the network branch.
        if (!Utility.getFirstPrivacy(this)) {
            //第一次进入展示协议框
            showProtectDialog();
        } else {
            if (Utility.isNetworkConnected(this)) {
                // initUmeng runs on an xUtils background task, so it doesn't block the splash.
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseApplication) getApplication()).initUmeng();
                    }
                });
                startCountDown();
            } else {
                // Without network the splash stops here: confirm finishes it, while cancel only
                // closes the dialog, leaving the splash open with no timer or version check.
                confirmNormalDialog("警告", "当前网络不可用，请检查网络连接后再重新进入。", "确定", true, new OnDialogClickListener() {
                    @Override
                    public void onDialogClick() {
                        finish();
                    }

                    @Override
                    public void onDialogCancel() {

                    }
                });
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed so no navigation happens after the splash is gone; version
        // download cleanup runs only if startCountDown created the object.
        super.onDestroy();
        if (mVersionDownload != null) {
            mVersionDownload.destroy();
        }
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);

    }

    /**
     * 展示首次登录需要同意隐私协议的对话框
     */
    private void showProtectDialog() {

        // Made non-cancelable below, so the user must pick agree or disagree.
        Dialog protectDialog = new Dialog(activity, R.style.dialog);
        View protectView = getLayoutInflater().inflate(R.layout.dialog_protected, null);
        protectDialog.setContentView(protectView);

        TextView tvAgreementContent = protectView.findViewById(R.id.tv_aggrement_content);
        initAgreementContent(tvAgreementContent);

        TextView agree = protectView.findViewById(R.id.tv_agree);
        TextView disAgree = protectView.findViewById(R.id.tv_no_agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is stored before initData runs again, so the re-entry skips this dialog.
                Utility.setFirstPrivacy(SplashActivity.this, true);
                protectDialog.dismiss();
                initData();
            }
        });
        disAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                protectDialog.dismiss();
                // Declining finishes the splash without storing consent, so the dialog shows again
                // on the next launch.
                finish();
            }
        });
        protectDialog.setCancelable(false);
        protectDialog.show();
    }


    private void initAgreementContent(TextView contentView) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("感谢您信任并使用学数季的产品和服务。我们依据最新的法律法规、监管政策要求，制定了独立的《用户协议》和《隐私政策》。请您仔细阅读并充分理解相关条款。 " +
                "  你点击“同意”，即表示您已同意上述协议条款，学数季将尽全力保障您的权益并继续为您提供优质的产品和服务。");
        // The two clickable spans differ only in the aggrement_type extra they pass to
        // AboutActivity: 1 here and 2 below.
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ((TextView) widget).setHighlightColor(getResources().getColor(R.color.transparent));

                Intent intent = new Intent(SplashActivity.this, AboutActivity.class);
                intent.putExtra("aggrement_type", 1);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Link text is drawn red without an underline.
                ds.setColor(Color.parseColor("#d20000"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ((TextView) widget).setHighlightColor(getResources().getColor(R.color.transparent));
                Intent intent = new Intent(SplashActivity.this, AboutActivity.class);
                intent.putExtra("aggrement_type", 2);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#d20000"));
                ds.setUnderlineText(false);
            }
        };

        // Fixed character offsets into the text appended above; the end is exclusive, so each span
        // covers five characters (44 to 48 and 51 to 55). Any edit to that text means recounting
        // these offsets.
        int userAgreementStart = 44;
        int userAgreementEnd = 49;
        int privacyPolicyStart = 51;
        int privacyPolicyEnd = 56;
        style.setSpan(userAgreement, userAgreementStart, userAgreementEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(privacyPolicy, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps reach the ClickableSpans; without it the spans only
        // change the text's color.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(style);
    }
}
