package com.prilarex.offside;

import com.facebook.Request;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The host's part: Facebook's SDK puts every connection in chunked streaming mode. Android's HTTP
 * stack still sends a GET so; the JVM's refuses to ("cannot write to a URLConnection if
 * doOutput=false"). In Robolectric the SDK's connections are opened without that mode.
 */
@Implements(value = Request.class, isInAndroidSdk = false)
public class ShadowFacebookRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
