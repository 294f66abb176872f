package lib.valhallachat;

/**
 * Receives the packets of a chat session and hears when the room closes a client's connection.
 */
public interface ChatPacketReceiver {

    void receivePacket(ChatPacket cp);

    void disconnectClient(Client client);
}
