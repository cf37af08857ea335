/*
 * Connects to a message service over a raw TCP socket using Apache MINA, exchanging JSON text
 * carried as Java-serialized strings. connect starts a background thread that runs Connect, which
 * opens the session, sends a register message on open and then blocks until the session closes.
 * Meanwhile the caller polls for the sid that the handler stores when a successful register reply
 * arrives. send waits for the shared ioSession to exist and be connected before writing. Every
 * session event is forwarded to the callback tagged as a socket client.
 */
package io.solnovan.mcs.client.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.solnovan.mcs.client.callback.SolnoVanMcsClientCallback;
import io.solnovan.mcs.client.constant.ClientType;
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

class SolnoVanMcsSocketClient  {

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String address;
    private int port;
    private SolnoVanMcsClientCallback mcsClientCallback;
    private volatile IoSession ioSession;
    private String token;
    private String clientIdentifier;
    private volatile boolean isConnect = false;

    protected SolnoVanMcsSocketClient(String address, int port,String token, String clientIdentifier,SolnoVanMcsClientCallback mcsClientCallback) {
        this.address = address;
        this.port = port;
        this.token  = token;
        this.clientIdentifier = clientIdentifier;
        this.mcsClientCallback = mcsClientCallback;
    }

    /**
     * Returns when the sid appears or after 30 polls of 100 ms (3000 ms in total). isConnect is
     * set only in the first case, so callers should check isConnect() afterwards instead of
     * treating a return as success.
     */
    protected void connect() {
        new Thread(new Connect()).start();
        int timeout = 3000;
        while (timeout>0){
            if(this.sid!=null && !"".equals(this.sid)){
                isConnect=true;
                break;
            }
            try{
                timeout-=100;
                Thread.sleep(100);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits in 1000 ms steps while there is no session or it is not connected. Starting from 3000,
     * the checks happen at 3000, 2000 and 1000, and the throw comes at 0, so it waits about three
     * seconds before throwing McsRuntimeException with code 500.
     */
    protected void send(String message) throws Exception {
        int timeout = 3000;
        while (ioSession == null || (ioSession!=null &&!ioSession.isConnected())){
            if (timeout <= 0) throw new McsRuntimeException("500", "there is no connection, may need to connect again.");
            timeout -= 1000;
            Thread.sleep(1000);
        }
        this.ioSession.write(message);
    }

    /**
     * Session id granted by the server. It is written on the MINA handler thread and read by
     * connect's polling loop, which is why it is volatile; sessionClosed clears it.
     */
    private volatile String sid;

    /**
     * Each connect() call creates a new thread and connector. run blocks that thread until the
     * session closes and then disposes the connector.
     */
    class Connect implements Runnable {

        @Override
        public void run() {
            NioSocketConnector connector = new NioSocketConnector();//创建连接
            DefaultIoFilterChainBuilder chain = connector.getFilterChain(); //设置过滤器
            ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
            // Only java.lang.String objects are accepted when decoding, so messageReceived can
            // treat each message as JSON text.
            codecFactory.accept("java.lang.String");
            ProtocolCodecFilter filter = new ProtocolCodecFilter(codecFactory);
            chain.addLast("filter", filter);
            connector.setHandler(new IoHandler() {
                @Override
                public void exceptionCaught(IoSession ioSession, Throwable throwable) throws Exception {
                    mcsClientCallback.onMcsError(ClientType.SOCKET,throwable);
                }
                @Override
                public void inputClosed(IoSession ioSession) throws Exception {
                    ioSession.closeNow();
                }

                @Override
                public void event(IoSession ioSession, FilterEvent filterEvent) throws Exception {}

                @Override
                public void messageReceived(IoSession ioSession, Object message) throws Exception {
                    String content = message.toString();
                    JSONObject json = JSON.parseObject(content);
                    // Only a register reply with status 200 that carries a response object updates
                    // the sid. Every message, including that reply, still reaches the callback
                    // afterwards.
                    if (json.containsKey("type") && "register".equals(json.getString("type"))
                            && json.getIntValue("status") == 200
                            && json.containsKey("response")) {
                        String sid = json.getJSONObject("response").getString("sid");
                        setSid(sid);
                    }
                    mcsClientCallback.onMcsMessage(ClientType.SOCKET,content);
                }

                @Override
                public void messageSent(IoSession ioSession, Object message) throws Exception {}

                @Override
                public void sessionClosed(IoSession ioSession) throws Exception {
                    // Clearing the sid means a later connect() has to wait for a fresh register
                    // reply.
                    isConnect = false;
                    setSid(null);
                    mcsClientCallback.onMcsClose(ClientType.SOCKET);
                }

                @Override
                public void sessionCreated(IoSession ioSession) throws Exception {}

                @Override
                public void sessionIdle(IoSession ioSession, IdleStatus idleStatus) throws Exception {}

                @Override
                public void sessionOpened(IoSession ioSession) throws Exception {
                    // The session is published before the register write so that send() can use it
                    // as soon as it exists.
                    SolnoVanMcsSocketClient.this.ioSession = ioSession;
                    MessageRegister register = new MessageRegister();
                    register.setSid("");
                    register.setToken(token);
                    register.setClient_identifier(clientIdentifier);
                    while (SolnoVanMcsSocketClient.this.ioSession == null
                            && !SolnoVanMcsSocketClient.this.ioSession.isConnected()){
                        Thread.sleep(1000);
                    }
                    ioSession.write(JSON.toJSONString(register));
                    mcsClientCallback.onMcsOpen(ClientType.SOCKET,ioSession);
                }
            });
            connector.setConnectTimeoutCheckInterval(30);
            ConnectFuture cf = connector.connect(new InetSocketAddress(address, port));
            cf.awaitUninterruptibly();
            // Waiting on the close future keeps the connector alive for the whole session; if the
            // connection attempt fails, run goes straight to dispose.
            if (cf.isConnected()) cf.getSession().getCloseFuture().awaitUninterruptibly();
            connector.dispose();
        }

    }
    public void setSid(String sid){
        this.sid = sid;
    }
    public String getSid(){
        return this.sid;
    }
    public boolean isConnect(){
        return this.isConnect;
    }

}
