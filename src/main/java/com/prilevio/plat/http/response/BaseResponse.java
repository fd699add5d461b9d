package com.prilevio.plat.http.response;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A platform answer: the JSON body read into data, whose type is the subclass's type argument.
 */
public class BaseResponse<T> {

    private T data;

    public T getData() {
        return data;
    }

    /**
     * A new responseClass holding the body's data; null when the body holds no JSON object.
     */
    public static BaseResponse<?> parse(Class<? extends BaseResponse> responseClass, String body) throws Exception {
        // responseClass needs a no-argument constructor.
        BaseResponse response = responseClass.getDeclaredConstructor().newInstance();
        // T is read from the subclass's declaration, so responseClass must extend BaseResponse
        // with a concrete type argument; otherwise this throws.
        Type type = ((ParameterizedType) responseClass.getGenericSuperclass()).getActualTypeArguments()[0];
        response.data = new Gson().fromJson(body, type);
        // Gson gives null for an empty body, so an empty body also yields null.
        return response.data == null ? null : response;
    }
}
