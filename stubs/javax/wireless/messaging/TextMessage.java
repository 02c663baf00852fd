/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type the game calls; no registry serves the
 * API.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
