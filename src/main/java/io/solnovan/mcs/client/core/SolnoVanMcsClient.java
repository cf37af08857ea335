/*
 * Client that runs a three-step handshake before traffic flows. authorization posts a client name,
 * credential and identifier as JSON and keeps the returned token. register posts a token to get a
 * session id and builds the WebSocket URI. connect then opens the transport selected by
 * clientType. Replies are read as a DataRender envelope, and a step takes effect only when its
 * status is 200. The SOCKET path skips HTTP registration and hands host, port, token and
 * identifier to SolnoVanMcsSocketClient at connect time. The ssl flag switches every URL built
 * between plain and secure schemes.
 */
package io.solnovan.mcs.client.core;

import cn.sinlmao.commons.network.http.ImContentType;
import cn.sinlmao.commons.network.http.ImHttpClient;
import cn.sinlmao.commons.network.http.ImMethod;
import cn.sinlmao.commons.network.http.ImRequest;
import cn.sinlmao.commons.network.http.ImResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.solnovan.mcs.client.bean.ObtainAuthorizationModel;
import io.solnovan.mcs.client.bean.ObtainCredentialModel;
import io.solnovan.mcs.client.bean.render.DataRender;
import io.solnovan.mcs.client.callback.SolnoVanMcsClientCallback;
import io.solnovan.mcs.client.constant.ClientType;
import io.solnovan.mcs.client.exception.McsAuthorizationException;
import io.solnovan.mcs.client.exception.McsRegisterException;
import io.solnovan.mcs.client.exception.McsRuntimeException;
import io.solnovan.mcs.client.message.MessageBase;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;

public class SolnoVanMcsClient {

    /**
     * Counts sends that completed without throwing; it wraps so it stays within 0 to
     * Integer.MAX_VALUE - 1.
     */
    int sequence = 0;
    ClientType clientType;
    // net
    WebSocketClient wsClient = null;
    SolnoVanMcsSocketClient sClient = null;
    // authorization
    boolean isRegister = false;
    /**
     * Set only by an authorization reply with status 200; register, connect and send all require
     * it.
     */
    boolean isAuthorization = false;
    String token = null;
    String sid = null;
    String clientIdentifier = null;
    // secure
    boolean ssl = false;
    // address
    String host;
    int port;
    /**
     * Defaults used by the four-argument constructor; an empty serviceName drops the path segment
     * from full_net_addr.
     */
    String serviceName = "mcs";
    String connectName = "connect";
    String full_net_addr;
    URI mcsUri = null;
    // callback
    SolnoVanMcsClientCallback mcsClientCallback;

    public SolnoVanMcsClient(ClientType clientType, String host, int port, SolnoVanMcsClientCallback mcsClientCallback) {
        this.clientType = clientType;
        this.host = host;
        this.port = port;
        this.mcsClientCallback = mcsClientCallback;
        generateFullNetAddress();
    }

    public SolnoVanMcsClient(ClientType clientType, String host, int port, String serviceName, SolnoVanMcsClientCallback mcsClientCallback) {
        this.clientType = clientType;
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
        this.mcsClientCallback = mcsClientCallback;
        generateFullNetAddress();
    }

    public SolnoVanMcsClient(ClientType clientType, String host, int port, String serviceName, String connectName, SolnoVanMcsClientCallback mcsClientCallback) {
        this.clientType = clientType;
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
        this.connectName = connectName;
        this.mcsClientCallback = mcsClientCallback;
        generateFullNetAddress();
    }

    /**
     * Example: host "h", port 8080 and serviceName "mcs" give "h:8080/mcs"; a null or empty
     * serviceName gives "h:8080".
     */
    void generateFullNetAddress(){
        if (this.serviceName!=null && !"".equals(this.serviceName))
            this.full_net_addr = host + ":" + port + "/" +serviceName;
        else
            this.full_net_addr = host + ":" + port;
    }

    /**
     * Uses the configured port for the HTTP call.
     */
    public void authorization(String clientName, String clientCredential, String clientIdentifier) throws Exception {

        authorization(clientName,clientCredential,clientIdentifier,port);
    }

    /**
     * addressPort lets the HTTP call use a port other than the transport port. A failed request
     * raises 500 and an empty body raises 401. A reply whose status is not 200 raises nothing and
     * leaves isAuthorization false, so callers must check it.
     */
    public void authorization(String clientName, String clientCredential, String clientIdentifier, int addressPort) throws Exception {

        this.clientIdentifier = clientIdentifier;

        ObtainAuthorizationModel pars = new ObtainAuthorizationModel();
        pars.setClientName(clientName);
        pars.setClientCredential(clientCredential);
        pars.setClientIdentifier(clientIdentifier);
        String rs = null;
        try {
            ImRequest imRequest = new ImRequest(((ssl ? "https://" : "http://")
                    + this.full_net_addr.replace(":" + this.port, ":" + addressPort)) + "/authorization");
            imRequest.setContentType(ImContentType.APPLICATION_JSON);
            imRequest.setMethod(ImMethod.POST);
            // The model is serialized and parsed back, so the request body is a JSON object built
            // from its bean properties.
            imRequest.setInputData(JSON.parseObject(JSON.toJSONString(pars)));
            ImResponse imResponse = ImHttpClient.send(imRequest);
            rs = imResponse.getStringContent();
        } catch (Exception e) {
            e.printStackTrace();
            throw new McsRuntimeException("500", "there is an unpredictable exception.");
        }
        if (rs == null || "".equals(rs)) {
            throw new McsAuthorizationException("401", "authorized failure, may need to try again. [" + rs + "]");
        }

        DataRender<JSONObject> render = JSON.toJavaObject(JSON.parseObject(rs), DataRender.class);

        if (render.getStatus() == 200) {
            // The data object becomes the credential model, and its credential token is the token
            // handed to the socket transport at connect.
            ObtainCredentialModel credential = JSON.toJavaObject(render.getData(), ObtainCredentialModel.class);
            this.token = credential.getCredentialToken();
            this.isAuthorization = true;
        }
    }

