package com.jalnotor.empire.legends.android.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class NetworkHelper {

    /**
     * GET request. Returns the body as text, or null when the server answers with an error
     * status. A connection failure throws.
     */
    public static String HttpRequest(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            InputStream stream = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1)
                body.write(buffer, 0, read);
            stream.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
