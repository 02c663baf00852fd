/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type the game calls; no registry serves the
 * API. Connector.open("sms://...") finds no protocol under the emulator, so no instance exists.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
