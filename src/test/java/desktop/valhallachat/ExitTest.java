/*
 * Each test runs the program in a JVM of its own, with main below as that JVM's entry point, and
 * asserts that the child ends with exit value 0 within sixty seconds. The child starts an emulated
 * Bluetooth stack or none, opens the window, and ends it through File > Exit or a window-closing
 * event sent on the event thread. If the program outlives that, the child exits with 3, which
 * fails the parent's check for 0.
 */
package desktop.valhallachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/** Starting and ending the program as a user does, each run in a JVM of its own. */
public class ExitTest {

    /**
     * The program under test: args[0] is "emulated" for a Bluetooth stack, anything else for none;
     * args[1] "menu" ends it by File > Exit, "close" by closing the window. Exits with 3 if the
     * program outlives that.
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("emulated")) {
            EmulatorTestsHelper.startInProcessServer();
            BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
        }
        MainDisplay.main(args);
        if (!args[0].equals("emulated")) {
            // With no stack a message box is expected; it is answered with OK and its text is
            // printed after "box: " for the parent to find.
            System.out.println("box: " + Instance.answerMessageBox(JOptionPane.OK_OPTION));
        }
        // A one-element array, because the anonymous Callable can only capture final locals yet
        // must hand the window back.
        final MainDisplay[] window = new MainDisplay[1];
        Instance.waitFor("the window", new Callable<Boolean>() {
            public Boolean call() {
                for (Frame frame : Frame.getFrames()) {
                    if (frame instanceof MainDisplay && frame.isShowing()) {
                        window[0] = (MainDisplay) frame;
                    }
                }
                return window[0] != null;
            }
        });
        // The exit item is a private field, so reflection reads it from the window that was found.
        Field exit = MainDisplay.class.getDeclaredField("menuItemExit");
        exit.setAccessible(true);
        final JMenuItem menuItemExit = (JMenuItem) exit.get(window[0]);
        final boolean menu = args[1].equals("menu");
        // The click and the event are sent on the event thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (menu) {
                    menuItemExit.doClick();
                } else {
                    window[0].dispatchEvent(new WindowEvent(window[0], WindowEvent.WINDOW_CLOSING));
                }
            }
        });
        // If the program ends the JVM during this wait, the exit with 3 is never reached.
        Thread.sleep(10000);
        System.exit(3);
    }

    private static String run(String stack, String way) throws Exception {
        // Starts the same java binary with the same class path, with stderr merged into stdout so
        // both appear in the output.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java", "-cp", System.getProperty("java.class.path"), ExitTest.class.getName(), stack, way)
                .redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe;
        // the read ends once the child's output closes.
        for (int b = in.read(); b != -1; b = in.read()) {
            output.write(b);
        }
        // waitFor returns false while the child still runs after sixty seconds.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // The child's output is the failure message, so a failing run shows what the child
        // printed.
        assertEquals(output.toString(), 0, process.exitValue());
        return output.toString();
    }

    @Test
    public void exitMenuEndsTheProgram() throws Exception {
        run("emulated", "menu");
    }

    @Test
    public void closingTheWindowEndsTheProgram() throws Exception {
        run("emulated", "close");
    }

    @Test
    public void withoutBluetoothTheErrorShowsAndTheWindowOpens() throws Exception {
        String output = run("none", "menu");
        assertTrue(output, output.contains("box: Cannot initiate the bluetooth device"));
    }
}
