/*
 * Lowers the priority of an fsx.exe process while the application runs, and restores it when the
 * application exits. The constructor registers for configuration changes, applies the low level if
 * "nice_fs" is on (the default), and adds a shutdown hook that sets the normal level. Later
 * changes to any key in the "interface" section re-read "nice_fs" and switch levels. Every change
 * runs an external renice program.
 */
package valrarel.whisplacer.utils;

import valrarel.whisplacer.ConfigConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.dorlevik.OS;
import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;

/**
 * Lowers the Fsx process priority while running and restores it on exit.
 */
public class Renicer implements ConfigConstants, ConfigChangeListener {

    private static Log log = Log.getLog();
    
    public Renicer(Config conf) {
        conf.addConfigChangeListener(this);
        if (conf.getBoolean("interface", "nice_fs", true)) {
            setLowNice();
        }
        Runtime.getRuntime().addShutdownHook(
                new Thread() {
                    public void run() {
                        setNormalNice();
                    }
                }
        );
    }

    public void configChange(ConfigChangeEvent e) {
        if (e.getSection().equals("interface")) {
            // Any change in the section triggers this, even if nice_fs itself did not change, so
            // the level may be set again to the same value.
            if (e.getSource().getBoolean("interface", "nice_fs", true))
                setLowNice();
            else
                setNormalNice();
        }
    }

    private void setLowNice() {
        // On Linux both setLowNice and setNormalNice do nothing.
        if (OS.isLinux()) return;
        if (OS.isWindows2003())
            setNice(1);
        else
            setNice(2);
    }

    private void setNormalNice() {
        if (OS.isLinux()) return;
        setNice(3);
    }

    private void setNice(int level) {
        log.log(Log.DEBUG, "Setting FS nice level to "+level);
        try {
            // The program path is relative to the working directory. Any failure to start or run
            // it is caught and logged at DEBUG.
            Process p = Runtime.getRuntime().exec(
                    new String[] {
                        "lib"+File.separator+"renice.exe", "fsx.exe", Integer.toString(level)
                    });
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String line;

            // Drain the process output before waiting for it
            while((line = br.readLine()) != null) {

            }
            // Reading stdout to the end first keeps the child from blocking on a full output pipe,
            // which would make waitFor hang.
            p.waitFor();
            br.close();
            p.getOutputStream().close();
            p.getErrorStream().close();
        } catch (Exception ex) {
            log.log(ex);
        }
    }
}
