/*
 * Implements both client callback interfaces, so one object serves McsClient and
 * SolnoVanMcsClient; the variants that take a ClientType forward to the plain ones. Each open or
 * close releases a semaphore that tests acquire with a timeout, and each message is parsed to JSON
 * and queued. answer and delivery read the queue in order and discard every message that does not
 * match, so a test must ask for messages in the order the server sends them.
 */
package io.solnovan.mcs.client.core;

import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.solnovan.mcs.client.callback.McsClientCallback;
import io.solnovan.mcs.client.callback.SolnoVanMcsClientCallback;
import io.solnovan.mcs.client.constant.ClientType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** Keeps what a client's callback gets, for the tests to wait on. */
class Recorder implements SolnoVanMcsClientCallback, McsClientCallback {

    /**
     * Each event adds one permit, so tryAcquire succeeds even when the event came before the test
     * began to wait.
     */
    final Semaphore opened = new Semaphore(0);
    final Semaphore closed = new Semaphore(0);
    private final BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();

    @Override
    public void onMcsOpen(ClientType clientType, Object param) {
        onMcsOpen();
    }

    @Override
    public void onMcsClose(ClientType clientType) {
        onMcsClose();
    }

    @Override
    public void onMcsMessage(ClientType clientType, String message) {
        onMcsMessage(message);
    }

    @Override
    public void onMcsError(ClientType clientType, Throwable e) {
        onMcsError(e);
    }

    @Override
    public void onMcsOpen() {
        opened.release();
    }

    @Override
    public void onMcsClose() {
        closed.release();
    }

    @Override
    public void onMcsMessage(String message) {
        messages.add(JSON.parseObject(message));
    }

    @Override
    public void onMcsError(Throwable e) {
        e.printStackTrace();
    }

    /** The server's answer of that type, passing over the messages before it. */
    JSONObject answer(String type) throws InterruptedException {
        return next(message -> type.equals(message.getString("type")));
    }

    /** The next deliver forwarded by the server, passing over the messages before it. */
    JSONObject delivery() throws InterruptedException {
        return next(message -> "deliver".equals(message.getString("option")));
    }

    private JSONObject next(Predicate<JSONObject> wanted) throws InterruptedException {
        // poll waits up to 5 seconds per message, so the wait starts again after each skipped
        // message; only 5 seconds with no message at all ends the loop.
        for (JSONObject message; (message = messages.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (wanted.test(message)) return message;
        }
        fail("no such message in 5 seconds");
        // Not reached, since fail throws AssertionError.
        return null;
    }
}
