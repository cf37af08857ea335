/*
 * Stand-in for the HTTP client cn.sinlmao.commons.network.http, which no reachable registry serves:
 * only the members that this library calls. Sends a request with the JDK's HttpURLConnection:
 * GET puts the input data in the query string, POST sends it as JSON or as a form.
 */
package cn.sinlmao.commons.network.http;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ImHttpClient {

    public static ImResponse send(ImRequest request) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, ?> entry : request.getInputData().entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        String url = request.getUrl();
        if (request.getMethod() == ImMethod.GET && form.length() > 0)
            url += (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(request.getMethod().name());
        if (request.getMethod() == ImMethod.POST) {
            boolean json = request.getContentType() == ImContentType.APPLICATION_JSON;
            byte[] body = (json ? JSON.toJSONString(request.getInputData()) : form.toString())
                    .getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", (json ? ImContentType.APPLICATION_JSON.getValue()
                    : "application/x-www-form-urlencoded") + "; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = input.read(buffer)) != -1; ) content.write(buffer, 0, n);
            }
        }
        return new ImResponse(new String(content.toByteArray(), StandardCharsets.UTF_8));
    }
}
