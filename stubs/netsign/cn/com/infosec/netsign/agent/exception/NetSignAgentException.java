/*
 * A stand-in for the vendor signing agent's exception (see NetSignAgent): a failure of the agent.
 */
package cn.com.infosec.netsign.agent.exception;

public class NetSignAgentException extends Exception {
    public NetSignAgentException(String message) {
        super(message);
    }
}
