package com.cy.browser.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP reads for saving page resources such as images.
 */
public class HttpUtil {

    /**
     * Opens the body of a GET to url, sent with the page it was found on as Referer (sites that
     * check it refuse images otherwise). Redirects are followed.
     */
    public static InputStream openStream(String url, String referer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(30 * 1000);
        connection.setInstanceFollowRedirects(true);
        if (referer != null) {
            connection.setRequestProperty("Referer", referer);
        }
        return connection.getInputStream();
    }
}
