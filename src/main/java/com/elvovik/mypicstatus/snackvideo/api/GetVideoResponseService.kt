/*
 * Retrofit contract that posts a request body to a single relative endpoint and returns a call
 * yielding a video response.
 */
package com.elvovik.mypicstatus.snackvideo.api

import com.elvovik.mypicstatus.snackvideo.pojo.ResponseVideoPojo

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface GetVideoResponseService {

    @POST("getvideostatus.php")
    fun getVideoResponse(@Body requestBody: RequestBody): Call<ResponseVideoPojo>

    /**
     * Same endpoint, body type and response type as getVideoResponse.
     */
    @POST("getvideostatus.php")
    fun getVideoResponseForCat(@Body requestBody: RequestBody): Call<ResponseVideoPojo>

}
