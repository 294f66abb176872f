/*
 * Builds the main chat window and connects its Swing controls to Bluetooth room search, room
 * hosting and room joining. The constructor reads preferences, installs the stored language as the
 * default locale, reloads the bundle, builds every widget and then looks up the local Bluetooth
 * device. A search creates a RoomFinder that reports back through the MainGUI methods, which fill
 * listModel and drive the progress bar. Joining creates a Client, and creating a room creates a
 * ChatRoom and a ChatServer; both paths call disconnect first, so only the newest session stays
 * open. Incoming packets reach receivePacket, which appends text to textChat and keeps
 * listModelUsers in step.
 */
package desktop.valhallachat;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import lib.valhallachat.ChatPacket;
import lib.valhallachat.ChatPacketReceiver;
import lib.valhallachat.ChatRoom;
import lib.valhallachat.ChatServer;
import lib.valhallachat.Client;
import lib.valhallachat.MainGUI;
import lib.valhallachat.RoomFinder;
import lib.valhallachat.RoomFinderListener;

/**
 * Main window of the desktop chat:
 * - lets the user search for rooms and join one.
 * - lets the user create a new room.
 * - shows the packets received from the chat room or client
 *   in the chat text area.
 */
@SuppressWarnings("serial")
public class MainDisplay extends JFrame implements MainGUI, RoomFinderListener, ChatPacketReceiver {

    /**
     * Foreground of labelRoomName while a room is hosted or joined. Only connectToServer and
     * createRoom apply it, right after they set the room name.
     */
    private final Color COLOR_CONNECTED = new Color(51, 153, 0);
    /**
     * Foreground once no session is active, applied by disconnect and disconnectClient. It is the
     * same red that initComponents gives labelRoomName at start-up, so the label looks the same
     * before the first session and after the last one.
     */
    private final Color COLOR_DISCONNECTED = new Color(255, 0, 0);
    private final boolean AVOID_BLUECOVE_BUGS = true;
    /**
     * Preferences used to store basic chat information like
     * user name and language.
     */
    private PreferencesDesktop prefs = new PreferencesDesktop("Viking", -1);
    /**
     * Localized strings.
     */
    private ResourceBundle languages = ResourceBundle.getBundle("desktop/valhallachat/Languages");
    /**
     * Local bluetooth device.
     */
    private LocalDevice localDevice;
    /**
     * Room hosted by this user, or null.
     */
    private ChatRoom chatRoom;
    /**
     * Server of the hosted room, or null.
     */
    private ChatServer chatServer;
    /**
     * Searches for available rooms.
     */
    private RoomFinder roomFinder;
    /**
     * Connection to a joined room, or null.
     */
    private Client client;
    // Results of a room search
    private DefaultListModel listModel;
    // It is a list of the clients connected to a room
    private DefaultListModel listModelUsers;

