/*
 * Besides carrying the context for a task result, offers static helpers that show message, confirm
 * and text input dialogs through MessageDialog. sendResult builds one Bundle from the task id, the
 * original request bundle and the task's own bundle, posts it to the service under callbackId, and
 * then runs the follow-up runnable.
 */
package com.garnovex.sishuchuanku;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.garnovex.sishuchuanku.service.BkService;

/**
 * Carries the request bundle, the callback id and an optional follow-up runnable, so a task result
 * can be posted back through the service.
 */
public class ServiceResultSender {
    public Bundle bundle;
    public int callbackId;
    public Runnable runnable;
    public BkService service;

    public ServiceResultSender() {
    }

    public ServiceResultSender(BkService service, Bundle bundle, int callbackId, Runnable runnable) {
        this.service = service;
        this.bundle = bundle;
        this.callbackId = callbackId;
        this.runnable = runnable;
    }

    /**
     * The title is set to an empty string, so only the message and a single OK button are shown.
     */
    public static void showMessage(Activity activity, String message, DialogInterface.OnClickListener btnHandler) {
        MessageDialog dialog;
        (dialog = new MessageDialog(activity)).setTitle("");
        dialog.setMessage(message);
        dialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), btnHandler);
        dialog.show();
    }

    public static void showConfirm(Activity activity, String message, DialogInterface.OnClickListener buttonHandleOk,
            DialogInterface.OnClickListener buttonHandleCancel) {
        MessageDialog dialog;
        (dialog = new MessageDialog(activity)).setTitle(R.string.title_dialog_confirm);
        dialog.setMessage(message);
        dialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), buttonHandleOk);
        dialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), buttonHandleCancel);
        dialog.show();
    }

    /**
     * A null preset leaves the field empty. The EditText is passed to InputConfirmListener
     * together with the callback when OK is pressed.
     */
    public static void showTextInput(Activity activity, String hint, String preset, InputCallback callback,
            DialogInterface.OnClickListener cancelListener) {
        EditText edit = new EditText(activity);
        if(preset != null) {
            edit.setText(preset);
        }

        MessageDialog dialog;
        (dialog = new MessageDialog(activity)).setMessage(hint);
        dialog.setCustomView(edit);
        dialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok),
                new InputConfirmListener(callback, edit));
        dialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), cancelListener);
        dialog.show();
    }

    public void sendResult(AbstractTask task) {
        try {
            Bundle result = new Bundle();
            // Keys are added in a fixed order: taskid, then the request bundle, then the task's
            // bundle. A later putAll overwrites keys of the same name, so values from the request
            // or the task replace earlier ones.
            if(task != null) {
                result.putInt("taskid", task.taskId);
            }

            result.putAll(this.bundle);
            Bundle extra = null;
            if(task != null) {
                extra = task.toBundle();
            } else {
                // Without a task, the result carries errcode -100 and the service's no-service
                // text followed by " No TaskDef".
                result.putInt("errcode", -100);
                result.putString("errmsg", this.service.getResources().getString(R.string.error_no_service) + " No TaskDef");
            }

            if(extra != null) {
                result.putAll(extra);
            }

            this.service.postMessage(result, this.callbackId);
        } catch (Exception e) {
            Log.e("BkService", "Exception", e);
        }

        // The runnable runs after the post attempt, whether or not it succeeded.
        if(this.runnable != null) {
            this.runnable.run();
        }

    }
}
