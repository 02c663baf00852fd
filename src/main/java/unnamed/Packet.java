package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** One message on the wire: a command byte, then an int length and that many bytes of data. */
public final class Packet {

    public byte command;
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;
    private DataInputStream in;

    /** A message to write and send. */
    public Packet(byte command) {
        this.command = command;
        this.buffer = new ByteArrayOutputStream();
        this.out = new DataOutputStream(buffer);
    }

    /** A received message to read. */
    public Packet(byte command, byte[] data) {
        this.command = command;
        this.in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public final DataInputStream reader() {
        return in;
    }

    public final DataOutputStream writer() {
        return out;
    }

    public final byte[] getData() {
        return buffer == null ? new byte[0] : buffer.toByteArray();
    }

    public final void cleanup() {
        try {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
        }
    }
}