    public void register(String token, String client_identifier) throws Exception {
        register(token,client_identifier,port);
    }

    /**
     * Requires a prior successful authorization, or throws 403. The token argument is sent as
     * given, and the stored token is not read here; getToken() returns it.
     */
    public void register(String token, String client_identifier, int addressPort) throws Exception {
        if (!this.isAuthorization) throw new McsAuthorizationException("403", "if connect, must be authorized.");
        String client_type = "WebSocket";
        // SOCKET clients return here without any request and stay unregistered; connect and send
        // do not require registration for SOCKET.
        if (this.clientType == ClientType.SOCKET) {
            client_type = "Socket";
            return;
        }
        Map<String, String> pars = new HashMap<>();
        pars.put("token", token);
        pars.put("client_identifier", client_identifier);
        pars.put("client_type", client_type);
        String rs = null;
        try {
            ImRequest imRequest = new ImRequest(((ssl ? "https://" : "http://")
                    + this.full_net_addr.replace(":" + this.port, ":" + addressPort)) + "/register");
            imRequest.setMethod(ImMethod.POST);
            imRequest.setInputData(pars);
            ImResponse imResponse = ImHttpClient.send(imRequest);
            rs = imResponse.getStringContent();
        } catch (Exception e) {
            e.printStackTrace();
            throw new McsRuntimeException("500", "there is an unpredictable exception.");
        }
        // Unlike authorization, a body containing "error" anywhere is also rejected with 401.
        if (rs == null || "".equals(rs) || rs.contains("error")) {
            throw new McsAuthorizationException("401", "authorized failure, may need to try again. [" + rs + "]");
        }

        DataRender<JSONObject> render = JSON.toJavaObject(JSON.parseObject(rs), DataRender.class);

        if (render.getStatus() == 200) {
            sid = render.getData().getString("sid");
            mcsUri = new URI((ssl ? "wss://" : "ws://") + this.full_net_addr + "/" +connectName+ "/" + this.sid);
            isRegister = true;
        }
    }

    public void connect() throws Exception {
        if (!this.isAuthorization) throw new McsAuthorizationException("403", "if connect, must be authorized.");
        // WEBSOCKET also needs register, since that is where mcsUri is built.
        if (clientType != ClientType.SOCKET && !isRegister) throw new McsRegisterException("401", "if connect, must be register.");
        // web socket
        if (this.clientType == ClientType.WEBSOCKET) {
            wsClient = new SolnoVanMcsWebSocketClient(this.mcsUri, mcsClientCallback);
            // Each call builds a fresh WebSocket client and blocks until the handshake completes.
            wsClient.connectBlocking();
        }
        // socket
        if (this.clientType == ClientType.SOCKET) {
            // A new socket client is built on every connect and carries the token from
            // authorization.
            sClient = new SolnoVanMcsSocketClient(host, port, token, this.clientIdentifier, mcsClientCallback);
            sClient.connect();
        }
    }

    public void send(MessageBase message) throws Exception {
        // A null or empty sid is filled from getSid, which returns the WebSocket sid or the socket
        // client's sid.
        if(message.getSid() == null || "".equals(message.getSid()))
            message.setSid(getSid());

        send(JSON.toJSONString(message));
    }

    public void send(String message) throws Exception {
        // Requires connect to have run, since wsClient and sClient are created there.
        if (!this.isAuthorization) throw new McsAuthorizationException("403", "if connect, must be authorized.");
        if (clientType != ClientType.SOCKET && !isRegister) throw new McsRegisterException("401", "if connect, must be register.");
        // web socket
        if (this.clientType == ClientType.WEBSOCKET) {
            wsClient.send(message);
        }
        // socket
        if (this.clientType == ClientType.SOCKET) {
            sClient.send(message);
        }
        // The counter moves on only after the transport call returned without throwing.
        sequence++;
        // Reset to 0 on reaching Integer.MAX_VALUE, so the increment never overflows.
        if(sequence == Integer.MAX_VALUE) sequence = 0;
    }

    /**
     * Reuses the client created by connect. On WEBSOCKET, reconnectBlocking repeats the handshake
     * on the stored URI. On SOCKET it calls connect again, then checks isConnect up to 30 times
     * with 100 ms sleeps, about three seconds, and returns the final state instead of throwing.
     */
    public boolean reconnect() throws Exception {
        if (this.clientType == ClientType.WEBSOCKET) {
            return wsClient.reconnectBlocking();
        } else if (this.clientType == ClientType.SOCKET) {
            sClient.connect();
            for (int timeout = 3000; timeout > 0; timeout -= 100) {
                if (sClient.isConnect()) break;
                Thread.sleep(100);
            }
            return sClient.isConnect();
        } else {
            return false;
        }
    }

    public String getSid() {
        // On SOCKET the sid is held by the socket client, so connect must have run.
        if (this.clientType == ClientType.SOCKET) return sClient.getSid();
        return this.sid;
    }

    public String getToken() {
        return token;
    }

    public String getClientIdentifier() {
        return clientIdentifier;
    }

    /**
     * Requires connect to have run for the selected type, since that is where the client is
     * created.
     */
    public boolean isConnect() {
        if (this.clientType == ClientType.WEBSOCKET)
            return wsClient.isOpen();
        else if (this.clientType == ClientType.SOCKET)
            return sClient.isConnect();
        return false;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public boolean isAuthorization() {
        return isAuthorization;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }
}
