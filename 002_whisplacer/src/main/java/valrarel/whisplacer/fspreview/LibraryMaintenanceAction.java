/*
 * A toolbar or menu action that opens the library maintenance dialog and handles the commands its
 * buttons send. Refresh starts a RefreshWorker and Apply starts an ExportWorker. After either one,
 * the panel is redrawn at once and again when the worker reports back. Close hides the dialog. The
 * panel and dialog are created on the first open and reused afterwards, so their state lasts
 * between openings.
 */
package valrarel.whisplacer.fspreview;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;

public class LibraryMaintenanceAction extends DefaultAction {
    public static Log log=Log.getLog();
    Library libRoot;
    Frame parent;
    /**
     * Created by openMaintenanceWindow; the Refresh and Apply branches of actionPerformed
     * dereference it, so they rely on the window having been opened first.
     */
    private LibraryMaintenancePanel exportPanel;
    private JDialog exportTableDialog;
    public LibraryMaintenanceAction(Frame parent, Library libRoot) {
        super(Messages.get("LibraryMaintenanceAction.113"), Messages.get("LibraryMaintenanceAction.114"),
                "general/Refresh");
        this.libRoot=libRoot;
        this.parent=parent;
    }
    public void actionPerformed(ActionEvent e) {
        String cmd=e.getActionCommand();
        // The action's own name arrives as the command when it is triggered from outside the
        // panel; the panel's buttons send the LibraryMaintenancePanel constants instead.
        if (cmd.equals(getName())) {
            openMaintenanceWindow();
        } else if (cmd.equals(LibraryMaintenancePanel.REFRESH_STATE)) {
            refreshLibrary(parent);
            exportPanel.refreshDisplay();
        } else if (cmd.equals(LibraryMaintenancePanel.APPLY_CHANGES)) {
            exportLibrary(parent);
            exportPanel.refreshDisplay();
        } else if (cmd.equals(LibraryMaintenancePanel.CLOSE) && exportTableDialog != null) {
            exportTableDialog.setVisible(false);
        }
    }
    
    public void openMaintenanceWindow() {
        if (exportPanel == null)
            exportPanel=new LibraryMaintenancePanel(libRoot,this);
        if (exportTableDialog == null) {
           // The dialog is modal, so setVisible(true) below blocks the caller until the dialog is
           // hidden, for example by the Close command.
           exportTableDialog=new JDialog(parent, true);
           exportTableDialog.setContentPane(exportPanel);
           exportTableDialog.setSize(950,700);
           exportTableDialog.setTitle(Messages.get("LibraryMaintenanceAction.2"));
        }
        exportTableDialog.setVisible(true);
    }
    void refreshLibrary(Frame parent) {
        RefreshWorker rw=new RefreshWorker(libRoot,parent);
        // Any property change from the worker, including its finish notice, redraws the panel so
        // the new export flags become visible.
        rw.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                refreshDisplay();
            }
        });
        rw.start();
    }
    void exportLibrary(Frame parent) {
        ExportWorker ew=new ExportWorker(libRoot,parent);
        ew.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                refreshDisplay();
            }
        });
        ew.start();
    }
    public void refreshDisplay() {
        exportPanel.refreshDisplay();
    }
}
