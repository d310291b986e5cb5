/*
 * Catches the back key in onKeyPreIme, before the input method uses it, and hands it to an
 * optional listener.
 */
package com.aldalix.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key pressed while it has focus (and the keyboard is up)
 * to its listener. A listener returning true consumes the key.
 */
public class EditTextWithBackButton extends EditText {

    public interface OnBackButtonListener {
        boolean onBackPressed();
    }

    private OnBackButtonListener onBackButtonListener;

    public EditTextWithBackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackButtonListener(OnBackButtonListener listener) {
        this.onBackButtonListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is forwarded, so the listener runs once per press. The down event,
        // and any key the listener does not consume, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackButtonListener != null && onBackButtonListener.onBackPressed()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
