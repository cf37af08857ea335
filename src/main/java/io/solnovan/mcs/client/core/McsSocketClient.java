/*
 * Deprecated plain-socket transport built on Apache MINA. authorization stores the credentials and
 * starts a thread whose connector opens a session. When the session opens, the handler sends a
 * register message, and the server's register reply supplies the sid. connect polls for that sid
 * and sendMessage polls for the session, so callers block on state that the I/O thread fills in;
 * both fields are volatile because MINA's threads write them and the caller's thread reads them.
 * Incoming messages, closes and errors are forwarded to the McsClientCallback.
 */
package io.solnovan.mcs.client.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.solnovan.mcs.client.callback.McsClientCallback;
import io.solnovan.mcs.client.exception.McsRegisterException;
import io.solnovan.mcs.client.exception.McsRuntimeException;
import io.solnovan.mcs.client.message.MessageRegister;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.FilterEvent;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

@Deprecated
class McsSocketClient {

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Null until a register reply with status 200 arrives; connect waits on it.
     */
    private volatile String sid;
    private String address;
    private int port;
    private McsClientCallback mcsClientCallback;
    /**
     * Set in sessionOpened; sendMessage waits until it exists and is connected.
     */
    private volatile IoSession ioSession;
    private String token;
    private String client_identifier;

    protected McsSocketClient(String address, int port, McsClientCallback mcsClientCallback) {
        this.address = address;
        this.port = port;
        this.mcsClientCallback = mcsClientCallback;
    }

    /**
     * Polls every 100 ms from a 3000 ms budget. After 30 sleeps the budget reaches 0 and the next
     * check throws 401, so the wait is about three seconds. An interrupt is printed and the loop
     * keeps going.
     */
    protected void connect() {
        int timeout = 3000;
        while (sid == null || "".equals(sid)) {
            if (timeout <= 0) throw new McsRegisterException("401", "register failure, may need to try again.");
            timeout -= 100;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; connecting and registering run on a new thread, and a later connect() is
     * what waits for them.
     */
    protected void authorization(String token, String client_identifier) {
        this.token = token;
        this.client_identifier = client_identifier;
        new Thread(new Connect()).start();
    }


    /**
     * Runs on its own thread for the whole life of one connection.
     */
    class Connect implements Runnable {

        @Override
        public void run() {

            NioSocketConnector connector = new NioSocketConnector();
            DefaultIoFilterChainBuilder chain = connector.getFilterChain();
            ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
            // Messages travel as Java-serialized objects, and only String is accepted for
            // deserialization, so both sides exchange JSON text wrapped as serialized strings.
            codecFactory.accept(String.class.getName());
            ProtocolCodecFilter filter = new ProtocolCodecFilter(codecFactory);
            chain.addLast( "filter", filter );
            connector.setHandler(new IoHandler() {

                @Override
                public void exceptionCaught(IoSession session, Throwable throwable) throws Exception {
                    mcsClientCallback.onMcsError(throwable);
                }

                @Override
                public void inputClosed(IoSession session) throws Exception {
                    // Closing the session here leads on to sessionClosed, which reports the close
                    // to the callback.
                    session.closeNow();
                }

                @Override
                public void event(IoSession ioSession, FilterEvent filterEvent) throws Exception {

                }

                //接收消息
                @Override
                public void messageReceived(IoSession session, Object message) throws Exception {
                    String content = message.toString();
                    JSONObject json = JSON.parseObject(content);
                    // Only a register reply with status 200 and a response object sets the sid,
                    // which unblocks connect(). Example:
                    // {"type":"register","status":200,"response":{"sid":"abc"}} sets sid to "abc";
                    // any other message leaves it unchanged.
                    if(json.containsKey("type") && "register".equals(json.getString("type"))) {
                        if(json.getIntValue("status") == 200 && json.containsKey("response")) {
                            setSid(json.getJSONObject("response").getString("sid"));
                        }
                    }
                    // Every message, the register reply included, is also passed to the callback.
                    mcsClientCallback.onMcsMessage(content);
                }
                //发送消息
                @Override
                public void messageSent(IoSession session, Object message) throws Exception {
                }
                //关闭
                @Override
                public void sessionClosed(IoSession session) throws Exception {
                    mcsClientCallback.onMcsClose();
                }

                @Override
                public void sessionCreated(IoSession session) throws Exception {
                }

                @Override
                public void sessionIdle(IoSession session, IdleStatus idleStatus) throws Exception {
                }
                //建立
                @Override
                public void sessionOpened(IoSession session) throws Exception {
                    // Storing the session here is what lets sendMessage stop waiting.
                    ioSession = session;

                    MessageRegister register = new MessageRegister();
                    // The sid is sent empty because the server has not assigned one yet.
                    register.setSid("");
                    register.setToken(token);
                    register.setClient_identifier(client_identifier);
                    while (ioSession == null && !ioSession.isConnected()) {
                        Thread.sleep(1000);
                    }
                    // The register request goes out as JSON text, and its reply is handled in
                    // messageReceived.
                    ioSession.write(JSON.toJSONString(register));

                    mcsClientCallback.onMcsOpen();
                }
            });
            connector.setConnectTimeoutCheckInterval(30);
            ConnectFuture cf = connector.connect(new InetSocketAddress(address,port));
            // Blocks this thread until the connect attempt ends. If it succeeded, the thread waits
            // until the session closes and then disposes of the connector, so each Connect thread
            // serves one session.
            cf.awaitUninterruptibly();
            if (cf.isConnected()) cf.getSession().getCloseFuture().awaitUninterruptibly();
            connector.dispose();
        }
    }

    protected void sendMessage(String message) throws Exception {
        int timeout = 3000;
        // Checks a 3000 ms budget before each one-second sleep. Three sleeps bring it to 0 and the
        // fourth check throws 500, so the wait is about three seconds.
        while (ioSession==null || (ioSession!=null && !ioSession.isConnected())) {
            if (timeout <= 0) throw new McsRuntimeException("500", "there is no connection, may need to connect again.");
            timeout -= 1000;
            Thread.sleep(1000);
        }
        ioSession.write(message);
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return this.sid;
    }
}
