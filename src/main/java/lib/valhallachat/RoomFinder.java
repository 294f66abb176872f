package lib.valhallachat;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Looks for rooms: a device inquiry first, then a search for the chat service on each device
 * found, one device after another.
 */
public class RoomFinder implements DiscoveryListener {

    private MainGUI gui;
    private RoomFinderListener listener;
    private DiscoveryAgent agent;
    private Vector<RemoteDevice> devices = new Vector<RemoteDevice>();
    private Vector<DeviceClass> deviceClasses = new Vector<DeviceClass>();
    private Vector<ServiceRecord> records = new Vector<ServiceRecord>();
    private Vector<DeviceClass> recordClasses = new Vector<DeviceClass>();
    // The device whose services are searched, -1 while the inquiry runs
    private volatile int current = -1;
    private volatile int transID;
    private volatile boolean cancelled;

    public RoomFinder(MainGUI gui, RoomFinderListener listener) {
        this.gui = gui;
        this.listener = listener;
    }

    /**
     * @param general true for a general inquiry, false for one that finds only the devices in
     * limited discoverable mode
     */
    public void findAvailableRooms(boolean general) throws BluetoothStateException {
        agent = gui.getLocalDevice().getDiscoveryAgent();
        agent.startInquiry(general ? DiscoveryAgent.GIAC : DiscoveryAgent.LIAC, this);
    }

    /** Stops the inquiry or service search under way; nothing more is reported. */
    public void cancelSearch() {
        cancelled = true;
        if (current < 0) {
            agent.cancelInquiry(this);
        } else {
            agent.cancelServiceSearch(transID);
        }
    }

    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
        if (!cancelled) {
            devices.add(btDevice);
            deviceClasses.add(cod);
            listener.addDevice(btDevice);
        }
    }

    public void inquiryCompleted(int discType) {
        if (cancelled) {
            return;
        }
        if (discType == INQUIRY_ERROR) {
            gui.displayAlert("Device search failed");
        } else {
            listener.deviceDiscoveryFinished(devices.size());
            if (devices.isEmpty()) {
                gui.displayAlert("No devices found");
            } else {
                searchNext();
            }
        }
    }

    public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        for (ServiceRecord record : servRecord) {
            records.add(record);
            recordClasses.add(deviceClasses.get(current));
        }
    }

    public void serviceSearchCompleted(int transID, int respCode) {
        if (!cancelled) {
            searchNext();
        }
    }

    /** Searches the next device, or hands on the rooms once every device has been searched. */
    private void searchNext() {
        current++;
        if (current == devices.size()) {
            if (records.isEmpty()) {
                gui.displayAlert("No rooms found");
            } else {
                listener.displayRooms(records.toArray(new ServiceRecord[0]),
                        recordClasses.toArray(new DeviceClass[0]), records.size());
            }
            return;
        }
        RemoteDevice device = devices.get(current);
        listener.searchingDevice(device);
        try {
            transID = agent.searchServices(new int[] {0x100}, new UUID[] {ChatServer.CHAT_UUID}, device, this);
        } catch (BluetoothStateException bse) {
            bse.printStackTrace();
            searchNext();
        }
    }
}
