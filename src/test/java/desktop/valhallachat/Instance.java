package desktop.valhallachat;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Test helper: one instance of the program on an emulated Bluetooth device of its own. The event
 * thread is switched to the instance's device before each action.
 */
class Instance {

    private static final List<Instance> started = new ArrayList<Instance>();

    final Object stack;
    MainDisplay window;

    /** Starts an instance, storing userName first unless it is null. */
    Instance(String userName) throws Exception {
        if (userName != null) {
            new PreferencesDesktop(userName, -1).save();
        }
        final Object[] id = new Object[1];
        Thread thread = new Thread() {
            public void run() {
                try {
                    EmulatorTestsHelper.useThreadLocalEmulator();
                    id[0] = BlueCoveImpl.getThreadBluetoothStackID();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        thread.start();
        thread.join();
        stack = id[0];
        edt(new Runnable() {
            public void run() {
                window = new MainDisplay();
                window.setVisible(true);
            }
        });
        started.add(this);
    }

    /** Closes every instance started, and its device. */
    static void closeAll() throws Exception {
        for (Instance instance : started) {
            instance.edt(new Runnable() {
                public void run() {
                    BlueCoveImpl.shutdownThreadBluetoothStack();
                }
            });
        }
        started.clear();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    /** Runs the action on the event thread, failing if it does not end in time. */
    void edt(Runnable action) throws Exception {
        FutureTask<Object> task = new FutureTask<Object>(onDevice(action), null);
        SwingUtilities.invokeLater(task);
        task.get(30, TimeUnit.SECONDS);
    }

    private Runnable onDevice(final Runnable action) {
        return new Runnable() {
            public void run() {
                BlueCoveImpl.setThreadBluetoothStackID(stack);
                action.run();
            }
        };
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name) throws Exception {
        Field f = MainDisplay.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(window);
    }

    void click(String button) throws Exception {
        final AbstractButton b = field(button);
        edt(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** For buttons that open a modal dialog, which would block edt until it closes. */
    void clickLater(String button) throws Exception {
        final AbstractButton b = field(button);
        SwingUtilities.invokeLater(onDevice(new Runnable() {
            public void run() {
                b.doClick();
            }
        }));
    }

    /** The text of a label, button or text field. */
    String text(String name) throws Exception {
        Object c = field(name);
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        }
        return ((JTextComponent) c).getText();
    }

    List<String> list(String name) throws Exception {
        ListModel model = ((JList) field(name)).getModel();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < model.getSize(); i++) {
            items.add(String.valueOf(model.getElementAt(i)));
        }
        return items;
    }

    void type(final String text) throws Exception {
        final JTextComponent input = field("textInput");
        edt(new Runnable() {
            public void run() {
                input.setText(text);
            }
        });
        click("buttonSend");
    }

    /**
     * New room, the name typed, OK. The room's own threads start with no device of their own: this
     * instance's becomes theirs, as the one device of a real run is.
     */
    void host(final String room) throws Exception {
        BlueCoveImpl.setDefaultThreadBluetoothStackID(stack);
        clickLater("buttonNewRoom");
        waitShowing("dialogNewRoom");
        final JTextComponent name = field("textRoomName");
        final AbstractButton ok = field("buttonNewRoomOK");
        edt(new Runnable() {
            public void run() {
                name.setText(room);
                ok.doClick();
            }
        });
    }

    /** Search, then Search in the dialog, until the search ends with rooms or a message. */
    void search() throws Exception {
        clickLater("buttonSearch");
        waitShowing("dialogSearch");
        final String search = text("buttonStartSearch");
        click("buttonStartSearch");
        waitFor("the search to end", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((AbstractButton) field("buttonJoin")).isEnabled() || text("buttonStartSearch").equals(search);
            }
        });
    }

    void waitShowing(final String dialog) throws Exception {
        waitFor(dialog, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((JDialog) field(dialog)).isShowing();
            }
        });
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The message box showing, or null. */
    static JOptionPane messageBox() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
            }
        }
        return null;
    }

    /** Waits for a message box, answers it with the given option and returns its message. */
    static String answerMessageBox(final int option) throws Exception {
        waitFor("a message box", new Callable<Boolean>() {
            public Boolean call() {
                return messageBox() != null;
            }
        });
        final JOptionPane pane = messageBox();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                pane.setValue(option);
            }
        });
        return String.valueOf(pane.getMessage());
    }
}
