/*
 * Carries the single credential token returned when authorization succeeds; it is only stored and
 * read back.
 */
package io.solnovan.mcs.client.bean;

/**
 * 认证成功后返回的凭证
 */
public class ObtainCredentialModel {

    private String credentialToken;

    public String getCredentialToken() {
        return credentialToken;
    }

    public void setCredentialToken(String credentialToken) {
        this.credentialToken = credentialToken;
    }
}
