/*
 * A plain Dialog shown with the theme resource it is given; it adds no behaviour.
 */
package com.cw.base;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that BaseDialogFragment.Builder creates.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
