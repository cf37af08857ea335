/*
 * Exercises SolnoVanMcsClient against the server started by StandInServerTest, over WebSocket and
 * over a socket connection. The two helpers build connected clients in the two ways the client
 * offers: a WebSocket client authorizes with app:secret, registers over HTTP with its own token
 * and then connects, while a socket client authorizes with the HTTP port passed separately and
 * connects, registering over the socket. The tests then send subscribe, deliver, ack and heartbeat
 * messages and read the server's answers and forwarded copies through Recorder. They cover
 * delivery by channel and by sid, filters, single acks, reconnecting after a server-side close,
 * and the errors the client raises.
 */
package io.solnovan.mcs.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import io.solnovan.mcs.client.constant.ClientType;
import io.solnovan.mcs.client.constant.DeliverActionType;
import io.solnovan.mcs.client.constant.FilterDescribeOperatorType;
import io.solnovan.mcs.client.exception.McsAuthorizationException;
import io.solnovan.mcs.client.exception.McsRegisterException;
import io.solnovan.mcs.client.exception.McsRuntimeException;
import io.solnovan.mcs.client.message.MessageAckReply;
import io.solnovan.mcs.client.message.MessageDeliver;
import io.solnovan.mcs.client.message.MessageHeartbeat;
import io.solnovan.mcs.client.message.MessageSubscribe;
import io.solnovan.mcs.client.message.filter.FilterDescribeValue;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SolnoVanMcsClientTest extends StandInServerTest {

    /**
     * Registration comes before connect because the WebSocket path carries the sid, and the server
     * refuses the upgrade for any sid it did not issue.
     */
    static SolnoVanMcsClient webSocketClient(Recorder events, String clientIdentifier) throws Exception {
        SolnoVanMcsClient client = new SolnoVanMcsClient(ClientType.WEBSOCKET, HOST, server.httpPort(), events);
        client.authorization("app", "secret", clientIdentifier);
        client.register(client.getToken(), clientIdentifier);
        client.connect();
        return client;
    }

    /**
     * The client is built with the socket port, so the HTTP port used for authorization is passed
     * here separately; connect is then expected to register over the socket and set the sid.
     */
    static SolnoVanMcsClient socketClient(Recorder events, String clientIdentifier) throws Exception {
        SolnoVanMcsClient client = new SolnoVanMcsClient(ClientType.SOCKET, HOST, server.socketPort(), events);
        client.authorization("app", "secret", clientIdentifier, server.httpPort());
        client.connect();
        return client;
    }

    @Test
    public void webSocketClientReceivesWhatAnotherDeliversToItsChannel() throws Exception {
        Recorder subscriberEvents = new Recorder();
        SolnoVanMcsClient subscriber = new SolnoVanMcsClient(ClientType.WEBSOCKET, HOST, server.httpPort(), subscriberEvents);
        subscriber.authorization("app", "secret", "subscriber");
        assertTrue(subscriber.isAuthorization());
        subscriber.register(subscriber.getToken(), "subscriber");
        assertTrue(subscriber.isRegister());
        assertNotNull(subscriber.getSid());
        subscriber.connect();
        assertTrue(subscriberEvents.opened.tryAcquire(5, TimeUnit.SECONDS));
        subscriber.send(subscribe("news"));
        // Waiting for this answer makes sure the subscription is stored before the publisher
        // delivers.
        assertEquals(200, subscriberEvents.answer("subscribe").getIntValue("status"));

        Recorder publisherEvents = new Recorder();
        SolnoVanMcsClient publisher = webSocketClient(publisherEvents, "publisher");
        publisher.send(deliver(DeliverActionType.Channel, "news", "text", "hello"));
        // The publisher subscribes to nothing, so its first message is this answer, and count 1
        // means only the subscriber was reached.
        assertEquals(1, publisherEvents.answer("deliver").getJSONObject("response").getIntValue("count"));
        JSONObject received = subscriberEvents.delivery();
        assertEquals("hello", received.getJSONObject("content").getString("text"));
        // The server forwards the message unchanged apart from adding an ack_id, so the time field
        // must come from the sending client.
        assertNotNull("the sender's time", received.getString("time"));
        // The test expects each sequence to be 1, since the subscriber has sent only its subscribe
        // and the publisher only its deliver.
        assertEquals(1, subscriber.getSequence());
        assertEquals(1, publisher.getSequence());
    }

    @Test
    public void socketClientRegistersOverItsConnectionAndReceivesADeliveryBySid() throws Exception {
        Recorder targetEvents = new Recorder();
        SolnoVanMcsClient target = socketClient(targetEvents, "socket-target");
        assertTrue(target.isConnect());
        assertNotNull(target.getSid());

        SolnoVanMcsClient sender = webSocketClient(new Recorder(), "sender");
        MessageDeliver deliver = deliver(DeliverActionType.SID, null, "text", "for you");
        // For a sid deliver the server compares the message's sid with each connection's sid, so
        // the target needs no subscription.
        deliver.setSid(target.getSid());
        sender.send(deliver);
        assertEquals("for you", targetEvents.delivery().getJSONObject("content").getString("text"));
    }

    @Test
    public void filteredSubscriptionGetsOnlyMatchingDeliveriesAndAcksOnce() throws Exception {
        Recorder subscriberEvents = new Recorder();
        SolnoVanMcsClient subscriber = socketClient(subscriberEvents, "filtered");
        MessageSubscribe subscribe = subscribe("prices");
        // The server reads the operator of this filter and compares price with 10 as decimal
        // numbers.
        subscribe.setFilter(new FilterDescribeValue("price", "10", FilterDescribeOperatorType.Gt));
        subscribe.setAck_status("ack");
        subscriber.send(subscribe);
        assertEquals(200, subscriberEvents.answer("subscribe").getIntValue("status"));

        Recorder publisherEvents = new Recorder();
        SolnoVanMcsClient publisher = webSocketClient(publisherEvents, "prices-publisher");
        // 5 is not above 10, so the filter fails, the server answers count 0 and nothing is sent
        // to the subscriber.
        publisher.send(deliver(DeliverActionType.Channel, "prices", "price", 5));
        assertEquals(0, publisherEvents.answer("deliver").getJSONObject("response").getIntValue("count"));
        publisher.send(deliver(DeliverActionType.Channel, "prices", "price", 15));
        // The first copy the subscriber can read is the one with 15, because the one with 5 was
        // never sent to it.
        JSONObject received = subscriberEvents.delivery();
        assertEquals(15, received.getJSONObject("content").getIntValue("price"));

        // The server keeps each ack_id it issues in one set and removes it on the first ack, so a
        // second ack with the same id finds nothing and gets an error answer with status 404.
        subscriber.send(new MessageAckReply(received.getString("ack_id")));
        assertEquals(200, subscriberEvents.answer("ack").getIntValue("status"));
        subscriber.send(new MessageAckReply(received.getString("ack_id")));
        assertEquals(404, subscriberEvents.answer("error").getIntValue("status"));
        // A heartbeat still gets 200 after the error answer, so the connection stays usable.
        subscriber.send(new MessageHeartbeat());
        assertEquals(200, subscriberEvents.answer("heartbeat").getIntValue("status"));
    }

    @Test
    public void reconnectAfterTheServerDropsTheConnection() throws Exception {
        Recorder webSocketEvents = new Recorder();
        Recorder socketEvents = new Recorder();
        // The two arrays pair each client with its Recorder by index: 0 is the WebSocket client
        // and 1 is the socket client.
        SolnoVanMcsClient[] clients = {webSocketClient(webSocketEvents, "dropped-ws"), socketClient(socketEvents, "dropped-socket")};
        Recorder[] events = {webSocketEvents, socketEvents};
        for (int i = 0; i < clients.length; i++) {
            String sid = clients[i].getSid();
            server.disconnect(sid);
            assertTrue("closed " + i, events[i].closed.tryAcquire(5, TimeUnit.SECONDS));
            assertFalse("closed " + i, clients[i].isConnect());
            assertTrue(clients[i].reconnect());
            // The WebSocket client reconnects with the sid it registered over HTTP, while the
            // socket client registers again on its new connection and gets a new random sid, so
            // only index 0 keeps its sid.
            assertEquals("a WebSocket client keeps its sid, a socket client registers anew", i == 0, sid.equals(clients[i].getSid()));
            clients[i].send(new MessageHeartbeat());
            assertEquals(200, events[i].answer("heartbeat").getIntValue("status"));
        }
    }

    @Test(timeout = 60000)
    public void failuresThatTheClientChecks() throws Exception {
        SolnoVanMcsClient refused = new SolnoVanMcsClient(ClientType.WEBSOCKET, HOST, server.httpPort(), new Recorder());
        // With a wrong secret the server answers status 401; the test expects authorization to
        // return without throwing but leave the client unauthorized, so connect fails with 403.
        refused.authorization("app", "wrong", "refused");
        assertFalse(refused.isAuthorization());
        assertEquals("403", assertThrows(McsAuthorizationException.class, refused::connect).getErrorCode());

        SolnoVanMcsClient unregistered = new SolnoVanMcsClient(ClientType.WEBSOCKET, HOST, server.httpPort(), new Recorder());
        unregistered.authorization("app", "secret", "unregistered");
        // The server's register answer for an unknown token carries status 401; with no sid set,
        // connect is then expected to throw McsRegisterException.
        assertEquals("401", assertThrows(McsAuthorizationException.class,
                () -> unregistered.register("not-issued", "unregistered")).getErrorCode());
        assertThrows(McsRegisterException.class, unregistered::connect);

        int closedPort;
        // Binding port 0 takes a free port, and closing the socket right away leaves a port where
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SolnoVanMcsClient unreachable = new SolnoVanMcsClient(ClientType.WEBSOCKET, HOST, closedPort, new Recorder());
        assertEquals("500", assertThrows(McsRuntimeException.class,
                () -> unreachable.authorization("app", "secret", "unreachable")).getErrorCode());

        SolnoVanMcsClient noServer = new SolnoVanMcsClient(ClientType.SOCKET, HOST, closedPort, new Recorder());
        // Authorization goes to the working HTTP port and succeeds; only the socket port is
        // closed, and the test expects connect to return without throwing, reconnect to report
        // false and send to throw.
        noServer.authorization("app", "secret", "no-server", server.httpPort());
        noServer.connect();
        assertFalse(noServer.isConnect());
        assertFalse(noServer.reconnect());
        assertThrows(McsRuntimeException.class, () -> noServer.send(new MessageHeartbeat()));
    }
}
