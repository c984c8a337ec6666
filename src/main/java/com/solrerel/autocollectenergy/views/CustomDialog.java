/*
 * Builds a dialog without a title from layout dialog_custom, filling in the title, the message and
 * up to two buttons. The one-button constructor passes a null right label, which hides the right
 * button. Clicking a button runs only its listener and does not close the dialog, so each listener
 * must dismiss it when needed.
 */
package com.solrerel.autocollectenergy.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrerel.autocollectenergy.R;

/**
 * A message dialog with one or two buttons.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, String title, String message, String text,
                        View.OnClickListener listener) {
        this(context, title, message, text, listener, null, null);
    }

    public CustomDialog(Context context, String title, String message, String leftText,
                        View.OnClickListener leftListener, String rightText,
                        View.OnClickListener rightListener) {
        super(context);
        // requestWindowFeature must run before setContentView; the framework throws if content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        bindButton(findViewById(R.id.btn_left), leftText, leftListener);
        bindButton(findViewById(R.id.btn_right), rightText, rightListener);
    }

    private void bindButton(Button button, String text, View.OnClickListener listener) {
        // A null label hides the button with GONE. A label with a null listener leaves a visible
        // button that does nothing.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(listener);
    }

    /**
     * 返回键不关闭对话框
     */
    public void setCanotBackPress() {
        // Back no longer cancels the dialog, so a button listener has to dismiss it.
        setCancelable(false);
    }
}
