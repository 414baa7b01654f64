/*
 * Connects NewPeopleToSelectActivity's commit button to its view and releases it again.
 * Construction finds the button in the given view, or in the window's decor view for the
 * one-argument form, and fails if the button is missing. Unbind clears the field and throws if it
 * is called a second time.
 */
package com.cw.phoneclient.address.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;

public final class NewPeopleToSelectActivity_ViewBinding implements Unbinder {
    private NewPeopleToSelectActivity target;

    public NewPeopleToSelectActivity_ViewBinding(NewPeopleToSelectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public NewPeopleToSelectActivity_ViewBinding(NewPeopleToSelectActivity target, View source) {
        this.target = target;

        target.peopleSelectBtnCommit = Utils.findRequiredViewAsType(source, R.id.people_select_btn_commit, "field 'peopleSelectBtnCommit'", Button.class);
    }

    @Override
    public void unbind() {
        NewPeopleToSelectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.peopleSelectBtnCommit = null;
    }
}
