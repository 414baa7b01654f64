/*
 * Binds and unbinds the commit button of PeopleToSelectActivity: the constructor finds
 * people_select_btn_commit in a view tree and stores it in peopleSelectBtnCommit, and unbind sets
 * that field back to null.
 */
package com.cw.phoneclient.address.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;

public final class PeopleToSelectActivity_ViewBinding implements Unbinder {
  private PeopleToSelectActivity target;
  
  @UiThread
  public PeopleToSelectActivity_ViewBinding(PeopleToSelectActivity target) {
    // Searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }
  
  @UiThread
  public PeopleToSelectActivity_ViewBinding(PeopleToSelectActivity target, View source) {
    this.target = target;
    
    // Throws if the view is absent or is not a Button, naming the field in the message.
    target.peopleSelectBtnCommit = Utils.findRequiredViewAsType(source, R.id.people_select_btn_commit, "field 'peopleSelectBtnCommit'", Button.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    PeopleToSelectActivity target = this.target;
    // Calling unbind twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.peopleSelectBtnCommit = null;
  }
}
