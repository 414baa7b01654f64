/*
 * Shows a tip panel at the top of the screen while it requests runtime permissions through
 * XXPermissions. The caller supplies the callback, the permission list and the title and text
 * through the setters before showing it. onCreateView fills the tip, styles the dialog window and
 * starts the request bound to this fragment, and the result goes to the callback.
 */
package com.cw.phoneclient.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cw.phoneclient.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionDialogFragment extends DialogFragment {
    private String title;
    /**
     * Passed as it is to XXPermissions.permission when the view is created.
     */
    private List<String> permissions;
    private OnPermissionCallback callback;
    private String text;

    public void setCallback(OnPermissionCallback callback) {
        this.callback = callback;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    /**
     * Must be called before the dialog is shown, because onCreateView reads both values only once.
     */
    public void setParam(String title,String text){
        this.title=title;
        this.text=text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_tip, container,
                false);
        TextView title = view.findViewById(R.id.pop_tip_title);
        TextView text = view.findViewById(R.id.pop_tip_text);
        title.setText(this.title);
        text.setText(this.text);
        // For a shown DialogFragment getDialog() is non-null. The 30 passed to setPadding is in
        // pixels on the left and right, and the window spans the full width at the top of the
        // screen.
        Window window = this.getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(
                30,
                0,
                30,
                0
        );
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.TOP;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        // Recreated by the system (rotation, restore) without the setters' values: no request, the tip goes.
        if (callback == null) {
            dismissAllowingStateLoss();
            return view;
        }
        // Nothing in this class dismisses the tip after the result arrives, so that is left to the
        // callback.
        XXPermissions.with(this)
                .permission(permissions)
                .request(callback);
        return view;
    }
}
