/*
 * Base model holding one listener of type L for callbacks.
 */
package com.cw.phoneclient.mvp;

public abstract class MvpModel<L> {

    private L mListener;

    public void setListener(L listener) {
        mListener = listener;
    }

    public L getListener() {
        return mListener;
    }
}
