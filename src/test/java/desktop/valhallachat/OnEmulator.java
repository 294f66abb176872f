package desktop.valhallachat;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import com.intel.bluetooth.EmulatorTestsHelper;

/** Test base: the emulator's server in this process, and no stored preferences at each start. */
public abstract class OnEmulator {

    /** The locale before any start sets the chosen language. */
    static final Locale SYSTEM = Locale.getDefault();

    @BeforeClass
    public static void startEmulator() {
        EmulatorTestsHelper.startInProcessServer();
    }

    @AfterClass
    public static void stopEmulator() {
        EmulatorTestsHelper.stopInProcessServer();
    }

    @Before
    public void forgetPreferences() {
        new File("valhallachat.ini").delete();
    }

    @After
    public void closeInstances() throws Exception {
        Instance.closeAll();
        Locale.setDefault(SYSTEM);
    }
}
