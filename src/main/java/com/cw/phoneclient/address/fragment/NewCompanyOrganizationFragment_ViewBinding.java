/*
 * Fills the four view fields of NewCompanyOrganizationFragment from a root view by id and sets
 * them back to null on unbind.
 */
package com.cw.phoneclient.address.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;
import com.hjq.bar.TitleBar;

public final class NewCompanyOrganizationFragment_ViewBinding implements Unbinder {
  private NewCompanyOrganizationFragment target;

  /**
   * findRequiredViewAsType throws if an id is missing from source or names a view of another type;
   * the quoted field name goes into that error message.
   */
  public NewCompanyOrganizationFragment_ViewBinding(NewCompanyOrganizationFragment target,
      View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.fragment_company_title, "field 'titleBar'", TitleBar.class);
    target.rvParts = Utils.findRequiredViewAsType(source, R.id.rv_parts, "field 'rvParts'", RecyclerView.class);
    target.fragmentCompanyTvWarn = Utils.findRequiredViewAsType(source, R.id.fragment_company_tv_warn, "field 'fragmentCompanyTvWarn'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_company_recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NewCompanyOrganizationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any second unbind fail at the check above.
    this.target = null;

    target.titleBar = null;
    target.rvParts = null;
    target.fragmentCompanyTvWarn = null;
    target.mRecyclerView = null;
  }
}
