/*
 * Builds a registration message for a socket connection. The constructor fixes the option, and the
 * caller fills in the token and client identifier before sending.
 */
package io.solnovan.mcs.client.message;

/**
 *
 * Socket 连接注册报文
 *
 */
public class MessageRegister extends MessageBase {

    private String token;
    private String client_identifier;

    public MessageRegister() {
        // Setting the option here means every instance already carries option "register", even
        // before a token is set.
        setOption("register");
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getClient_identifier() {
        return client_identifier;
    }

    public void setClient_identifier(String client_identifier) {
        this.client_identifier = client_identifier;
    }
}
