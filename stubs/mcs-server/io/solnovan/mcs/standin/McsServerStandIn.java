/*
 * Stand-in for the MCS message server, which can't be had here; compiled with the tests, not into the jar.
 * HTTP (authorization, register) and WebSocket on one port under the service name, served by Javalin;
 * a MINA socket of String messages on a second port. Both kinds of connection share one message handling:
 * register, subscribe, deliver (with filters and ack ids), ack and heartbeat.
 * Start by hand: McsServerStandIn httpPort socketPort [serviceName] name:credential...
 */
package io.solnovan.mcs.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.javalin.Javalin;
import io.javalin.http.Handler;
import io.javalin.http.UnauthorizedResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class McsServerStandIn {

    static final String HOST = "127.0.0.1";

    /** One client connection, WebSocket or socket. */
    static class Connection {
        final Consumer<String> out;
        final Runnable close;
        volatile String sid;
        final Map<String, JSONObject> subscriptions = new ConcurrentHashMap<>();

        Connection(String sid, Consumer<String> out, Runnable close) {
            this.sid = sid;
            this.out = out;
            this.close = close;
        }

        synchronized void send(String message) {
            out.accept(message);
        }
    }

    private final String serviceName;
    private final Map<String, String> clients;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> sids = ConcurrentHashMap.newKeySet();
    private final Set<String> unacknowledged = ConcurrentHashMap.newKeySet();
    private final Map<Object, Connection> connections = new ConcurrentHashMap<>();
    private Javalin http;
    private NioSocketAcceptor socket;

    public McsServerStandIn(String serviceName, Map<String, String> clients) {
        this.serviceName = serviceName;
        this.clients = clients;
    }

    /** Starts both listeners on 127.0.0.1; port 0 takes a free port. */
    public McsServerStandIn start(int httpPort, int socketPort) throws IOException {
        String base = "/" + serviceName;
        http = Javalin.create();
        http.post(base + "/authorization", ctx -> {
            JSONObject pars = JSON.parseObject(ctx.body());
            String name = pars.getString("clientName");
            boolean known = name != null && Objects.equals(clients.get(name), pars.getString("clientCredential"));
            ctx.result(known ? render(200, new JSONObject().fluentPut("credentialToken", newId(tokens)))
                    : render(401, null));
        });
        http.post(base + "/register", ctx -> ctx.result(tokens.contains(ctx.formParam("token"))
                ? render(200, new JSONObject().fluentPut("sid", newId(sids)))
                : new JSONObject().fluentPut("status", 401).fluentPut("error", "unknown token").toJSONString()));
        Handler plainRegister = ctx -> ctx.result(tokens.contains(ctx.queryParam("token")) ? newId(sids) : "error: unknown token");
        http.get(base + "/authorization", plainRegister);
        http.get(base + "/register", plainRegister);
        String wsPath = base + "/{connectName}/{sid}";
        http.wsBeforeUpgrade(wsPath, ctx -> {
            if (!sids.contains(ctx.pathParam("sid"))) throw new UnauthorizedResponse();
        });
        http.ws(wsPath, ws -> {
            ws.onConnect(ctx -> connections.put(ctx.sessionId(), new Connection(ctx.pathParam("sid"), ctx::send, ctx::closeSession)));
            ws.onMessage(ctx -> {
                Connection connection = connections.get(ctx.sessionId());
                connection.send(handle(connection, ctx.message()));
            });
            ws.onClose(ctx -> connections.remove(ctx.sessionId()));
        });
        http.start(HOST, httpPort);

        socket = new NioSocketAcceptor();
        ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
        codecFactory.accept(String.class.getName());
        socket.getFilterChain().addLast("filter", new ProtocolCodecFilter(codecFactory));
        socket.setHandler(new IoHandlerAdapter() {
            @Override
            public void sessionCreated(IoSession session) {
                connections.put(session, new Connection(null, session::write, session::closeNow));
            }

            @Override
            public void messageReceived(IoSession session, Object message) {
                Connection connection = connections.get(session);
                connection.send(handle(connection, message.toString()));
            }

            @Override
            public void sessionClosed(IoSession session) {
                connections.remove(session);
            }
        });
        socket.bind(new InetSocketAddress(HOST, socketPort));
        return this;
    }

    public int httpPort() {
        return http.port();
    }

    public int socketPort() {
        return socket.getLocalAddress().getPort();
    }

    /** Closes, from the server's side, each connection of the session id. */
    public void disconnect(String sid) {
        connections.values().stream().filter(c -> sid.equals(c.sid)).forEach(c -> c.close.run());
    }

    public void stop() {
        socket.dispose(true);
        http.stop();
    }

    /** Handles one message of a connection and gives the answer for it. */
    String handle(Connection connection, String text) {
        try {
            JSONObject message = JSON.parseObject(text);
            String action = message.getString("action");
            switch (message.getString("option")) {
                case "register":
                    if (!tokens.contains(message.getString("token"))) return answer("register", 401, null);
                    connection.sid = newId(sids);
                    return answer("register", 200, new JSONObject().fluentPut("sid", connection.sid));
                case "subscribe":
                    String key = message.getString("channel") + "/" + message.getString("item");
                    if ("delete".equals(action)) connection.subscriptions.remove(key);
                    else connection.subscriptions.put(key, message);
                    return answer("subscribe", 200, null);
                case "deliver":
                    int count = 0;
                    for (Connection target : connections.values()) {
                        if (reaches(message, action, target)) {
                            JSONObject copy = (JSONObject) message.clone();
                            target.send(copy.fluentPut("ack_id", newId(unacknowledged)).toJSONString());
                            count++;
                        }
                    }
                    return answer("deliver", 200, new JSONObject().fluentPut("count", count));
                case "ack":
                    return unacknowledged.remove(message.getString("ack_id")) ? answer("ack", 200, null) : answer("error", 404, null);
                case "heartbeat":
                    return answer("heartbeat", 200, null);
                default:
                    return answer("error", 400, null);
            }
        } catch (RuntimeException e) {
            return answer("error", 400, null);
        }
    }

    /** Whether a deliver by channel, item or sid reaches the connection. */
    static boolean reaches(JSONObject message, String action, Connection target) {
        String key = message.getString(action);
        if ("sid".equals(action)) return Objects.equals(key, target.sid);
        return key != null && target.subscriptions.values().stream().anyMatch(subscription ->
                key.equals(subscription.getString(action)) && holds(subscription.getJSONObject("filter"), message.getJSONObject("content")));
    }

    /** Whether the content holds for a FilterDescribeValue (field, operator, value) or FilterDescribeValues (describes). */
    static boolean holds(JSONObject filter, JSONObject content) {
        if (filter == null) return true;
        if (filter.containsKey("describes")) {
            return filter.getJSONArray("describes").stream().allMatch(d -> holds((JSONObject) d, content));
        }
        String actual = content == null ? null : content.getString(filter.getString("field"));
        String value = filter.getString("value");
        if (actual == null || value == null) return false;
        switch (String.valueOf(filter.getString("operator"))) {
            case "=":
            case "null":
                return actual.equals(value);
            case ">":
                return new BigDecimal(actual).compareTo(new BigDecimal(value)) > 0;
            case "<":
                return new BigDecimal(actual).compareTo(new BigDecimal(value)) < 0;
            default:
                return false;
        }
    }

    static String newId(Set<String> issued) {
        String id = UUID.randomUUID().toString().replace("-", "");
        issued.add(id);
        return id;
    }

    static String render(int status, JSONObject data) {
        return new JSONObject().fluentPut("status", status).fluentPut("data", data).toJSONString();
    }

    static String answer(String type, int status, JSONObject response) {
        return new JSONObject().fluentPut("type", type).fluentPut("status", status).fluentPut("response", response).toJSONString();
    }

    public static void main(String[] args) throws IOException {
        String serviceName = "mcs";
        Map<String, String> clients = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            if (colon < 0) serviceName = args[i];
            else clients.put(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        McsServerStandIn server = new McsServerStandIn(serviceName, clients)
                .start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("MCS server stand-in: HTTP and WebSocket on http://" + HOST + ":" + server.httpPort() + "/" + serviceName
                + ", socket on " + HOST + ":" + server.socketPort() + ", clients " + clients.keySet());
    }
}
