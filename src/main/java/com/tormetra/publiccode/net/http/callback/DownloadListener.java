/*
 * Receives events from the background thread that writes a download: start, integer percent
 * progress, then the saved file path or an error text.
 */
package com.tormetra.publiccode.net.http.callback;

public interface DownloadListener {
    void onStart();
    
    //progress
    void onProgress(int currentProgress);
    
    
    //success
    void onSuccess(String filePath);                           

    //fail
    void onFail(String errorInfo);                           
}
