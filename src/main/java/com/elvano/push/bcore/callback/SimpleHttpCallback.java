/*
 * Base callback that parses a response body with GsonUtils into the subclass's type argument, then
 * posts onSuccess to the main looper; onFailure only logs unless overridden.
 */
package com.elvano.push.bcore.callback;

import android.content.Context;
import android.os.Handler;

import com.elvano.pushUtils.utils.LogUtils;
import com.prinodor.gnms.fuction.utils.GsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * OkhttpHelper 的回调：应答 json 转成 T 后在主线程交给 onSuccess；失败只记日志。
 */
public abstract class SimpleHttpCallback<T> {

    private final Context mContext;

    public SimpleHttpCallback(Context context) {
        mContext = context;
    }

    public abstract void onSuccess(T entity);

    public void onFailure(String error) {
        LogUtils.e("http failed:" + error);
    }

    @SuppressWarnings("unchecked")
    public void onResponse(String body) {
        // T is read from the direct superclass, so subclasses must fix it, e.g. new
        // SimpleHttpCallback<HttpBaseResEntity>(ctx){...}; a raw subclass or a parameterized T
        // such as List<X> fails the cast.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        final T entity = GsonUtils.toBean(body, (Class<T>) type);
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSuccess(entity);
            }
        });
    }
}
