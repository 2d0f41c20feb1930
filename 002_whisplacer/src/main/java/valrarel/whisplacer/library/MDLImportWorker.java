/*
 * Runs in a progress dialog and imports a list of MDL model files into a target library. doWork
 * handles the files in order, advancing the progress bar and counting successes, then reports how
 * many were added out of the total. A file is skipped in any of these cases: it lacks an "MDLG"
 * GUID section, its GUID is already found from the root library, or its RIFF subtype is not
 * "MDLX". Otherwise it is wrapped in a ModelLibraryElement and added to addLib. Any exception
 * while handling one file is logged, and the remaining files are still processed.
 */
package valrarel.whisplacer.library;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;

import org.dorlevik.valrarel.mdl.MDL;
import org.dorlevik.valrarel.mdl.MDLFormatException;
import org.dorlevik.valrarel.mdl.MDLSection;
import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFHeaderSection;
import org.dorlevik.valrarel.mdl.data.GuidData;
import org.dorlevik.valrarel.mdl.data.ModelUtils;
import org.dorlevik.gui.ProgressDialogTask;

public class MDLImportWorker extends ProgressDialogTask {

    private Library addLib;
    private Library root;
    private File[] mdlFiles;

    public MDLImportWorker(Frame owner, File[] mdlFiles, Library addLib, Library root) {
        super(owner);
        this.mdlFiles = mdlFiles;
        this.addLib = addLib;
        this.root = root;
        setMessage(Messages.get("MDLImportWorker.1"));
        setTitle(Messages.get("MDLImportWorker.2"));
        progressBar.setMinimum(0);
        progressBar.setMaximum(mdlFiles.length);
        progressBar.setIndeterminate(false);
    }

    public boolean doWork() {
        int i=0;
        int n=0;
        for (File mdl : mdlFiles) {
            // The value is set before each file is processed, so it equals the number of files
            // already handled.
            progressBar.setValue(i++);
            if (addModel(mdl)) {
                n++;
            }
        }
        // Example: 5 files with 3 added reports n=3 and total 5.
        setMessage(Messages.get("MDLImportWorker.3"), new Object[]{Integer.valueOf(n), Integer.valueOf(mdlFiles.length)});
        return false;
    }

    private boolean addModel(File mdlFile) {
        setMessage(Messages.get("MDLImportWorker.4"), new Object[]{mdlFile.getName()});
        try {
            MDL m = new MDL(LibraryElement.getSectionFactory(),mdlFile);
            GuidData gd = (GuidData)findSection(mdlFile, m, "MDLG");
            // A missing section has already been logged as an error inside findSection.
            if (gd==null) {
                return false;
            }
            // The duplicate check runs against root, not addLib.
            if (root.lookupObject(gd.getGuid())!=null) {
                appendDetails(Messages.get("MDLImportWorker.5"), new Object[]{gd.getGuid()});
                return false;
            }
            RIFFHeaderSection rh = (RIFFHeaderSection)m.getRootSection();
            if (!"MDLX".equals(rh.getSubType())) {
                appendDetails(Messages.get("MDLImportWorker.7"), new Object[]{rh.getSubType()});
                return false;
            }
            ModelLibraryElement le = new ModelLibraryElement(mdlFile.getName(), m, gd.getGuid());
            addLib.addObject(le);
            appendDetails(Messages.get("MDLImportWorker.8"), new Object[]{le.getName(), le.getGUID()});
            return true;
        } catch (Exception ex) {
            appendError(Messages.get("MDLImportWorker.9"), ex.getMessage(),ex);
            return false;
        }
    }

    /**
     * Returns the section's exported data, built by ModelUtils if needed. When the named section
     * is absent, it logs an error naming the file and section and returns null.
     */
    private ParsedData findSection(File f, MDL m, String name) throws MDLFormatException {
        MDLSection ms = m.findSection(name);
        if (ms==null) {
            appendError(Messages.get("MDLImportWorker.10"),
                    MessageFormat.format(Messages.get("MDLImportWorker.11"), f.getName(),name),
                    null);
            return null;
        }
        return ModelUtils.getOrBuildExportedData(ms);
    }

    public void finishedOK() {
    }
}
