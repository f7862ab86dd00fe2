/*
 * Builds one MicroEmulator J2SE device so that MIDP classes can run in plain JUnit tests, and
 * shares it across the whole JVM. device() creates it lazily under a lock. The first call makes an
 * emulator context, hands it to Common with an in-memory record store manager, initialises and
 * registers the device, and then installs an empty current MIDlet. Later calls return the cached
 * device.
 */
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: sets up MicroEmulator's 240x320 device once, so that MIDP classes (Image, Font,
 * Canvas, RecordStore in memory) work in tests, with a current MIDlet through which
 * Image.createImage(name) finds the resources. Call MidpTest.device() before using them.
 */
public final class MidpTest {
    /**
     * Null until the first device() call finishes; every later call returns this same instance.
     */
    private static Device device;

    /**
     * Synchronized so that two threads racing on first use cannot both build and register an
     * emulator.
     */
    public static synchronized Device device() {
        if (device == null) {
            EmulatorContext context = new EmulatorContext() {
                final DeviceDisplay display = new J2SEDeviceDisplay(this);
                final FontManager fonts = new J2SEFontManager();
                final InputMethod input = new J2SEInputMethod();

                public DisplayComponent getDisplayComponent() {
                    return null;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return display;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                // Makes names absolute against the classpath root, so "headerBackground.png" and
                // "/headerBackground.png" both open "/headerBackground.png".
                public InputStream getResourceAsStream(String name) {
                    return MidpTest.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            // Common takes the same context the device is later initialised with, and
            // MemoryRecordStoreManager keeps record stores in memory.
            new Common(context).setRecordStoreManager(new MemoryRecordStoreManager());
            J2SEDevice d = new J2SEDevice();
            // Loads the device description from this classpath resource.
            d.init(context, "org/microemu/device/large/device.xml");
            DeviceFactory.setDevice(d);
            // Set only after init and registration succeed, so if init throws, the field stays
            // null and the next call tries again.
            device = d;
            // Its lifecycle methods do nothing; it exists only to be the current MIDlet.
            MIDletBridge.setCurrentMIDlet(new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            });
        }
        return device;
    }
}
