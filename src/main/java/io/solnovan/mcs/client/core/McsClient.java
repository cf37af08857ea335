/*
 * Deprecated client that gets a session id and then opens the transport chosen by clientType. For
 * WEBSOCKET, authorization or register makes an HTTP GET whose plain-text body is the session id,
 * and the WebSocket URI is built from it. For SOCKET, the work is handed to McsSocketClient, which
 * connects in the background and learns its session id from the server's register reply. Calls
 * must go authorization (or register), then connect, then sendMessage, because each step relies on
 * fields the earlier one fills.
 */
package io.solnovan.mcs.client.core;

import cn.sinlmao.commons.network.http.ImHttpClient;
import cn.sinlmao.commons.network.http.ImMethod;
import cn.sinlmao.commons.network.http.ImRequest;
import cn.sinlmao.commons.network.http.ImResponse;

import com.alibaba.fastjson.JSON;

import io.solnovan.mcs.client.callback.McsClientCallback;
import io.solnovan.mcs.client.constant.ClientType;
import io.solnovan.mcs.client.exception.McsAuthorizationException;
import io.solnovan.mcs.client.exception.McsRuntimeException;
import io.solnovan.mcs.client.message.MessageBase;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;

@Deprecated
public class McsClient {

    ClientType clientType;
    // net
    WebSocketClient wsClient = null;
    McsSocketClient sClient = null;
    // authorization
    boolean isRegister = false;
    boolean isAuthorization = false;
    /**
     * Session id from the HTTP reply, used only on the WEBSOCKET path; the SOCKET path keeps its
     * own in sClient.
     */
    String sid = null;
    String host;
    String serviceName;
    String full_net_addr;
    int port;
    URI mcsUri = null;
    // callback
    McsClientCallback mcsClientCallback = null;

    public McsClient(ClientType clientType, String host, int port, String serviceName, McsClientCallback mcsClientCallback) {
        this.clientType = clientType;
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
        // For host "h", port 8080 and serviceName "mcs" this gives "h:8080/mcs", the base of both
        // the HTTP and the WebSocket URLs.
        this.full_net_addr = host + ":" + port + "/" +serviceName;
        this.mcsClientCallback = mcsClientCallback;
    }

    /**
     * Sets isAuthorization, which connect and sendMessage check; on WEBSOCKET it also fills sid
     * and mcsUri, which connect needs.
     */
    public void authorization(String token, String client_identifier) throws Exception {
        // web socket
        if (this.clientType == ClientType.WEBSOCKET) {
            Map<String, String> pars = new HashMap<>();
            pars.put("token", token);
            pars.put("client_identifier", client_identifier);
            pars.put("client_type", "WebSocket");
            String rs = null;
            try {
                ImRequest imRequest = new ImRequest("http://" + this.full_net_addr + "/authorization");
                imRequest.setMethod(ImMethod.GET);
                imRequest.setInputData(pars);
                ImResponse imResponse = ImHttpClient.send(imRequest);
                rs = imResponse.getStringContent();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure of the request is printed and rethrown as a 500 runtime exception,
                // without the original exception attached.
                throw new McsRuntimeException("500", "there is an unpredictable exception.");
            }
            // The body itself is the sid, so a null or empty body, or one containing "error"
            // anywhere, counts as a refusal and raises 401.
            if (rs == null || "".equals(rs) || rs.indexOf("error") != -1) {
                throw new McsAuthorizationException("401", "authorized failure, may need to try again. [" + rs + "]");
            }
            sid = rs;
            mcsUri = new URI("ws://" + full_net_addr + "/ws/" + sid);
            isAuthorization = true;
        }

        // socket
        if (this.clientType == ClientType.SOCKET) {
            // The socket client is created once and reused by later calls.
            if (sClient == null) {
                sClient = new McsSocketClient(host, port, mcsClientCallback);
            }
            // This only starts a background connection thread and returns, so isAuthorization is
            // true before the server has answered; connect() is where the wait for the sid
            // happens.
            sClient.authorization(token, client_identifier);
            isAuthorization = true;
        }
    }

    /**
     * Same steps as authorization, except that the WEBSOCKET request goes to /register; the SOCKET
     * branch matches authorization.
     */
    public void register(String token, String client_identifier) throws Exception {
        // web socket
        if (this.clientType == ClientType.WEBSOCKET) {
            Map<String, String> pars = new HashMap<>();
            pars.put("token", token);
            pars.put("client_identifier", client_identifier);
            pars.put("client_type", "WebSocket");
            String rs = null;
            try {
                ImRequest imRequest = new ImRequest("http://" + this.full_net_addr + "/register");
                imRequest.setMethod(ImMethod.GET);
                imRequest.setInputData(pars);
                ImResponse imResponse = ImHttpClient.send(imRequest);
                rs = imResponse.getStringContent();
            } catch (Exception e) {
                e.printStackTrace();
                throw new McsRuntimeException("500", "there is an unpredictable exception.");
            }
            if (rs == null || "".equals(rs) || rs.indexOf("error") != -1) {
                throw new McsAuthorizationException("401", "authorized failure, may need to try again. [" + rs + "]");
            }
            sid = rs;
            mcsUri = new URI("ws://" + full_net_addr + "/ws/" + sid);
            isAuthorization = true;
        }

        // socket
        if (this.clientType == ClientType.SOCKET) {
            if (sClient == null) {
                sClient = new McsSocketClient(host, port, mcsClientCallback);
            }
            sClient.authorization(token, client_identifier);
            isAuthorization = true;
        }
    }

    public void connect() throws Exception {
        // Throws 403 unless authorization or register ran first.
        if (!this.isAuthorization) throw new McsAuthorizationException("403", "if connect, must be authorized.");
        // web socket
        if (this.clientType == ClientType.WEBSOCKET) {
            wsClient = new McsWebSocketClient(this.mcsUri, mcsClientCallback);
            // connectBlocking waits for the WebSocket handshake to finish before returning.
            wsClient.connectBlocking();
        }
        // socket
        if (this.clientType == ClientType.SOCKET) {
            // Blocks until the register reply has supplied a sid, or throws after about three
            // seconds.
            sClient.connect();
        }
    }

    public void sendMessage(MessageBase message) throws Exception {
        // A null or empty sid is filled from getSid, so callers can leave it unset.
        if(message.getSid() == null || "".equals(message.getSid()))
            message.setSid(getSid());

        sendMessage(JSON.toJSONString(message));
    }

    public void sendMessage(String message) throws Exception {
        // Only the authorization flag is checked here; on WEBSOCKET wsClient is created by
        // connect, so connect must run first.
        if (!this.isAuthorization) throw new McsAuthorizationException("403", "if connect, must be authorized.");
        // web socket
        if (this.clientType == ClientType.WEBSOCKET) {
            wsClient.send(message);
        }
        // socket
        if (this.clientType == ClientType.SOCKET) {
            sClient.sendMessage(message);
        }
    }

    public String getSid() {
        // On SOCKET the sid lives in sClient, which exists only after authorization or register.
        if (this.clientType == ClientType.SOCKET)
            return sClient.getSid();
        return this.sid;
    }

    public boolean isAuthorization() {
        return isAuthorization;
    }
}
