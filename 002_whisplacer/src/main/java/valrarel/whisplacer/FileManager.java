/*
 * Loads and saves sceneries for the editor and supplies the Swing actions (new, open, save, save
 * as, close, exit, manual compile) plus a recent-files menu that drive those operations. Reads and
 * writes run in SwingWorker tasks whose finished() step updates the shared state currentScenery,
 * currentFile, currentFormat and changeCount, which together decide what a plain Save writes and
 * where. Map model events raise changeCount. Changes of scenery, file name or modified flag go out
 * as property events, which the actions listen to for their enabled state. Actions that replace or
 * drop the scenery first call checkSave(), and an optional shutdown hook writes an autosave copy
 * of unsaved work.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.MapEventListener;
import valrarel.whisplacer.map.MapModelEvent;
import valrarel.whisplacer.scenery.Scenery;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;
import valrarel.whisplacer.utils.Platform;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import org.dorlevik.conf.Config;
import org.dorlevik.file.FileUtils;
import org.dorlevik.gui.ExtensionFileFilter;
import org.dorlevik.gui.ProcessExecutorPanel;
import org.dorlevik.gui.SwingWorker;

/**
 * Manages all file loading and saving.
 * <p>
 * Watches the model to determine if the file has changed, and provides saving to the current file.
 * <p>
 * Provides actions for file operations, such as {@link FileManager#getNewAction()}
 * <p>
 * Fires property change events :
 * <ul>
 * <li>{@link #SCENERY_FILE}</li>
 * <li>{@link #SCENERY_FILE_NAME}</li>
 * <li>{@link #NEED_SAVE} : file modification flag</li>
 * </ul>
 */
public class FileManager implements MapEventListener, ConfigConstants {
    /**
     * Property names for pcs events; the listeners in this class compare incoming names with ==
     * against these same constants, so events must be fired with the constants themselves.
     */
    public static final String NEED_SAVE = "NeedSave";
    public static final String SCENERY_FILE = "File";
    public static final String SCENERY_FILE_NAME = "FileName";

    // config
    private static final String CONFIG_FILES = "files";
    /**
     * Key inside the CONFIG_FILES section; that section also holds backup, backup_ext, bglcomp and
     * the recent_0 to recent_9 entries read further down.
     */
    private static final String LASTDIR = "lastdir";
    //
    private static final int TYPE_BGL = 0;
    /**
     * Format codes: TypedFileFilter carries one, currentFormat stores one, and saveFile() picks
     * the writer from it; TYPE_AUTODETECT means the type must still be derived from the file name
     * suffix, and save() resolves it before calling saveFile().
     */
    private static final int TYPE_XML = 1;
    private static final int TYPE_XML_MISSION = 2;
    private static final int TYPE_AUTODETECT = 3;

    /** The model of the scenery displayed and edited */
    private SceneryMapModel mapModel;
    /** the current file */
    private File currentFile;
    /**
     * Format used by a plain Save: set from the suffix when a file is opened, from the chosen
     * filter or suffix when saving, and reset to TYPE_AUTODETECT by newFile() and closeFile().
     */
    private int currentFormat;
    /** The scenery loaded */
    private Scenery currentScenery;
    private Config config;
    /**
     * Owner of the file chooser, the error dialogs and the save question, and the window whose
     * closing is routed to ExitAction.
     */
    private JFrame parentFrame;
    /** Counts changes since initial loaded state */
    private int changeCount;
    /** The last save started from save(), or <code>null</code> */
    private SwingWorker saveWorker;

    private static Log log = Log.getLog();

    /**
     * @return if current scenery needs a save because of modifications
     */
    public boolean needSave() {
        // changeCount is -1 after closeFile() and 0 after a new file, a load, or a save with no
        // edits during the write. It grows by one per counted model event, so only a count of 1 or
        // more reports unsaved work.
        return changeCount > 0;
    }

    /**
     * @return current file name, or <code>null</code> for a new file
     */
    public File getFileName() {
        return currentFile;
    }

    /**
     * @return the currently loaded scenery, or <code>null</code> if none
     */
    public Scenery getCurrentScenery() {
        return currentScenery;
    }

    /**
     * Registers with the model at once, so model events are counted from the start; the filters
     * built here are reused by every later dialog, which lets save() read the type off whichever
     * one was chosen.
     */
    public FileManager(JFrame frame, Config config, SceneryMapModel mapModel) {
        parentFrame = frame;
        this.mapModel = mapModel;
        this.config = config;
        mapModel.addModelListener(this);
        fileChooser = new JFileChooser();
        // Without the accept-all filter only this class's filters can be chosen, so the chosen
        // filter tells save() which format is meant or that auto-detection applies.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setMultiSelectionEnabled(false);
        // create file filters
        xmlMissionFilter = new TypedFileFilter("xml", Messages.getString("FileManager.11"), TYPE_XML_MISSION);
        bglFilter = new TypedFileFilter("bgl", Messages.getString("FileManager.8"), TYPE_BGL);
        xmlFilter = new TypedFileFilter("xml", Messages.getString("FileManager.7"), TYPE_XML);
        // Accepts every file, directories included, and is not a TypedFileFilter, so save() treats
        // it as TYPE_AUTODETECT and takes the format from the typed name.
        autoDetectFilter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                return true;
            }

