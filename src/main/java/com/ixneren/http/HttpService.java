/*
 * Retrofit request types whose address is given per call: a GET, a form-encoded POST of a string
 * map, and a POST of a raw body, each yielding the raw response body.
 */
package com.ixneren.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface HttpService {
    @GET
    Call<ResponseBody> get(@Url String url);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @FieldMap Map<String, String> map);

    @POST
    Call<ResponseBody> postToJson(@Url String url, @Body RequestBody body);
}
