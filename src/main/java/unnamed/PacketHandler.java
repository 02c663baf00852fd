/*
 * Implementations get one Packet at a time through handleMessage.
 */
package unnamed;

public interface PacketHandler {
    void handleMessage(Packet packet);
}
