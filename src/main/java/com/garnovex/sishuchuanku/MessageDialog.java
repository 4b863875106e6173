/*
 * A dialog built from a stored title, icon, message, optional custom view and up to two buttons.
 * Setters only record values; onStart inflates the layout and applies them each time the dialog is
 * shown. Button listeners are wrapped in Handler messages that ButtonClickListener sends before
 * dismissing. Each listener therefore runs later, on the looper of the thread that set it, not
 * inside the click. Key events go first to the scroll view, so long messages can be scrolled with
 * keys.
 */
package com.garnovex.sishuchuanku;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class MessageDialog extends Dialog {
    /**
     * Set in onStart; ButtonClickListener compares the clicked view with these.
     */
    Button negativeButton;
    Button positiveButton;
    /**
     * Sent on a positive click; when it is null, the click only dismisses the dialog.
     */
    Message positiveMessage;
    Message negativeMessage;
    private View customView;
    private ScrollView scrollView;
    private CharSequence title;
    private CharSequence message;
    /**
     * -1 means no icon; the title is then centred, and the title bar is hidden if the title is
     * empty too.
     */
    private int iconResId = -1;
    private boolean flag = false;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private View.OnClickListener buttonListener = new ButtonClickListener(this);

    public MessageDialog(Context context) {
        this(context, R.style.message_dialog_theme);
    }

    private MessageDialog(Context context, int theme) {
        super(context, R.style.message_dialog_theme);
    }

    /**
     * Stored here and added below the message on the next onStart.
     */
    public final void setCustomView(View customView) {
        this.customView = customView;
        if (this.customView != null) {
            this.customView.requestFocus();
        }
    }

    public final void setMessage(CharSequence text) {
        this.message = text;
    }

    /**
     * Null or empty text hides the button in onStart. A listener becomes a Message aimed at a new
     * PositiveClickHandler, replacing any earlier one.
     */
    public final void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        if (listener != null) {
            this.positiveMessage = new PositiveClickHandler(this, listener).obtainMessage();
        } else {
            this.positiveMessage = null;
        }
    }

    public final void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        if (listener != null) {
            this.negativeMessage = new NegativeClickHandler(this, listener).obtainMessage();
        } else {
            this.negativeMessage = null;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scroll view consumes never reach the dialog; scrollView stays null until the
        // first onStart.
        if (this.scrollView != null && this.scrollView.executeKeyEvent(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.scrollView != null && this.scrollView.executeKeyEvent(event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onStart() {
        View focusView;
        // The content is set in onStart, so each showing builds fresh views; this is why the
        // custom view must be detached from its old parent below.
        setContentView(R.layout.message_dialog);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                // The dialog spans the full window width.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
            }
        }

        if (-1 != this.iconResId) {
            ImageView iconView = (ImageView) this.findViewById(R.id.dialog_icon);
            if (iconView != null) {
                iconView.setImageResource(this.iconResId);
            }
        }

        if (this.title != null && this.title.length() > 0) {
            TextView titleView = (TextView) this.findViewById(R.id.dialog_title);
            if (titleView != null) {
                titleView.setText(this.title);
                if (-1 == this.iconResId) {
                    // The title is centred only when there is no icon.
                    titleView.setGravity(Gravity.CENTER);
                }
            }
        }

        // The title bar is hidden only when there is neither an icon nor a title.
        if (-1 == this.iconResId && (this.title == null || this.title.length() <= 0)) {
            LinearLayout titleBar = (LinearLayout) this.findViewById(R.id.dialog_title_bar);
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
        }

        focusView = null;
        TextView messageView = (TextView) this.findViewById(R.id.dialog_message);
        if (this.message != null && this.message.length() > 0) {
            messageView.setText(this.message);
        }
        else {
            messageView.setVisibility(View.GONE);
        }

        if (this.customView != null) {
            LinearLayout content = (LinearLayout) this.findViewById(R.id.dialog_content);
            // Shown again, the dialog has a new layout: the view leaves the one it was added to.
            if (this.customView.getParent() != null) {
                ((ViewGroup) this.customView.getParent()).removeView(this.customView);
            }
            // Appended after the existing children, full width, with a height that wraps its
            // content.
            content.addView(this.customView, content.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        this.positiveButton = (Button) this.findViewById(R.id.dialog_positive);
        this.positiveButton.setOnClickListener(this.buttonListener);
        if (TextUtils.isEmpty(this.positiveText)) {
            this.positiveButton.setVisibility(View.GONE);
        }
        else {
            this.positiveButton.setText(this.positiveText);
            this.positiveButton.setVisibility(View.VISIBLE);
            // The positive button takes focus first; the negative one gets it only when the
            // positive one is hidden.
            focusView = this.positiveButton;
        }

        this.negativeButton = (Button) this.findViewById(R.id.dialog_negative);
        this.negativeButton.setOnClickListener(this.buttonListener);
        if (TextUtils.isEmpty(this.negativeText)) {
            this.negativeButton.setVisibility(View.GONE);
        }
        else {
            this.negativeButton.setText(this.negativeText);
            this.negativeButton.setVisibility(View.VISIBLE);
            if (focusView == null) {
                focusView = this.negativeButton;
            }
        }

        if (focusView != null) {
            focusView.requestFocus();
        }

        this.scrollView = (ScrollView) this.findViewById(R.id.dialog_scroll);
        // The scroll view does not take focus, so focus stays on a button while onKeyDown and
        // onKeyUp still scroll it.
        this.scrollView.setFocusable(false);
    }

    @Override
    public final void setTitle(CharSequence title) {
        // Also stored because onStart reads this field to fill the layout's own title view.
        super.setTitle(title);
        this.title = title;
    }
}
