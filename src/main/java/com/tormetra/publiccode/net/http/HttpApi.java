/*
 * Declares the Retrofit calls that HttpClient2 builds its requests from. Each method takes the
 * full request address through @Url, so callers always pass absolute URLs. The String results
 * depend on the scalars converter that the client registers.
 */
package com.tormetra.publiccode.net.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit
 */
public interface HttpApi {
    /**
     * 获取数据
     *
     * @param urlString
     * @return
     */
    @GET
    Call<String> get(@Url() String urlString);

    @Streaming //大文件时要加不然会OOM
    @GET
    Call<ResponseBody> downloadStream(@Url String fileUrl);


    /** Multipart 方式提交数据
     *
     * @param map   body参数
     * @return
     */
    @Multipart
    @POST
    Call<String> postMultipart(@Url() String urlString, @PartMap Map<String, RequestBody> map);

}
