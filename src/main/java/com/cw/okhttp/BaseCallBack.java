/*
 * Base for typed HTTP callbacks: the constructor captures the subclass's type argument T into
 * mType for parsing, and three abstract hooks report transport failure, a parsed success or an
 * error code.
 */
package com.cw.okhttp;

import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * 解析回调父类
 */
public abstract class BaseCallBack<T> {
    public Type mType;

    public BaseCallBack() {
        mType = getSuperclassTypeParameter(getClass());

    }

    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass gives a plain Class here, leaving mType null.
        if (superclass instanceof Class) {
            return null;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }


    public abstract void onFailure(Call call, IOException e);

    public abstract void onSuccess(T t);

    public abstract void onError(int code);
}
