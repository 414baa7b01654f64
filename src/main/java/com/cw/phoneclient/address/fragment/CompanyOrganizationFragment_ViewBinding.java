/*
 * Butter Knife view binding for the fragment: the constructor looks up each of the four views by
 * id in the inflated layout and assigns them to the fragment's fields, failing when one is missing
 * or of the wrong type. unbind nulls those fields and drops the fragment, and it can only succeed
 * once.
 */
package com.cw.phoneclient.address.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;
import com.hjq.bar.TitleBar;

public final class CompanyOrganizationFragment_ViewBinding implements Unbinder {
  private CompanyOrganizationFragment target;

  public CompanyOrganizationFragment_ViewBinding(CompanyOrganizationFragment target, View source) {
    this.target = target;

    // The quoted field description is what the error message names if this view is absent.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.fragment_company_title, "field 'titleBar'", TitleBar.class);
    target.rvParts = Utils.findRequiredViewAsType(source, R.id.rv_parts, "field 'rvParts'", RecyclerView.class);
    target.fragmentCompanyTvWarn = Utils.findRequiredViewAsType(source, R.id.fragment_company_tv_warn, "field 'fragmentCompanyTvWarn'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_company_recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CompanyOrganizationFragment target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.rvParts = null;
    target.fragmentCompanyTvWarn = null;
    target.mRecyclerView = null;
  }
}
