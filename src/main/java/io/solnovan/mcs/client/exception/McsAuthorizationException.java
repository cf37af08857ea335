/*
 * Runtime exception for authorization failures that carries an optional error code and a
 * propertiesKey flag. Constructors that take an error code but no flag delegate to the forms that
 * take one, passing true. The message-only and message-with-cause forms leave errorCode null and
 * keep the field default, which is also true.
 */
package io.solnovan.mcs.client.exception;

/**
 * mcs 认证出错
 */
public class McsAuthorizationException extends RuntimeException{
    private String errorCode;
    private boolean propertiesKey = true;

    public McsAuthorizationException(String message) {
        super(message);
    }

    public McsAuthorizationException(String errorCode, String message) {
        this(errorCode, message, true);
    }

    public McsAuthorizationException(String errorCode, String message, Throwable cause) {
        this(errorCode, message, cause, true);
    }

    public McsAuthorizationException(String errorCode, String message, boolean propertiesKey) {
        super(message);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }

    public McsAuthorizationException(String errorCode, String message, Throwable cause, boolean propertiesKey) {
        super(message, cause);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }

    public McsAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isPropertiesKey() {
        return propertiesKey;
    }

    public void setPropertiesKey(boolean propertiesKey) {
        this.propertiesKey = propertiesKey;
    }
}
