/*
 * Runs McsClient against the server that StandInServerTest starts, over WebSocket and over a
 * socket connection. McsClient's authorization takes a ready token, so token() first gets one
 * through a SolnoVanMcsClient that authorizes with the app:secret pair. The WebSocket test
 * registers over HTTP before connect, while the socket test only authorizes and expects connect to
 * set the sid. Each working path ends in deliverToItself, which subscribes and delivers to one
 * channel and checks that the copy comes back carrying the client's own sid. The last test checks
 * the error codes raised for an unknown token and for calls made without authorization.
 */
package io.solnovan.mcs.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import io.solnovan.mcs.client.constant.ClientType;
import io.solnovan.mcs.client.constant.DeliverActionType;
import io.solnovan.mcs.client.exception.McsAuthorizationException;
import io.solnovan.mcs.client.exception.McsRegisterException;
import io.solnovan.mcs.client.exception.McsRuntimeException;
import io.solnovan.mcs.client.message.MessageHeartbeat;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class McsClientTest extends StandInServerTest {

    /** A token from the server's authorization, as SolnoVanMcsClient gets it. */
    static String token() throws Exception {
        // Each call builds a fresh client; the server keeps every token it issues in one set and
        // never removes any, so a token from an earlier call stays valid.
        SolnoVanMcsClient client = new SolnoVanMcsClient(ClientType.WEBSOCKET, HOST, server.httpPort(), new Recorder());
        client.authorization("app", "secret", "legacy");
        return client.getToken();
    }

    /** Subscribes the client to a channel, delivers to it and gives the copy that comes back. */
    static JSONObject deliverToItself(McsClient client, Recorder events, String channel) throws Exception {
        client.sendMessage(subscribe(channel));
        // Waiting for this answer makes sure the subscription is stored on the connection before
        // the deliver is handled; otherwise the deliver could reach no one.
        assertEquals(200, events.answer("subscribe").getIntValue("status"));
        client.sendMessage(deliver(DeliverActionType.Channel, channel, "text", "hello"));
        // The server sends the copy to each reached connection before it returns the deliver
        // answer, and Recorder drops every message it skips, so the delivery must be read before
        // the answer; the reverse order would lose the copy.
        JSONObject received = events.delivery();
        assertEquals("hello", received.getJSONObject("content").getString("text"));
        // count is the number of connections the deliver reached, so 1 holds only while no other
        // connection subscribes to this channel; each test therefore uses its own channel name.
        assertEquals(1, events.answer("deliver").getJSONObject("response").getIntValue("count"));
        return received;
    }

    @Test
    public void webSocketClientAuthorizesConnectsAndDelivers() throws Exception {
        Recorder events = new Recorder();
        // "mcs" matches the service name the server was started with, which is the first part of
        // every HTTP and WebSocket path.
        McsClient client = new McsClient(ClientType.WEBSOCKET, HOST, server.httpPort(), "mcs", events);
        String token = token();
        client.authorization(token, "legacy-ws");
        assertTrue(client.isAuthorization());
        // The WebSocket path carries the sid, and the server refuses the upgrade for a sid it did
        // not issue, so register must come before connect.
        client.register(token, "legacy-ws");
        assertNotNull(client.getSid());
        client.connect();
        assertTrue(events.opened.tryAcquire(5, TimeUnit.SECONDS));
        // The server forwards a clone of the message as sent, so the sid in the copy is the one
        // the client put on its own deliver.
        assertEquals(client.getSid(), deliverToItself(client, events, "legacy-ws").getString("sid"));
    }

    @Test
    public void socketClientRegistersOverItsConnectionAndDelivers() throws Exception {
        Recorder events = new Recorder();
        McsClient client = new McsClient(ClientType.SOCKET, HOST, server.socketPort(), "mcs", events);
        // No register call: the test expects connect to register over the socket, where the server
        // answers the register option with a new sid.
        client.authorization(token(), "legacy-socket");
        client.connect();
        assertNotNull(client.getSid());
        assertEquals(client.getSid(), deliverToItself(client, events, "legacy-socket").getString("sid"));
        // disconnect closes from the server side every connection with this sid; afterwards the
        // test expects sending to throw.
        server.disconnect(client.getSid());
        assertTrue(events.closed.tryAcquire(5, TimeUnit.SECONDS));
        assertThrows(McsRuntimeException.class, () -> client.sendMessage(new MessageHeartbeat()));
    }

    @Test(timeout = 60000)
    public void failuresThatTheClientChecks() throws Exception {
        McsClient client = new McsClient(ClientType.WEBSOCKET, HOST, server.httpPort(), "mcs", new Recorder());
        assertEquals("401", assertThrows(McsAuthorizationException.class,
                () -> client.authorization("not-issued", "legacy")).getErrorCode());
        assertEquals("403", assertThrows(McsAuthorizationException.class, client::connect).getErrorCode());
        assertEquals("403", assertThrows(McsAuthorizationException.class,
                () -> client.sendMessage(new MessageHeartbeat())).getErrorCode());

        McsClient rejected = new McsClient(ClientType.SOCKET, HOST, server.socketPort(), "mcs", new Recorder());
        // Unlike the WebSocket case above, the test expects a socket client to take an unknown
        // token without error; the server answers 401 only when connect registers with it, and
        // connect is expected to throw McsRegisterException.
        rejected.authorization("not-issued", "legacy-rejected");
        assertThrows(McsRegisterException.class, rejected::connect);
    }
}
