/*
 * Inflates the picture-source menu as a full-width, focusable popup and wires its three rows. The
 * album and camera rows run only the caller's listeners, so those listeners must dismiss the popup
 * themselves, while cancel dismisses it directly.
 */
package com.cw.phoneclient.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cw.phoneclient.R;

/**
 * A bottom menu to pick a picture from the album or take one with the camera.
 */
public class PhotoPopupWindow extends PopupWindow {

    public PhotoPopupWindow(Activity activity, View.OnClickListener albumListener, View.OnClickListener cameraListener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_photo_album).setOnClickListener(albumListener);
        view.findViewById(R.id.tv_photo_camera).setOnClickListener(cameraListener);
        view.findViewById(R.id.tv_photo_cancel).setOnClickListener(v -> dismiss());
        // A transparent background, together with setOutsideTouchable, lets touches outside close
        // the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
