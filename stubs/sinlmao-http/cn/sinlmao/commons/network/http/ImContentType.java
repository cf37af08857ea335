/*
 * Stand-in for the HTTP client cn.sinlmao.commons.network.http, which no reachable registry serves:
 * only the members that this library calls. Content types of a request body; none set sends a form.
 */
package cn.sinlmao.commons.network.http;

public enum ImContentType {
    APPLICATION_JSON("application/json");

    private final String value;

    ImContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
