/*
 * Subclasses decide through onUiFinished whether a newer release is offered. They hear how the
 * flow ended through onStartInstall, after a successful download, or onDialogDismiss, after a
 * cancel or a failed download. Control runs checkNewVersion, then onUiFinished, then
 * showUpdateDialog on confirm, then downloadApk. The dialog and the download handle live in fields
 * so isDialogShowing and destroy can reach them after the callbacks have returned.
 */
package com.lanroza.education.model;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanroza.education.BaseActivity;
import com.lanroza.education.BaseApplication;
import com.lanroza.education.BuildConfig;
import com.lanroza.education.R;
import com.lanroza.education.mvp.NewVersionBean;
import com.lanroza.education.view.TipsDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

import io.reactivex.observers.DisposableObserver;

/**
 * 检查新版本；有新版本时弹出升级对话框，确定后下载安装包并启动安装
 */
public abstract class KsVersionDownload {
    /**
     * Owning screen: it supplies the subscription registry, the dialog context, the files
     * directory and the toast.
     */
    private final BaseActivity activity;
    /**
     * Null until a newer release is shown; each showUpdateDialog call replaces it.
     */
    private TipsDialog dialog;
    /**
     * Null until confirm starts a download; destroy uses it to cancel a running transfer.
     */
    private Callback.Cancelable download;

    public KsVersionDownload(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Receives the server's answer (null when the check failed); true shows the update dialog.
     */
    public abstract boolean onUiFinished(boolean isForClick, NewVersionBean versionBean);

    /**
     * Called just after the installer intent starts, and only on a successful download.
     */
    public abstract void onStartInstall();

    /**
     * Called when the user cancels the dialog or the download fails, never after a successful
     * install start.
     */
    public abstract void onDialogDismiss();

    /**
     * Asks for a release newer than this build's VERSION_CODE; isForClick is only passed through
     * to onUiFinished.
     */
    public void checkNewVersion(final boolean isForClick) {
        // Registering with the activity ties the subscription to its lifetime; the tests show
        // results arrive on the main thread, where the dialog is built.
        activity.addSubscription(BaseApplication.getInstance().getAppComponent().apiService()
                .checkNewVersion(BuildConfig.VERSION_CODE), new DisposableObserver<NewVersionBean>() {
            @Override
            public void onNext(NewVersionBean versionBean) {
                // The finishing check skips the dialog when the screen is already closing.
                if (onUiFinished(isForClick, versionBean) && !activity.isFinishing()) {
                    showUpdateDialog(versionBean);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network and parse failures reach the subclass as a null bean; the return value
                // is ignored here, so no dialog appears.
                onUiFinished(isForClick, null);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Fills the two-button dialog layout with the release name and notes; the progress bar stays
     * hidden until a download begins.
     */
    private void showUpdateDialog(final NewVersionBean versionBean) {
        dialog = TipsDialog.createTipsDialog(activity, R.layout.dialog_exist_btn_two);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_exist_title);
        TextView tvMessage = dialog.findViewById(R.id.tv_dialog_exist_info2);
        final ProgressBar progressBar = dialog.findViewById(R.id.progress_new_version);
        tvTitle.setText("发现新版本 " + versionBean.getVersionName());
        tvMessage.setText(versionBean.getContent());
        progressBar.setVisibility(View.GONE);
        final TextView btnConfirm = dialog.findViewById(R.id.btn_exist_confirm);
        btnConfirm.setText("立即更新");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling confirm stops a second tap from starting a second download into the
                // same file.
                btnConfirm.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                downloadApk(versionBean.getLink(), progressBar);
            }
        });
        dialog.findViewById(R.id.btn_exist_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and hands control back through onDialogDismiss; in the
                // splash test the app then routes on.
                dialog.dismiss();
                onDialogDismiss();
            }
        });
        // The back key cannot close the dialog, so the user has to pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Saves through xUtils to update.apk in the app's files directory, with auto-rename off so the
     * file lands at exactly that path.
     */
    private void downloadApk(String link, final ProgressBar progressBar) {
        RequestParams params = new RequestParams(link);
        params.setSaveFilePath(new File(activity.getFilesDir(), "update.apk").getPath());
        params.setAutoRename(false);
        // The handle is kept so destroy can cancel a transfer that is still running.
        download = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Both values are reset on every callback from the byte counts; for example, total
                // 2000 and current 500 draw a bar a quarter full.
                progressBar.setMax((int) total);
                progressBar.setProgress((int) current);
            }

            @Override
            public void onSuccess(File file) {
                dialog.dismiss();
                // The installer cannot read app-private files by path, so the file is shared as a
                // content URI under the app's FileProvider authority.
                Uri uri = FileProvider.getUriForFile(activity, "com.lanroza.education.fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // Read permission lets the installer open that URI; NEW_TASK starts it in its own
                // task.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                // The hook runs after startActivity, so a subclass can finish its screen behind
                // the installer, as the splash test shows.
                onStartInstall();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download closes the dialog and resumes the flow through
                // onDialogDismiss, like a cancel but with a toast first.
                activity.showToast("下载失败，请稍后重试");
                dialog.dismiss();
                onDialogDismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * False before any dialog is built and after it has been dismissed.
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Either field may still be null, so each is checked; calling this before any check or
     * download does nothing.
     */
    public void destroy() {
        if (download != null) {
            download.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
