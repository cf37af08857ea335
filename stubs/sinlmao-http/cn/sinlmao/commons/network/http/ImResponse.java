/*
 * Stand-in for the HTTP client cn.sinlmao.commons.network.http, which no reachable registry serves:
 * only the members that this library calls. The body of a response.
 */
package cn.sinlmao.commons.network.http;

public class ImResponse {

    private final String stringContent;

    ImResponse(String stringContent) {
        this.stringContent = stringContent;
    }

    public String getStringContent() {
        return stringContent;
    }
}
