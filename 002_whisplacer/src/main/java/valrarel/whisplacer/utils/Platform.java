/*
 * Locates simulator folders and SimConnect ports, using configuration values and, when a native
 * library loads, the Windows registry. The static block tries once to load that library and
 * records whether it worked, along with a reason. Every lookup that uses the registry checks that
 * flag first. Lookups return null or 0 when nothing is found, instead of throwing.
 */
package valrarel.whisplacer.utils;

import ca.beq.util.win32.registry.RegistryException;
import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RootKey;

import java.io.File;

import org.dorlevik.conf.Config;

public class Platform {

    private static boolean hasRegistry;
    private static String cause;
    static {
        hasRegistry = false;
        cause =  "success";
        try {
            // The library path is resolved against the current working directory, so it only loads
            // when the program starts from the folder that contains lib.
            RegistryKey.initialize(new File("lib/jRegistryKey.dll").getAbsolutePath());
            hasRegistry = RegistryKey.isInitialized();
        } catch (java.lang.UnsatisfiedLinkError ule) {
            cause = "UnsatisfiedLinkError : no jRegistryKey.dll";
            hasRegistry = false;
        } catch (Exception ex) {
            // Other failures during setup keep the exception's class and message, which getCause()
            // exposes.
            cause = ex.getClass().getName()+" "+ex.getMessage();
            hasRegistry = false;
        }
        Log.getLog().log(Log.DEBUG,
                "Usable registry="+hasRegistry+" ("+cause+")" );
    }

    public static File getFSXFolder() {
        Config conf = Config.getGlobalConfig();
        if (conf != null) {
            String fsxDirString = conf.get("files", "fsx_dir");
            // A configured folder wins, but only if it exists and is a directory. Otherwise the
            // registry is tried.
            if (fsxDirString != null && !"".equals(fsxDirString)) {
                File f = new File(fsxDirString);
                if (f.exists() && f.isDirectory()) {
                    Log.getLog().log(Log.DEBUG,  "Found FSX Path from config: "+f);
                    return f;
                }
            }
        }
        // Check on registry
        if (hasRegistry) {
            try {
                RegistryKey rk = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
                        "SOFTWARE\\Microsoft\\Microsoft Games\\Flight Simulator\\10.0");
                if (rk.hasValue("SetupPath")) {
                    // Unlike the config path, the registry path is returned without checking that
                    // it exists.
                    File f = new File(rk.getValue("SetupPath").getStringValue());
                    Log.getLog().log(Log.DEBUG, "Found FSX Path from registry: "+f);
                    return f;
                }
            } catch (RegistryException re) {
            }
        }
        Log.getLog().log(Log.DEBUG, "Found no FSX Path");
        return null;
    }

    public static int getSimConnectPort() {
        if (hasRegistry) {
            try {
                RegistryKey rk = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                        "SOFTWARE\\Microsoft\\Microsoft Games\\Flight Simulator");
                // Returns 0 when there is no registry access, no value, a value that is not an
                // integer, or a registry error.
                if (!rk.hasValue("SimConnect_Port_IPv4")) return 0;
                try {
                    return Integer.parseInt(rk.getValue("SimConnect_Port_IPv4").getStringValue());
                } catch (NumberFormatException nfe) {
                    
                }
                return 0;
            } catch (RegistryException re) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static int getSimConnectPortIPv6() {
        if (hasRegistry) {
            try {
                RegistryKey rk = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                        "SOFTWARE\\Microsoft\\Microsoft Games\\Flight Simulator");
                // Follows the same rules as the IPv4 lookup, but reads the IPv6 value.
                if (!rk.hasValue("SimConnect_Port_IPv6")) return 0;
                try {
                    return Integer.parseInt(rk.getValue("SimConnect_Port_IPv6").getStringValue());
                } catch (NumberFormatException nfe) {

                }
                return 0;
            } catch (RegistryException re) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static File getAddonSceneryFolder() {
        File fsxFolder = getFSXFolder();
        if (fsxFolder != null)
            return new File(new File(fsxFolder, "Addon Scenery"), "scenery");
        return null;
    }

    public static File getFSXImagesFolder() {
        // First find the good one
        String imgFolderName = null;
        File goodDir = null;
        if (hasRegistry) {
            try {
                RegistryKey rk = new RegistryKey(RootKey.HKEY_CURRENT_USER,
                        "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders");
                if (rk.hasValue("My Pictures"))
                    imgFolderName = rk.getValue("My Pictures").getStringValue();
            } catch (RegistryException re) {
                imgFolderName = null;
            }
        }
        if (imgFolderName != null) {
            // Found it - find a folder which is "Flight Simulator X"
            File[] subDirs = new File(imgFolderName).listFiles();
            if (subDirs != null) {
                for (File d : subDirs) {
                    if (d.isDirectory()) {
                        String dName = d.getName().toLowerCase();
                        // The match ignores case and takes the first directory whose name contains
                        // the phrase, in the order listFiles returns them.
                        if (dName.indexOf("flight simulator x") != -1) {
                            goodDir = d;
                            break;
                        }
                    }
                }
            }
        }
        if (goodDir == null) {
            Config conf = Config.getGlobalConfig();
            // The configured screenshot folder is only a fallback, and it is used only if it
            // exists as a directory. Otherwise the method returns null.
            if (conf != null && conf.containsKey("files", "screens_dir")) {
                // Use that
                File f = new File(conf.get("files", "screens_dir"));
                if (f.exists() && f.isDirectory())
                    goodDir = f;
            }
        }
        return goodDir;
    }

    public static String getCause() {
        return cause;
    }
}
