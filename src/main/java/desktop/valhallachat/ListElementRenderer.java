/*
 * Draws each list entry as a label showing its text and, for entries that carry a chat room name,
 * an icon chosen from the device's major and minor class. A single label instance is reused for
 * every cell and reconfigured on each call.
 */
package desktop.valhallachat;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ListElementRenderer extends JLabel implements ListCellRenderer
{
    private final ImageIcon iconComputer = new ImageIcon( getClass ().getResource ( "/res/16/computer.png" ) );
    private final ImageIcon iconLaptop = new ImageIcon( getClass ().getResource ( "/res/16/laptop.png" ) );
    private final ImageIcon iconPda = new ImageIcon( getClass ().getResource ( "/res/16/pda.png" ) );
    private final ImageIcon iconPhone = new ImageIcon( getClass ().getResource ( "/res/16/phone.png" ) );
    private final ImageIcon iconUnknown = new ImageIcon( getClass ().getResource ( "/res/16/unknown.png" ) );

    public ListElementRenderer()
    {
        setOpaque (true);
    }

    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                                                   boolean cellHasFocus )
    {
        // Swing passes -1 when it draws a value outside any row, such as a combo box's shown
        // value, so the list's selection is used instead; with no selection the label is returned
        // unchanged.
        if ( index == -1 )
        {
            int selected = list.getSelectedIndex ();

            if ( selected == -1 )
            {
                return this;
            }

            index = selected;
        }

        // The entry is read from the model by index, not taken from value, and it must be a
        // ListElement.
        ListElement srle = ( ListElement )list.getModel ().getElementAt ( index );
        setText ( srle.toString () );

        if ( srle.getChatRoomName () != null )
        {
            int majorClass = srle.getMajorDeviceClass();
            int minorClass = srle.getMinorDeviceClass();

            switch ( majorClass )
            {
                case 0x100:
                    // Within major class 0x100, minor 0xC picks the laptop icon, 0x14 the PDA
                    // icon, and any other value the computer icon.
                    if ( minorClass == 0xC )
                    {
                        setIcon( iconLaptop );
                    } else if ( minorClass == 0x14 )
                    {
                        setIcon(iconPda);
                    } else
                    {
                        setIcon( iconComputer );
                    }

                    break;

                case 0x200:
                    setIcon( iconPhone );
                    break;

                default:
                    setIcon( iconUnknown );
                    break;
            }
        } else
        {
            // The icon is cleared because the same label still holds whatever was set for the
            // previous cell.
            setIcon( null );
        }

        setBackground ( isSelected ? Color.BLUE : Color.WHITE );
        setForeground ( isSelected ? Color.WHITE : Color.BLACK );

        return this;
    }
}