    /** Creates a new MainDisplay. */
    public MainDisplay() {
        // readPreferences catches both a missing file and a read error, so construction always
        // goes on. On failure prefs keeps whatever values it holds from its own constructor.
        readPreferences();
        // This must run after readPreferences, which loads the stored language. It must also run
        // before initComponents, whose getBundle calls resolve against the default locale set
        // here. The languages field is loaded again, in the chosen locale.
        selectLanguage();
        languages = ResourceBundle.getBundle("desktop/valhallachat/Languages");
        // initComponents creates the frame and all four dialogs. Every widget field is non-null
        // after this call, and the event handlers below depend on that.
        initComponents();
        // Bluetooth is started as the window is built, on a system that has it.
        try {
            localDevice = LocalDevice.getLocalDevice();
        } catch (BluetoothStateException bse) {
            System.err.println(languages.getString("Cannot_initiate_the_bluetooth_device"));
            // The failure goes to standard error and to a modal dialog, and the exception is not
            // rethrown. localDevice then stays null, the window is still built, and getLocalDevice
            // hands that null to any caller.
            JOptionPane.showMessageDialog(this, languages.getString("Cannot_initiate_the_bluetooth_device"), languages.getString("Exiting") + "...", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Sets the language from the user's preferences. */
    private void selectLanguage() {
        // The starting value is the current default. Only the cases below replace it, and each one
        // also installs its locale as the JVM-wide default.
        Locale locale = Locale.getDefault();
        // The indexes follow the combo order built in initComponents: 0 English, 1 French, 2
        // German, 3 Spanish, 4 Catalan. English and any other value keep the system default.
        switch (prefs.getLanguage()) {
            // Index 1 is the second entry of the array given to comboBoxLanguage. For example, a
            // stored value of 1 makes later getBundle calls try the fr_FR variant of Languages
            // first.
            case 1:
                locale = new Locale("fr", "FR");
                // Locale.setDefault changes the default for the whole JVM. Any other code in the
                // same process that formats text or loads bundles without naming a locale sees
                // French from here on.
                Locale.setDefault(locale);
                break;
            case 2:
                locale = new Locale("de", "DE");
                Locale.setDefault(locale);
                break;
            case 3:
                locale = new Locale("es", "ES");
                Locale.setDefault(locale);
                break;
            // Index 4 is the last combo entry, Catalan, mapped to ca_ES. A value of 5 or more, or
            // a negative one, matches no case and leaves the locale as it was.
            case 4:
                locale = new Locale("ca", "ES");
                Locale.setDefault(locale);
                break;
        }
    }

     /**
      * Creates every widget first, then configures each dialog and its layout, then the frame's
      * toolbar, chat panel, side panel and menus, and finally packs the frame. Each label looks up
      * ResourceBundle.getBundle at the moment it is set, so it takes the language selectLanguage
      * installed and keeps it for the life of the window.
      */
     private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        dialogSearch = new JDialog();
        jPanel2 = new JPanel();
        jScrollPane2 = new JScrollPane();
        listRoom = new JList();
        progressBarSearch = new JProgressBar();
        buttonJoin = new JButton();
        buttonStartSearch = new JButton();
        labelSearchStatus = new JLabel();
        dialogNewRoom = new JDialog();
        jPanel1 = new JPanel();
        buttonNewRoomOK = new JButton();
        buttonNewRoomCancel = new JButton();
        jLabel1 = new JLabel();
        textRoomName = new JTextField();
        textPassword = new JPasswordField();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        radioEncryptionNo = new JRadioButton();
        radioEncryptionYes = new JRadioButton();
        dialogOptions = new JDialog();
        jPanel4 = new JPanel();
        jLabel5 = new JLabel();
        jLabel4 = new JLabel();
        textUserName = new JTextField();
        comboBoxLanguage = new JComboBox();
        jLabel16 = new JLabel();
        buttonOptionsOK = new JButton();
        buttonOptionsCancel = new JButton();
        jLabel17 = new JLabel();
        dialogAbout = new JDialog();
        jPanel3 = new JPanel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jScrollPane4 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jLabel12 = new JLabel();
        labelWeb = new JLabel();
        jLabel11 = new JLabel();
        jLabel13 = new JLabel();
        jLabel14 = new JLabel();
        jLabel15 = new JLabel();
        jSeparator2 = new JSeparator();
        jSeparator3 = new JSeparator();
        panelToolBar = new JPanel();
        buttonSearch = new JButton();
        buttonNewRoom = new JButton();
        buttonOptions = new JButton();
        panelMain = new JPanel();
        jScrollPane1 = new JScrollPane();
        textChat = new JTextArea();
        textInput = new JTextField();
        buttonSend = new JButton();
        panelRight = new JPanel();
        jScrollPane3 = new JScrollPane();
        listUsers = new JList();
        buttonDisconnect = new JButton();
        jLabel6 = new JLabel();
        labelRoomName = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        menuItemSearch = new JMenuItem();
        menuItemNewRoom = new JMenuItem();
        menuItemOptions = new JMenuItem();
        jSeparator1 = new JSeparator();
        menuItemExit = new JMenuItem();
        jMenu2 = new JMenu();
        menuItemCopy = new JMenuItem();
        jMenu3 = new JMenu();
        menuItemAbout = new JMenuItem();

        // The search dialog is modal. The setVisible(true) call in buttonSearchActionPerformed
        // returns only after the dialog is hidden, and events, including its own button clicks,
        // keep being dispatched in between.
        dialogSearch.setTitle(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Search_Rooms"));
        dialogSearch.setAlwaysOnTop(true);
        dialogSearch.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        dialogSearch.setModal(true);
        dialogSearch.setResizable(false);
        // Single selection fits buttonJoinActionPerformed, which reads only getSelectedIndex.
        listRoom.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(listRoom);

        progressBarSearch.setFocusable(false);
        // A one-space string with string painting on gives the bar its text height before any
        // progress text is set.
        progressBarSearch.setString(" ");
        progressBarSearch.setStringPainted(true);

        buttonJoin.setMnemonic('j');
        buttonJoin.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Join_Room"));
        // Join starts disabled. In this class only displayRooms enables it, once at least one room
        // is listed, and resetSearchUi disables it again.
        buttonJoin.setEnabled(false);
        buttonJoin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonJoinActionPerformed(evt);
            }
        });

        // This one button both starts and cancels a search. buttonStartSearchActionPerformed tells
        // the two apart by comparing the button's current text with the localized Search string,
        // so that text must always be set from the same bundle key.
        buttonStartSearch.setMnemonic('s');
        buttonStartSearch.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Search"));
        buttonStartSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonStartSearchActionPerformed(evt);
            }
        });

        labelSearchStatus.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Hit_search_to_start"));

        // GroupLayout from the org.jdesktop.layout library. Horizontally the bar, the room list,
        // the button row and the status label share one column. Vertically they run status, bar,
        // list at 179 px, then the two buttons on a shared baseline.
        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(progressBarSearch, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 246, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
            .add(jPanel2Layout.createSequentialGroup()
                .add(42, 42, 42)
                .add(buttonStartSearch, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 81, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonJoin)
                .addContainerGap(56, Short.MAX_VALUE))
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(labelSearchStatus, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 246, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(labelSearchStatus, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(progressBarSearch, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 179, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(buttonStartSearch)
                    .add(buttonJoin)))
        );
        // The dialog's content pane holds only jPanel2 at its preferred size. The dialog itself is
        // later given a fixed size of 275 by 300 each time it opens.
        org.jdesktop.layout.GroupLayout dialogSearchLayout = new org.jdesktop.layout.GroupLayout(dialogSearch.getContentPane());
        dialogSearch.getContentPane().setLayout(dialogSearchLayout);
        dialogSearchLayout.setHorizontalGroup(
            dialogSearchLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        dialogSearchLayout.setVerticalGroup(
            dialogSearchLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );

        // Collects the settings for a new room. Its OK handler hides it and calls createRoom,
        // which reads textRoomName and radioEncryptionYes directly from these widgets.
        dialogNewRoom.setTitle(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("New_Room"));
        dialogNewRoom.setAlwaysOnTop(true);
        dialogNewRoom.setModal(true);
        dialogNewRoom.setResizable(false);
        buttonNewRoomOK.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("OK"));
        buttonNewRoomOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonNewRoomOKActionPerformed(evt);
            }
        });

        buttonNewRoomCancel.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Cancel"));
        buttonNewRoomCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonNewRoomCancelActionPerformed(evt);
            }
        });

        jLabel1.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Room_name:"));
        jLabel2.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Password:"));
        jLabel3.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Encryption:"));
        // No is selected at start, so a room is created without encryption unless Yes is picked.
        // The two radio buttons are not in a ButtonGroup; their action handlers keep them
        // exclusive.
        radioEncryptionNo.setSelected(true);
        radioEncryptionNo.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("No"));
        radioEncryptionNo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioEncryptionNo.setMargin(new Insets(0, 0, 0, 0));
        radioEncryptionNo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                radioEncryptionNoActionPerformed(evt);
            }
        });

        radioEncryptionYes.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Yes"));
        radioEncryptionYes.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioEncryptionYes.setMargin(new Insets(0, 0, 0, 0));
        radioEncryptionYes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                radioEncryptionYesActionPerformed(evt);
            }
        });

        // Labels sit in one column and fields in another. DEFAULT_SIZE with Short.MAX_VALUE lets
        // the fields stretch to the remaining width.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(22, 22, 22)
                .add(buttonNewRoomOK, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 70, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonNewRoomCancel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .add(34, 34, 34))
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(radioEncryptionYes)
                        .add(3, 3, 3)
                        .add(radioEncryptionNo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE))
                    .add(textPassword, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                    .add(textRoomName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(textRoomName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                    .add(jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 17, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(textPassword, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
                    .add(jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE))
                .add(12, 12, 12)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(radioEncryptionNo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(radioEncryptionYes, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jLabel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE))
                .add(7, 7, 7)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(buttonNewRoomOK, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(buttonNewRoomCancel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        org.jdesktop.layout.GroupLayout dialogNewRoomLayout = new org.jdesktop.layout.GroupLayout(dialogNewRoom.getContentPane());
        dialogNewRoom.getContentPane().setLayout(dialogNewRoomLayout);
        dialogNewRoomLayout.setHorizontalGroup(
            dialogNewRoomLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        dialogNewRoomLayout.setVerticalGroup(
            dialogNewRoomLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        dialogOptions.setTitle(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Options"));
        dialogOptions.setAlwaysOnTop(true);
        // buttonOptionsOK already exists here, because it was created at the top of this method.
        // It is made a focus cycle root a few lines below.
        dialogOptions.setFocusTraversalPolicy(buttonOptionsOK.getFocusTraversalPolicy());
        dialogOptions.setModal(true);
        dialogOptions.setResizable(false);
        jLabel5.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Language:"));
        jLabel4.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("User_name:"));
        // Each language name is fetched once and placed in a fixed order. The selected index is
        // what gets stored as the language preference and what selectLanguage switches on. For
        // example, Catalan sits at index 4 and maps to ca_ES, so the order here and the cases
        // there must change together.
        String eng = ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("English");
        String fre = ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("French");
        String ger = ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("German");
        String spa = ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Spanish");
        String cat = ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Catalan");
        comboBoxLanguage.setModel(new DefaultComboBoxModel(new String[] {eng, fre, ger, spa, cat}));

        // This label and jLabel17 carry one sentence split over two lines, stacked in the options
        // layout.
        jLabel16.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Language_change_will_take_place_"));
        buttonOptionsOK.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("OK"));
        buttonOptionsOK.setFocusCycleRoot(true);
        buttonOptionsOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonOptionsOKActionPerformed(evt);
            }
        });

        buttonOptionsCancel.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Cancel"));
        buttonOptionsCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonOptionsCancelActionPerformed(evt);
            }
        });

        jLabel17.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("the_next_time_the_application_is_opened"));
        // The two notice labels span the top row. The user name and language rows form two
        // columns, and OK and Cancel share the bottom row.
        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(9, 9, 9)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel17, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel16, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE))
                .addContainerGap())
            .add(jPanel4Layout.createSequentialGroup()
                .add(43, 43, 43)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(jLabel5)
                        .add(6, 6, 6))
                    .add(jLabel4))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(comboBoxLanguage, 0, 115, Short.MAX_VALUE)
                    .add(textUserName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))
                .add(59, 59, 59))
            .add(jPanel4Layout.createSequentialGroup()
                .add(44, 44, 44)
                .add(buttonOptionsOK, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonOptionsCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(61, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(textUserName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(comboBoxLanguage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(buttonOptionsOK)
                    .add(buttonOptionsCancel))
                .add(8, 8, 8))
        );
        org.jdesktop.layout.GroupLayout dialogOptionsLayout = new org.jdesktop.layout.GroupLayout(dialogOptions.getContentPane());
        dialogOptions.getContentPane().setLayout(dialogOptionsLayout);
        dialogOptionsLayout.setHorizontalGroup(
            dialogOptionsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 297, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        // The panel is fixed at 297 by 160 inside a dialog that buttonOptionsActionPerformed sizes
        // to 300 by 180.
        dialogOptionsLayout.setVerticalGroup(
            dialogOptionsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        dialogAbout.setAlwaysOnTop(true);
        dialogAbout.setModal(true);
        dialogAbout.setResizable(false);
        jLabel7.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Instant_Messenger_for_bluetooth_devices"));
        jLabel8.setFont(new java.awt.Font("Tahoma", 1, 24));
        // The title text and font are fixed and are not looked up in the bundle.
        jLabel8.setText("Valhalla Chat");
        // The image must be on the classpath. A leading slash resolves from the classpath root,
        // and a null URL from getResource makes the ImageIcon constructor throw.
        jLabel9.setIcon(new ImageIcon(getClass().getResource("/res/helmet_02.png")));
        jLabel10.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Software_distributed_under_the_GPL_License"));
        jTextArea1.setColumns(20);
        jTextArea1.setFont(new java.awt.Font("Courier", 0, 10));
        jTextArea1.setRows(5);
        // Fixed, untranslated notice text shown in a small monospaced area inside jScrollPane4. It
        // is display text only.
        jTextArea1.setText("LICENSE:\n--------------------------------------------------------------------------------------------------------------\nValhallaChat, Instant messaging application for bluetooth networks.\n \nCopyright: (C) 2006 \nAuthor: Pat Example\nhttp://www.project-site.example\n\nThis program is free software; you can redistribute it and/or modify\nit under the terms of the GNU General Public License as published by\nthe Free Software Foundation; either version 2 of the License, or\n(at your option) any later version.\n\nThis program is distributed in the hope that it will be useful,\nbut WITHOUT ANY WARRANTY; without even the implied warranty of\nMERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the\nGNU General Public License for more details.\n\nAll the source code an binary files are licensed under GPL. (See http://www.gnu.org/copyleft/gpl.html)\n\n-------------------------------------------------------------------------------------------------------------- \n-------------------------------------------------------------------------------------------------------------- \nOTHER LICENSES:\n-------------------------------------------------------------------------------------------------------------- \n-------------------------------------------------------------------------------------------------------------- \nCertain files were adapted from \"Bluechat example application\" originally published \nin Java Developer's Journal (volume 9 issue 2).\nALL THESE FILES WERE ORIGINALLY LICENSED UNDER GPL.\n\nUpdated by Lee Sample on www.bluetooth-dev.example.\n\nCopyright: (C) 2003-2004\nAuthor: Lee Sample, www.bluetooth-dev.example/bluetooth\n\n\nValhallachat file    -     Bluechat original file\n\n- Util.java\t\tUtil.java\n- Sender.java\t\tSender.java\n- Reader.java\t\tReader.java\n- ChatPacket.java\tChatPacket.java\n- Client.java\t\tEndPoint.java\n-------------------------------------------------------------------------------------------------------------- \n The file \"RoomDiscoveryUI.java\" is an adaptation of \"DeviceDiscoveryUI.java\",\noriginally distributed with BluetLet at www.bluetooth-dev.example\n\nCopyright: (C) 2003-2004\nAuthor: Lee Sample, www.bluetooth-dev.example/bluetooth\n\nFILE ORIGINALLY LICENSED UNDER GPL\n-------------------------------------------------------------------------------------------------------------- \n\n The file \"RoomFinder.java\" is an adaptation of \"DiscoveryImpl.java\",\noriginally distributed at:\nhttp://www.bluetooth-dev.example/modules.php?name=Bluetooth&page=DiscoveryImpl.html\n\nCopyright: (C) 2003-2004\nAuthor: Lee Sample, www.bluetooth-dev.example/bluetooth\n\nFILE ORIGINALLY LICENSED UNDER GPL\n-------------------------------------------------------------------------------------------------------------- \nThe file \"RoomCanvas.java\" is adapted from \"TelnetCanvas.java\", originally\ndistributed at: http://developers.sun.com/techtopics/mobility/midp/articles/termemulator1/ \n\nCopyright: (C) 2004\n Author: Robin Demo\n\nRoomCanvas IS LICENSED UNDER GPL\n\nTelnetCanvas.java - License\n \n Copyright 1994-2004 Sun Microsystems, Inc. All Rights Reserved.\n  \n Redistribution and use in source and binary forms, with or without\n modification, are permitted provided that the following conditions\n are met:\n   \n Redistribution of source code must retain the above copyright notice,\n this list of conditions and the following disclaimer.\n  \n Redistribution in binary form must reproduce the above copyright notice,\n this list of conditions and the following disclaimer in the\n documentation and/or other materials provided with the distribution.\n  \n Neither the name of Sun Microsystems, Inc. or the names of contributors\n may be used to endorse or promote products derived from this software\n without specific prior written permission.\n   \n This software is provided \"AS IS,\" without a warranty of any kind. ALL\n EXPRESS OR IMPLIED CONDITIONS, REPRESENTATIONS AND WARRANTIES, INCLUDING\n ANY IMPLIED WARRANTY OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE\n OR NON-INFRINGEMENT, ARE HEREBY EXCLUDED. SUN MICROSYSTEMS, INC. (\"SUN\")\n AND ITS LICENSORS SHALL NOT BE LIABLE FOR ANY DAMAGES SUFFERED BY LICENSEE\n AS A RESULT OF USING, MODIFYING OR DISTRIBUTING THIS SOFTWARE OR ITS\n DERIVATIVES. IN NO EVENT WILL SUN OR ITS LICENSORS BE LIABLE FOR ANY LOST\n REVENUE, PROFIT OR DATA, OR FOR DIRECT, INDIRECT, SPECIAL, CONSEQUENTIAL,\n INCIDENTAL OR PUNITIVE DAMAGES, HOWEVER CAUSED AND REGARDLESS OF THE THEORY\n OF LIABILITY, ARISING OUT OF THE USE OF OR INABILITY TO USE THIS SOFTWARE,\n EVEN IF SUN HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES.\n  \n You acknowledge that this software is not designed, licensed or intended\n for use in the design, construction, operation or maintenance of any\n nuclear facility. \n-------------------------------------------------------------------------------------------------------------- \n-------------------------------------------------------------------------------------------------------------- \nIMAGE FILES LICENSES\n-------------------------------------------------------------------------------------------------------------- \n-------------------------------------------------------------------------------------------------------------- \n- disconnect.png\n- copy.gif\n- phone.png\n\nSilk icon set 1.3\nChris Icon\nhttp://www.silk-icons.example/lab/icons/silk/\n\nThis work is licensed under a\nCreative Commons Attribution 2.5 License.\n[ http://creativecommons.org/licenses/by/2.5/ ]\n\nThis means you may use it for any purpose,\nand make any changes you like.\nAll I ask is that you include a link back\nto this page in your credits.\n\n-------------------------------------------------------------------------------------------------------------- \n- 1uparrow.png\n- 1downarrow.png\n- laptop_pcmcia*.png\n- pda*.png\n- back.png\n\nTITLE:\tNUVOLA ICON THEME for KDE 3.x\nAUTHOR:\tDana Artist\nSITE:\thttp://www.icon-theme.example\n\nReleased under GNU Lesser General Public License (LGPL)\n\n-------------------------------------------------------------------------------------------------------------- \n-unknown.png\n\noriginally named 'info.png' at\nFree Icons From free-icons.example\n-------------------------------------------------------------------------------------------------------------- \n- room.png\n\noriginally named  'gtk-home' at\nSnowIsh-1.0\nReleased under GNU General Public License (GPL)\n-------------------------------------------------------------------------------------------------------------- \n- computer.png\n- options.png\n- network-wireless.png\n- network-wireless-encrypted.png\n- preferences-system.png\n\nTango-Blue theme,  http://www.tango-blue.example/\nCreative Commons Attribution-ShareAlike 2.5 License Agreement\n-------------------------------------------------------------------------------------------------------------- \n\nBlue Cove library,\n\nBlue Cove is an open source implementation of the JSR-82 Bluetooth API for Java with support for Windows XP SP2 Bluetooth stack.\n\ndistributed at: http://bluecove.sourceforge.net\n\nreleased under the LGPL\n");
        jScrollPane4.setViewportView(jTextArea1);
        jLabel12.setText("2006 (c) Pat Example");
        labelWeb.setForeground(new java.awt.Color(0, 51, 255));
        labelWeb.setText("www.project-site.example");
        jLabel11.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Translated_to"));
        jLabel13.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Catalan"));
        jLabel14.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("by"));
        jLabel15.setText("Kim Translator");
        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The separators span the full 350 px width. The text rows are placed with fixed left
        // gaps, and the notice area is 320 px wide.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
            .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
            .add(jPanel3Layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jLabel10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 322, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 322, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jLabel9)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 166, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(18, 18, 18))
            .add(jPanel3Layout.createSequentialGroup()
                .add(47, 47, 47)
                .add(jLabel11)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel13)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel14)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel15)
                .addContainerGap(85, Short.MAX_VALUE))
            .add(jPanel3Layout.createSequentialGroup()
                .add(77, 77, 77)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(labelWeb)
                        .addContainerGap())
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jLabel12, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
                        .add(102, 102, 102))))
            .add(jPanel3Layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jScrollPane4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 320, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Top to bottom: the icon and title, two description lines, the author and site lines, a
        // separator, the translation credit row, another separator, and the notice area at 129 px.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 59, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel8))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel7)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel10)
                .add(35, 35, 35)
                .add(jLabel12)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(labelWeb)
                .add(22, 22, 22)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(6, 6, 6)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel11)
                    .add(jLabel13)
                    .add(jLabel14)
                    .add(jLabel15))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jScrollPane4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 129, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        org.jdesktop.layout.GroupLayout dialogAboutLayout = new org.jdesktop.layout.GroupLayout(dialogAbout.getContentPane());
        dialogAbout.getContentPane().setLayout(dialogAboutLayout);
        dialogAboutLayout.setHorizontalGroup(
            dialogAboutLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        dialogAboutLayout.setVerticalGroup(
            dialogAboutLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        // Closing the frame ends the JVM, the same way the Exit menu item does.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Valhalla Chat");
        // The frame cannot be resized, so the size chosen by pack at the end of this method is the
        // one the user sees.
        setResizable(false);
        panelToolBar.setFocusable(false);
        // Each toolbar button loads a 48 px icon from the classpath. The menu items use the 16 px
        // versions from a sibling folder.
        buttonSearch.setIcon(new ImageIcon(getClass().getResource("/res/48/antenna.png")));
        buttonSearch.setToolTipText("Search rooms");
        buttonSearch.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonSearch.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        buttonSearch.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSearchActionPerformed(evt);
            }
        });

        buttonNewRoom.setIcon(new ImageIcon(getClass().getResource("/res/48/room.png")));
        buttonNewRoom.setToolTipText("Create a room");
        // Fixed 56 by 56 bounds match the 56 px slot the toolbar layout gives each button.
        buttonNewRoom.setMaximumSize(new java.awt.Dimension(56, 56));
        buttonNewRoom.setMinimumSize(new java.awt.Dimension(56, 56));
        buttonNewRoom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonNewRoomActionPerformed(evt);
            }
        });

        buttonOptions.setIcon(new ImageIcon(getClass().getResource("/res/48/options.png")));
        buttonOptions.setToolTipText("Options");
        buttonOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonOptionsActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout panelToolBarLayout = new org.jdesktop.layout.GroupLayout(panelToolBar);
        panelToolBar.setLayout(panelToolBarLayout);
        // The three buttons share one column, 56 px wide, with a 73 px gap after it inside the
        // panel.
        panelToolBarLayout.setHorizontalGroup(
            panelToolBarLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panelToolBarLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelToolBarLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, buttonOptions, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 56, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, buttonSearch, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 56, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, buttonNewRoom, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE))
                .add(73, 73, 73))
        );
        // The buttons stack vertically, Search and New Room at 56 px each, with a stretchable gap
        // below them.
        panelToolBarLayout.setVerticalGroup(
            panelToolBarLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(panelToolBarLayout.createSequentialGroup()
                .addContainerGap()
                .add(buttonSearch, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 56, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonNewRoom, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 56, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonOptions)
                .addContainerGap(286, Short.MAX_VALUE))
        );
        // The chat view is read-only and starts disabled, as do the input field, the send button,
        // the disconnect button and the user list. setChatUiEnabled switches all five together
        // when a session starts or ends.
        textChat.setColumns(20);
        textChat.setEditable(false);
        textChat.setRows(5);
        textChat.setEnabled(false);
        jScrollPane1.setViewportView(textChat);
        textInput.setEnabled(false);
        // Pressing Enter in a JTextField fires an ActionEvent. So both Enter and the Send button
        // go through sendNewPacket.
        textInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                textInputActionPerformed(evt);
            }
        });

        buttonSend.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Send"));
        buttonSend.setEnabled(false);
        buttonSend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSendActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout panelMainLayout = new org.jdesktop.layout.GroupLayout(panelMain);
        panelMain.setLayout(panelMainLayout);
        // The input field stretches from 436 px beside the Send button. The chat area above it is
        // fixed at 519 px.
        panelMainLayout.setHorizontalGroup(
            panelMainLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panelMainLayout.createSequentialGroup()
                .add(textInput, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 436, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonSend))
            .add(panelMainLayout.createSequentialGroup()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 519, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The chat area takes the height left over after the input row, starting at 417 px.
        panelMainLayout.setVerticalGroup(
            panelMainLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panelMainLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 417, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(panelMainLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(buttonSend)
                    .add(textInput, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        );
        // Starts disabled. Its model is set only when a session starts, in connectToServer or
        // createRoom.
        listUsers.setEnabled(false);
        jScrollPane3.setViewportView(listUsers);
        buttonDisconnect.setIcon(new ImageIcon(getClass().getResource("/res/16/disconnect.png")));
        buttonDisconnect.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Disconnect"));
        buttonDisconnect.setEnabled(false);
        buttonDisconnect.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        buttonDisconnect.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        buttonDisconnect.setMargin(new Insets(2, 2, 2, 2));
        buttonDisconnect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonDisconnectActionPerformed(evt);
            }
        });

        jLabel6.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Connected_to:"));
        jLabel6.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        labelRoomName.setFont(new java.awt.Font("Tahoma", 1, 11));
        // Starts red, the same value as COLOR_DISCONNECTED, to match the Not connected text set
        // two lines below.
        labelRoomName.setForeground(new java.awt.Color(255, 0, 0));
        labelRoomName.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Not_connected"));
        labelRoomName.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        org.jdesktop.layout.GroupLayout panelRightLayout = new org.jdesktop.layout.GroupLayout(panelRight);
        panelRight.setLayout(panelRightLayout);
        panelRightLayout.setHorizontalGroup(
            panelRightLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jLabel6)
            .add(labelRoomName)
            .add(buttonDisconnect, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE)
            .add(jScrollPane3, 0, 0, Short.MAX_VALUE)
        );
        // Top to bottom: the Connected to caption, the room name, the Disconnect button, and the
        // member list fixed at 276 px.
        panelRightLayout.setVerticalGroup(
            panelRightLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(panelRightLayout.createSequentialGroup()
                .add(jLabel6)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(labelRoomName)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonDisconnect)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 276, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(60, Short.MAX_VALUE))
        );
        // The File menu's Search, New Room and Options items forward to the toolbar button
        // handlers. Exit ends the process.
        jMenu1.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("File"));
        menuItemSearch.setIcon(new ImageIcon(getClass().getResource("/res/16/antenna.png")));
        menuItemSearch.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Search_rooms"));
        menuItemSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemSearchActionPerformed(evt);
            }
        });

        jMenu1.add(menuItemSearch);
        menuItemNewRoom.setIcon(new ImageIcon(getClass().getResource("/res/16/room.png")));
        menuItemNewRoom.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("New_Room"));
        menuItemNewRoom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemNewRoomActionPerformed(evt);
            }
        });

        jMenu1.add(menuItemNewRoom);
        menuItemOptions.setIcon(new ImageIcon(getClass().getResource("/res/16/options.png")));
        menuItemOptions.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Options"));
        menuItemOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemOptionsActionPerformed(evt);
            }
        });

        jMenu1.add(menuItemOptions);
        jMenu1.add(jSeparator1);
        menuItemExit.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Exit"));
        menuItemExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemExitActionPerformed(evt);
            }
        });

        jMenu1.add(menuItemExit);
        jMenuBar1.add(jMenu1);
        jMenu2.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Edit"));
        // A KeyStroke with modifiers 0 binds the plain C key, not Ctrl+C.
        menuItemCopy.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, 0));
        menuItemCopy.setIcon(new ImageIcon(getClass().getResource("/res/16/copy.gif")));
        menuItemCopy.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Copy"));
        menuItemCopy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemCopyActionPerformed(evt);
            }
        });

        jMenu2.add(menuItemCopy);
        jMenuBar1.add(jMenu2);
        jMenu3.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("Help"));
        menuItemAbout.setText(ResourceBundle.getBundle("desktop/valhallachat/Languages").getString("About"));
        menuItemAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemAboutActionPerformed(evt);
            }
        });

        jMenu3.add(menuItemAbout);
        jMenuBar1.add(jMenu3);
        setJMenuBar(jMenuBar1);
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // From left to right: the toolbar at 66 px, the chat panel at 520 px, and the side panel
        // at its preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(panelToolBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 66, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(panelMain, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 520, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(panelRight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(panelToolBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(22, 22, 22))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(panelMain, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(panelRight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(67, Short.MAX_VALUE))
        );
        // pack sizes the frame from the layouts' preferred sizes. Since the frame is not
        // resizable, that size stays.
        pack();
        // </editor-fold>//GEN-END:initComponents

     }

    /**
     * The About dialog is sized to 350 by 450 and centred over the frame each time it opens.
     * Because it is modal, this call returns only once it is closed.
     */
    private void menuItemAboutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemAboutActionPerformed
        dialogAbout.setSize(350, 450);
        dialogAbout.setLocationRelativeTo(this);
        dialogAbout.setVisible(true);
    }//GEN-LAST:event_menuItemAboutActionPerformed

    private void menuItemCopyActionPerformed(ActionEvent evt) {
        // JTextComponent.copy puts the current selection of textChat on the system clipboard. With
        // nothing selected, the clipboard is left as it was.
        textChat.copy();
    }

    private void menuItemOptionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemOptionsActionPerformed
        // The menu items reuse the toolbar handlers, so both ways of opening a dialog behave the
        // same.
        buttonOptionsActionPerformed(evt);
    }//GEN-LAST:event_menuItemOptionsActionPerformed

    private void menuItemNewRoomActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemNewRoomActionPerformed
        buttonNewRoomActionPerformed(evt);
    }//GEN-LAST:event_menuItemNewRoomActionPerformed

    private void menuItemSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemSearchActionPerformed
        buttonSearchActionPerformed(evt);
    }//GEN-LAST:event_menuItemSearchActionPerformed

    private void buttonNewRoomCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonNewRoomCancelActionPerformed
        // Only hides the dialog. The typed name and encryption choice stay in the fields and show
        // again the next time it opens, since buttonNewRoomActionPerformed does not clear them.
        dialogNewRoom.setVisible(false);
    }//GEN-LAST:event_buttonNewRoomCancelActionPerformed

    private void buttonNewRoomOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonNewRoomOKActionPerformed
        // The dialog is hidden before createRoom runs. Any confirmation that createRoom shows then
        // appears over the main frame alone.
        dialogNewRoom.setVisible(false);
        createRoom();
    }//GEN-LAST:event_buttonNewRoomOKActionPerformed

    private void radioEncryptionNoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radioEncryptionNoActionPerformed
        // Clears the other button so at most one stays selected. Clicking a selected button again
        // deselects it, since there is no ButtonGroup; with neither selected, createRoom reads
        // false from radioEncryptionYes.
        if (radioEncryptionNo.isSelected()) {
            radioEncryptionYes.setSelected(false);
        }
    }//GEN-LAST:event_radioEncryptionNoActionPerformed

    private void radioEncryptionYesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radioEncryptionYesActionPerformed
        if (radioEncryptionYes.isSelected()) {
            radioEncryptionNo.setSelected(false);
        }
    }//GEN-LAST:event_radioEncryptionYesActionPerformed

    private void buttonOptionsCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonOptionsCancelActionPerformed
        // Edits are dropped. buttonOptionsActionPerformed reloads both fields from prefs the next
        // time the dialog opens.
        dialogOptions.setVisible(false);
    }//GEN-LAST:event_buttonOptionsCancelActionPerformed

    private void buttonOptionsOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonOptionsOKActionPerformed
        // The user name is stored exactly as typed, even if empty. It is read from prefs by
        // connectToServer, createRoom and sendNewPacket.
        prefs.setUserName(textUserName.getText());

        // getSelectedIndex returns -1 when no entry is selected. In that case the stored language
        // is left unchanged.
        int index = comboBoxLanguage.getSelectedIndex();
        if (index != -1) {
            prefs.setLanguage(index);
        }
        try {
            // If saving fails, the error is logged and the dialog still closes. The new values
            // stay in prefs for this run. A new language only takes effect after a restart,
            // because selectLanguage runs only in the constructor.
            prefs.save();
        } catch (IOException ex) {
            log("Problem saving preferences");
            ex.printStackTrace();
        }
        dialogOptions.setVisible(false);
    }//GEN-LAST:event_buttonOptionsOKActionPerformed

    private void textInputActionPerformed(ActionEvent evt) {//GEN-FIRST:event_textInputActionPerformed
        // An empty input is still sent, since sendNewPacket does not check the text.
        sendNewPacket();
    }//GEN-LAST:event_textInputActionPerformed

    private void buttonSendActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonSendActionPerformed
        sendNewPacket();
    }//GEN-LAST:event_buttonSendActionPerformed

    private void buttonDisconnectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonDisconnectActionPerformed
        // Ends a hosted room or a joined session, whichever is open, and greys out the chat
        // controls.
        disconnect();
    }//GEN-LAST:event_buttonDisconnectActionPerformed

    private void buttonJoinActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonJoinActionPerformed
        // getSelectedIndex is -1 when nothing is selected. In that case the dialog stays open and
        // a hint is written to its status label.
        int index = listRoom.getSelectedIndex();
        if (index >= 0) {
            // The cast holds because every element this class adds to listModel is a ListElement.
            ListElement le = (ListElement) listModel.elementAt(index);
            dialogSearch.setVisible(false);
            connectToServer(le);
        } else {
            setStatusMsg(languages.getString("You_have_not_selected_a_room"));
        }
    }//GEN-LAST:event_buttonJoinActionPerformed

    private void buttonStartSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonStartSearchActionPerformed
        // Example: while the button reads Search, a click sets the bar to indeterminate, relabels
        // the button Cancel and starts searchRooms. The next click takes the else branch and
        // cancels through the RoomFinder that searchRooms created.
        if (buttonStartSearch.getText().equals(languages.getString("Search"))) {
            progressBarSearch.setIndeterminate(true);
            buttonStartSearch.setText(languages.getString("Cancel"));
            searchRooms();
        } else {
            labelSearchStatus.setText(languages.getString("Cancelling") + "...");
            roomFinder.cancelSearch();
            // resetSearchUi overwrites the Cancelling status, relabels the button Search, clears
            // the bar and disables Join. Rooms already listed stay in listModel.
            resetSearchUi(languages.getString("Search cancelled"));
        }
    }//GEN-LAST:event_buttonStartSearchActionPerformed

    private void menuItemExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemExitActionPerformed
        // Ends the JVM at once.
        System.exit(0);
    }//GEN-LAST:event_menuItemExitActionPerformed

    private void buttonOptionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonOptionsActionPerformed
        // Both fields are refreshed from prefs on every opening, so values dropped with Cancel do
        // not come back.
        textUserName.setText(prefs.getUserName());
        // JComboBox.setSelectedIndex accepts -1 through 4 here: -1 clears the selection, and any
        // other value outside that range makes it throw IllegalArgumentException. With -1,
        // pressing OK leaves the stored language unchanged.
        comboBoxLanguage.setSelectedIndex(prefs.getLanguage());
        dialogOptions.setSize(300, 180);
        dialogOptions.setLocationRelativeTo(this);
        dialogOptions.setVisible(true);
    }//GEN-LAST:event_buttonOptionsActionPerformed

    private void buttonNewRoomActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonNewRoomActionPerformed
        // The size is fixed at 225 by 165 every time, and the dialog is centred over the frame.
        dialogNewRoom.setSize(225, 165);
        dialogNewRoom.setLocationRelativeTo(this);
        dialogNewRoom.setVisible(true);
    }//GEN-LAST:event_buttonNewRoomActionPerformed

    private void buttonSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonSearchActionPerformed
        dialogSearch.setSize(275, 300);
        // Puts the dialog back into its idle state: Search label, empty determinate bar, Join
        // disabled, and the start-up hint.
        resetSearchUi(languages.getString("Hit_search_to_start"));
        // Before the first search listModel is null, and listRoom keeps the empty model it was
        // created with. After a search, a fresh empty model replaces the old results. The renderer
        // is set again each time along with the new model.
        if (listModel != null) {
            listModel = new DefaultListModel();
            listRoom.setModel(listModel);
            listRoom.setCellRenderer(new ListElementRenderer());
        }
        dialogSearch.setLocationRelativeTo(this);

        // This call returns only when the dialog is hidden, either by Join or when the user closes
        // it.
        dialogSearch.setVisible(true);
    }//GEN-LAST:event_buttonSearchActionPerformed

    /**
     * Enables or disables the five chat controls together. disconnect and disconnectClient pass
     * false; connectToServer and createRoom pass true once a session exists.
     */
    private void setChatUiEnabled(boolean enabled) {
        buttonSend.setEnabled(enabled);
        textChat.setEnabled(enabled);
        textInput.setEnabled(enabled);
        buttonDisconnect.setEnabled(enabled);
        listUsers.setEnabled(enabled);
    }

    /**
     * Resets the progress value to 0 and turns off the indeterminate mode. It does not touch
     * listModel, so any listed rooms stay visible.
     */
    private void resetSearchUi(String msg) {
        buttonJoin.setEnabled(false);
        labelSearchStatus.setText(msg);
        buttonStartSearch.setText(languages.getString("Search"));
        progressBarSearch.setString("");
        progressBarSearch.setValue(0);
        progressBarSearch.setIndeterminate(false);
    }

    /** Reads the stored preferences. */
    private void readPreferences() {
        try {
            // prefs.read may throw FileNotFoundException, which is caught before the broader
            // IOException.
            prefs.read();
        } catch (FileNotFoundException fnf) {
            // The languages field already holds a bundle here, because field initializers run
            // before the constructor body. At this point it is still the system default locale,
            // since selectLanguage has not run yet.
            System.err.println(languages.getString("Preferences_not_found"));
        } catch (IOException ioe) {
            System.err.println("Problem reading preferences");
            ioe.printStackTrace();
        }
    }

    /** Stores the current preferences. */
    private void savePreferences() {
        try {
            // Writes the current prefs. A failure is only reported on standard error and does not
            // reach the caller.
            prefs.save();
        } catch (IOException ioe) {
            System.err.println("Problem saving preferences");
            ioe.printStackTrace();
        }
    }

    /** Logs a debug message to standard error. */
    private void log(String msg) {
        // All debug output from this class goes to standard error, not to the chat view.
        System.err.println(msg);
    }

    // ----------------------------------------------------------------------------------------------------
    // ++++++++++++++++++++++++++++++++ MainGUI interface implementation +++++++++++++++++++++++++++++++++++
    // ----------------------------------------------------------------------------------------------------
    public LocalDevice getLocalDevice() {
        // Returns null if the lookup in the constructor failed with BluetoothStateException.
        return localDevice;
    }

     public void displayAlert(String msg) {
        // Where the alert goes depends on whether the search dialog is on screen. If it is, the
        // text replaces the search status, the button goes back to Search, the bar stops, and
        // listModel is emptied. Otherwise a modal error box opens over the frame.
        if (dialogSearch.isVisible()) {
            labelSearchStatus.setText(msg);
            buttonStartSearch.setText(languages.getString("Search"));
            progressBarSearch.setString("");
            progressBarSearch.setIndeterminate(false);
            // Unlike resetSearchUi, this path leaves the progress value and the Join button as
            // they were.
            clearDevices();
        } else {
            JOptionPane.showMessageDialog(this, msg, "Alert", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void displayInfo(String msg) {
        // Uses the same rule as displayAlert: inline in the search dialog when it is visible,
        // otherwise a modal information box.
        if (dialogSearch.isVisible()) {
            labelSearchStatus.setText(msg);
        } else {
            JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
        }
    }

     public void setStatusMsg(String msg) {
        // Writes to the search status label even while the dialog is hidden. That text stays until
        // buttonSearchActionPerformed resets it.
        labelSearchStatus.setText(msg);
    }

    public void addDevice(RemoteDevice device) {
        listModel.addElement(new ListElement());
    }

    public void deviceDiscoveryFinished(int nDevices) {
        // Example: with nDevices = 3 the bar becomes determinate, with maximum 3, value 0 and text
        // Device: 0/3. Each later searchingDevice call moves it to 1/3, 2/3 and then 3/3.
        setStatusMsg("Found " + nDevices + " devices");
        progressBarSearch.setMaximum(nDevices);
        progressBarSearch.setValue(0);
        progressBarSearch.setIndeterminate(false);
        progressBarSearch.setString("Device: 0/" + nDevices);
        // Empties the list at the end of device discovery, so the per-device entries added next
        // start from an empty list.
        clearDevices();
    }

    public void searchingDevice(RemoteDevice rdev) {
        try {
            // getFriendlyName(false) asks for the name without forcing a new query to the device.
            // If it throws, the whole step is skipped, because the exception comes before
            // setStatusMsg runs: no status, no bar step and no list entry.
            setStatusMsg(languages.getString("Searching_in") + ": " + rdev.getFriendlyName(false));
            int value = progressBarSearch.getValue();
            // The bar counts devices one by one up to the maximum set in deviceDiscoveryFinished.
            // The text shows value over maximum, for example Device: 2/3.
            value++;
            progressBarSearch.setValue(value);
            progressBarSearch.setString(languages.getString("Device") + ": " + value + "/" + progressBarSearch.getMaximum());
            listModel.addElement(new ListElement(rdev));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void clearDevices() {
        // Assumes listModel is set. searchRooms assigns it before the finder starts, so callbacks
        // from that search find a model.
        listModel.removeAllElements();
    }

    public void displayRooms(ServiceRecord[] sRecords, DeviceClass[] classes, int nServices) {
        setStatusMsg(languages.getString("Rooms_available") + ":");
        // The per-device entries from the search phase are removed before the room entries are
        // added.
        clearDevices();
        int obtained = 0;
        try {
            // Walks sRecords and classes in parallel, skipping null records. It stops after
            // nServices records are added or at the end of the array. Example: with records [r0,
            // null, r2, r3] and nServices 2, it adds r0 and r2 and stops. classes must be at least
            // as long as the last index used.
            for (int i = 0; i < sRecords.length && obtained < nServices; i++) {
                if (sRecords[i] != null) {
                    ListElement srle = new ListElement(sRecords[i], classes[i]);
                    listModel.addElement(srle);
                    obtained++;
                }
            }
            // The first room is preselected and Join is enabled only if at least one room was
            // added. With no rooms Join stays disabled.
            if (listModel.getSize() > 0) {
                listRoom.setSelectedIndex(0);
                buttonJoin.setEnabled(true);
            }
        } catch (IOException ioe) {
            System.err.println("Problem adding a chat room");
            ioe.printStackTrace();
        }
    }

     //+++++++++++++++++++++ ChatPacketReceiver interface implementation +++++++++++++++++++++++++++++++++++++++++
     public void receivePacket(ChatPacket cp) {
        // Branches on the packet's signal. 0 appends a line of sender and message. 4 appends an
        // entered line and adds the sender to the member list. 5 appends a left line and removes
        // the sender. 6 adds the message text to the member list with no chat line. Any other
        // value is ignored.
        int signal = cp.getSignal();
        if (signal == 0) {
            textChat.append(cp.getSender() + ": " + cp.getMsg() + "\n");
        } else if (signal == 4) {
            textChat.append(cp.getSender() + " " + languages.getString("has_entered_the_room") + "\n");
            // listModelUsers is never null here during a session. connectToServer and createRoom
            // set it before they create the Client or ChatRoom that delivers packets.
            listModelUsers.addElement(cp.getSender());
        } else if (signal == 5) {
            textChat.append(cp.getSender() + " " + languages.getString("has_left_the_room") + "\n");
            // DefaultListModel.removeElement removes only the first equal entry. With two members
            // of the same name, one leave removes one of them.
            listModelUsers.removeElement(cp.getSender());
        } else if (signal == 6) {
            listModelUsers.addElement(cp.getMsg());
        }
    }

     public void disconnectClient(Client client) {
        // Acts only when a joined session exists. While this user hosts a room, client is null and
        // nothing changes.
        if (this.client != null) {
            this.client = null;

            // The member list is greyed out but keeps its entries until the next session gives it
            // a new model.
            setChatUiEnabled(false);

            labelRoomName.setText(languages.getString("Not_connected"));
            labelRoomName.setForeground(COLOR_DISCONNECTED);

            // Because this goes through displayAlert, the message shows in the search status label
            // if the search dialog is open, and as a modal box otherwise.
            displayAlert(languages.getString("The_server_has_closed_the_chat_room"));
        }
    }

    // --------------------------------------------- private methods ---------------------------------------
    /**
     * Searches for existent chat rooms. The result of the search will be
     * shown in the room list of the search dialog.
     */
    private void searchRooms() {
        // Each search gets a new RoomFinder, replacing the previous one, and this window is passed
        // for both constructor arguments. buttonStartSearchActionPerformed cancels through this
        // field.
        roomFinder = new RoomFinder(this, this);
        try {
            // The new model is installed before the search starts, so every callback from this
            // search adds to an empty list.
            listModel = new DefaultListModel();
            listRoom.setModel(listModel);
            listRoom.setCellRenderer(new ListElementRenderer());

            // Start looking for rooms
            roomFinder.findAvailableRooms(true);
        } catch (BluetoothStateException e) {
            // On failure only a stack trace is printed. The button keeps its Cancel label and the
            // bar stays indeterminate.
            e.printStackTrace();
        }
    }

    /**
     * Tries to connect to a server
     *
     * @param le ListElement associated to the room to connect that contains the
     * service that we have to look into.
     */
    private void connectToServer(ListElement le) {
        // Starts as YES_OPTION, so with no open session the join goes ahead without a prompt.
        int result = JOptionPane.YES_OPTION;
        if (client != null || chatServer != null) {
            result = JOptionPane.showConfirmDialog(this,
                    "Joining this room will disconnect you from the current chat session" +
                    "\nDo you still want to join the new room?", "Joining a new room",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        // With no current session the join goes ahead without a prompt. Answering No, or closing
        // the prompt (CLOSED_OPTION, -1), leaves the current session untouched.
        if (result == JOptionPane.YES_OPTION) {
            // Closes any hosted room and any earlier joined session before the new Client is made.
            disconnect();
            // A fresh member list is installed before the Client exists, so receivePacket always
            // has a model to add to.
            listModelUsers = new DefaultListModel();
            listUsers.setModel(listModelUsers);
            // Assumes the chosen entry wraps a ServiceRecord, as entries built by displayRooms
            // from sRecords do.
            ServiceRecord sr = (ServiceRecord) le.getElement();
            try {
                // If the Client constructor throws IOException, client is never assigned and stays
                // null from disconnect. The chat controls stay disabled, and an alert is shown.
                client = new Client(this, sr);
                client.setLocalName(prefs.getUserName());
                dialogSearch.setVisible(false);
                String room = le.getChatRoomName();
                // An empty room name is shown as the localized Unknown. For example, "" becomes
                // Unknown while "Hall" is shown as is.
                if (room.equals("")) {
                    room = languages.getString("Unknown");
                }
                labelRoomName.setText(room);
                labelRoomName.setForeground(COLOR_CONNECTED);

                setChatUiEnabled(true);
            } catch (IOException ex) {
                ex.printStackTrace();
                log("Client has not been created succesfully");
                displayAlert(languages.getString("error_connecting"));
            }
        }
    }

    /** Creates a new chat room hosted by this user. */
    private void createRoom() {
        // Same rule as in connectToServer: no prompt when neither a client nor a hosted server
        // exists.
        int result = JOptionPane.YES_OPTION;
        if (client != null || chatServer != null) {
            result = JOptionPane.showConfirmDialog(this,
                    "Creating a new room will disconnect you from the current chat session" +
                    "\nDo you still want to create a new room?", "Creating a new room",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        // As in connectToServer, a room is created without a prompt when no session exists. Any
        // other answer leaves the current session as it is.
        if (result == JOptionPane.YES_OPTION) {
            // Closes any joined or hosted session before the new room starts.
            disconnect();
            listModelUsers = new DefaultListModel();
            listUsers.setModel(listModelUsers);
            // The room takes this window, the name exactly as typed, and whether Yes is selected.
            // An empty name is passed through as is; only the label below swaps it for Unknown.
            chatRoom = new ChatRoom(this, textRoomName.getText(), radioEncryptionYes.isSelected());
            chatRoom.setLocalClientName(prefs.getUserName());
            // The host's own name is added directly to the member list, after the list was
            // replaced two lines above.
            listModelUsers.addElement(prefs.getUserName());
            // Server that accepts the connections to the room.
            chatServer = new ChatServer(localDevice, chatRoom);
            // The label and the banner use Unknown for an empty name, while the ChatRoom keeps the
            // empty string it was given.
            String room = textRoomName.getText();
            if (room.equals("")) {
                room = languages.getString("Unknown");
            }
            labelRoomName.setText(room);
            labelRoomName.setForeground(COLOR_CONNECTED);
            // The banner is appended to the existing text. textChat is never cleared in this
            // class, so earlier sessions stay visible above it.
            textChat.append("------------------------------------\n");
            textChat.append(languages.getString("The_room") + " " + room + " " + languages.getString("has_been_created") + "\n");
            textChat.append("------------------------------------\n");
            setChatUiEnabled(true);
        }
    }

    /**
     * Closes the current chat session, if any, and resets the chat UI.
     */
    private void disconnect() {
        // Tears down the server first, then the room, then the client, nulling each field. With
        // nothing open, only the UI reset runs, so calling this twice does nothing more.
        if (chatServer != null) {
            chatServer.disconnect();
            chatServer = null;
        }
        if (chatRoom != null) {
            chatRoom.disconnect();
            chatRoom = null;
        }
        if (client != null) {
            client.disconnect();
            client = null;
        }
        setChatUiEnabled(false);
        labelRoomName.setText(languages.getString("Not_connected"));
        labelRoomName.setForeground(COLOR_DISCONNECTED);
        // Before the first session listModelUsers is still null. Otherwise its entries are
        // removed, but it stays installed on listUsers until a new session replaces it.
        if (listModelUsers != null) {
            listModelUsers.removeAllElements();
        }
    }

    /** Sends the input's text as a new packet. */
    private void sendNewPacket() {
        // A joined user sends through the Client under the Client's local name. Signal 0 is the
        // same code that receivePacket shows as a chat line.
        if (client != null) {
            client.sendPacket(new ChatPacket(0, textInput.getText(), client.getLocalName()));
        } else {
            //this user hosts the room
            chatRoom.receivePacket(new ChatPacket(0, textInput.getText(), prefs.getUserName()));
        }
        // The input is cleared after the packet is handed on, whichever branch ran.
        textInput.setText("");
    }

    /**
     * Creates the main window and shows it.
     */
    public static void main(String[] args) {
        // invokeLater builds and shows the frame on the Swing event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The system look and feel is set before the frame is built, so every
                    // component is created with it. Any failure is wrapped and thrown on the event
                    // thread, and then no window is created.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                new MainDisplay().setVisible(true);
            }
        });
    }
    // --------------------------------------- Variable declaration -----------------------------------------
     private JButton buttonDisconnect;
     private JButton buttonJoin;
     private JButton buttonNewRoom;
     private JButton buttonNewRoomCancel;
     private JButton buttonNewRoomOK;
     private JButton buttonOptions;
     private JButton buttonOptionsCancel;
     private JButton buttonOptionsOK;
     private JButton buttonSearch;
     private JButton buttonSend;
     private JButton buttonStartSearch;
     /**
      * The selected index, 0 through 4, is the language preference value that selectLanguage turns
      * into a locale.
      */
     private JComboBox comboBoxLanguage;
     private JDialog dialogAbout;
     private JDialog dialogNewRoom;
     private JDialog dialogOptions;
     /**
      * Whether it is visible decides where displayAlert and displayInfo show their text.
      */
     private JDialog dialogSearch;
     private JLabel jLabel1;
     private JLabel jLabel10;
     private JLabel jLabel11;
     private JLabel jLabel12;
     private JLabel jLabel13;
     private JLabel jLabel14;
     private JLabel jLabel15;
     private JLabel jLabel16;
     private JLabel jLabel17;
     private JLabel jLabel2;
     private JLabel jLabel3;
     private JLabel jLabel4;
     private JLabel jLabel5;
     private JLabel jLabel6;
     private JLabel jLabel7;
     private JLabel jLabel8;
     private JLabel jLabel9;
     private JMenu jMenu1;
     private JMenu jMenu2;
     private JMenu jMenu3;
     private JMenuBar jMenuBar1;
     private JPanel jPanel1;
     private JPanel jPanel2;
     private JPanel jPanel3;
     private JPanel jPanel4;
     private JScrollPane jScrollPane1;
     private JScrollPane jScrollPane2;
     private JScrollPane jScrollPane3;
     private JScrollPane jScrollPane4;
     private JSeparator jSeparator1;
     private JSeparator jSeparator2;
     private JSeparator jSeparator3;
     private JTextArea jTextArea1;
     private JLabel labelRoomName;
     /**
      * Shared by setStatusMsg, displayAlert, displayInfo, resetSearchUi and
      * buttonStartSearchActionPerformed. The last one to write wins.
      */
     private JLabel labelSearchStatus;
     private JLabel labelWeb;
     /**
      * Its model is replaced by searchRooms and by buttonSearchActionPerformed, and is always
      * listModel after the first search.
      */
     private JList listRoom;
     /**
      * Shows listModelUsers, which is replaced at the start of each session.
      */
     private JList listUsers;
     private JMenuItem menuItemAbout;
     private JMenuItem menuItemCopy;
     private JMenuItem menuItemExit;
     private JMenuItem menuItemNewRoom;
     private JMenuItem menuItemOptions;
     private JMenuItem menuItemSearch;
     private JPanel panelMain;
     private JPanel panelRight;
     private JPanel panelToolBar;
     /**
      * Indeterminate while devices are found, then determinate, counting one step per device
      * searched.
      */
     private JProgressBar progressBarSearch;
     private JRadioButton radioEncryptionNo;
     /**
      * Only its selected state is read, by createRoom, as the room's encryption flag.
      */
     private JRadioButton radioEncryptionYes;
     private JTextArea textChat;
     private JTextField textInput;
     private JPasswordField textPassword;
     /**
      * Read as is by createRoom, both for the ChatRoom and for the label and banner text.
      */
     private JTextField textRoomName;
     /**
      * Filled from prefs when the options dialog opens, and copied back to prefs only on OK.
      */
     private JTextField textUserName;
}
