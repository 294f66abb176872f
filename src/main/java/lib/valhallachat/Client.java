package lib.valhallachat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * A connection to a room hosted on another device. The room's packets are read in a thread of
 * their own and handed to the receiver.
 */
public class Client implements Runnable {

    private ChatPacketReceiver receiver;
    private StreamConnection conn;
    private DataInputStream in;
    private DataOutputStream out;
    private String localName;
    private volatile boolean disconnected;

    /** Connects to the room's service. */
    public Client(ChatPacketReceiver receiver, ServiceRecord sr) throws IOException {
        this.receiver = receiver;
        conn = (StreamConnection) Connector.open(sr.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        in = conn.openDataInputStream();
        out = conn.openDataOutputStream();
        new Thread(this).start();
    }

    public String getLocalName() {
        return localName;
    }

    /** Makes this user known to the room under the given name. */
    public void setLocalName(String localName) {
        this.localName = localName;
        sendPacket(new ChatPacket(4, "", localName));
    }

    public synchronized void sendPacket(ChatPacket cp) {
        try {
            cp.write(out);
        } catch (IOException ioe) {
            System.err.println("Problem sending a packet");
            ioe.printStackTrace();
        }
    }

    /** Reads the room's packets until the connection closes. */
    public void run() {
        try {
            while (true) {
                receiver.receivePacket(ChatPacket.read(in));
            }
        } catch (IOException ioe) {
            close();
            // Only a connection that the room closed is reported.
            if (!disconnected) {
                receiver.disconnectClient(this);
            }
        }
    }

    /** Leaves the room. */
    public void disconnect() {
        disconnected = true;
        close();
    }

    private void close() {
        try {
            in.close();
            conn.close();
            // Last, as its flush fails once the other side has closed
            out.close();
        } catch (IOException closed) {
        }
    }
}
