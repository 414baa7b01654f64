/*
 * Binds and unbinds the commit button of PeopleAddressActivity: the constructor finds
 * people_select_btn_commit in a view tree and assigns it to peopleSelectBtnCommit, and unbind
 * clears that field again.
 */
package com.cw.phoneclient.address.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;

public final class PeopleAddressActivity_ViewBinding implements Unbinder {
  private PeopleAddressActivity target;
  
  @UiThread
  public PeopleAddressActivity_ViewBinding(PeopleAddressActivity target) {
    // Searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }
  
  @UiThread
  public PeopleAddressActivity_ViewBinding(PeopleAddressActivity target, View source) {
    this.target = target;
    
    // Throws if the view is missing or is not a Button, naming the field in the message.
    target.peopleSelectBtnCommit = Utils.findRequiredViewAsType(source, R.id.people_select_btn_commit, "field 'peopleSelectBtnCommit'", Button.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    PeopleAddressActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.peopleSelectBtnCommit = null;
  }
}
