/*
 * Fills the five view fields of PeopleSelectFragment, including the search row, from a root view
 * by id and sets them back to null on unbind.
 */
package com.cw.phoneclient.address.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;
import com.hjq.bar.TitleBar;

public final class PeopleSelectFragment_ViewBinding implements Unbinder {
  private PeopleSelectFragment target;

  /**
   * Each lookup throws if its id is missing from source or the view found has another type; the
   * quoted field name is used in that error message.
   */
  public PeopleSelectFragment_ViewBinding(PeopleSelectFragment target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.fragment_people_title, "field 'titleBar'", TitleBar.class);
    target.fragmentPeopleTextOrigin = Utils.findRequiredViewAsType(source, R.id.fragment_people_text_origin, "field 'fragmentPeopleTextOrigin'", TextView.class);
    target.fragmentPeopleTvWarn = Utils.findRequiredViewAsType(source, R.id.fragment_people_tv_warn, "field 'fragmentPeopleTvWarn'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_people_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PeopleSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a repeated unbind fails at the check above instead
    // of nulling the fields a second time.
    this.target = null;

    target.titleBar = null;
    target.fragmentPeopleTextOrigin = null;
    target.fragmentPeopleTvWarn = null;
    target.mRecyclerView = null;
    target.llSearch = null;
  }
}
