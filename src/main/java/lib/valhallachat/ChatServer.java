package lib.valhallachat;

import java.io.IOException;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Offers a chat room as a Bluetooth service of the local device, with the room's name as its
 * service name, and hands every connection it accepts to the room.
 */
public class ChatServer implements Runnable {

    /** The service that RoomFinder searches for. */
    public static final UUID CHAT_UUID = new UUID("39f2a3f9abc1496d8aac3ef5b5d4926e", false);

    private ChatRoom chatRoom;
    private StreamConnectionNotifier notifier;

    /**
     * Registers the service and starts accepting. If the service cannot be opened, the error is
     * printed and the room gets no members.
     */
    public ChatServer(LocalDevice localDevice, ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        try {
            notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + CHAT_UUID
                    + ";encrypt=" + chatRoom.isEncrypted());
            // Set in the record, which takes any name, the empty one included
            ServiceRecord record = localDevice.getRecord(notifier);
            record.setAttributeValue(0x100, new DataElement(DataElement.STRING, chatRoom.getName()));
            localDevice.updateRecord(record);
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            new Thread(this).start();
        } catch (IOException ioe) {
            System.err.println("Problem opening the chat service");
            ioe.printStackTrace();
        }
    }

    /** Accepts connections until disconnect closes the service. */
    public void run() {
        try {
            while (true) {
                chatRoom.addConnection(notifier.acceptAndOpen());
            }
        } catch (IOException closed) {
        }
    }

    /** Withdraws the service, so that searches no longer find the room. */
    public void disconnect() {
        try {
            if (notifier != null) {
                notifier.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
