/*
 * A single application logger whose on/off switches are keyed by level value, plus named custom
 * levels that log through it. The static block builds the one instance, attaches a filtered
 * console handler and an unfiltered file handler, and enables a set of levels. Callers use
 * getLog() or a level's own log methods, and readFromConfig can later override switches from the
 * "log" section of a configuration.
 */
package valrarel.whisplacer.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.dorlevik.conf.Config;

/**
 * Centralize control of what to do with Log
 */
public class Log extends Logger implements Filter {

    /**
     * Only instance
     */
    private static Log log;

    /**
     * Map showing what we need to log
     */
    private Map<Integer,Boolean> logItems = new HashMap<Integer,Boolean>();

    /**
     * Custom levels
     */
    private static Map<String,MyLevel> levels = new HashMap<String,MyLevel>();

    /**
     * Debug THUMB searches
     */
    public final static MyLevel DEBUG_THUMB_SEARCH = new MyLevel("Thumb search", 101);
    
    public final static MyLevel BGL_ENGINE = new MyLevel("BGLEngine", 100);
    public final static MyLevel MDL_ENGINE = new MyLevel("ModelData", 101);

    public final static MyLevel DEBUG = new MyLevel("Debug", 200);
    public final static MyLevel CONFIG_DEBUG = new MyLevel("Config", 201);
    public final static MyLevel LIBRARY = new MyLevel("Library", 202);
    public final static MyLevel TILE = new MyLevel("Tile", 203);
    public final static MyLevel OPENGL_PREVIEW = new MyLevel("3DPreview", 204);

    public final static MyLevel SIMCONNECT_DEBUG = new MyLevel("SimConnect debug", 400);
    public final static MyLevel INTERNAL = new MyLevel("Internal", 401);
    
    public final static MyLevel STATUS = new MyLevel("Status", 500);
    public final static MyLevel FILE = new MyLevel("File", 501);
    public final static MyLevel SIMCONNECT = new MyLevel("SimConnect", 502);

    static {
        // Initialize main log on creation
        log = new Log("valrarel.whisplacer");
        // The logger accepts every level; which records reach the console is decided by this
        // class's filter.
        log.setLevel(Level.ALL);
        ConsoleHandler ch = new ConsoleHandler();
        ch.setLevel(Level.ALL);
        // On the console, levels below 500 (DEBUG at 200, for example) get a "[name] " prefix,
        // while standard levels such as INFO do not.
        ch.setFormatter(new SingleLineFormatter(500));
        // Only the console is filtered. The file handler gets no filter, so it writes every record
        // the logger passes.
        ch.setFilter(log);
        log.addHandler(ch);
        log.setLevelLog(BGL_ENGINE, true);
        log.setLevelLog(DEBUG, true);
        log.setLevelLog(CONFIG_DEBUG, true);
        log.setLevelLog(FILE, true);
        log.setLevelLog(OPENGL_PREVIEW, true);
        log.setLevelLog(MDL_ENGINE, true);
        log.setLevelLog(LIBRARY, true);
        log.setLevelLog(SIMCONNECT, true);
        log.setLevelLog(SIMCONNECT_DEBUG, true);
        log.setLevelLog(INTERNAL, true);
        try {
            FileHandler fh = new FileHandler("whisplacer.log");
            fh.setLevel(Level.ALL);
            // The file uses a higher threshold, so INFO (800) is prefixed there but SEVERE (1000)
            // is not.
            fh.setFormatter(new SingleLineFormatter(1000));
            // If the log file cannot be created, the exception is swallowed and logging goes to
            // the console only.
            log.addHandler(fh);
        } catch (SecurityException se) {
        } catch (IOException ioe) {
        }
    }

    private Log(String name) {
        super(name, null);
    }

    public static Log getLog() {
        return log;
    }

    /**
     * Is this record loggable
     * @param record the record
     * @return true - is loggable
     */
    public boolean isLoggable(LogRecord record) {
        int val = record.getLevel().intValue();
        return isLoggable(val);
    }

    public boolean isLoggable(int val) {
        // Without an explicit switch, values of 500 or more are logged. FINE (500) and INFO pass,
        // while FINER (400) and the custom 2xx levels do not. A switch set with setLevelLog
        // overrides this either way.
        boolean logItem = val >= 500;
        if (logItems.containsKey(val))
            logItem = logItems.get(val).booleanValue();
        return logItem;
    }

    /**
     * Format a record as a single line record,
     * prefixed by the level name if needed
     */
    private static class SingleLineFormatter extends Formatter {

        private int maxPrefixLevel;

        SingleLineFormatter(int maxPrefixLevel) {
            this.maxPrefixLevel = maxPrefixLevel;
        }

        public String format(LogRecord record) {
            int val = record.getLevel().intValue();
            if (val < maxPrefixLevel) {
                return "["+record.getLevel()+"] "+record.getMessage()+"\n";
            } else {
                return record.getMessage()+"\n";
            }
        }
    }

    public static class MyLevel extends Level {
        MyLevel(String name, int value) {
            super(name, value);
            // This is the key that readFromConfig matches. For example, "SimConnect debug"
            // registers as SIMCONNECT_DEBUG.
            String lvlCtrlName = name.toUpperCase().replace(' ', '_');
            levels.put(lvlCtrlName, this);
        }

        public void log(String message) {
            Log.getLog().log(this, message);
        }
        public void log(String message, Object... params) {
            // Parameters fill MessageFormat placeholders such as {0} before the text is logged.
            Log.getLog().log(this, MessageFormat.format(message, params));
        }
        public void log(Exception ex) {
            Log.getLog().log(this, ex);
        }
    }

    public void setLevelLog(MyLevel lev, boolean state) {
        logItems.put(lev.intValue(), state);
    }

    public void log(Level l, Exception e) {
        StringWriter sw = new StringWriter();
        // The stack trace is rendered to a string and logged as the message text, so it goes
        // through the same filter and formatter.
        e.printStackTrace(new PrintWriter(sw));
        log(l, sw.toString());
    }

    public void log(Exception e) {
        // This goes through DEBUG, which the static block switches on.
        log(Log.DEBUG, e);
    }

    public void readFromConfig(Config conf) {
        Collection<String> props = conf.properties("log");
        if (props != null) {
            for (String prop : props) {
                // Config keys are only upper-cased, so a key must be written with underscores,
                // such as "config_debug", to match a level name.
                MyLevel lev = levels.get(prop.toUpperCase());
                if (lev != null) {
                    // Current state
                    boolean current = isLoggable(lev.intValue());
                    setLevelLog(lev, conf.getBoolean("log", prop, current));
                }
            }
        }
    }

}
