/*
 * Static helpers shared by the screens: a short toast, recoloring a text list row, and showing or
 * hiding the soft keyboard through the system InputMethodManager.
 */
package com.belsatia.smartcolu.Common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

public class BaseUtils {

    public static void toastShowMsg(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // The view is a row of android.R.layout.simple_list_item_1, itself a TextView.
    public static View setListViewItemFontColor(View view, int color) {
        ((TextView)view).setTextColor(color);
        return view;
    }

    public static void keyboardUp(Activity activity) {
        View _view = activity.getCurrentFocus();
        // With no focused view there is nothing to attach the keyboard to, so the call is skipped.
        if (_view != null) {
            InputMethodManager _imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            _imm.showSoftInput(_view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void keyboardDown(Activity activity, View view) {
        InputMethodManager _imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by window token, so any attached view in that window will do.
        _imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
