/*
 * Shows a one-line summary of a library object's attachment with an edit button, and opens a modal
 * dialog wrapping AttachedObjectEdit. fillValuesFrom must run first: it stores the target and
 * writes the label. An edit click loads the editor from that target, and OK in the dialog saves
 * back into it and refreshes the label.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryBrowser;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.SceneryObject;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AttachedObjectLink extends AttachedObjectLink_Design {
    private LibraryObject current;

    private AttachedObjectEdit editor;
    private JDialog jd;
    private JOptionPane optionPane;

    public AttachedObjectLink(Library libRoot, LibraryBrowser libBrowser) {
        super();
        // A modal dialog with no owner frame, so setVisible(true) in editClicked blocks until the
        // dialog is hidden.
        jd = new JDialog((JFrame) null, true);
        jd.setTitle(Messages.getString("AttachedObjectLink.1")); //$NON-NLS-1$
        editor = new AttachedObjectEdit(libRoot, libBrowser);
        optionPane = new JOptionPane(editor, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        // JOptionPane reports the button press as a VALUE_PROPERTY change, and only OK writes the
        // editor into current; Cancel just hides the dialog.
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String prop = evt.getPropertyName();
                if (JOptionPane.VALUE_PROPERTY.equals(prop)) {
                    Object value = optionPane.getValue();
                    if (value.equals(JOptionPane.OK_OPTION)) {
                        editor.saveValuesTo(current);
                        fillValuesFrom(current);
                    }

                    jd.setVisible(false);
                }
            }
        });

        jd.setContentPane(optionPane);
        // Closing with the window button only hides the dialog, so nothing is saved.
        jd.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        Dimension d = optionPane.getPreferredSize();
        // 25 px is added to the preferred height before sizing the dialog.
        jd.setSize(d.width, d.height + 25);

        // The pane's value is reset here and before each showing, so pressing the same button
        // again is still a change and still fires the listener.
        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
    }

    public void fillValuesFrom(LibraryObject lo) {
        current = lo;
        SceneryObject so = lo.getAttachedObject();
        if (so == null) {
            attDescLabel.setText(Messages.getString("AttachedObjectLink.2")); //$NON-NLS-1$
        } else {
            // The label shows the attached object's simple class name and its attach point name,
            // formatted by MessageFormat.
            attDescLabel.setText(MessageFormat.format(Messages.getString("AttachedObjectLink.3"), so.getClass().getSimpleName(), lo.getAttachPointName())); //$NON-NLS-1$
        }
    }

    public void saveValuesTo(LibraryObject lo) {

    }

    @Override
    protected void editClicked() {
        // Needs current to be set by fillValuesFrom first, because the editor reads lo.getObject()
        // straight away.
        editor.fillValuesFrom(current);
        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        jd.setVisible(true);
    }
}
