/*
 * Shared base for the client tests. Before the first test of each subclass it starts one server on
 * free ports for the service "mcs", knowing only the client app with credential secret, and stops
 * it after the last test. Tests of a class share that server and all it has issued, so they use
 * distinct channel names and client identifiers.
 */
package io.solnovan.mcs.client.core;

import com.alibaba.fastjson.JSONObject;

import io.solnovan.mcs.client.constant.DeliverActionType;
import io.solnovan.mcs.client.constant.SubscribeActionType;
import io.solnovan.mcs.client.message.MessageDeliver;
import io.solnovan.mcs.client.message.MessageSubscribe;
import io.solnovan.mcs.standin.McsServerStandIn;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Starts the MCS server stand-in, knowing the client app:secret, for the tests of a class. */
abstract class StandInServerTest {

    static final String HOST = "127.0.0.1";
    static McsServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets each listener take a free port; tests read the ports back through httpPort
        // and socketPort.
        server = new McsServerStandIn("mcs", Collections.singletonMap("app", "secret")).start(0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static MessageSubscribe subscribe(String channel) {
        MessageSubscribe subscribe = new MessageSubscribe(SubscribeActionType.ADD);
        subscribe.setChannel(channel);
        return subscribe;
    }

    static MessageDeliver deliver(DeliverActionType type, String channel, String field, Object value) {
        MessageDeliver deliver = new MessageDeliver(type);
        deliver.setChannel(channel);
        deliver.setContent(new JSONObject().fluentPut(field, value));
        return deliver;
    }
}
