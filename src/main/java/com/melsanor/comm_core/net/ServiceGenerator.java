/*
 * Lazily builds one Retrofit on DevelopHelper's base URL and caches each service it creates, both
 * under the class lock. The client's interceptor reads HttpUtils' map on every request and copies
 * it into the query, so parameter changes apply without a rebuild. reset drops the Retrofit and
 * all cached services, so the next getService rebuilds them from the current base URL.
 */
package com.melsanor.comm_core.net;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;
import com.melsanor.comm_core.helper.DevelopHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds and caches the Retrofit services on DevelopHelper's base URL. Every request carries the
 * common parameters of HttpUtils in its query. reset() drops the cache after login or logout.
 */
public class ServiceGenerator {
    private static Retrofit retrofit;
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <S> S getService(Class<S> cls) {
        // Services are cached per interface class. After reset a new instance is made, while
        // callers still holding old instances keep using the old Retrofit.
        Object service = SERVICES.get(cls);
        if (service == null) {
            service = getRetrofit().create(cls);
            SERVICES.put(cls, service);
        }
        return (S) service;
    }

    public static synchronized void reset() {
        retrofit = null;
        SERVICES.clear();
    }

    /**
     * Called only from getService, whose lock guards this lazy build.
     */
    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        HttpUrl.Builder url = request.url().newBuilder();
                        for (Map.Entry<String, String> e : HttpUtils.getHashMap().entrySet()) {
                            // setQueryParameter replaces any value the request already has for
                            // that key. Null values are skipped, which leaves the request's own
                            // value for that key.
                            if (e.getValue() != null) url.setQueryParameter(e.getKey(), e.getValue());
                        }
                        request = request.newBuilder().url(url.build()).build();
                        // The logged URL drops sessionKey, but the request that is sent still
                        // carries it.
                        Logger.d(request.method() + " " + request.url().newBuilder().removeAllQueryParameters("sessionKey").build());
                        return chain.proceed(request);
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(DevelopHelper.getApiBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
