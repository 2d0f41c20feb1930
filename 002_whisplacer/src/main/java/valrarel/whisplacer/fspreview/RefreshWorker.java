/*
 * A background refresh that rebuilds each library element's export flags from the sim.cfg in the
 * simulator's scenery container folder. doWork first clears every flag and ensures the container
 * folder exists. If sim.cfg is present, it marks the elements whose GUIDs appear in it. Success
 * and failure fire the same "Finished" property change, so a listener is notified either way.
 */
package valrarel.whisplacer.fspreview;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.utils.Log;
import valrarel.whisplacer.utils.Platform;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.dorlevik.GUID;
import org.dorlevik.gui.ProgressDialogTask;

/**
 * This class performs a "Refresh action" in the background, reading
 * the sim.cfg of the scenery container to find the exported elements
 *
 */
class RefreshWorker extends ProgressDialogTask {
    private static final Log log=Log.getLog();
    private final Library libRoot;
    static final String PROPERTY_FINISHED="Finished";
    
    RefreshWorker(Library libRoot, Frame parent) {
        super(parent);
        this.libRoot=libRoot;
        setMessage(Messages.get("LibraryMaintenanceAction.18"));
        setInterruptPossible(false);
        setTitle(Messages.get("LibraryMaintenanceAction.19"));
    }
    
    public boolean doWork() {
        File fsxDir=Platform.getFSXFolder();
        if (fsxDir==null) {
            setError(Messages.get("LibraryMaintenanceAction.20"),
                    Platform.getCause(),null);
            return false;
        }
        // All current flags are cleared before parsing, so elements missing from sim.cfg end up
        // not exported.
        SimObjectContainerHelper.setRecursive(libRoot,ExportState.NOT_EXPORTED,false);
        File simObjDir=new File(new File(new File(fsxDir,"SimObjects")
                ,"Misc"),"WHISPLACER_SCENERY");
        try {
            // This also rewrites the texture.cfg and model.cfg files of the container.
            SimObjectContainerHelper.createBaseSceneryDir(simObjDir);
        } catch (IOException e) {
            log.log(e);
            setError(Messages.get("LibraryMaintenanceAction.25"),null,e);
            return false;
        }
        File simCfg=new File(simObjDir,"sim.cfg");
        if (!simCfg.exists())
            // This is not a problem, simply nothing has been exported
            return true;
        try {
            readSimCfg(simCfg);
        } catch (IOException e) {
            log.log(e);
            setError(Messages.get("LibraryMaintenanceAction.27"),null,e);
            return false;
        }
        return true;
    }
    /**
     * Read the contents of the sim.cfg file, parse it,
     * and change export flags of the corresponding library elements.
     * @param simCfg the sim.cfg file to read
     */
    private void readSimCfg(File simCfg) throws IOException {
        BufferedReader br=new BufferedReader(new FileReader(simCfg));
        try {
        String line;
        boolean inContext=false;
        GUID current=null;
        String modelDir=null;
        while ((line=br.readLine())!=null) {
            // Lowercasing makes key matching case-insensitive, and the GUID text is lowercased
            // before it is decoded.
            line=line.toLowerCase().trim();
            if (line.startsWith("[fltsim.")) {
                // A new section header commits the previous section, but only if it had both a
                // parsed GUID and a model= line; otherwise it is dropped.
                if (inContext && current!=null && modelDir!=null)
                    updateExportedElement(current, modelDir);
                inContext=true;
                current=null;
                modelDir=null;
            }
            if (line.startsWith("title=")) {
                int ip=line.indexOf('=');
                String titlePart=line.substring(ip+1);
                if (titlePart.startsWith("scenecontainer ")) {
                    // The first space in the line comes after the "scenecontainer" word. For
                    // "title=scenecontainer X", the substring after it is "X".
                    ip=line.indexOf(' ');
                    titlePart=line.substring(ip+1).trim();
                    try {
                        byte []guidBytes=GUID.decodeOldRegistry(titlePart);
                        current=new GUID(guidBytes);
                    } catch (IllegalArgumentException iae) {
                        log.log(iae);
                        current=null;
                    }
                }
            }
            if (line.startsWith("model=")) {
                int ip=line.indexOf('=');
                // The value may be empty. That still completes the section, but the element is
                // then not flagged as exported as MDL.
                modelDir=line.substring(ip+1).trim();
            }
        }
        // The last section has no following header, so it is committed here.
        if (inContext && current!=null && modelDir!=null)
            updateExportedElement(current, modelDir);
        } finally {
            br.close();
        }
    }
    private void updateExportedElement(GUID guid, String modelDir) {
        LibraryElement le=libRoot.lookupObject(guid);
        // GUIDs that are not found in the library are ignored.
        if (le!=null) {
            le.setExported(true);
            if (modelDir!=null && !"".equals(modelDir))
                le.setExportedAsMdl(true);
            log.log(Log.DEBUG,"Updating exported "+le.getName());
        }
    }
    public void finishedOK() {
        // The same event is fired on success and on failure, so listeners cannot tell the two
        // apart from it.
        firePropertyChange(PROPERTY_FINISHED,false,true);
    }
    public void finishedError() {
        firePropertyChange(PROPERTY_FINISHED,false,true);
    }
}
