/*
 * Connects MessageFragment to its layout. The constructor looks up the search text view and the
 * two recycler views under the given root and writes them into the fragment's fields. unbind sets
 * those same fields back to null and may be called only once.
 */
package com.cw.phoneclient.ui.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;

public final class MessageFragment_ViewBinding implements Unbinder {
    private MessageFragment target;

    public MessageFragment_ViewBinding(MessageFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException when the id is absent or the view has a
        // different type, so a layout missing any of the three fails here rather than later.
        target.messageTvSearch = Utils.findRequiredViewAsType(source, R.id.message_tv_search, "field 'messageTvSearch'", AppCompatTextView.class);
        target.messageRvTaskList = Utils.findRequiredViewAsType(source, R.id.message_rv_task_list, "field 'messageRvTaskList'", RecyclerView.class);
        target.messageRvAssistantList = Utils.findRequiredViewAsType(source, R.id.message_rv_assistant_list, "field 'messageRvAssistantList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MessageFragment target = this.target;
        // target is nulled on the first call, so calling unbind again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the fragment's references to views that belong to a destroyed
        // layout.
        target.messageTvSearch = null;
        target.messageRvTaskList = null;
        target.messageRvAssistantList = null;
    }
}
