/*
 * A Retrofit interface: each call returns a Call to run synchronously or queue, and the relative
 * paths resolve against the base URL the service is created with.
 */
package com.dranoro.xingjing.upload.api

import app.upload2.OssTokenInfo
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The upload calls of the API server: resource ids for uploaded files, the object storage token,
 * the signature of each object storage request, and the audio upload.
 */
interface MamaUploadService {
    @POST("upload/gen_id")
    fun genId(@Body info: JSONObject): Call<JSONObject>

    @POST("upload/oss_token")
    fun getOssToken(@Body info: JSONObject): Call<OssTokenInfo>

    @POST("upload/oss_sign")
    fun getOssSign(@Body info: JSONObject): Call<OSSToken>

    /**
     * Multipart: the audio file goes as one part and the request info as a part named "json".
     */
    @Multipart
    @POST("upload/audio")
    fun uploadAudio(@Part file: MultipartBody.Part, @Part("json") info: RequestBody): Call<JSONObject>
}
