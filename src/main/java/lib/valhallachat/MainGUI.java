package lib.valhallachat;

import javax.bluetooth.LocalDevice;

/**
 * The window that the chat library works for: it gives the local device and shows messages.
 */
public interface MainGUI {

    LocalDevice getLocalDevice();

    void displayAlert(String msg);
}
