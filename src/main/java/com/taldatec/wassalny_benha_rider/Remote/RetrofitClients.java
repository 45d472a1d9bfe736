package com.taldatec.wassalny_benha_rider.Remote;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per base URL. Callbacks are posted to the main looper, as Retrofit does on a
 * device; it is set here because Retrofit only detects Android on the Dalvik VM.
 */
class RetrofitClients {
    private static final Map<String, Retrofit> clients = new HashMap<>();

    static synchronized Retrofit get(String baseUrl) {
        // Retrofit needs the base URL to end with '/'
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        Retrofit retrofit = clients.get(url);
        if (retrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
            clients.put(url, retrofit);
        }
        return retrofit;
    }
}
