/*
 * Shows an app-update offer built from an UpdateAppBean, using the portrait or landscape layout
 * that matches the orientation at creation. It sends confirm, ignore and cancel clicks to a
 * VersionListerner. setListener must be called before the dialog is shown, because onCreate calls
 * the listener without a null check. When the bean marks the update as forced, the dialog cannot
 * be dismissed except by confirming. It then stays open with a disabled button until onError
 * re-enables it.
 */
package com.cmcc.hmjz.bridge.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.soltanex.hmzj.R;
import com.vector.update_app.UpdateAppBean;

public class UpdateDialog extends Dialog {
    private static final String TAG = "UpdateDialog";
    private UpdateAppBean mUpdateAppBean;
    private TextView mContentTv;
    private TextView mTitleTv;
    private TextView mUpgradeTv;
    private View mIgnoreView;
    private View cancelBtn;

    private boolean isForce;
    private VersionListerner mListener;

    /**
     * Confirm queues a toast, then either dismisses the dialog or locks the button, and then asks
     * the listener to start the download. Ignore and cancel notify the listener before dismissing.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.tv_confirm) {
                Log.i(TAG, "onClick: button");
                // Posting to the view's queue runs the toast after this click finishes, so it
                // still appears when the dialog is dismissed just below.
                v.post(mInstallingToastRunnable);
                // In forced mode the dialog stays up and the button is disabled, so repeated taps
                // cannot start a second download.
                if (isForce) {
                    mUpgradeTv.setEnabled(false);
                    mUpgradeTv.setText("等待升级完成");
                } else {
                    UpdateDialog.this.dismiss();
                }
                upgrade();
            } else if (vId == R.id.tv_ignore) {
                mListener.onClickIgnore();
                UpdateDialog.this.dismiss();
            } else if (vId == R.id.cancelBtn) {
                mListener.onClickCancel();
                UpdateDialog.this.dismiss();
            }
        }
    };
    private Runnable mInstallingToastRunnable = new Runnable() {
        @Override
        public void run() {
            ToastUtils.showLong("正在准备新版本，请稍候...");
        }
    };

    public UpdateDialog(Context context, UpdateAppBean updateAppBean) {
        super(context, R.style.upgradeDialog);
        mUpdateAppBean = updateAppBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setGravity(Gravity.CENTER);
        // The no-title feature must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both layouts must define every id looked up below, or findViewById returns null and the
        // listener setup fails.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.dialog_update);
        } else {
            setContentView(R.layout.dialog_update_landscape);
        }

        mTitleTv = findViewById(R.id.versionName);
        mContentTv = findViewById(R.id.versionDesc);
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        mUpgradeTv = findViewById(R.id.tv_confirm);
        mUpgradeTv.setOnClickListener(mOnclickListener);
        mIgnoreView = findViewById(R.id.tv_ignore);
        mIgnoreView.setOnClickListener(mOnclickListener);
        cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(mOnclickListener);
        parseUpdateBean();
        mListener.onCreate();
    }

    /**
     * With a null bean, the views keep their layout text and isForce stays false, so the dialog
     * behaves as an optional update.
     */
    private void parseUpdateBean() {
        if (mUpdateAppBean == null) {
            Log.e(TAG, "parseUpdateBean: bean == null");
            return;
        }
        mTitleTv.setText( "「和苗智家」V"+ mUpdateAppBean.getNewVersion() +"新特征：");
        mContentTv.setText(mUpdateAppBean.getUpdateLog());
        isForce = mUpdateAppBean.isConstraint();
        // Outside taps never close the dialog, even when the update is optional.
        setCanceledOnTouchOutside(false);
        // A forced update disables the back key and removes both dismissal views, which leaves
        // confirm as the only action.
        if (isForce) {
            setCancelable(false);
            mIgnoreView.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }
    }

    public void setListener(VersionListerner listener) {
        this.mListener = listener;
    }

    private void upgrade() {
        Log.d(TAG, "upgrade: ");
        if (null != mListener) {
            mListener.startDownload();
        }
    }

    private void cancelUpgrade() {
        Log.d(TAG, "cancelUpgrade: isForce = " + isForce);
        // Dismisses only when the update is optional, matching the confirm path.
        if (!isForce) {
            dismiss();
        }
    }

    /**
     * Only logs the value; no view reflects the progress.
     */
    public void updateProgress(int progress) {
        Log.i(TAG, "updateProgress: progress = " + progress);
    }

    public void onError() {
        // Does nothing once the dialog is gone. Otherwise it restores the confirm button that a
        // forced confirm disabled, so the user can retry.
        if (!isShowing()) {
            return;
        }
        mUpgradeTv.setEnabled(true);
        mUpgradeTv.setText(R.string.dialog_upgrade_ok);
        mUpgradeTv.setVisibility(View.VISIBLE);
    }

    public interface VersionListerner {
        void startDownload();

        void onClickIgnore();

        void onClickCancel();

        void onCreate();

    }
}
