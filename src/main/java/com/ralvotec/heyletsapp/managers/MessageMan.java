/*
 * Singleton that shows alert dialogs and one shared, non-cancelable progress dialog on the current
 * MainActivity instance. Every method posts its dialog work with runOnUiThread, so callers may be
 * on any thread, and mWaitingDialog is only touched on the UI thread. Show and hide do not count
 * calls: several shows leave one dialog and a single hide closes it.
 */
package com.ralvotec.heyletsapp.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;

/**
 * Shows alert messages and the single waiting dialog on the main activity, from any thread.
 */
public class MessageMan {

    private static MessageMan instance = null;

    /**
     * Null while no waiting dialog is up; showWaitingDialog checks it so a second call does not
     * stack another dialog.
     */
    private ProgressDialog mWaitingDialog;

    public static MessageMan getInstance() {
        // Double-checked lock creates the single instance on first use.
        if (instance == null) {
            synchronized (MessageMan.class) {
                if (instance == null) {
                    instance = new MessageMan();
                }
            }
        }
        return instance;
    }

    public void showMessage(int messageRes, int titleRes) {
        Activity activity = MainActivity.getInstance();
        // The resource strings are resolved on the calling thread before the dialog is posted.
        showMessage(activity.getString(messageRes), activity.getString(titleRes));
    }

    public void showMessage(final String message, final String title) {
        final Activity activity = MainActivity.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public void showErrorMessage(int messageRes) {
        showMessage(messageRes, R.string.oops);
    }

    public void showWaitingDialog() {
        final Activity activity = MainActivity.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitingDialog == null) {
                    // No title or message, indeterminate, and cancelable false, so the back key
                    // cannot close it; only hideWaitingDialog does.
                    mWaitingDialog = ProgressDialog.show(activity, null, null, true, false);
                }
            }
        });
    }

    // Does nothing when no waiting dialog is showing.
    public void hideWaitingDialog() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                    // Reset so the next showWaitingDialog creates a fresh dialog.
                    mWaitingDialog = null;
                }
            }
        });
    }
}
