package lib.valhallachat;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Follows a RoomFinder's search: the devices found, the device being searched and the rooms.
 */
public interface RoomFinderListener {

    void addDevice(RemoteDevice device);

    void deviceDiscoveryFinished(int nDevices);

    void searchingDevice(RemoteDevice rdev);

    /** classes[i] is the class of the device that hosts sRecords[i]. */
    void displayRooms(ServiceRecord[] sRecords, DeviceClass[] classes, int nServices);
}
