/*
 * Starts the application. It parses command-line options, installs a global handler that shows
 * uncaught exceptions in a dialog, and stops if a library build number is below the minimum. It
 * then loads the ini configuration, makes it global and feeds it to the log, optionally shows a
 * splash, builds and shows the main window on the Swing event thread, and finally opens any file
 * named on the command line.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.utils.Log;
import valrarel.whisplacer.utils.Renicer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.gui.LookAndFeel;
import org.dorlevik.gui.SplashWindow;

/**
 * Application entry point.
 */
public class Main {

	// The instance that lives on in the shadows...
	private static Whisplacer instance;

	// The splash screen, can close it
	private static SplashWindow splash;

	// Versions checks
	private static final int VER_DORLEVIK = 62;
	/**
	 * Minimum accepted build numbers. A library reporting a negative build skips its check.
	 */
	private static final int VER_JSIMCONNECT = 35;

	/**
	 * @param args Program arguments
	 */
	public static void main(String[] args) throws Exception {
		boolean noSplash = false;
		String argFile = null;
		// Options match case-insensitively. Any other argument is taken as the file to open, so
		// with several such arguments the last one wins. -help and -v exit at once, so later
		// arguments are never read.
		for (String arg : args) {
			if (arg.equalsIgnoreCase("-plf")) { // Platform look and feel //$NON-NLS-1$
				LookAndFeel.setPlatformLookAndFeel();
			} else if (arg.equalsIgnoreCase("-fr")) { // French language //$NON-NLS-1$
				Locale.setDefault(Locale.FRANCE);
			} else if (arg.equalsIgnoreCase("-help") || arg.equalsIgnoreCase("-h")) { // Inline help //$NON-NLS-1$ //$NON-NLS-2$
				System.out.println("Usage: Whisplacer [opts] [file]"); //$NON-NLS-1$
				System.out.println("\t-plf\tUse platform look and feel"); //$NON-NLS-1$
				System.out.println("\t-v\tPrint version number and exit"); //$NON-NLS-1$
				System.out.println("\t-fr\tUse french locale"); //$NON-NLS-1$
				System.exit(0);
			} else if (arg.equalsIgnoreCase("-v")) { //$NON-NLS-1$
				System.out.println("Whisplacer " + valrarel.whisplacer.Version.VERSION_STRING); //$NON-NLS-1$
				System.out.println("dorlevik " + org.dorlevik.Version.dorlevikBuildNumber()); //$NON-NLS-1$
				System.out.println("jsimconnect 0.8"); //$NON-NLS-1$
				System.out.println("fsmdllib " + org.dorlevik.valrarel.mdl.Version.fsMDLlibBuildNumber()); //$NON-NLS-1$
				System.exit(0);
			} else if (arg.equalsIgnoreCase("-nosplash")) { // No splash screen
				noSplash = true;
			} else {
				argFile = arg;
			}
		}
		
		// The handler prints the stack trace to standard error and also shows the full trace in an
		// error dialog naming the thread. It covers threads that have no handler of their own.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				JOptionPane.showMessageDialog(null, "Exception in thread " + t.getName() + ":\n" + sw.toString(), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		});

		int lc0277build = org.dorlevik.Version.dorlevikBuildNumber();
		// Only a non-negative build under the minimum stops the program. For example, a dorlevik
		// build of 61 exits, while 62 or -1 continues.
		if (lc0277build < VER_DORLEVIK && lc0277build >= 0) {
			JOptionPane.showMessageDialog(null, "Invalid dorlevik version\n(need " + VER_DORLEVIK + ", got " + lc0277build + ")", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			System.exit(0);
		}
		int jscxBuild = valrarel.simconnect.Version.buildNumber();
		if (jscxBuild < VER_JSIMCONNECT && jscxBuild >= 0) {
			JOptionPane.showMessageDialog(null, "Invalid jsimconnect build\n(need " + VER_JSIMCONNECT + ", got " + jscxBuild + ")", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			System.exit(0);
		}
		
		final Config config = Config.buildConfig("whisplacer.ini"); //$NON-NLS-1$
		Config.setGlobalConfig(config);
		final Log log = Log.getLog();
		log.readFromConfig(config);
		config.addConfigChangeListener(new ConfigChangeListener() {
			@Override
			public void configChange(ConfigChangeEvent e) {
				// Each configuration change is logged at CONFIG_DEBUG level as section.key=value.
				log.log(Log.CONFIG_DEBUG, e.getSection() + "." + e.getKey() + "=" + e.getNewValue()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		
		new Renicer(config);
		
		// The interface.nosplash setting can only turn the splash off. It cannot undo a -nosplash
		// argument.
		noSplash |= config.getBoolean("interface", "nosplash", false); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (noSplash == false) {
			URL splasImageUrl = Main.class.getResource("/valrarel/whisplacer/splash.png"); //$NON-NLS-1$
			// If the image resource is not found, no splash is created and Whisplacer receives a
			// null splash.
			if (splasImageUrl != null) {
				splash = new SplashWindow(splasImageUrl, null, 5000);
			}
		}
		
		// invokeAndWait blocks until the window is built and shown, so instance is set before the
		// file is opened below.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				instance = new Whisplacer(splash);
				instance.show();
			}
		});
		
		if (argFile != null) {
			// The file is opened from the main thread, not from the event thread.
			instance.openFile(new File(argFile));
		}
	}
}
