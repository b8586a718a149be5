import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside MicroEmulator, headless: it starts BloodyFight on the project's device
 * as the emulator starts a MIDlet, then loads the test class through the MIDlet's own class loader,
 * so that the test shares the running MIDlet's classes, and the images load as on the phone.
 * Surefire gives each test class a JVM of its own, so each starts a new MIDlet.
 */
public class InEmulator extends BlockJUnit4ClassRunner {
	public InEmulator(Class testClass) throws Exception {
		super(load(testClass));
	}

	private static Class load(Class testClass) throws Exception {
		Headless.main(new String[] { "--device", "device/device.xml", "BloodyFight" });
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++)
			Thread.sleep(100);
		// startApp's setCurrent shows the canvas later, on the emulator's event thread: wait for it.
		for (int i = 0; i < 300 && !shown(); i++)
			Thread.sleep(100);
		MIDletClassLoader loader = (MIDletClassLoader) MIDletResourceLoader.classLoader;
		// JUnit's own classes stay with JUnit, so that it finds the tests and their failures.
		loader.disableClassPreporcessing("org.junit.Test");
		loader.disableClassPreporcessing("org.junit.Assert");
		loader.disableClassPreporcessing("org.junit.Before");
		loader.loadClass("Game").getField("app").set(null, MIDletBridge.getCurrentMIDlet());
		return loader.loadClass(testClass.getName());
	}

	private static boolean shown() {
		DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
		return display != null && display.getCurrent() != null;
	}
}
