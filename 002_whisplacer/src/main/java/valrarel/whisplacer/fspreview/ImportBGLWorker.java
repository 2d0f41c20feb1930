/*
 * Imports models from selected BGL files into new libraries under a given root, reporting progress
 * and per-item problems in a progress dialog. doWork runs two passes. The first creates one
 * library per file and totals the model counts to size the progress bar. The second maps each file
 * read-only and builds an element at each model's offset. A failure on a file or a model is
 * logged, added to the details and sets the warning flag without stopping the rest. finishedError
 * then hides the progress bar and shows either a warning message or the count of elements added.
 */
package valrarel.whisplacer.fspreview;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.library.MDLData;
import valrarel.whisplacer.utils.Log;

import java.awt.Frame;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

import org.dorlevik.gui.ProgressDialogTask;

public class ImportBGLWorker extends ProgressDialogTask {
    private final static Log log = Log.getLog();

    /**
     * The task cannot be interrupted, and its thread runs at normal priority.
     */
    public ImportBGLWorker(Frame parent, File[] selection, Library addRoot) {
        super(parent);
        this.selection = selection;
        this.addRoot = addRoot;
        setMessage(Messages.get("LibraryMaintenanceAction.78")); //$NON-NLS-1$
        setTitle(Messages.get("LibraryMaintenanceAction.79")); //$NON-NLS-1$
        setInterruptPossible(false);
        getThread().setPriority(Thread.NORM_PRIORITY);
    }

    private File[] selection;
    private Library addRoot;
    /**
     * Set by any caught failure; chooses the closing message.
     */
    private boolean gotWarns = false;
    /**
     * Counts only elements whose GUID was not already found under addRoot.
     */
    private int nAdded = 0;

    /**
     * One slot per selected file, filled from the start in order of success, so the slots after
     * the last successful file stay null.
     */
    private Library[] libs;
    /**
     * Total model count across the files that were read; used as the progress maximum.
     */
    private int size;

    public boolean doWork() {
        progressBar.setIndeterminate(true);
        libs = new Library[selection.length];
        int i = 0;
        for (File f : selection) {
            try {
                String fileName = f.getName();
                // Drops only the last extension: a.b.bgl becomes a.b, and a name without a dot is
                // kept whole.
                int ip = fileName.lastIndexOf('.');
                if (ip != -1)
                    fileName = fileName.substring(0, ip);
                Library l = new Library(addRoot, fileName, f.getAbsolutePath(), "User imported library");
                l.setSignificant(true);
                // Only the list size is used here, to size the progress bar; the models are read
                // again in the second pass.
                List<MDLData> lmd = l.readBGLFile((File) null);
                size += lmd.size();
                libs[i++] = l;
            } catch (Exception ex) {
                setWarningIcon();
                gotWarns = true;
                appendDetails(Messages.get("LibraryMaintenanceAction.103"), //$NON-NLS-1$
                        new Object[] { f.getAbsolutePath(), ex.getMessage() });
            }
        }
        progressBar.setMinimum(0);
        progressBar.setMaximum(size);
        progressBar.setIndeterminate(false);

        int n = 0;
        for (Library l : libs) {
            if (l == null)
                continue;
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(l.getBglFileName(), "r"); //$NON-NLS-1$
                FileChannel fc = raf.getChannel();
                // Maps the whole file so each model can be read by moving the buffer position to
                // its offset.
                ByteBuffer bf = fc.map(FileChannel.MapMode.READ_ONLY, 0, (int) fc.size());
                List<MDLData> lmd = Library.readBGLFile(bf);
                for (MDLData mmd : lmd) {
                    try {
                        progressBar.setValue(n++);
                        bf.position((int) mmd.getOffset());
                        log.log(Log.DEBUG, "Extracted from=" + l.getBglFileName() + " model=" + mmd.getGuid());
                        LibraryElement le = new LibraryElement(bf, mmd.getGuid());
                        // Models whose GUID already exists are not added, but they are still
                        // listed in the details.
                        if (!addRoot.contains(le.getGUID())) {
                            l.addObject(le);
                            nAdded++;
                        }
                        appendDetails(Messages.get("LibraryMaintenanceAction.108"), new Object[] { le.getName() });
                    } catch (Exception ex) {
                        log.log(ex);
                        setWarningIcon();
                        gotWarns = true;
                        appendDetails(Messages.get("LibraryMaintenanceAction.109"), new Object[] { mmd.getGuid(),
                                l.getBglFileName(), ex.getLocalizedMessage() });
                    }
                }
                fc.close();
                raf.close();
            } catch (Exception ex) {
                log.log(ex);
                setWarningIcon();
                gotWarns = true;
                appendDetails(Messages.get("LibraryMaintenanceAction.110"), new Object[] { l.getBglFileName(), ex
                        .getLocalizedMessage() });
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception ioe) {
                        log.log(ioe);
                    }
                }
            }
        }
        progressBar.setValue(progressBar.getMaximum());
        return false;
    }

    public void finishedError() {
        progressBar.setVisible(false);
        if (gotWarns)
            setMessage(Messages.get("LibraryMaintenanceAction.95"));
        else
            setMessage(Messages.get("LibraryMaintenanceAction.112"), new Object[] { Integer.valueOf(nAdded) });
    }
}
