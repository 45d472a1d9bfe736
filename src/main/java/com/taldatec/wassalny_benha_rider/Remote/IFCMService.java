package com.taldatec.wassalny_benha_rider.Remote;

import com.taldatec.wassalny_benha_rider.model.FCMMessage;
import com.taldatec.wassalny_benha_rider.model.FCMResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IFCMService {

    /**
     * The project's FCM server key goes in place of the placeholder.
     */
    @Headers({
            "Content-Type:application/json",
            "Authorization:key=SERVER_KEY_PLACEHOLDER"
    })
    @POST("fcm/send")
    Call<FCMResponse> sendMessage(@Body FCMMessage body);
}
