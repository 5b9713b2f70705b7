/*
 * Calls an optional listener when a back key release reaches the field before the input method,
 * then still returns the result of the default handling, so back behaves as it would without the
 * listener.
 */
package com.belsatia.smartcolu.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

// An EditText that tells when the back key closes its keyboard.
public class MyEditText extends EditText {

    public interface OnBackPressListener {
        void onBackPress();
    }

    OnBackPressListener mOnBackPressListener;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        mOnBackPressListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up fires the listener, so one press calls it once; with no listener set the
        // key just passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnBackPressListener != null) {
            mOnBackPressListener.onBackPress();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
