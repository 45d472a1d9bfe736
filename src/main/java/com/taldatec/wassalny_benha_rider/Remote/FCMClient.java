/*
 * Returns the Retrofit that RetrofitClients shares for each base URL.
 */
package com.taldatec.wassalny_benha_rider.Remote;

import retrofit2.Retrofit;

public class FCMClient {

    public static Retrofit getClient(String baseUrl) {
        return RetrofitClients.get(baseUrl);
    }
}
