package com.taldatec.wassalny_benha_rider.Remote;

import com.taldatec.wassalny_benha_rider.model.Directions;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IGoogleApi {

    /**
     * Route between two points, each given as "lat,lng" (sent as is, the comma not escaped).
     */
    @GET("maps/api/directions/json")
    Call<Directions> getDirections(@Query("mode") String mode,
                                   @Query(value = "origin", encoded = true) String origin,
                                   @Query(value = "destination", encoded = true) String destination,
                                   @Query("key") String key);
}
