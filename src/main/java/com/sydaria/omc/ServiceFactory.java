/*
 * Builds Retrofit service proxies for the base URL in the base_url string resource. Each instance
 * looks that URL up and takes the Retrofit for it from a static cache. Every screen's factory
 * therefore shares one OkHttpClient and one Retrofit per URL.
 */
package com.sydaria.omc;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Makes the api/* services; one Retrofit per base URL, built on first use. */
public class ServiceFactory {

    private static final Map<String, Retrofit> RETROFITS = new HashMap<>();

    private final Retrofit retrofit;

    public ServiceFactory(Context context) {
        retrofit = retrofitFor(context.getString(R.string.base_url));
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Synchronized so that two threads asking for a new URL at once build only one client. The
     * client waits up to 15 s to connect and 30 s per read or write. Gson converts the bodies, and
     * the RxJava adapter lets service methods return Observables.
     */
    private static synchronized Retrofit retrofitFor(String baseUrl) {
        Retrofit retrofit = RETROFITS.get(baseUrl);
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            RETROFITS.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
