/*
 * Wraps Retrofit and OkHttp for string GETs, multipart POSTs and streamed file downloads, each
 * addressed by a full URL. Calls without headers share one lazily created instance from
 * getInstance. Calls that take a header map build a fresh client through buildClient every time.
 * Async results arrive in Retrofit enqueue callbacks and are passed on as plain strings to
 * StringCallback. A download hops from the response callback to a new thread, which copies the
 * body to disk and reports through DownloadListener.
 */
package com.tormetra.publiccode.net.http;

import android.content.Context;

import com.tormetra.publiccode.net.http.callback.DownloadListener;
import com.tormetra.publiccode.net.http.callback.HeaderInterceptor;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpClient2 {
    /**
     * Holds the OkHttpClient built most recently by either factory. Each HttpClient2 keeps the
     * client its Retrofit was built with, so reassigning this field does not change earlier
     * instances.
     */
    private static OkHttpClient okHttpClient;
    private static HttpClient2 instance;    // HttpClient2 单例
    /**
     * Holds the Retrofit-generated HttpApi implementation, through which every static helper
     * reaches the network.
     */
    public HttpApi api;

    /**
     * Scalars is registered before Gson, so Retrofit picks it for String bodies such as
     * Call<String>. Types that scalars cannot handle fall through to Gson.
     */
    private HttpClient2(OkHttpClient okHttpClient){
        // baseUrl 只是占位，实际请求都通过 @Url 传入完整地址
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://www.baidu.com")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        api = retrofit.create(HttpApi.class);
    }

    public static void downloadToFile(Context context,String url, final String path, Map<String, String> headersMap,
                                      final DownloadListener listener) {
        // Builds a new client so that headersMap applies only to this download and does not touch
        // the shared instance.
        HttpClient2 httpClient2 = buildClient(context, headersMap);
        HttpApi api = httpClient2.api;
        // downloadStream is marked @Streaming, so the body is read from the socket while it is
        // written to disk, not buffered whole.
        Call<ResponseBody> call =  api.downloadStream(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Every response goes to the save step. A non-2xx response has a null body in
                // Retrofit, so it ends in onFail with "empty body".
                saveResponseAsync(path, response, listener);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }


    /**
     * Writes on a new thread so the file I/O does not block the thread that Retrofit delivers
     * callbacks on, which is the main thread on Android.
     */
    private static void saveResponseAsync(final String path,final Response<ResponseBody> response, 
                                          final DownloadListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response.body() == null) {
                        callback.onFail("empty body");
                        return;
                    }
                    // contentLength() is -1 when the server sends no length, and writeStreamToFile
                    // then skips progress reports.
                    writeStreamToFile(new File(path), response.body().byteStream(),
                            response.body().contentLength(),callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Uses the shared instance, which has no extra headers. On success the body goes to callback;
     * HTTP errors and network failures both give failureCallback the literal "failure".
     */
    public static void getStringWithCallbacks(Context context,String url,
                                              final StringCallback callback,
                                              final StringCallback failureCallback ) {
        // When AppUtils.isVideoUrlBlocked returns true, the method returns before any request is
        // made and neither callback runs.
        if (AppUtils.isVideoUrlBlocked(context,url)){
            return;
        }

        HttpClient2 httpClient= HttpClient2.getInstance(context);
        HttpApi api=httpClient.api;
        Call<String> call = api.get(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // With callback null, a non-2xx reply reaches neither callback, so failureCallback
                // fires only on a transport failure.
                if (callback != null ) {
                    if(response.isSuccessful() && response.body()!=null){
                        callback.onResult(response.body());
                    }
                    else {
                        // Routes an unsuccessful or empty reply into the same failure path with a
                        // null throwable.
                        onFailure(call,null);
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                if(failureCallback!=null)
                    failureCallback.onResult("failure");
            }
        });
    }

    public static void getStringWithCallback(Context context,String url, StringCallback callback) {
        getStringWithCallbacks(context,url, callback, null);
    }

    /**
     * Sends the GET and discards whatever comes back.
     */
    public static void getString(Context context, String url) {
        getStringWithCallbacks(context,url, null, null);
    }



    /**
     * Blocks the calling thread through execute(), so on Android it must run off the main thread.
     * It returns "" after an IOException and null when the body is null, for example on a non-2xx
     * reply.
     */
    public static String getStringSync(Context context, String url, Map<String, String> headersMap) {
        HttpClient2 httpClient= HttpClient2.buildClient(context, headersMap);
        HttpApi api=httpClient.api;
        String locationString="";
        Call<String> call = api.get(url);
        try {
            Response<String> response=  call.execute();
            locationString=response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  locationString;
    }


    private static HttpClient2 buildClient(Context context,Map<String, String> headersMap){
        // Uses 10-second connect, read and write timeouts and HTTP/1.1 only. HeaderInterceptor
        // gets headersMap, and the result is never cached.
        okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))//通道走h1.1,fl本身就是用okHttp实现得,所以这里用h1.1才能对到同一通道
                .addInterceptor(new HeaderInterceptor(context,headersMap))
                .build();

        HttpClient2 httpClient =new HttpClient2(okHttpClient);
        return  httpClient;
    }


    // 获取 HttpClient2 的实例（单例）
    private static HttpClient2 getInstance(Context context){
        // Only the first call builds the instance, so the interceptor keeps the first caller's
        // context and ignores later ones.
        if (instance == null){
            okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))//通道走h1.1,fl本身就是用okHttp实现得,所以这里用h1.1才能对到同一通道
                    .addInterceptor(new HeaderInterceptor(context))
                    .build();
            instance = new HttpClient2(okHttpClient);
        }
        return instance;
    }

    /** 以 Multipart/form-data 方式提交表单
     *
     * @param url
     * @param map
     */
    public static void postMultipart(Context context,String url, Map<String, RequestBody> map,
                                     final StringCallback callback,final StringCallback errorCallback ) {
        HttpClient2 httpClient=HttpClient2.getInstance(context);
        HttpApi api=httpClient.api;
        // map holds one RequestBody per form part, with each key as the part name.
        Call<String> call = api.postMultipart(url,map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // With callback null, an HTTP error is not passed to errorCallback either; only
                // onFailure reports then.
                if(callback!=null){
                    if(response.isSuccessful() && response.body()!=null){
                        callback.onResult(response.body());
                    }
                    else {
                        if(errorCallback!=null) {
                            // Concatenating with "" gives the Response toString text, which
                            // carries the status code and message.
                            errorCallback.onResult("" + response);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                if(errorCallback!=null)
                    errorCallback.onResult(throwable!=null?throwable.getMessage():"failure");
            }
        });
    }

    public static void postMultipartWithCallback(Context context,String url, Map<String, RequestBody> map,
                                               final StringCallback callback) {
        postMultipart(context,url,map,callback,null);
    }

    /**
     * Posts the form and ignores both the result and any error.
     */
    public static void postMultipartSilently(Context context, String url, Map<String, RequestBody> map) {
        postMultipart(context,url, map,null,null);
    }


    /**
     *
     * @param targetFile 要写入内容的文件
     * @param input  输入流
     * @param totalSize 文件大小
     * @param callback  下载监听事件
     */
    private static void writeStreamToFile(File targetFile, InputStream input, long totalSize, DownloadListener callback) {
        // 记录文件当前的大小
        long currentSize = 0;
        BufferedOutputStream out = null;

        // onStart runs before any file checks, so a listener can see onStart followed directly by
        // onFail.
        callback.onStart();

        // An existing file is kept and then truncated when FileOutputStream opens it.
        if (!targetFile.exists()) {
            if (!targetFile.getParentFile().exists()) {
                // mkdirs creates every missing parent directory level.
                targetFile.getParentFile().mkdirs();
            }

            // 创建新文件
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // The input is closed and the write is skipped after this onFail.
                callback.onFail("createNewFile IOException");
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }

        try {
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte[] buffer = new byte[4 * 1024];
            int buffLen = 0;
            // read returns -1 only at the end of the stream, and each chunk holds at most 4096
            // bytes.
            while ((buffLen = input.read(buffer)) != -1) {
                out.write(buffer, 0, buffLen);
                currentSize += buffLen;

                if (totalSize > 0) {
                    // Multiplies before dividing, in long arithmetic, to keep integer precision.
                    // With totalSize 10000, the first 4096 bytes give 40, since 409600 / 10000 is
                    // 40.96 truncated; the same percentage may repeat.
                    callback.onProgress((int) (currentSize * 100 / totalSize));
                }
            }

            // Nulling out after the close makes the finally block skip a second close. If close
            // throws, the catch reports onFail instead of onSuccess.
            out.close();
            out = null;
            callback.onSuccess(targetFile.getAbsolutePath());


        } catch (IOException e) {
            e.printStackTrace();
            callback.onFail("IOException");
        } finally {
            try {
                // The input is closed on both the success and the IOException path, which releases
                // the response body's connection.
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // out is still non-null only when writing threw, so the partial file is flushed and
            // closed here.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
