/*
 * Holds the three plain strings a client supplies to obtain authorization: its name, its
 * credential and an identifier. Each is stored and read back unchanged, and each stays null until
 * it is set.
 */
package io.solnovan.mcs.client.bean;

/**
 * 获取认证的请求参数
 */
public class ObtainAuthorizationModel {

    private String clientName;
    private String clientCredential;
    private String clientIdentifier;

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientCredential() {
        return clientCredential;
    }

    public void setClientCredential(String clientCredential) {
        this.clientCredential = clientCredential;
    }

    public String getClientIdentifier() {
        return clientIdentifier;
    }

    public void setClientIdentifier(String clientIdentifier) {
        this.clientIdentifier = clientIdentifier;
    }
}
