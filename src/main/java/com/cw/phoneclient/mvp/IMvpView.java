/*
 * The loading, completion, error and empty states a view must show.
 */
package com.cw.phoneclient.mvp;

import android.content.Context;

public interface IMvpView {

    void onLoading();

    void onComplete();

    void onError();

    void onEmpty();

    Context getContext();
}
