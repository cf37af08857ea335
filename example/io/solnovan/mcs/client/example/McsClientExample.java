/*
 * Runs a round trip against an MCS server: a WebSocket client subscribes to a channel, and a plain
 * socket client delivers a JSON text to that channel. Both clients share one callback, whose
 * message handler counts down two latches so that main can wait on each step in turn. Main
 * authorizes both clients, registers the WebSocket client with its token, connects both,
 * subscribes, and then delivers. The exit code is 0 on success, 1 if authorization fails or
 * nothing is delivered in time, and 2 if arguments are missing.
 */
package io.solnovan.mcs.client.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.solnovan.mcs.client.callback.SolnoVanMcsClientCallback;
import io.solnovan.mcs.client.constant.ClientType;
import io.solnovan.mcs.client.constant.DeliverActionType;
import io.solnovan.mcs.client.constant.SubscribeActionType;
import io.solnovan.mcs.client.core.SolnoVanMcsClient;
import io.solnovan.mcs.client.message.MessageDeliver;
import io.solnovan.mcs.client.message.MessageSubscribe;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example: a WebSocket client subscribes to a channel and a socket client delivers a text to it.
 * Arguments: host httpPort socketPort clientName clientCredential channel text
 */
public class McsClientExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 7) {
            System.err.println("usage: McsClientExample host httpPort socketPort clientName clientCredential channel text");
            System.exit(2);
        }
        String host = args[0];
        int httpPort = Integer.parseInt(args[1]);
        // Released when a message whose type is "subscribe" arrives; main waits on it before
        // delivering.
        CountDownLatch subscribed = new CountDownLatch(1);
        CountDownLatch delivered = new CountDownLatch(1);
        SolnoVanMcsClientCallback callback = new SolnoVanMcsClientCallback() {
            @Override
            public void onMcsOpen(ClientType clientType, Object param) {
                System.out.println(clientType + " open");
            }

            @Override
            public void onMcsClose(ClientType clientType) {
                System.out.println(clientType + " closed");
            }

            @Override
            public void onMcsMessage(ClientType clientType, String message) {
                System.out.println(clientType + " received " + message);
                JSONObject json = JSON.parseObject(message);
                // Both checks run on every message from either client, so one message could
                // release both latches.
                if ("subscribe".equals(json.getString("type"))) subscribed.countDown();
                if ("deliver".equals(json.getString("option"))) delivered.countDown();
            }

            @Override
            public void onMcsError(ClientType clientType, Throwable e) {
                System.err.println(clientType + " error " + e);
            }
        };

        SolnoVanMcsClient subscriber = new SolnoVanMcsClient(ClientType.WEBSOCKET, host, httpPort, callback);
        // The socket client connects on the socketPort argument, while both authorizations below
        // use httpPort.
        SolnoVanMcsClient publisher = new SolnoVanMcsClient(ClientType.SOCKET, host, Integer.parseInt(args[2]), callback);
        subscriber.authorization(args[3], args[4], "example-websocket");
        publisher.authorization(args[3], args[4], "example-socket", httpPort);
        if (!subscriber.isAuthorization() || !publisher.isAuthorization()) {
            System.err.println("authorization failed for client " + args[3]);
            System.exit(1);
        }
        // Only the WebSocket client registers, using the token its own authorization produced.
        subscriber.register(subscriber.getToken(), "example-websocket");
        subscriber.connect();
        publisher.connect();

        MessageSubscribe subscribe = new MessageSubscribe(SubscribeActionType.ADD);
        subscribe.setChannel(args[5]);
        subscriber.send(subscribe);
        // The result of this await is ignored, so after five seconds the delivery is sent whether
        // or not the subscription was confirmed.
        subscribed.await(5, TimeUnit.SECONDS);
        MessageDeliver deliver = new MessageDeliver(DeliverActionType.Channel);
        deliver.setChannel(args[5]);
        deliver.setContent(new JSONObject().fluentPut("text", args[6]));
        publisher.send(deliver);
        // Exits with 1 if no message with option "deliver" reaches either client within five
        // seconds.
        if (!delivered.await(5, TimeUnit.SECONDS)) {
            System.err.println("the delivery did not arrive");
            System.exit(1);
        }
        // Calling exit ends the JVM even if client threads are still running.
        System.exit(0);
    }
}