            @Override
            public String getDescription() {
                return Messages.getString("FileManager.6");
            }
        };
        // init autosave
        boolean autoSaveOnExit = config.getBoolean("interface", "autosave", true);
        // Autosave is on unless the interface/autosave setting turns it off; the hook is
        // registered once per FileManager.
        if (autoSaveOnExit) {
            // A relative name such as the default autosave.xml resolves against the JVM working
            // directory when the hook writes it.
            final String autoSaveFileName = config.get("interface", "autosave_filename", "autosave.xml");
            Runtime.getRuntime().addShutdownHook(autoSaveHook(autoSaveFileName));
        }
    }

    /**
     * Builds the exit-time autosave thread. It writes plain XML to the given file without touching
     * currentFile, and any failure is dropped silently. Like any save, it first backs up an
     * existing autosave file through doFileBackup().
     */
    private Thread autoSaveHook(final String autoSaveFileName) {
        return new Thread() {
            @Override
            public void run() {
                // Nothing is written when no scenery is loaded or changeCount is 0 or -1, for
                // example right after a save with no edits during the write, or after the file was
                // closed.
                if (currentScenery != null && needSave()) {
                    try {
                        // Waits for the write: the JVM halts once the hooks return.
                        saveFile(new File(autoSaveFileName), TYPE_XML).get();
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }
        };
    }

    @Override
    public void onMapEvent(MapModelEvent event) {
        // View-only events (OBJECT_VIEW_CHANGED) leave the count alone; every other event type
        // increments it, including those fired while a scenery is being installed, which newFile()
        // and openFile() reset afterwards.
        if (event.getType() != MapModelEvent.EventType.OBJECT_VIEW_CHANGED) {
            changeCount++;
            // The old value is computed after the increment, so it is always the negation of the
            // new one and each counted event fires NEED_SAVE: false to true once the count is 1 or
            // more, true to false when it goes from -1 to 0.
            pcs.firePropertyChange(NEED_SAVE, changeCount <= 0, changeCount > 0);
        }
    }

    /**
     * A file filter tagged with one of the TYPE_ codes; save() reads type from the selected filter
     * to pick the writer and the suffix to append.
     */
    private class TypedFileFilter extends ExtensionFileFilter {
        /** The type code of this filter */
        int type;

        public TypedFileFilter(String ext, String desc, int type) {
            super(ext, desc);
            this.type = type;
        }
    }

    private JFileChooser fileChooser;

    private FileFilter bglFilter;

    private FileFilter xmlFilter;

    private FileFilter xmlMissionFilter;

    private FileFilter autoDetectFilter;

    /**
     * Shows a file dialog (open or save).
     * 
     * @param open if <code>true</code>, shows an 'open' dialog, if <code>false</code> shows a 'save' dialog
     * @param defaultFile the default file or directory. If it is a directory, that directory is shown, otherwise that file
     *            is selected in its directory
     * @param preferedFilter if not <code>null</code>, this filter is chosen. If <code>null</code>, all filters are
     *            offered and the auto-detect filter is selected
     * @return the file specified, or <code>null</code> if canceled
     */
    private File showFileDialog(boolean open, File defaultFile, FileFilter preferedFilter) {
        // resetChoosableFileFilters() brings the accept-all filter back, so it is switched off
        // again right after.
        fileChooser.resetChoosableFileFilters();
        fileChooser.setAcceptAllFileFilterUsed(false);
        if (preferedFilter != null) {
            // setFileFilter adds the filter to the choosable list when absent, so here only the
            // preferred filter is offered.
            fileChooser.setFileFilter(preferedFilter);
        } else {
            // Each call adds its filter to the list and selects it; the last call leaves
            // auto-detect selected, with all four offered in this order.
            fileChooser.setFileFilter(xmlMissionFilter);
            fileChooser.setFileFilter(xmlFilter);
            fileChooser.setFileFilter(bglFilter);
            fileChooser.setFileFilter(autoDetectFilter);
        }
        // restore last dir and file
        if (defaultFile == null) {
            // With no default file, the directory of the last approved selection is restored,
            // falling back to the platform's add-on scenery folder.
            String lastDir = config.get(CONFIG_FILES, LASTDIR);
            if (lastDir != null) {
                fileChooser.setCurrentDirectory(new File(lastDir));
            } else {
                File fsxAddonSceneryFolder = Platform.getAddonSceneryFolder();
                if (fsxAddonSceneryFolder != null) {
                    fileChooser.setCurrentDirectory(fsxAddonSceneryFolder);
                } else {
                    // A null directory makes JFileChooser show the user's default directory.
                    fileChooser.setCurrentDirectory(null);
                }
            }
        } else if (!defaultFile.isDirectory()) {
            // A plain file is preselected and its parent shown; ManualCompileAction uses this to
            // propose a .bgl name next to the current file.
            fileChooser.setSelectedFile(defaultFile);
            fileChooser.setCurrentDirectory(defaultFile.getParentFile());
        } else {
            fileChooser.setCurrentDirectory(defaultFile);
            fileChooser.setSelectedFile(null);
        }
        // show this dialog
        int ret;
        if (open) {
            ret = fileChooser.showOpenDialog(parentFrame);
        } else {
            ret = fileChooser.showSaveDialog(parentFrame);
        }
        if (ret == JFileChooser.APPROVE_OPTION) {
            // save state
            File selectedFile = fileChooser.getSelectedFile();
            // Stored only on approval, so canceled dialogs leave the remembered directory
            // unchanged; the parent of the returned file becomes the next default.
            String parentDir = selectedFile.getParentFile().getAbsolutePath();
            config.set(CONFIG_FILES, LASTDIR, parentDir);
            return selectedFile;
        }
        // not approved
        return null;
    }

    /**
     * Replaces the scenery with an empty one that has no file yet, so the next Save has to ask for
     * a name.
     */
    void newFile() {
        Scenery oldScenery;
        File oldFile;

        oldScenery = currentScenery;
        oldFile = currentFile;
        currentScenery = new Scenery();
        currentFile = null;
        currentFormat = TYPE_AUTODETECT;
        // Model; the events of the scenery change are not counted as modifications
        mapModel.setScenery(currentScenery);
        // The reset comes after setScenery() so any counted events it fires are discarded;
        // swapping the two lines would mark the fresh scenery as modified.
        changeCount = 0;
        // log
        log.log(Log.STATUS, Messages.getString("FileManager.13")); //$NON-NLS-1$
        // Notify
        pcs.firePropertyChange(SCENERY_FILE, oldScenery, currentScenery);
        // SCENERY_FILE is fired while currentFile is already null, so SaveAction's listener turns
        // plain Save off, while Save As and Close see a non-null scenery and turn on.
        pcs.firePropertyChange(SCENERY_FILE_NAME, oldFile, currentFile);
        // Notify saved state change
        pcs.firePropertyChange(NEED_SAVE, true, false);
    }

    /**
     * Drops the scenery entirely; with a null scenery, save() does nothing, checkSave() lets
     * callers continue, and the scenery-dependent actions disable themselves.
     */
    void closeFile() {
        Scenery oldScenery;
        File oldFile;

        oldScenery = currentScenery;
        oldFile = currentFile;
        currentScenery = null;
        currentFile = null;
        currentFormat = TYPE_AUTODETECT;
        // -1 is set before setScenery(null), so a single counted event from the model would only
        // bring it to 0, which still reads as no unsaved work.
        changeCount = -1;
        // Model
        mapModel.setScenery(null);
        // Notify
        pcs.firePropertyChange(SCENERY_FILE, oldScenery, currentScenery);
        pcs.firePropertyChange(SCENERY_FILE_NAME, oldFile, currentFile);
        // Notify saved state change
        pcs.firePropertyChange(NEED_SAVE, true, false);
    }

    /**
     * Opens the specified file.
     * <ul>
     * <li>Loads the file / throws exceptions
     * <li>At the end, sets the current scenery and file, updates UI
     * </ul>
     */
    void openFile(final File fToOpen) {
        // A canceled open dialog passes null, which is ignored here; the actions call checkSave()
        // before this, since openFile() itself does not ask.
        if (fToOpen == null) {
            return;
        }
        // Reading runs in construct(); its result, a Scenery or the caught exception, is picked up
        // by finished(), which installs the scenery, fires the events and shows any dialogs.
        new SwingWorker() {
            @Override
            public Object construct() {
                Scenery sf = null;
                try {
                    // The suffix test ignores case, so Airport.BGL reads as BGL; a mission XML
                    // file reads as TYPE_XML, so a later plain Save writes ordinary XML unless
                    // Save As picks the mission filter.
                    String fName = fToOpen.getName().toLowerCase();
                    if (fName.endsWith(".bgl")) { //$NON-NLS-1$
                        sf = Scenery.readBGL(fToOpen);
                        // currentFormat is set here in construct(), before finished() installs the
                        // scenery; on a read failure it keeps its previous value.
                        currentFormat = TYPE_BGL;
                    } else if (fName.endsWith(".xml")) { //$NON-NLS-1$
                        sf = Scenery.readXML(fToOpen);
                        currentFormat = TYPE_XML;
                    } else {
                        throw new IllegalArgumentException(Messages.getString("FileManager.16")); //$NON-NLS-1$
                    }
                    return sf;
                } catch (Exception ex) {
                    // Returning the exception as the result lets finished() tell the two outcomes
                    // apart by type and report the error there.
                    return ex;
                }
            }

            @Override
            public void finished() {
                Object result = get();
                if (result instanceof Scenery) {
                    Scenery oldScenery;
                    File oldFile;
                    // ok
                    oldScenery = currentScenery;
                    oldFile = currentFile;
                    currentScenery = (Scenery) result;
                    currentFile = fToOpen;
                    // Model; as in newFile(), its events are not counted as modifications
                    mapModel.setScenery(currentScenery);
                    changeCount = 0;
                    // log
                    log.log(Log.STATUS, MessageFormat.format(Messages.getString("FileManager.17"), fToOpen.getName(), currentScenery.getObjects().size())); //$NON-NLS-1$
                    // Notify
                    pcs.firePropertyChange(SCENERY_FILE, oldScenery, currentScenery);
                    pcs.firePropertyChange(SCENERY_FILE_NAME, oldFile, currentFile);
                    // Notify saved state change
                    pcs.firePropertyChange(NEED_SAVE, true, false);
                    // Show warnings
                    String warnings = currentScenery.getWarnings();
                    if (warnings != null) {
                        showWarnings(warnings);
                    }

                    // Only successful loads enter the recent list; addItemToLRU() relies on
                    // lruItems having been built by getLRUItems().
                    addItemToLRU(currentFile);
                } else if (result instanceof Exception) {
                    // error
                    Exception ex = (Exception) result;
                    // The shown text is the first available of: localized message, message, the
                    // cause in parentheses, the class name. An exception with no message but a
                    // cause yields (cause text); a bare IOException yields java.io.IOException.
                    String msg = ex.getLocalizedMessage();
                    if (msg == null) {
                        msg = ex.getMessage();
                    }
                    if (msg == null && ex.getCause() != null) {
                        msg = "(" + ex.getCause() + ")";
                    }
                    if (msg == null) {
                        msg = ex.getClass().getName();
                    }
                    showError(Messages.getString("FileManager.18"), msg); //$NON-NLS-1$
                    log.log(Log.FILE, ex);
                }
            }
        }.start();
    }

    /**
     * File backup by copying the old destination file in a new file, if configured to do so.
     * <p>
     * New file is called &lt;oldname>.&lt;extension>
     * 
     * @param dest the existing file to back up before it is overwritten
     */
    private void doFileBackup(File dest) {
        // Runs before each write, with backups on by default; it copies only an existing regular
        // file, so a first save to a new name makes no backup.
        boolean doBackup = config.getBoolean(CONFIG_FILES, "backup", true);
        if (doBackup && dest != null && dest.exists() && !dest.isDirectory()) {
            String backupExt = config.get(CONFIG_FILES, "backup_ext", "bak");
            // default backup file extension
            backupExt = backupExt.trim();
            // A blank or whitespace-only setting falls back to bak, which also keeps charAt(0)
            // below from failing on an empty string.
            if ("".equals(backupExt)) {
                backupExt = "bak";
            }
            // A leading dot is stripped so bak and .bak both give one dot; for dest scene.xml and
            // backup_ext .old the copy is scene.xml.old in the same folder.
            if (backupExt.charAt(0) == '.') {
                backupExt = backupExt.substring(1);
            }
            // new name
            File backupFile = new File(dest.getParent(),dest.getName() + "." + backupExt);
            // Only a successful copy is logged; a failed backup does not stop the write that
            // follows.
            if (FileUtils.copyFile(dest, backupFile)) {
                log.log(Log.FILE, MessageFormat.format(Messages.getString("FileManager.66"), backupFile.toString()));
            }
        }
    }

    /**
     * Finds the target file and format, asking through a save dialog when forced (Save As) or when
     * the scenery has no file yet. It then starts the background write and returns before the
     * write completes.
     */
    private void save(boolean forceDialog) {
        if (currentScenery == null) { // null if no scenery loaded
            return;
        }
        // find target file
        File dest = currentFile; // original file name
        int ext = currentFormat; // original type
        if (forceDialog || dest == null) {
            dest = showFileDialog(false, dest, null);
            if (dest == null) {
                return; // canceled
            }
            // The filter still selected in the chooser after it closes decides the format; the
            // auto-detect filter is the only untyped one.
            FileFilter filter = fileChooser.getFileFilter();
            if (filter instanceof TypedFileFilter) {
                TypedFileFilter extf = (TypedFileFilter) filter;
                // choose extension by type
                ext = extf.type;
            } else {
                ext = TYPE_AUTODETECT;
            }
            String name = dest.getName();
            // A suffix is added only when the name has no dot at all: airport becomes airport.bgl
            // with the BGL filter and airport.xml with either XML filter, while my.scene keeps its
            // name and the filter's format.
            if (name.indexOf('.') == -1 && ext != TYPE_AUTODETECT) {
                // name without extension; append one
                if (ext == TYPE_BGL) {
                    name += ".bgl";
                } else {
                    name += ".xml";
                }
                dest = new File(dest.getParent(), name);
            }
            // Change current file name.
            File oldFile = currentFile;
            // currentFile and its event change here, before the write starts, so listeners see the
            // new name before the outcome of the write is known.
            currentFile = dest;
            pcs.firePropertyChange(SCENERY_FILE_NAME, oldFile, currentFile);
        }

        // Reached when the auto-detect filter was chosen: the typed suffix decides, ignoring case,
        // and a name with neither .bgl nor .xml, such as airport, gets an error and nothing is
        // written.
        if (ext == TYPE_AUTODETECT) {
            String name = dest.getName().toLowerCase();
            if (name.endsWith(".bgl")) {
                ext = TYPE_BGL;
            } else if (name.endsWith(".xml")) {
                ext = TYPE_XML;
            } else {
                showError(Messages.get("FileManager.16"));
                return;
            }
        }
        // Remembered so the next plain Save reuses this format without a dialog.
        currentFormat = ext;
        // Kept so ExitAction can wait for this write; only the latest worker started by save() is
        // tracked.
        saveWorker = saveFile(dest, ext);
    }

    /**
     * Starts the background write of the current scenery and returns its worker so callers can
     * wait on it; used by save() and by the autosave hook.
     */
    private SwingWorker saveFile(final File dest, final int type) {
        final Scenery scene = currentScenery;
        // The scenery and the change count are captured now, so finished() can tell whether edits
        // were made while the file was being written.
        final int savedCount = changeCount;
        SwingWorker sw = new SwingWorker() {
            @Override
            public Object construct() {
                // The backup runs in the worker right before the overwrite, so it copies the
                // previously saved content of dest.
                doFileBackup(dest);
                try {
                    if (type == TYPE_XML) {
                        scene.saveXML(dest);
                        // Plain XML also writes the scenery's models into the folder of the XML
                        // file; BGL and mission saves write only dest.
                        scene.saveModels(dest.getParentFile());
                    } else if (type == TYPE_BGL) {
                        scene.saveBGL(dest);
                    } else if (type == TYPE_XML_MISSION) {
                        scene.saveMissionXML(dest);
                    }
                    return null;
                } catch (Exception ex) {
                    return ex;
                }
            }

            @Override
            public void finished() {
                Object result = get();
                if (result == null) {
                    // If no change was counted during the write, the count is reset to 0 instead
                    // of -1, so the very next counted change marks the scenery as modified.
                    if (changeCount == savedCount) {
                        changeCount = 0;
                    }
                    // Example: a save started at count 3 with two edits during the write ends at
                    // 5, so NEED_SAVE stays true; with no edits the count becomes 0 and NEED_SAVE
                    // goes from true to false.
                    pcs.firePropertyChange(NEED_SAVE, changeCount <= 0, changeCount > 0);
                    // log
                    log.log(Log.STATUS, MessageFormat.format(Messages.getString("FileManager.22"), dest)); //$NON-NLS-1$
                } else {
                    Exception ex = (Exception) result;
                    // Same message fallback as in openFile(); the error format gets dest as its
                    // first argument and the text as its second.
                    String msg = ex.getLocalizedMessage();
                    if (msg == null) {
                        msg = ex.getMessage();
                    }
                    if (msg == null && ex.getCause() != null) {
                        msg = "(" + ex.getCause() + ")";
                    }
                    if (msg == null) {
                        msg = ex.getClass().getName();
                    }
                    showError(Messages.getString("FileManager.23"), dest, msg); //$NON-NLS-1$
                    log.log(Log.FILE, ex);
                }
            }
        };
        sw.start();
        return sw;
    }

    /**
     * Shows an error to the user
     * 
     * @param msg the message, as a {@link MessageFormat} format
     * @param args the messages to feed the format
     */
    private void showError(String msg, Object... args) {
        // msg is a MessageFormat pattern, so braces mark argument slots and a literal apostrophe
        // in the text must be doubled.
        JOptionPane.showMessageDialog(parentFrame, MessageFormat.format(msg, args), Messages.getString("FileManager.24"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }

    /**
     * Lists load warnings in a read-only scrolling area of 10 rows by 50 columns under an
     * explanatory label.
     */
    private void showWarnings(String warnings) {
        JPanel jp = new JPanel(new BorderLayout());
        JTextArea jta = new JTextArea(10, 50);
        jta.setText(warnings);
        jta.setEditable(false);
        jp.add(new JScrollPane(jta), BorderLayout.CENTER);
        jp.add(new JLabel(Messages.getString("FileManager.25")), BorderLayout.NORTH); //$NON-NLS-1$
        // The null parent means this dialog is not tied to parentFrame.
        JOptionPane.showMessageDialog(null, jp, Messages.getString("FileManager.26"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
    }

    /**
     * If there are unsaved modifications, ask if changes must be saved to file.
     * 
     * @return true if can continue, false if not
     */
    private boolean checkSave() {
        // Nothing can be lost when no scenery is loaded.
        if (currentScenery == null) {
            return true;
        }
        // Covers both 0 (clean) and -1 (closed).
        if (changeCount <= 0) {
            return true;
        }
        // check saved state, and ask for it
        int ret = JOptionPane.showConfirmDialog(parentFrame, Messages.getString("FileManager.27"), Messages.getString("FileManager.28"), //$NON-NLS-1$ //$NON-NLS-2$
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // If no file name is known, save(false) first shows a save dialog; false is returned if
        // that dialog is canceled, and the write itself runs in a background worker.
        if (ret == JOptionPane.YES_OPTION) {
            // save
            save(false);
            return currentFile != null;
        } else if (ret == JOptionPane.NO_OPTION) {
            // don't save
            return true;
        } else if (ret == JOptionPane.CANCEL_OPTION) {
            return false;
        }
        // Any other answer, such as closing the question window (JOptionPane.CLOSED_OPTION), lets
        // the caller continue without saving.
        return true;
    }

    /**
     * Gated by checkSave(), so canceling the save question keeps the current scenery; bound to
     * Ctrl+N.
     */
    private class NewAction extends DefaultAction {
        NewAction() {
            super(Messages.getString("FileManager.31"), Messages.getString("FileManager.32"), "general/New"); //$NON-NLS-1$
            setAccelerator(KeyEvent.VK_N, InputEvent.CTRL_MASK);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!checkSave()) {
                return;
            }
            newFile();
        }
    }

    private class OpenAction extends DefaultAction {

        private OpenAction() {
            super(Messages.getString("FileManager.35"), Messages.getString("FileManager.36"), "general/Open"); //$NON-NLS-1$
            setAccelerator(KeyEvent.VK_O, InputEvent.CTRL_MASK);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!checkSave()) {
                return;
            }
            // A canceled dialog yields null, which openFile() ignores.
            File fToOpen = showFileDialog(true, null, null);
            openFile(fToOpen);
        }
    }

    /**
     * Serves both the Exit menu entry (Ctrl+Q) and the window close button: it listens to
     * parentFrame and sends windowClosing down the same path.
     */
    private class ExitAction extends DefaultAction implements WindowListener {
        private ExitAction() {
            super(Messages.getString("FileManager.39"), Messages.getString("FileManager.40"), null); //$NON-NLS-1$
            setAccelerator(KeyEvent.VK_Q, InputEvent.CTRL_MASK);
            // Because registration happens here, window closing is only intercepted once
            // getExitAction() has been called.
            parentFrame.addWindowListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!checkSave()) {
                return;
            }
            // saveWorker is set only by save(); it stays null when nothing was saved through
            // save() in this session.
            if (saveWorker != null) {
                // Waits until a started save has finished writing before exiting.
                saveWorker.get();
            }
            if (config != null) {
                log.log(Log.CONFIG_DEBUG, "Saving config");
                // Persisting config here keeps the remembered directory and the recent-file
                // entries written by this class.
                config.save();
            }
            // System.exit runs the shutdown hooks, so after answering No to the save question the
            // autosave hook, when enabled, still writes the unsaved scenery to the autosave file.
            System.exit(0);
        }

        public void windowDeactivated(WindowEvent e) {
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowOpened(WindowEvent e) {
        }

        public void windowActivated(WindowEvent e) {
        }

        public void windowClosed(WindowEvent e) {
        }

        /**
         * actionPerformed() ignores its event argument, so null is passed; when checkSave()
         * returns false it returns without exiting.
         */
        public void windowClosing(WindowEvent e) {
            this.actionPerformed(null);
        }
    }

    private Action newAction;

    /**
     * @return the newAction
     */
    public Action getNewAction() {
        // Each getter builds its action on first call and returns the same instance afterwards.
        if (newAction == null) {
            newAction = new NewAction();
        }
        return newAction;
    }

    private Action openAction;

    /**
     * @return the openAction
     */
    public Action getOpenAction() {
        if (openAction == null) {
            openAction = new OpenAction();
        }
        return openAction;
    }

    private Action exitAction;

    /**
     * @return the exitAction
     */
    public Action getExitAction() {
        if (exitAction == null) {
            exitAction = new ExitAction();
        }
        return exitAction;
    }

    private Action saveAction;
    private Action saveAsAction;

    /**
     * Backs both Save (saveAs false, Ctrl+S) and Save As (saveAs true, Ctrl+Shift+S); both start
     * disabled and follow the property events.
     */
    private class SaveAction extends DefaultAction {
        private boolean saveAs;

        public SaveAction(boolean saveAs) {
            super(saveAs ? Messages.getString("FileManager.43") : Messages.getString("FileManager.44"), //$NON-NLS-1$
                    saveAs ? Messages.getString("FileManager.45") : Messages.getString("FileManager.46"), //$NON-NLS-1$ //$NON-NLS-2$
                    saveAs ? "general/SaveAs" : "general/Save"); //$NON-NLS-1$ //$NON-NLS-2$
            this.saveAs = saveAs;
            // Disabled until the next SCENERY_FILE event, so an action obtained after a scenery is
            // already loaded stays off until another load, new or close.
            setEnabled(false);
            setAccelerator(KeyEvent.VK_S, saveAs ? InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK : InputEvent.CTRL_MASK);
            FileManager.this.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Reference comparison works because pcs fires with these same constant
                    // strings.
                    if (evt.getPropertyName() == SCENERY_FILE) {
                        if (!saveAs) {
                            // Plain Save needs both a scenery and a file: on after openFile(), off
                            // after newFile() because currentFile is already null when the event
                            // fires.
                            setEnabled(evt.getNewValue() != null && currentFile != null);
                        } else {
                            setEnabled(evt.getNewValue() != null); // when a new scenery is loaded
                        }
                    }
                    // After Save As gives a new scenery its first name, this turns plain Save on.
                    if (!saveAs && evt.getPropertyName() == SCENERY_FILE_NAME) { // when file name changes
                        setEnabled(evt.getNewValue() != null);
                    }
                }
            });
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Plain Save writes to currentFile in currentFormat, asking for a name only when there
            // is none; Save As always shows the dialog first.
            save(saveAs);
        }
    }

    /**
     * @return the saveAction
     */
    public Action getSaveAction() {
        if (saveAction == null) {
            saveAction = new SaveAction(false);
        }
        return saveAction;
    }

    /**
     * @return the saveAsAction
     */
    public Action getSaveAsAction() {
        if (saveAsAction == null) {
            saveAsAction = new SaveAction(true);
        }
        return saveAsAction;
    }

    private Action closeAction;

    /**
     * @return the closeAction
     */
    public Action getCloseAction() {
        if (closeAction == null) {
            closeAction = new CloseAction();
        }
        return closeAction;
    }

    /**
     * Enabled exactly while a scenery is loaded; asks checkSave() before closing.
     */
    private class CloseAction extends DefaultAction {

        private CloseAction() {
            super(Messages.getString("FileManager.5"), Messages.getString("FileManager.4"), null); //$NON-NLS-1$
            FileManager.this.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName() == SCENERY_FILE) {
                        setEnabled(evt.getNewValue() != null);
                    }
                }
            });
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!checkSave()) {
                return;
            }
            closeFile();
        }
    }

    private Action manualCompileAction;

    /**
     * @return the manualCompileAction
     */
    public Action getManualCompileAction() {
        if (manualCompileAction == null) {
            manualCompileAction = new ManualCompileAction();
        }
        return manualCompileAction;
    }

    /**
     * Compiles the scenery to BGL with the external compiler named by the bglcomp setting. The
     * scenery is saved as XML to a temporary file, the compiler runs on it inside a modal progress
     * dialog, and executorFinished() copies its output to the chosen destination.
     */
    private class ManualCompileAction extends DefaultAction {
        ManualCompileAction() {
            super(Messages.get("FileManager.47"), Messages.get("FileManager.48"), "development/Server");
            FileManager.this.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName() == SCENERY_FILE) {
                        setEnabled(evt.getNewValue() != null); // when a new scenery is loaded
                    }
                }
            });
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // locate the BglComp compiler
            String bglCompPath = config.get(CONFIG_FILES, "bglcomp");
            // A missing or empty setting skips compiling and shows an error instead.
            if (bglCompPath != null && !"".equals(bglCompPath)) {
                File f = new File(bglCompPath);
                // A folder setting is taken as the compiler's folder, with bglcomp.exe inside it.
                if (f.isDirectory()) {
                    f = new File(f, "bglcomp.exe");
                }
                Log.DEBUG.log("BglComp=" + f.getAbsolutePath());
                if (f.exists() && f.canRead()) {
                    // compile with bglcomp
                    // get output name
                    File defName = null;
                    if (currentFile != null) {
                        defName = currentFile;
                    }
                    // The proposed name swaps the last suffix for .bgl next to the current file:
                    // scenes/airport.xml becomes scenes/airport.bgl, and a name without a dot just
                    // gets .bgl; with no current file, the dialog opens in the remembered
                    // directory.
                    if (defName != null) {
                        String defFileName = defName.getName();
                        int ip = defFileName.lastIndexOf('.');
                        if (ip != -1) {
                            defFileName = defFileName.substring(0, ip);
                        }
                        defFileName += ".bgl";
                        defName = new File(defName.getParent(), defFileName);
                    }
                    // Only the BGL filter is offered here.
                    File destFile = showFileDialog(false, defName, bglFilter);
                    if (destFile == null) {
                        return;
                    }
                    // write XML tempfile
                    // Save xml
                    File tempFile = null;
                    try {
                        // A fresh file in the system temp folder, its name starting with
                        // Whisplacer and ending with TempXML; deleteOnExit covers the paths where
                        // executorFinished() does not delete it.
                        tempFile = File.createTempFile("Whisplacer", "TempXML");
                        tempFile.deleteOnExit();
                        currentScenery.saveXML(tempFile);
                        // Models go into the temp folder, next to the XML the compiler reads.
                        currentScenery.saveModels(tempFile.getParentFile());
                    } catch (IOException e1) {
                        log.log(e1);
                        showError(Messages.get("FileManager.57"), e1.getLocalizedMessage());
                        return;
                    }
                    final File tempXmlFile = tempFile;
                    ProcessExecutorPanel pep = new ProcessExecutorPanel();
                    // A message pane whose only button is Cancel wraps the process output panel.
                    final JOptionPane optionPane = new JOptionPane(pep, JOptionPane.PLAIN_MESSAGE, JOptionPane.CANCEL_OPTION);
                    // for cancel
                    optionPane.addPropertyChangeListener(new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            // Pressing Cancel sets the pane's value to CANCEL_OPTION, which
                            // destroys the running compiler process.
                            if (Integer.valueOf(JOptionPane.CANCEL_OPTION).equals(evt.getNewValue())) {
                                pep.destroy();
                            }
                        }
                    });
                    // for exit
                    pep.addPropertyChangeListener(new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            // The exit code arrives as the numeric new value of an EXITED event
                            // and is handed to executorFinished().
                            if (evt.getPropertyName().equals("EXITED")) {
                                int code = ((Number) evt.getNewValue()).intValue();
                                Log.DEBUG.log("Return code = " + code);
                                executorFinished(code, tempXmlFile, destFile);
                            }
                        }
                    });
                    // show dialog
                    JDialog jd = optionPane.createDialog(parentFrame, Messages.get("FileManager.59"));
                    // The compiler is started before setVisible(true) because the dialog is modal
                    // and that call blocks until it closes. It runs in its own folder with the
                    // temp XML path as its only argument.
                    pep.execute(new String[] { f.getAbsolutePath(), tempXmlFile.getAbsolutePath() }, null, f.getParentFile());
                    jd.setVisible(true);
                } else {
                    showError(Messages.get("FileManager.53"), f); // $NON-NLS-1$
                }
            } else {
                showError(Messages.get("FileManager.60"), bglCompPath);
            }
        }

        /**
         * On exit code 0, looks for the compiler's output, backs up and replaces destFile with it,
         * then deletes the temporary XML; any other code is only logged before the deletion.
         */
        private void executorFinished(int returnCode, File tempXmlFile, File destFile) {
            if (returnCode == 0) {
                // copy compiled file to destination
                File createdBglFile = new File(tempXmlFile.getAbsolutePath() + ".BGL");
                if (!createdBglFile.exists()) {
                    Log.STATUS.log(Messages.get("FileManager.62"));
                    // Returning here skips the deletion at the end, leaving the temp XML to
                    // deleteOnExit.
                    return;
                }
                // The backup is taken before delete() removes the old destination.
                doFileBackup(destFile);
                if (destFile.exists()) {
                    destFile.delete();
                }
                if (FileUtils.copyFile(createdBglFile, destFile)) {
                    Log.STATUS.log(Messages.get("FileManager.63"), destFile);
                } else {
                    Log.STATUS.log(Messages.get("FileManager.64"), createdBglFile, destFile);
                }
            } else {
                Log.STATUS.log(Messages.get("FileManager.65"), returnCode);
            }
            // clean up
            tempXmlFile.delete();
        }
    }

    /**
     * Ten recent-file menu items mirroring config entries recent_0 to recent_9; null until
     * getLRUItems() builds them.
     */
    private JMenuItem[] lruItems;

    public JMenuItem[] getLRUItems() {
        if (lruItems == null) {
            initLRUItems();
        }
        return lruItems;
    }

    private void initLRUItems() {
        lruItems = new JMenuItem[10];
        for (int i = 0; i < lruItems.length; i++) {
            lruItems[i] = new JMenuItem("");
            lruItems[i].setVisible(false);
            lruItems[i].setEnabled(true);
            // Item i gets Alt+i as its shortcut, so the ten items use Alt+0 to Alt+9.
            lruItems[i].setAccelerator(KeyStroke.getKeyStroke("alt " + Integer.toString(i)));
            // The index, not the path, is captured, so a click opens whatever recent_i holds at
            // that moment.
            final int index = i;
            lruItems[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openRecent(index);
                }
            });
        }
        refreshLRUItems();
    }

    private void refreshLRUItems() {
        for (int i = 0; i < lruItems.length; i++) {
            // Items are relabeled from config on every refresh, shown as 0: path, and hidden when
            // their entry is absent.
            String lastFile = config.get(CONFIG_FILES, "recent_" + i);
            if (lastFile != null) {
                lruItems[i].setText(Integer.toString(i) + ": " + lastFile);
                lruItems[i].setVisible(true);
            } else {
                lruItems[i].setVisible(false);
            }
        }
    }

    private void openRecent(int index) {
        String file = config.get(CONFIG_FILES, "recent_" + index);
        // An empty slot returns before checkSave(), so no save question is asked for it.
        if (file != null && checkSave()) {
            openFile(new File(file));
        }
    }

    /**
     * Puts the file's absolute path at the top of the recent list unless it is already present
     * anywhere in it.
     */
    private void addItemToLRU(File f) {
        // look if already present
        for (int i = 0; i < 10; i++) {
            String recentPath = config.get(CONFIG_FILES, "recent_" + i);
            if (recentPath != null) {
                // Paths match ignoring case; a file already in the list keeps its position rather
                // than moving to the top.
                if (recentPath.equalsIgnoreCase(f.getAbsolutePath())) {
                    return;
                }
            }
        }
        // move
        for (int i = lruItems.length - 1; i > 0; i--) {
            // Entries shift down one slot, working from the bottom up so none is overwritten
            // before it is copied, and recent_9 falls off. Example: a, b becomes c, a, b after
            // adding c.
            String recentFile = config.get(CONFIG_FILES, "recent_" + (i - 1));
            if (recentFile != null) {
                config.set(CONFIG_FILES, "recent_" + i, recentFile);
            }
        }
        // and top 
        config.set(CONFIG_FILES, "recent_0", f.getAbsolutePath());
        // refresh
        refreshLRUItems();
    }

    // //////////////////////////////////////////////////
    // Property change support
    // //////////////////////////////////////////////////
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * @param listener
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // All events of this class are fired through pcs under the three name constants declared
        // at the top.
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * @param listener
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
    // END
}
