/*
 * Menu action that opens a non-modal dialog for finding and swapping the library GUID of
 * LibraryObject entries on the map. Opening the dialog rebuilds the search list, grouping every
 * LibraryObject in the model by its GUID name with a count of uses. Find next and find previous
 * walk the model by index from currentSearchIndex, selecting and centring each hit. Replace
 * rewrites the GUID of the object at that index, and replace all rewrites every match of the
 * chosen GUID. The action stays disabled until a "File" property change reports a non-null value.
 */
package valrarel.whisplacer.gui.refactorytools;

import valrarel.whisplacer.ConfigConstants;
import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryBrowser;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.text.MaskFormatter;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.dorlevik.GUID;
import org.dorlevik.conf.Config;

/**
 * Provides a search & replace dialog. </br>
 * Works only on @{link LibraryObject} on the map.
 *
 */
public class SearchAndReplace extends DefaultAction implements ConfigConstants, PropertyChangeListener {

    // Actions
    private static final String ACTION_FINDNEXT = "Next"; //$NON-NLS-1$
    private static final String ACTION_FINDPREV = "Prev"; //$NON-NLS-1$
    private static final String ACTION_REPLACE = "Replace"; //$NON-NLS-1$
    private static final String ACTION_LOOKUP = "Lookup"; //$NON-NLS-1$
    private static final String ACTION_REPLACEALL = "ReplaceAll"; //$NON-NLS-1$
    private static final String ACTION_CLOSE = "Close"; //$NON-NLS-1$

    private final SceneryMapModel mapModel;
    private final WorldMap map;

    private final JFrame parent;
    private JDialog dialog;
    // from -> to
    private JComboBox<SearchElement> searchComboBox;
    /**
     * Despite its name this is a masked text field; its value is the text of the replacement GUID.
     */
    private JFormattedTextField replaceComboBox;
    private JLabel nbOccurencesLabel;
    // Library browser
    private final LibraryBrowser libBrowser;

    private JButton replaceButton;

