/*
 * Runtime exception for registration failures that carries an optional error code and a
 * propertiesKey flag. Constructors that take an error code but no flag pass true on to the fuller
 * forms. The message-only and message-with-cause forms leave errorCode null, and the flag keeps
 * its field default of true.
 */
package io.solnovan.mcs.client.exception;

/**
 * mcs 注册出错
 */
public class McsRegisterException extends RuntimeException {
    private String errorCode;
    private boolean propertiesKey = true;

    public McsRegisterException(String message) {
        super(message);
    }

    public McsRegisterException(String errorCode, String message) {
        this(errorCode, message, true);
    }

    public McsRegisterException(String errorCode, String message, Throwable cause) {
        this(errorCode, message, cause, true);
    }

    public McsRegisterException(String errorCode, String message, boolean propertiesKey) {
        super(message);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }

    public McsRegisterException(String errorCode, String message, Throwable cause, boolean propertiesKey) {
        super(message, cause);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }

    public McsRegisterException(String message, Throwable cause) {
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
