package valrarel.whisplacer.fspreview;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class SimObjectContainerHelper {

    /**
     * Create a base scenery container dir,
     * with predefined texture.cfg and model.cfg files
     * @param simObjDir the dir to create
     * @throws IOException if an I/O error occurs
     */
    static void createBaseSceneryDir(File simObjDir) throws IOException {
        // The mkdirs results are not checked; a directory that cannot be created surfaces as an
        // IOException from the FileWriter below.
        simObjDir.mkdirs();
        File txtDir=new File(simObjDir,"texture");
        txtDir.mkdirs();
        File txtCfg=new File(txtDir,"texture.cfg");
        // Existing texture.cfg and model.cfg are overwritten on every call.
        PrintWriter pw=new PrintWriter(new FileWriter(txtCfg));
        pw.println("[fltsim]");
        // With the container at SimObjects/Misc/WHISPLACER_SCENERY as RefreshWorker uses it, four
        // levels up from texture reaches the simulator folder.
        pw.println("fallback.1=..\\..\\..\\..\\Scenery\\Global\\Texture");
        pw.println("fallback.2=..\\..\\..\\..\\..\\..\\Scenery\\Global\\Texture");
        pw.flush();
        pw.close();
        File modelDir=new File(simObjDir,"model");
        modelDir.mkdirs();
        File modelCfg=new File(modelDir,"model.cfg");
        pw=new PrintWriter(new FileWriter(modelCfg));
        pw.println("[models]");
        pw.println("normal=nomodelfile");
        pw.flush();
        pw.close();
    }
    /**
     * Recursively set the export states of all elements in a library
     * @param l the library to change
     * @param es the export state to set
     * @param setFuture true to set the future export state, false to set the current export flags
     */
    public static void setRecursive(Library l, ExportState es,boolean setFuture) {
        // A null list means no sub-libraries; children are handled before this library's own
        // elements.
        List<Library> subLibs=l.getSubLibraries();
        if (subLibs!=null)
            for (Library subLib : subLibs) {
                setRecursive(subLib,es,setFuture);
            }
        for (LibraryElement content : l) {
            if (setFuture)
                content.setFutureExportState(es);
            else {
                // The "exported" flag is set for the export states, cleared for
                // NOT_EXPORTED and kept for LEAVE
                if (es==ExportState.EXPORT_AUTO ||
                        es==ExportState.EXPORT_GUID || es==ExportState.EXPORT_MODEL) {
                    content.setExported(true);
                } else if (es==ExportState.NOT_EXPORTED)
                    content.setExported(false);
                // The MDL flag is cleared for every state but EXPORT_MODEL, LEAVE included.
                content.setExportedAsMdl(es==ExportState.EXPORT_MODEL);
            }
            // This runs inside the loop, so a library with no elements keeps its global state.
            if (setFuture) l.setGlobalExportState(es);
        }
    }
    /**
     * Determine the textures directory for a given library file
     * @param libFile the file of the library
     * @return the directory in which the textures are exported, or null
     */
    static File textureDirForLibrary(File libFile) {
        // For example X/scenery/lib.bgl gives X/texture; null when the file has fewer than two
        // parent levels.
        File scnDir=libFile.getParentFile();
        if (scnDir==null) return null;
        File parent=scnDir.getParentFile();
        if (parent!=null) return new File(parent,"texture");
        else return null;
    }
}
