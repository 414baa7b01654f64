/*
 * Connects CompanyAddressFragment's four @BindView fields to views found by id in the given root
 * view, and clears them again on unbind. Utils.findRequiredViewAsType throws when a view is
 * missing or has a different type, and the quoted field text names the field in its message.
 */
package com.cw.phoneclient.address.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;
import com.hjq.bar.TitleBar;

public final class CompanyAddressFragment_ViewBinding implements Unbinder {
  private CompanyAddressFragment target;

  public CompanyAddressFragment_ViewBinding(CompanyAddressFragment target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.fragment_company_title, "field 'titleBar'", TitleBar.class);
    target.rvParts = Utils.findRequiredViewAsType(source, R.id.rv_parts, "field 'rvParts'", RecyclerView.class);
    target.fragmentCompanyTvWarn = Utils.findRequiredViewAsType(source, R.id.fragment_company_tv_warn, "field 'fragmentCompanyTvWarn'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_company_recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CompanyAddressFragment target = this.target;
    // target is cleared on the first call, so any later unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.rvParts = null;
    target.fragmentCompanyTvWarn = null;
    target.mRecyclerView = null;
  }
}
