/*
 * Stand-in for the HTTP client cn.sinlmao.commons.network.http, which no reachable registry serves:
 * only the members that this library calls. HTTP methods of a request.
 */
package cn.sinlmao.commons.network.http;

public enum ImMethod {
    GET, POST
}
