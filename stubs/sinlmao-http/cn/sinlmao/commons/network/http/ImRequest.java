/*
 * Stand-in for the HTTP client cn.sinlmao.commons.network.http, which no reachable registry serves:
 * only the members that this library calls. A request: address, method, content type and input data.
 */
package cn.sinlmao.commons.network.http;

import java.util.Collections;
import java.util.Map;

public class ImRequest {

    private final String url;
    private ImMethod method = ImMethod.GET;
    private ImContentType contentType;
    private Map<String, ?> inputData = Collections.emptyMap();

    public ImRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public ImMethod getMethod() {
        return method;
    }

    public void setMethod(ImMethod method) {
        this.method = method;
    }

    public ImContentType getContentType() {
        return contentType;
    }

    public void setContentType(ImContentType contentType) {
        this.contentType = contentType;
    }

    public Map<String, ?> getInputData() {
        return inputData;
    }

    public void setInputData(Map<String, ?> inputData) {
        this.inputData = inputData;
    }
}
