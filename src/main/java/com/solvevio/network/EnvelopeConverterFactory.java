/*
 * Plugs into Retrofit as a converter factory. For requests, only JSONObject parameters are
 * handled; for any other type it returns null, so Retrofit asks the next factory. For responses,
 * every result type goes through the envelope check.
 */
package com.solvevio.network;

import com.google.gson.Gson;
import com.solvevio.network.custom.exception.VerifyErrorException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the API's bodies. A JSONObject parameter is sent as its JSON text. A result arrives in
 * the envelope {"code": 0, "msg": "...", "data": ...}: a non-zero code raises
 * {@link ClientErrorException} ({@link VerifyErrorException} for a rejected signature), otherwise
 * "data" becomes the result, a JSONObject as it is and any other type through Gson; a missing
 * "data" gives an empty object.
 */
public final class EnvelopeConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Gson gson = new Gson();

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type != JSONObject.class) {
            return null;
        }
        return (Converter<JSONObject, RequestBody>) value -> RequestBody.create(JSON, value.toString());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return (Converter<ResponseBody, Object>) body -> {
            JSONObject envelope;
            try {
                // The body is read once and closed in finally, even when it is not JSON.
                envelope = new JSONObject(body.string());
            } catch (JSONException e) {
                throw new IOException("response is not an envelope", e);
            } finally {
                body.close();
            }
            // A missing code reads as -1, which is not 0, so it cannot pass as success.
            int code = envelope.optInt("code", -1);
            String msg = envelope.optString("msg", "");
            // Checked before the generic case, so the signature rejection gets its own type.
            if (code == VerifyErrorException.CODE) {
                throw new VerifyErrorException(msg);
            }
            if (code != 0) {
                throw new ClientErrorException(code, msg);
            }
            Object data = envelope.opt("data");
            if (type == JSONObject.class) {
                // An array, string or null data asked for as JSONObject yields an empty object,
                // not an error.
                return data instanceof JSONObject ? data : new JSONObject();
            }
            // Missing data is read as "{}", so an object type gets an instance with default
            // fields.
            return gson.fromJson(data == null ? "{}" : data.toString(), type);
        };
    }
}
