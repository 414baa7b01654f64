/*
 * Binds ScanActivity's scanner view and flash image from its layout with ButterKnife and clears
 * both fields on unbind; no click listeners are set here, since ScanActivity attaches its flash
 * listener itself in initData.
 */
package com.cw.phoneclient.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.cw.phoneclient.R;

public final class ScanActivity_ViewBinding implements Unbinder {

  private ScanActivity target;

  public ScanActivity_ViewBinding(ScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    target.mZxingview = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mZxingview'", ZXingView.class);
    target.flash = Utils.findRequiredViewAsType(source, R.id.flash, "field 'flash'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    // Unbinding twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mZxingview = null;
    target.flash = null;
  }
}
