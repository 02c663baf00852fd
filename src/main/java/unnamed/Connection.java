/*
 * Opens a TCP socket and starts a reader thread in the constructor. In both directions a message
 * is one command byte, a four-byte length and the payload. The reader passes each packet to
 * NetworkManager.received. send is synchronized, so packets sent from different threads never
 * interleave.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/** The socket to the game server; its thread reads each message and queues it in NetworkManager. */
public final class Connection implements Runnable {

    private StreamConnection socket;
    private DataInputStream in;
    private DataOutputStream out;
    private NetworkManager manager;
    private boolean open;

    public Connection(NetworkManager manager, String host, int port) throws IOException {
        this.manager = manager;
        socket = (StreamConnection) Connector.open("socket://" + host + ":" + port);
        in = socket.openDataInputStream();
        out = socket.openDataOutputStream();
        open = true;
        new Thread(this).start();
    }

    public final synchronized void send(Packet packet) throws IOException {
        byte[] data = packet.getData();
        out.writeByte(packet.command);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
        // Recorded only after the flush succeeded.
        manager.lastSent = packet;
    }

    public final void run() {
        try {
            while (open) {
                byte command = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                manager.received(new Packet(command, data));
            }
        } catch (IOException e) {
            // Once close() has cleared open, the failing read is expected and no loss is reported.
            if (open) {
                manager.connectionLost();
            }
        }
        close();
    }

    public final void close() {
        // Cleared before the socket closes, so the reader's resulting read error is not reported
        // as a lost connection.
        open = false;
        try {
            socket.close();
        } catch (Exception e) {
        }
    }
}
