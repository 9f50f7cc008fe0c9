/*
 * Retrofit contract returning rx Observables, where each call takes its full or relative URL at
 * call time through @Url and every POST sends a JSONObject body.
 */
package com.solvevio.network;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

import okhttp3.ResponseBody;

public interface HttpService {

    @POST
    Observable<JSONObject> request(@Url String path, @Body JSONObject body);

    // A GET carries no body (Retrofit refuses @Body on it).
    @GET
    Observable<JSONObject> get(@Url String path);

    @POST
    Observable<JSONObject> post(@Url String path, @Body JSONObject body);

    /**
     * Hands back the undecoded body, so the caller reads and parses it itself.
     */
    @POST
    Observable<ResponseBody> postRaw(@Url String path, @Body JSONObject body);

    @POST
    Observable<Void> requestResponseVoid(@Url String path, @Body JSONObject body);
}
