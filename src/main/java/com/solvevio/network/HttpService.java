package com.solvevio.network;

import org.json.JSONObject;

import ro.Body;
import ro.GET;
import ro.POST;
import ro.Url;

import rx.Observable;

import wn.f0_2;

public interface HttpService {

    @POST
    Observable<JSONObject> request(@Url String path, @Body JSONObject body);

    @GET
    Observable<JSONObject> get(@Url String path,@Body JSONObject body);

    @POST
    Observable<JSONObject> post(@Url String path, @Body JSONObject body);

    @POST
    Observable<f0_2> postRaw(@Url String path, @Body JSONObject body);

    @POST
    Observable<Void> requestResponseVoid(@Url String path, @Body JSONObject body);
}
