package com.prilevio.plat.http.request;

import android.content.Context;

import com.prilevio.plat.http.response.BaseResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A request to the platform: its non-transient fields (of this class and its subclasses) are the
 * form parameters (fieldValueToMap), its request method is the path after the platform URL, and
 * its response class is what the answer is read into. reqType tells the caller's callbacks which
 * request answered.
 */
public class PlatBaseRequest {

    /**
     * transient keeps these three out of the form parameters.
     */
    private transient int reqType;
    private transient String requestMethod;
    private transient Class<? extends BaseResponse> responseClass;

    /**
     * Inherited by every subclass, so every request sends them.
     */
    protected String language;
    protected String timestamp;

    public PlatBaseRequest(Context context) {
        // Locale in language_COUNTRY form, e.g. "en_US"; the timestamp is in milliseconds, fixed
        // when the request is built, not when it is sent.
        language = Locale.getDefault().toString();
        timestamp = String.valueOf(System.currentTimeMillis());
    }

    protected PlatBaseRequest(Context context, String requestMethod, Class<? extends BaseResponse> responseClass) {
        this(context);
        this.requestMethod = requestMethod;
        this.responseClass = responseClass;
    }

    public int getReqType() {
        return reqType;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public Class<? extends BaseResponse> getResponseClass() {
        return responseClass;
    }

    /**
     * Field name to value (as a string) for every non-static, non-transient field that is set.
     */
    public Map<String, String> fieldValueToMap() {
        Map<String, String> map = new LinkedHashMap<>();
        // Walks from the subclass upward, so subclass fields come first; if a subclass field
        // shares a name with one above it, the superclass value overwrites it in the map.
        for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Synthetic fields, such as an inner class's outer reference, would otherwise be
                // sent.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                try {
                    // Needed to read private fields declared in subclasses.
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // Null fields are left out, not sent empty; primitives always appear, e.g.
                    // page 0 as "0".
                    if (value != null) {
                        map.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
