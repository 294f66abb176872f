/*
 * Tests the desktop window on emulated devices through Instance: startup with no stored
 * preferences, saving options, each language's texts, the About dialog and Copy. Instance reads
 * the window's private fields by name through reflection and runs each action on the event thread,
 * switched to its own device. A test that passes a user name to Instance stores it before the
 * window starts; one that stores a language saves it with PreferencesDesktop first.
 */
package desktop.valhallachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** The window, its preferences, languages and menus. */
public class MainDisplayTest extends OnEmulator {

    @Test
    public void startsWithEveryPartAndTheDefaultName() throws Exception {
        // System.err is swapped only while the instance starts and is restored in finally, so a
        // failed start leaves later tests with the real stream.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        Instance instance;
        try {
            // With null nothing is stored first, so the window is expected to report that no
            // preferences were found and to fall back to the name Viking.
            instance = new Instance(null);
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("Preferences not found"));
        assertTrue(instance.window.isShowing());
        assertNotNull(instance.window.getLocalDevice());
        JMenuBar menus = instance.window.getJMenuBar();
        assertEquals("File Edit Help", menus.getMenu(0).getText() + " " + menus.getMenu(1).getText() + " "
                + menus.getMenu(2).getText());
        assertEquals("Connected to:", instance.text("jLabel6"));
        assertEquals("Not connected", instance.text("labelRoomName"));
        assertEquals("Send", instance.text("buttonSend"));
        // The toolbar buttons carry 48-pixel icons; the menu items and the disconnect button carry
        // 16-pixel ones.
        for (String button : new String[] {"buttonSearch", "buttonNewRoom", "buttonOptions"}) {
            assertEquals(48, ((AbstractButton) instance.field(button)).getIcon().getIconWidth());
        }
        for (String item : new String[] {"menuItemSearch", "menuItemCopy", "buttonDisconnect"}) {
            assertEquals(16, ((AbstractButton) instance.field(item)).getIcon().getIconWidth());
        }
        openOptions(instance);
        assertEquals("Viking", instance.text("textUserName"));
    }

    /**
     * clickLater, because the options dialog is modal and would block edt until it closed.
     */
    private static void openOptions(Instance instance) throws Exception {
        instance.clickLater("buttonOptions");
        instance.waitShowing("dialogOptions");
    }

    /**
     * Both fields are set in one event-thread action before the button is clicked.
     */
    private static void setOptions(Instance instance, final String name, final int language, String button)
            throws Exception {
        final JTextComponent userName = instance.field("textUserName");
        final JComboBox languages = instance.field("comboBoxLanguage");
        instance.edt(new Runnable() {
            public void run() {
                userName.setText(name);
                languages.setSelectedIndex(language);
            }
        });
        instance.click(button);
    }

    /**
     * The second edit is cancelled, so a new instance showing Freya and index 1 proves that OK
     * saved and Cancel dropped the edits.
     */
    @Test
    public void optionsAreSavedAndCancelDropsEdits() throws Exception {
        Instance first = new Instance(null);
        openOptions(first);
        setOptions(first, "Freya", 1, "buttonOptionsOK");
        openOptions(first);
        setOptions(first, "Loki", 2, "buttonOptionsCancel");
        Instance.closeAll();

        Instance next = new Instance(null);
        openOptions(next);
        assertEquals("Freya", next.text("textUserName"));
        assertEquals(1, ((JComboBox) next.field("comboBoxLanguage")).getSelectedIndex());
    }

    @Test
    public void chosenLanguageReachesEveryText() throws Exception {
        // Each row holds the language index, then the texts of the File menu, the not-connected
        // label, the room-created line, the search button when idle and while searching, and the
        // cancelled status; row 1 is French.
        String[][] expected = {
            {"1", "Fichier", "Non connecté", "Le salon Mead Hall a été créé", "Rechercher", "Annuler",
                "Recherche annulée"},
            {"2", "Datei", "Nicht verbunden", "Der Raum Mead Hall wurde erstellt", "Suchen", "Abbrechen",
                "Suche abgebrochen"},
            {"3", "Archivo", "No conectado", "La sala Mead Hall ha sido creada", "Buscar", "Cancelar",
                "Búsqueda cancelada"},
            {"4", "Fitxer", "No connectat", "La sala Mead Hall s'ha creat", "Cerca", "Cancel·la",
                "Cerca cancel·lada"}};
        for (String[] texts : expected) {
            // Saved before the instance starts, so its window opens in that language;
            // Instance(null) stores nothing over it.
            new PreferencesDesktop("Viking", Integer.parseInt(texts[0])).save();
            Instance instance = new Instance(null);
            assertEquals(texts[1], instance.window.getJMenuBar().getMenu(0).getText());
            // The room-created line must hold the room name inside the translated text.
            instance.host("Mead Hall");
            assertTrue(instance.text("textChat").contains(texts[3]));
            instance.click("buttonDisconnect");
            assertEquals(texts[2], instance.text("labelRoomName"));
            // With no other device the search ends in an alert, after which the button
            // starts a search again, then cancels it.
            instance.search();
            // The status shows the alert text RoomFinder passes as given, so it stays in English
            // for every language.
            assertEquals("No devices found", instance.text("labelSearchStatus"));
            assertEquals(texts[4], instance.text("buttonStartSearch"));
            instance.click("buttonStartSearch");
            assertEquals(texts[5], instance.text("buttonStartSearch"));
            instance.click("buttonStartSearch");
            assertEquals(texts[6], instance.text("labelSearchStatus"));
            closeInstances();
        }
    }

    @Test
    public void aboutShowsItsDialog() throws Exception {
        // The About dialog is modal, so it is opened with clickLater.
        Instance instance = new Instance(null);
        instance.clickLater("menuItemAbout");
        instance.waitShowing("dialogAbout");
        assertEquals("Valhalla Chat", instance.text("jLabel8"));
        assertNotNull(((JLabel) instance.field("jLabel9")).getIcon());
        assertTrue(instance.text("jTextArea1").startsWith("LICENSE:"));
    }

    @Test
    public void copyPutsTheSelectionOnTheClipboard() throws Exception {
        final Instance instance = new Instance("Viking");
        instance.host("Mead Hall");
        // type puts the text in the input and clicks Send; the text is then expected to appear in
        // the host's own chat area.
        instance.type("cold coffee");
        final JTextArea chat = instance.field("textChat");
        // The selection is made on the event thread, over the first occurrence of the typed text.
        instance.edt(new Runnable() {
            public void run() {
                int start = chat.getText().indexOf("cold coffee");
                chat.select(start, start + "cold coffee".length());
            }
        });
        instance.click("menuItemCopy");
        // The system clipboard is read as a string, which must be exactly the selected text.
        assertEquals("cold coffee", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }
}
