/*
 * A stand-in for the vendor signing agent's exception (see NetSignAgent): the server refused a
 * request, with its error code.
 */
package cn.com.infosec.netsign.agent.exception;

public class ServerProcessException extends NetSignAgentException {
    private final int errorCode;

    public ServerProcessException(int errorCode, String message) {
        super(errorCode + ": " + message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
