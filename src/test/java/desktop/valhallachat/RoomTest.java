/*
 * Runs several application instances on the emulated Bluetooth stack that the base class starts,
 * and drives them through hosting, searching for, joining, chatting in and leaving a room. Each
 * instance's Swing widgets are read and clicked by field name. Messages between instances arrive
 * asynchronously, so waitForUsers and waitForChat poll through waitFor until the expected list or
 * chat line appears. meet builds the common two-party room that most chat and leave tests start
 * from. The base class closes every instance and restores the locale after each test.
 */
package desktop.valhallachat;

import static desktop.valhallachat.Instance.answerMessageBox;
import static desktop.valhallachat.Instance.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.Test;

/** Hosting, finding, joining, chatting in and leaving rooms, with instances on emulated devices. */
public class RoomTest extends OnEmulator {

    /**
     * Set by each test or by meet; JUnit builds a new test object per test method, so these never
     * carry over between tests.
     */
    private Instance host;
    private Instance member;

    @Test
    public void hostedRoomIsFoundBySearch() throws Exception {
        host = new Instance("Hostess");
        member = new Instance("Viking");
        host.host("Mead Hall");
        assertEquals("Mead Hall", host.text("labelRoomName"));
        // A hosted room shows its name in this exact green (RGB 51, 153, 0).
        assertEquals(new Color(51, 153, 0), ((JLabel) host.field("labelRoomName")).getForeground());
        assertTrue(host.text("textChat").contains("The room Mead Hall has been created"));
        assertEquals(asList("Hostess"), host.list("listUsers"));

        // Records every new value of the status label's text and the progress bar's string while
        // the search runs, because the final label alone would show only the last step.
        final List<Object> seen = new ArrayList<Object>();
        PropertyChangeListener recorder = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                seen.add(evt.getNewValue());
            }
        };
        ((JComponent) member.field("labelSearchStatus")).addPropertyChangeListener("text", recorder);
        ((JComponent) member.field("progressBarSearch")).addPropertyChangeListener("string", recorder);
        member.search();
        // The search messages and the room entry both embed the host's friendly device name.
        String device = host.window.getLocalDevice().getFriendlyName();
        // containsAll accepts the steps in any order and ignores extra updates; the recorded list
        // is the failure message.
        assertTrue(seen.toString(), seen.containsAll(asList("Found 1 devices", "Searching in: " + device,
                "Device: 1/1", "Rooms available:")));
        assertEquals(asList("Device: " + device + " Room: Mead Hall"), member.list("listRoom"));
        // The first room found comes back preselected, which is what enables Join.
        assertEquals(0, ((JList) member.field("listRoom")).getSelectedIndex());
        assertTrue(((AbstractButton) member.field("buttonJoin")).isEnabled());
    }

    @Test
    public void roomWithoutNameIsShownAsUnknown() throws Exception {
        host = new Instance("Hostess");
        member = new Instance("Viking");
        // An empty room name is hosted to check the fallback label on both the host and the
        // searcher.
        host.host("");
        assertEquals("Unknown", host.text("labelRoomName"));
        member.search();
        assertTrue(member.list("listRoom").get(0).endsWith("Room: Unknown"));
    }

    @Test
    public void searchSaysWhenNothingIsFound() throws Exception {
        member = new Instance("Viking");
        member.search();
        // With no other instance running, no device is found; the unhosted instance created next
        // gives a device but no rooms.
        assertEquals("No devices found", member.text("labelSearchStatus"));
        new Instance("Hostess");
        member.search();
        assertEquals("No rooms found", member.text("labelSearchStatus"));
        assertFalse(((AbstractButton) member.field("buttonJoin")).isEnabled());
    }

    @Test
    public void cancelStopsTheSearch() throws Exception {
        host = new Instance("Hostess");
        member = new Instance("Viking");
        host.host("Mead Hall");
        // clickLater is used because the click opens dialogSearch, and the test must wait for it
        // to show before clicking inside it.
        member.clickLater("buttonSearch");
        member.waitShowing("dialogSearch");
        // The first click starts the search and the second cancels it.
        member.click("buttonStartSearch");
        member.click("buttonStartSearch");
        assertEquals("Search cancelled", member.text("labelSearchStatus"));
        // Rechecks after four seconds that a late search result does not overwrite the cancelled
        // status.
        Thread.sleep(4000);
        assertEquals("Search cancelled", member.text("labelSearchStatus"));
        assertEquals("Search", member.text("buttonStartSearch"));
        assertFalse(((AbstractButton) member.field("buttonJoin")).isEnabled());
    }

    /** The host hosts Mead Hall and the member joins it. */
    private void meet() throws Exception {
        host = new Instance("Hostess");
        member = new Instance("Viking");
        host.host("Mead Hall");
        member.search();
        member.click("buttonJoin");
        waitForUsers(host, "Hostess", "Viking");
        waitForUsers(member, "Hostess", "Viking");
    }

    /**
     * The list must equal the names in exactly this order, so a missing, extra or reordered user
     * keeps the wait going.
     */
    private static void waitForUsers(final Instance instance, final String... users) throws Exception {
        waitFor("users " + asList(users), new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return instance.list("listUsers").equals(asList(users));
            }
        });
    }

    private static void waitForChat(final Instance instance, final String line) throws Exception {
        waitFor(line, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Appending the newline matches a whole line, so "Viking: still here" does not
                // match inside a longer line.
                return instance.text("textChat").contains(line + "\n");
            }
        });
    }

    @Test
    public void joiningShowsEveryoneInTheRoom() throws Exception {
        meet();
        Instance third = new Instance("Freya");
        third.search();
        third.click("buttonJoin");
        waitForUsers(third, "Hostess", "Viking", "Freya");
        assertEquals("Mead Hall", third.text("labelRoomName"));
        assertTrue(((AbstractButton) third.field("buttonSend")).isEnabled());
        // Both earlier members must see the entry notice and the updated three-name list.
        for (Instance other : asList(host, member)) {
            waitForChat(other, "Freya has entered the room");
            waitForUsers(other, "Hostess", "Viking", "Freya");
        }
    }

    @Test
    public void encryptedRoomIsJoinedOverAnEncryptedLink() throws Exception {
        host = new Instance("Hostess");
        member = new Instance("Viking");
        host.click("radioEncryptionYes");
        host.host("Mead Hall");
        member.search();
        member.click("buttonJoin");
        waitForUsers(member, "Hostess", "Viking");
        // The room entry wraps the host's ServiceRecord; the one-element array carries the
        // encryption flag out of the Runnable run on the event thread.
        ListElement room = (ListElement) ((JList) member.field("listRoom")).getModel().getElementAt(0);
        final RemoteDevice hostDevice = ((ServiceRecord) room.getElement()).getHostDevice();
        final boolean[] encrypted = new boolean[1];
        member.edt(new Runnable() {
            public void run() {
                encrypted[0] = hostDevice.isEncrypted();
            }
        });
        assertTrue(encrypted[0]);
    }

    @Test
    public void joiningFromASessionAsksFirst() throws Exception {
        meet();
        // Searching again while inside a room makes Join ask for confirmation; answering No must
        // keep the session, which the chat line reaching the host proves.
        member.search();
        member.clickLater("buttonJoin");
        assertTrue(answerMessageBox(JOptionPane.NO_OPTION).startsWith("Joining this room will disconnect you"));
        member.type("still here");
        waitForChat(host, "Viking: still here");
        assertEquals("Mead Hall", member.text("labelRoomName"));
    }

    @Test
    public void joiningARoomThatIsGoneFails() throws Exception {
        host = new Instance("Hostess");
        member = new Instance("Viking");
        host.host("Mead Hall");
        member.search();
        // The host disconnects after the search, so the member's list still offers a room that is
        // gone.
        host.click("buttonDisconnect");
        member.clickLater("buttonJoin");
        assertEquals("Error connecting to the room", answerMessageBox(JOptionPane.OK_OPTION));
        assertEquals("Not connected", member.text("labelRoomName"));
        assertFalse(((AbstractButton) member.field("buttonSend")).isEnabled());
    }

    @Test
    public void textReachesEveryoneOnce() throws Exception {
        meet();
        host.type("Welcome");
        member.type("Skål");
        for (Instance each : asList(host, member)) {
            waitForChat(each, "Viking: Skål");
            String chat = each.text("textChat");
            // Equal first and last positions mean the line was not delivered twice; the whole chat
            // is the failure message.
            assertEquals(chat, chat.indexOf("Hostess: Welcome\n"), chat.lastIndexOf("Hostess: Welcome\n"));
            assertEquals(chat, chat.indexOf("Viking: Skål\n"), chat.lastIndexOf("Viking: Skål\n"));
            // Each side must show the host's line before the member's, matching the order they
            // were typed.
            assertTrue(chat.indexOf("Hostess: Welcome\n") < chat.indexOf("Viking: Skål\n"));
        }
    }

    @Test
    public void memberLeavesQuietly() throws Exception {
        meet();
        member.click("buttonDisconnect");
        assertEquals("Not connected", member.text("labelRoomName"));
        assertFalse(((AbstractButton) member.field("buttonSend")).isEnabled());
        waitForChat(host, "Viking has left the room");
        waitForUsers(host, "Hostess");
        // Waits a second, then checks that the member leaving raised no message box on either
        // side.
        Thread.sleep(1000);
        assertNull(Instance.messageBox());
    }

    @Test
    public void hostClosesTheRoom() throws Exception {
        meet();
        host.click("buttonDisconnect");
        // The member is told with a message box, answered with OK before its state is checked.
        assertEquals("The server has closed the chat room", answerMessageBox(JOptionPane.OK_OPTION));
        assertEquals("Not connected", member.text("labelRoomName"));
        assertFalse(((AbstractButton) member.field("buttonSend")).isEnabled());
        // Once the host has closed the room, a fresh search no longer finds it.
        member.search();
        assertEquals("No rooms found", member.text("labelSearchStatus"));
    }
}