    /**
     * @param model Data model
     * @param map Map
     * @param parentFrame
     * @param config Configuration
     * @param libRoot Library root
     */
    public SearchAndReplace(final SceneryMapModel model, final WorldMap map, final JFrame parentFrame, final Config config,
            final Library libRoot, final LibraryBrowser libBrowser) {
        // Name, description and icon path passed to DefaultAction.
        super(
                Messages.get("SearchAndReplace.6"), //$NON-NLS-1$
                Messages.get("SearchAndReplace.7"), //$NON-NLS-1$
                "general/History"); //$NON-NLS-1$
        this.mapModel = model;
        this.parent = parentFrame;
        this.map = map;
        this.libBrowser = libBrowser;
        // Ctrl+F triggers this action; it starts disabled until propertyChange sees a non-null
        // file value.
        setAccelerator(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
        setEnabled(false);
        // The dialog is built once here and reused; each opening only refreshes the search list.
        initGUI();
    }

    private void initGUI() {
        JPanel mainPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        JLabel lbl;

        // Looked-for element
        lbl = new JLabel(Messages.get("SearchAndReplace.9")); //$NON-NLS-1$
        // One GridBagConstraints object is reused for every component, so each cell sets all of
        // its fields again to avoid inheriting the previous cell's values.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(10, 10, 5, 5);
        mainPanel.add(lbl, gbc);

        // object to search
        searchComboBox = new JComboBox<SearchElement>();
        searchComboBox.setEditable(false);
        searchComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Changing the searched entry restarts the walk and disables replace, so a replace
                // needs a fresh find first.
                currentSearchIndex = -1;
                replaceButton.setEnabled(false);
                // The label check guards against events that fire before the label is built.
                if(nbOccurencesLabel != null && searchComboBox.getSelectedItem() != null
                        && searchComboBox.getSelectedItem() instanceof SearchElement) {
                    SearchElement se = (SearchElement)searchComboBox.getSelectedItem();
                    updateOccurencesLabel(se);
                }
            }
        });
        // SwingX auto-completion lets typing pick a matching entry in the non-editable combo.
        AutoCompleteDecorator.decorate(searchComboBox);
        gbc.gridx = 0;
        gbc.gridy = 1;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the cell spans to the end of its
        // row.
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(0, 10, 5, 5);
        mainPanel.add(searchComboBox, gbc);

        // # occurrences label
        nbOccurencesLabel = new JLabel(""); //$NON-NLS-1$
        nbOccurencesLabel.setForeground(Color.decode("0x404040")); //$NON-NLS-1$
        Font f = nbOccurencesLabel.getFont();
        if(f != null) {
            nbOccurencesLabel.setFont(f.deriveFont(Font.ITALIC));
        }
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(0, 10, 5, 5);
        mainPanel.add(nbOccurencesLabel, gbc);

        // Find next
        JButton jb = new JButton(Messages.get("SearchAndReplace.12")); //$NON-NLS-1$
        jb.setActionCommand(ACTION_FINDNEXT);
        jb.addActionListener(this);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(jb, gbc);

        // Find previous
        JButton jb2 = new JButton(Messages.get("SearchAndReplace.13")); //$NON-NLS-1$
        jb2.setActionCommand(ACTION_FINDPREV);
        jb2.addActionListener(this);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(jb2, gbc);

        // Replacement section
        JSeparator jsp = new JSeparator();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(3, 10, 3, 10);
        mainPanel.add(jsp, gbc);

        // Replacement object
        lbl = new JLabel(Messages.get("SearchAndReplace.14")); //$NON-NLS-1$
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 10, 5, 5);
        mainPanel.add(lbl, gbc);

        try {
            // The mask takes 8-4-4-4-12 hex digits inside braces, the form the lookup button
            // writes with toRegistryString; '_' marks positions not yet filled.
            MaskFormatter mf = new MaskFormatter("{HHHHHHHH-HHHH-HHHH-HHHH-HHHHHHHHHHHH}"); //$NON-NLS-1$
            mf.setPlaceholderCharacter('_');
            replaceComboBox = new JFormattedTextField(mf);
        } catch(ParseException e1) {
        }
        replaceComboBox.setEditable(true);
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(0, 10, 5, 5);
        mainPanel.add(replaceComboBox, gbc);
        // GUID lookup
        jb2 = new JButton(Messages.get("SearchAndReplace.16")); //$NON-NLS-1$
        jb2.setActionCommand(ACTION_LOOKUP);
        jb2.addActionListener(this);
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(jb2, gbc);

        // replace button
        replaceButton = new JButton(Messages.get("SearchAndReplace.17")); //$NON-NLS-1$
        replaceButton.setActionCommand(ACTION_REPLACE);
        replaceButton.addActionListener(this);
        replaceButton.setEnabled(false);
        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(replaceButton, gbc);

        // replace all button
        jb2 = new JButton(Messages.get("SearchAndReplace.18")); //$NON-NLS-1$
        jb2.setActionCommand(ACTION_REPLACEALL);
        jb2.addActionListener(this);
        gbc.gridx = 1;
        gbc.gridy = 8;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(jb2, gbc);

        // Close
        jb2 = new JButton(Messages.get("SearchAndReplace.19")); //$NON-NLS-1$
        jb2.setActionCommand(ACTION_CLOSE);
        jb2.addActionListener(this);

        gbc.gridx = 1;
        gbc.gridy = 9;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(10, 10, 5, 5);
        mainPanel.add(jb2, gbc);

        // Glue
        Component glue = Box.createVerticalGlue();
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.gridwidth = 0;
        // The glue takes all the spare vertical weight, so the rows above stay packed at the top
        // of the dialog.
        gbc.gridheight = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        mainPanel.add(glue, gbc);

        // Finish dialog
        dialog = new JDialog(parent, false);
        dialog.setContentPane(mainPanel);
        dialog.setTitle(Messages.get("SearchAndReplace.20")); //$NON-NLS-1$
        dialog.setSize(460, 315);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if("File".equals(evt.getPropertyName())) { //$NON-NLS-1$
            // The action is enabled while the File property holds a value and disabled when it
            // becomes null.
            setEnabled(evt.getNewValue() != null);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        String cmd = null;
        if(e != null) {
            cmd = e.getActionCommand();
        }
        // Commands are compared by reference, which works because the buttons hand back these very
        // constant objects. Any other command, including null from a null event, falls through to
        // the last branch, which opens the dialog.
        if(ACTION_FINDNEXT == cmd) {
            findNext();
        } else if(ACTION_FINDPREV == cmd) {
            findPrev();
        } else if(ACTION_LOOKUP == cmd) {
            LibraryElement nElt = libBrowser.openDialog();
            // A chosen library element fills the replace field with its GUID; a null result leaves
            // the field unchanged.
            if(nElt != null) {
                replaceComboBox.setValue(nElt.getGUID().toRegistryString());
            }
        } else if(ACTION_CLOSE == cmd) {
            dialog.setVisible(false);
        } else if(ACTION_REPLACE == cmd) {
            replace();
        } else if(ACTION_REPLACEALL == cmd) {
            replaceAll();
        } else {
            // display
            fillComboBox();
            // set-up position
            if(parent != null) {
                // The dialog is centred on the frame when one was given.
                dialog.setLocationRelativeTo(parent);
            }
            dialog.setVisible(true);
        }
    }


    protected void updateOccurencesLabel(final SearchElement se) {
        // The count is passed to the localized pattern as argument 0.
        nbOccurencesLabel.setText(MessageFormat.format(Messages.get("SearchAndReplace.21"), //$NON-NLS-1$
                se.n));
    }

    /**
     * One entry per distinct GUID in the model. le is the resolved library element and may be
     * null, g is the GUID, and n counts the map objects that use it.
     */
    class SearchElement implements Comparable<SearchElement> {

        private LibraryElement le;
        private GUID g;
        private int n = 0;

        SearchElement(final LibraryObject lo) {
            this.le = lo.getObject();
            this.g = lo.getName();
        }

        @Override
        public int compareTo(final SearchElement o) {
            if(le != null) {
                if(o.le != null) {
                    return le.getName().compareToIgnoreCase(o.le.getName());
                } else {
                    return -1;
                }
            } else {
                if(o.le != null) {
                    return 1;
                } else {
                    return g.compareTo(o.g);
                }
            }
        }
        @Override
        public int hashCode() {
            return g.hashCode();
        }
        @Override
        public boolean equals(final Object obj) {
            if(this == obj) {
                return true;
            }
            if(obj == null) {
                return false;
            }
            if(getClass() != obj.getClass()) {
                return false;
            }
            SearchElement other = (SearchElement)obj;
            if(g == null) {
                if(other.g != null) {
                    return false;
                }
            } else if(!g.equals(other.g)) {
                return false;
            }
            if(le == null) {
                if(other.le != null) {
                    return false;
                }
            } else if(!le.equals(other.le)) {
                return false;
            }
            return true;
        }
        @Override
        public String toString() {
            if(le != null) {
                return le.getName() + " " + g.toRegistryString(); //$NON-NLS-1$
            } else {
                return g.toRegistryString();
            }
        }
    }

    /**
     * Entries are rebuilt from scratch, so the counts match the model at call time. The first
     * object seen for a GUID supplies its library element.
     */
    private void fillComboBox() {
        Map<GUID, SearchElement> elements
        = new HashMap<GUID, SearchElement>(mapModel.size()*2);
        for(Object o: mapModel) {
            if(o instanceof LibraryObject) {
                LibraryObject lo = (LibraryObject)o;
                SearchElement se = elements.get(lo.getName());
                if(se == null) {
                    se = new SearchElement(lo);
                    elements.put(se.g, se);
                }
                se.n++;
            }
        }
        SearchElement[] seArray = new SearchElement[elements.size()];
        int i = 0;
        for(SearchElement se: elements.values()) {
            seArray[i++] = se;
        }
        Arrays.sort(seArray);
        // The new model replaces the old entries; a previous selection survives only if the caller
        // puts it back, as replace does.
        searchComboBox.setModel(new DefaultComboBoxModel<SearchElement>(seArray));
    }

    /**
     * Search current position index. -1 if not started. </br>
     */
    private int currentSearchIndex = -1;

    /**
     * Scans forward from the slot after the last hit, starting at 0 when the index is -1. A hit at
     * 4 in a 10-object model scans 5 to 9 next. When nothing is found, the end dialog shows and
     * the index resets to -1, so the next call starts again from the beginning.
     */
    private void findNext() {
        Object o = searchComboBox.getSelectedItem();
        if((o == null) || (!(o instanceof SearchElement))) {
            return;
        }
        SearchElement se = (SearchElement)o;
        boolean found = false;
        for(int i = currentSearchIndex + 1; i < mapModel.size(); i++) {
            Object mapObj = mapModel.get(i);
            if(findObject(se.g, mapObj)) {
                currentSearchIndex = i;
                found = true;
                break;
            }
        }
        if(!found) {
            showEndSearchDialog();
            currentSearchIndex = -1;
            return;
        }
        replaceButton.setEnabled(true);
    }

    private void findPrev() {
        Object o = searchComboBox.getSelectedItem();
        if((o == null) || (!(o instanceof SearchElement))) {
            return;
        }
        SearchElement se = (SearchElement)o;
        boolean found = false;
        // a search not yet started goes back from the end
        int start = currentSearchIndex < 0 ? mapModel.size() : currentSearchIndex;
        // An index of -1 in a 10-object model scans 9 down to 0; an index of 4 scans 3 down to 0.
        for(int i = start - 1; i >= 0; i--) {
            Object mapObj = mapModel.get(i);
            if(findObject(se.g, mapObj)) {
                currentSearchIndex = i;
                found = true;
                break;
            }
        }
        if(!found) {
            showEndSearchDialog();
            currentSearchIndex = -1;
            return;
        }
        replaceButton.setEnabled(true);
    }

    /**
     * Matches by GUID name. A hit also replaces the map selection with that object and centres the
     * map on it, so both find directions show the result.
     */
    private boolean findObject(final GUID g, final Object mapObj) {
        if(mapObj instanceof LibraryObject) {
            LibraryObject lo = (LibraryObject)mapObj;
            if(lo.getName().equals(g)) {
                // Found !
                map.getSelectionModel().clear();
                map.getSelectionModel().add(lo);
                map.setCenter(lo.getLatitude(), lo.getLongitude());
                return  true;
            }
        }
        return false;
    }

    private void showEndSearchDialog() {
        JOptionPane.showMessageDialog(
                dialog,
                Messages.get("SearchAndReplace.23"), //$NON-NLS-1$
                Messages.get("SearchAndReplace.24"), //$NON-NLS-1$
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Acts only on the object at currentSearchIndex from the last find. An index outside the model
     * skips the swap but still refreshes the list. Text that GUID rejects shows an error with that
     * text and the reason.
     */
    private void replace() {
        Object newGuid = replaceComboBox.getValue();
        if(newGuid == null) {
            return;
        }
        GUID to;
        try {
            to = new GUID(newGuid.toString());
        } catch(Exception e) {
            showErrorDialog(Messages.get("SearchAndReplace.25"), //$NON-NLS-1$
                    newGuid.toString(), e.getLocalizedMessage());
            return;
        }
        boolean replaced = false;
        if((currentSearchIndex >= 0) && (currentSearchIndex < mapModel.size())) {
            Object obj = mapModel.get(currentSearchIndex);
            if((obj == null) || (!(obj instanceof LibraryObject))) {
                return;
            }
            LibraryObject lo = (LibraryObject)obj;
            // setObject(null) drops the library element tied to the old GUID, and objectUpdated
            // tells the model the object changed.
            lo.setName(to);
            lo.setObject(null);
            mapModel.objectUpdated(lo);
            replaced = true;
        }

        // The old selection is put back by equality with the rebuilt entries, which compare both
        // GUID and element.
        Object lastSel = searchComboBox.getSelectedItem();
        fillComboBox();
        searchComboBox.setSelectedItem(lastSel);
        if(replaced && lastSel instanceof SearchElement) {
            SearchElement se = (SearchElement)lastSel;
            // The old entry's count predates the swap, so one is taken off: 5 uses with one
            // replaced then reads 4.
            se.n--;
            updateOccurencesLabel(se);
        }
    }

    private void replaceAll() {
        // Rewrites every LibraryObject whose GUID equals the selected entry's and logs each one.
        // The total goes to the status log only when at least one object changed.
        Object repl = searchComboBox.getSelectedItem();
        if((repl == null) || (!(repl instanceof SearchElement))) {
            return;
        }
        SearchElement se = (SearchElement)repl;
        GUID from = se.g;
        Object newGuid = replaceComboBox.getValue();
        if(newGuid == null) {
            return;
        }
        GUID to;
        try {
            to = new GUID(newGuid.toString());
        } catch(Exception e) {
            showErrorDialog(Messages.get("SearchAndReplace.26"), //$NON-NLS-1$
                    newGuid.toString(), e.getLocalizedMessage());
            return;
        }
        int nRepl = 0;
        for(Object mapObj: mapModel) {
            if(mapObj instanceof LibraryObject) {
                LibraryObject lo = (LibraryObject)mapObj;
                if(lo.getName().equals(from)) {
                    Log.DEBUG.log("Replace " + lo.getName() + " -> " + to);//$NON-NLS-1$ //$NON-NLS-2$
                    lo.setName(to);
                    lo.setObject(null);
                    mapModel.objectUpdated(lo);
                    nRepl++;
                }
            }
        }
        if(nRepl > 0) {
            Log.STATUS.log(Messages.get("SearchAndReplace.29"), nRepl); //$NON-NLS-1$
        }
        fillComboBox();
        // After the rebuild the old count is stale, so the label is blanked.
        nbOccurencesLabel.setText(""); //$NON-NLS-1$
    }

    /**
     * args fill the placeholders of the localized pattern; the callers pass the rejected text and
     * the parse error message.
     */
    private void showErrorDialog(final String msg, final Object ... args) {
        JOptionPane.showMessageDialog(dialog,
                MessageFormat.format(msg, args),
                Messages.get("SearchAndReplace.31"), //$NON-NLS-1$
                JOptionPane.ERROR_MESSAGE);
    }
}
