/*
 * Wraps a discovered Bluetooth device or chat service as one list entry with its display name,
 * chat room name and device class. The service constructor chains to the device constructor
 * through the host device, then replaces the wrapped object and adds the room name and class.
 * toString builds the label from these fields, and the setters let callers change them afterwards.
 */
package desktop.valhallachat;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public class ListElement
{
    private ResourceBundle languages = ResourceBundle.getBundle ( "desktop/valhallachat/Languages" );

    /**
     * Holds either the RemoteDevice or the ServiceRecord the entry was built from, so its runtime
     * type depends on which constructor ran.
     */
    private Object element;
    private String deviceFriendlyName;
    private String chatRoomName;
    private int majorDeviceClass;
    private int minorDeviceClass;

    public ListElement()
    { }

    public ListElement( RemoteDevice device ) throws IOException
    {
        element = device;
        // Passing false lets the stack return a name it already knows instead of always asking the
        // remote device.
        deviceFriendlyName = device.getFriendlyName (false);

        if ( deviceFriendlyName == null )
            deviceFriendlyName = languages.getString ("Unknown");
    }

    public ListElement( ServiceRecord service, DeviceClass deviceClass ) throws IOException
    {
        // Runs the device constructor first to get the friendly name, which is why element has to
        // be overwritten afterwards.
        this( service.getHostDevice () );
        element = service;

        DataElement dataElement = service.getAttributeValue ( 0x100 );

        if ( dataElement != null )
        {
            chatRoomName = ( String )dataElement.getValue ();

            // An empty service name is treated the same as a missing one.
            if ( chatRoomName.equals ( "" ) )
                chatRoomName = languages.getString ("Unknown");
        } else
        {
            chatRoomName = languages.getString ("Unknown");
        }

        majorDeviceClass = deviceClass.getMajorDeviceClass ();
        minorDeviceClass = deviceClass.getMinorDeviceClass ();
    }

    public String toString()
    {
        if ( deviceFriendlyName == null )
        {
            return languages.getString ("Device") + ": " + languages.getString ("Unknown");
        }

        // A room name is set only by the service constructor or the setter, so plain device
        // entries take the shorter form; with labels Device and Room, a service gives "Device:
        // Phone Room: Lobby".
        if ( chatRoomName != null )
        {
            return languages.getString ("Device") + ": " + deviceFriendlyName + " " + languages.getString ("Room")
                + ": " + chatRoomName;
        } else
        {
            return languages.getString ("Device") + ":" + deviceFriendlyName;
        }
    }

    public Object getElement()
    {
        return element;
    }

    public String getChatRoomName()
    {
        return chatRoomName;
    }

    public String getDeviceFriendlyName()
    {
        return deviceFriendlyName;
    }

    public int getMajorDeviceClass()
    {
        return majorDeviceClass;
    }

    public int getMinorDeviceClass()
    {
        return minorDeviceClass;
    }

    public void setChatRoomName( String chatRoomName )
    {
        this.chatRoomName = chatRoomName;
    }

    public void setDeviceFriendlyName( String deviceFriendlyName )
    {
        this.deviceFriendlyName = deviceFriendlyName;
    }

    public void setMajorDeviceClass( int majorDeviceClass )
    {
        this.majorDeviceClass = majorDeviceClass;
    }

    public void setMinorDeviceClass( int minorDeviceClass )
    {
        this.minorDeviceClass = minorDeviceClass;
    }
}
