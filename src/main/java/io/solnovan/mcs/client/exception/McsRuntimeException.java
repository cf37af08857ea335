/*
 * General runtime exception for the client, carrying an optional error code and a propertiesKey
 * flag; the socket client throws it with code "500" when send finds no connection. Error-code
 * constructors without a flag pass true on to the fuller forms. The message-only forms leave
 * errorCode null, and the flag defaults to true.
 */
package io.solnovan.mcs.client.exception;

public class McsRuntimeException extends RuntimeException {

    private String errorCode;
    private boolean propertiesKey = true;

    public McsRuntimeException(String message) {
        super(message);
    }

    public McsRuntimeException(String errorCode, String message) {
        this(errorCode, message, true);
    }

    public McsRuntimeException(String errorCode, String message, Throwable cause) {
        this(errorCode, message, cause, true);
    }

    public McsRuntimeException(String errorCode, String message, boolean propertiesKey) {
        super(message);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }

    public McsRuntimeException(String errorCode, String message, Throwable cause, boolean propertiesKey) {
        super(message, cause);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }

    public McsRuntimeException(String message, Throwable cause) {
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
