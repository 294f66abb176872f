package lib.valhallachat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message of the chat. The signal tells what it is: 0 typed text, 4 the sender has entered the
 * room, 5 the sender has left it, 6 the message names a user already in the room.
 */
public class ChatPacket {

    private int signal;
    private String msg;
    private String sender;

    public ChatPacket(int signal, String msg, String sender) {
        this.signal = signal;
        this.msg = msg;
        this.sender = sender;
    }

    public int getSignal() {
        return signal;
    }

    public String getMsg() {
        return msg;
    }

    public String getSender() {
        return sender;
    }

    /** Writes the packet to a connection's stream as the signal, the message and the sender. */
    void write(DataOutputStream out) throws IOException {
        out.writeInt(signal);
        out.writeUTF(msg);
        out.writeUTF(sender);
        out.flush();
    }

    /** Reads a packet in the form write gives it. */
    static ChatPacket read(DataInputStream in) throws IOException {
        return new ChatPacket(in.readInt(), in.readUTF(), in.readUTF());
    }
}
