/*
 * An OkHttp interceptor that rebuilds each outgoing request with extra headers and otherwise
 * passes it down the chain unchanged.
 */
package com.tormetra.publiccode.net.http.callback;

import android.content.Context;

import com.tormetra.publiccode.util.AppUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's user agent to every request, then the caller's extra headers (may be null).
 */
public class HeaderInterceptor implements Interceptor {
    private final Context context;
    private final Map<String, String> headers;

    public HeaderInterceptor(Context context) {
        this(context, null);
    }

    public HeaderInterceptor(Context context, Map<String, String> headers) {
        this.context = context;
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String userAgent = AppUtils.getAppUserAgentCached(context);
        // A null or empty cached agent leaves whatever User-Agent the request already had.
        if (userAgent != null && !userAgent.isEmpty()) {
            builder.header("User-Agent", userAgent);
        }
        // header() replaces any earlier value of the same name, so a User-Agent in the extra map
        // wins over the app's.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
