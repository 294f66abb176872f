package lib.valhallachat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

/**
 * A room hosted on this device. It keeps its members' connections and relays every packet to all
 * of them and to the host's window.
 */
public class ChatRoom {

    private ChatPacketReceiver receiver;
    private String name;
    private boolean encrypted;
    private String localClientName;
    private Vector<Member> members = new Vector<Member>();
    private boolean closed;

    /**
     * @param encrypted whether the room's service is opened with encryption
     */
    public ChatRoom(ChatPacketReceiver receiver, String name, boolean encrypted) {
        this.receiver = receiver;
        this.name = name;
        this.encrypted = encrypted;
    }

    /** The host's name, sent to every newcomer. */
    public void setLocalClientName(String localClientName) {
        this.localClientName = localClientName;
    }

    String getName() {
        return name;
    }

    boolean isEncrypted() {
        return encrypted;
    }

    /** Takes a new connection, whose first packet names the newcomer. */
    void addConnection(StreamConnection conn) throws IOException {
        new Thread(new Member(conn)).start();
    }

    /** Relays a packet to every member and to the host's window. */
    public synchronized void receivePacket(ChatPacket cp) {
        for (Member member : members) {
            member.send(cp);
        }
        receiver.receivePacket(cp);
    }

    /** Closes every member's connection. */
    public synchronized void disconnect() {
        closed = true;
        for (Member member : members) {
            member.close();
        }
        members.clear();
    }

    /** Tells the newcomer who is in the room, then announces it to everyone. */
    private synchronized void join(Member member) {
        member.send(new ChatPacket(6, localClientName, localClientName));
        for (Member other : members) {
            member.send(new ChatPacket(6, other.name, localClientName));
        }
        members.add(member);
        receivePacket(new ChatPacket(4, "", member.name));
    }

    private synchronized void leave(Member member) {
        if (members.remove(member) && !closed) {
            receivePacket(new ChatPacket(5, "", member.name));
        }
    }

    /** A member's connection, read in a thread of its own. */
    private class Member implements Runnable {

        private StreamConnection conn;
        private DataInputStream in;
        private DataOutputStream out;
        private String name;

        Member(StreamConnection conn) throws IOException {
            this.conn = conn;
            in = conn.openDataInputStream();
            out = conn.openDataOutputStream();
        }

        public void run() {
            try {
                name = ChatPacket.read(in).getSender();
                join(this);
                while (true) {
                    receivePacket(ChatPacket.read(in));
                }
            } catch (IOException ioe) {
                close();
                leave(this);
            }
        }

        void send(ChatPacket cp) {
            try {
                cp.write(out);
            } catch (IOException ioe) {
                // The reader sees the broken connection too, and announces the departure.
                close();
            }
        }

        void close() {
            try {
                in.close();
                conn.close();
                // Last, as its flush fails once the other side has closed
                out.close();
            } catch (IOException closed) {
            }
        }
    }
}
