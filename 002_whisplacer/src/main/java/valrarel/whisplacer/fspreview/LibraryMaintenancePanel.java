/*
 * A Swing panel that shows a library tree with export states and sends its button commands to a
 * supplied listener. The tree table in the centre is backed by ExportStatusTableModel, and column
 * 3 holds the editable export state. Each button forwards its command first to the external
 * listener and then to this panel. The panel itself handles only the "set state for the selection"
 * commands and writes the chosen ExportState into the model for each selected row.
 */
package valrarel.whisplacer.fspreview;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.dorlevik.gui.JMultiLineToolTip;
import org.dorlevik.gui.SpringUtilities;

/**
 * The Main GUI panel showing the Library maintenance
 * 
 */
@SuppressWarnings("serial")
class LibraryMaintenancePanel extends JPanel implements ActionListener {
    public static final String REFRESH_STATE="Refresh";
    public static final String APPLY_CHANGES="Apply";
    public static final String SET_EXPORT_MDL="ExportMDL";
    public static final String SET_EXPORT_GUID="ExportGUID";
    public static final String SET_EXPORT_AUTO="ExportAUTO";
    public static final String SET_NO_EXPORT="ExportNo";
    public static final String SET_LEAVE="Leave";
    public static final String CLOSE="Close";
    /**
     * Shared by the tree table and setAllSelection; refreshDisplay reloads it from the library.
     */
    private ExportStatusTableModel tableModel;
    private JXTreeTable treeTable;
    public LibraryMaintenancePanel(Library libRoot, ActionListener actionListener) {
        super(new BorderLayout());
        tableModel=new ExportStatusTableModel(libRoot);
        treeTable=new JXTreeTable(tableModel);
        treeTable.getColumn(0).setPreferredWidth(400);
        treeTable.getColumn(1).setPreferredWidth(100);
        treeTable.getColumn(2).setPreferredWidth(100);
        treeTable.getColumn(3).setPreferredWidth(100);
        // Rows are expanded from the bottom up, so expanding one row does not push the next target
        // down. Expanding row 0 first would move the original rows 1 and 2 to new indices.
        treeTable.expandRow(2);
        treeTable.expandRow(1);
        treeTable.expandRow(0);
        // Column 3 is the export-state column; setAllSelection also writes to column 3.
        treeTable.getColumn(3).setCellEditor(new ExportStateCellEditor());
        add(new JScrollPane(treeTable), BorderLayout.CENTER);
        JPanel buttonsPanel=new JPanel(new SpringLayout());
        buttonsPanel.add(makeButton(Messages.get("LibraryMaintenancePanel.0"), REFRESH_STATE,
                actionListener, Messages.get("LibraryMaintenancePanel.1"), "ctrl R"));
        buttonsPanel.add(makeButton(Messages.get("LibraryMaintenancePanel.2"), APPLY_CHANGES,
                actionListener, Messages.get("LibraryMaintenancePanel.3")));
        buttonsPanel.add(makeSeparator());
        buttonsPanel.add(new JLabel(Messages.get("LibraryMaintenancePanel.4")));
        buttonsPanel.add(makeButton(Messages.get("LibraryMaintenancePanel.5"), SET_EXPORT_AUTO,
                actionListener, Messages.get("LibraryMaintenancePanel.6")));
        buttonsPanel.add(makeButton(Messages.get("LibraryMaintenancePanel.7"), SET_EXPORT_GUID,
                actionListener, Messages.get("LibraryMaintenancePanel.8")));
        buttonsPanel.add(makeButton(Messages.get("LibraryMaintenancePanel.9"), SET_EXPORT_MDL,
                actionListener, Messages.get("LibraryMaintenancePanel.10")));
        buttonsPanel.add(makeButton(Messages.get("LibraryMaintenancePanel.11"), SET_NO_EXPORT,
                actionListener, Messages.get("LibraryMaintenancePanel.12")));
        buttonsPanel.add(makeButton(Messages.get("LibraryMaintenancePanel.13"), SET_LEAVE,
                actionListener, Messages.get("LibraryMaintenancePanel.14")));
        buttonsPanel.add(makeSeparator());
        buttonsPanel.add(makeButton(Messages.get("LibraryMaintenancePanel.20"),
                CLOSE,actionListener, Messages.get("LibraryMaintenancePanel.21"),"ctrl W"));
        // The grid needs 11 rows × 1 column to match the children added above: Refresh, Apply,
        // separator, label, five state buttons, separator, Close.
        SpringUtilities.makeCompactGrid(buttonsPanel,11,1,5,5,5,5);
        add(buttonsPanel, BorderLayout.EAST);
        JTextArea jta=new JTextArea(Messages.get("LibraryMaintenancePanel.22")
                +Messages.get("LibraryMaintenancePanel.23")
                +Messages.get("LibraryMaintenancePanel.24")
                +Messages.get("LibraryMaintenancePanel.25")
                +Messages.get("LibraryMaintenancePanel.26")
                +Messages.get("LibraryMaintenancePanel.27")
                +Messages.get("LibraryMaintenancePanel.28")
                +Messages.get("LibraryMaintenancePanel.29"));
        jta.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
               BorderFactory.createEmptyBorder(5,5,5,0)));
        jta.setOpaque(false);
        jta.setEditable(false);
        add(jta,BorderLayout.SOUTH);
    }

    /**
     * Creates a button, and also attaches a shortcut key
     * @param text the text to show on the button
     * @param action the action command to invoke
     * @param listener the listener that should get events
     * @param tooltipText the tooltip text to show on the button
     * @param key the shortcut key to use
     * 
     * @return the created button
     */
    private JButton makeButton(String text,String action, ActionListener listener,final String tooltipText, String key) {
        // The action's NAME is the command string, and it doubles as the key in the input and
        // action maps below.
        final Action a=new AbstractAction(action) {
            public void actionPerformed(ActionEvent e) {
                // The forwarded event carries the exact constant passed in, which the identity
                // comparisons in actionPerformed depend on.
                ActionEvent evt=new ActionEvent(this,0,action);
                if (listener!=null) listener.actionPerformed(evt);
                // The panel runs after the external listener, so a button is handled by both. The
                // listener acts on Refresh, Apply and Close; the panel acts on the state commands.
                LibraryMaintenancePanel.this.actionPerformed(evt);
                setToolTipText(tooltipText);
            }
        };

        // Overrides the tooltip so long tooltip texts can span several lines.
        JButton jb=new JButton(a){
            @Override
            public JToolTip createToolTip() {
               return new JMultiLineToolTip();
            }
        };
        jb.setText(text);
        jb.setActionCommand(action);
        jb.setToolTipText(tooltipText);
        if (key!=null) {
            // The shortcut works whenever focus is anywhere inside this panel. Only Refresh (ctrl
            // R) and Close (ctrl W) get one.
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key),a.getValue(Action.NAME));
            getActionMap().put(a.getValue(Action.NAME),a);
        }
        return jb;
    }
    /**
     * Create a button
     * @param text the text to show on the button
     * @param action the action command to invoke
     * @param listener the listener that should get events
     * @param tooltipText the tooltip text to show on the button
     *
     * @return the created button
     */
    private JButton makeButton(String text,String action, ActionListener listener,String tooltipText) {
        return makeButton(text,action,listener,tooltipText,null);
    }
    /**
     * Create a separator
     */
    private Component makeSeparator() {
        return Box.createVerticalStrut(10);
    }

    /**
     * Called when the user requests to set all selected items to an
     * export state
     * 
     * @param state the export state to set
     */
    private void setAllSelection(ExportState state) {
        // Rows are view indices of the tree table; each one is turned into its tree node below.
        int []rows=treeTable.getSelectedRows();
        if (rows==null || rows.length==0)
            return; // No rows selected
        for (int row : rows) {
            TreePath tp = treeTable.getPathForRow(row);
            Object o=tp.getLastPathComponent();
            // The node object, not a row number, is passed to the tree model, so the change lands
            // on the right element even when branches are collapsed.
            tableModel.setValueAt(state,o,3);
        }
    }
    public void actionPerformed(ActionEvent e) {
        String action=e.getActionCommand();
        // Strings are compared by reference. This matches only because the event command is the
        // same constant object that makeButton received; other commands fall through and do
        // nothing here.
        if (action==SET_EXPORT_MDL) setAllSelection(ExportState.EXPORT_MODEL);
        else if (action==SET_EXPORT_AUTO) setAllSelection(ExportState.EXPORT_AUTO);
        else if (action==SET_EXPORT_GUID) setAllSelection(ExportState.EXPORT_GUID);
        else if (action==SET_LEAVE) setAllSelection(ExportState.LEAVE);
        else if (action==SET_NO_EXPORT) setAllSelection(ExportState.NOT_EXPORTED);
    }
    /**
     * Expansion is restored after the reload, in the same bottom-up order as in the constructor.
     */
    public void refreshDisplay() {
        tableModel.refresh();
        treeTable.expandRow(2);
        treeTable.expandRow(1);
        treeTable.expandRow(0);
    }

    /**
     * Editor for an export state cell
     */
    private class ExportStateCellEditor extends DefaultCellEditor {
         /**
          * Field initialisers run after the super constructor, so getComponent already returns the
          * combo box passed to super below.
          */
         private JComboBox comboBox = (JComboBox)super.getComponent();

         ExportStateCellEditor() {
             // The combo box lists every ExportState constant.
             super( new JComboBox( ExportState.values() ) );
         }

         public Object getCellEditorValue() {
             return comboBox.getSelectedItem();
         }

         public Component getTableCellEditorComponent(JTable table,
                 Object value, boolean isSelected, int row, int column) {
             super.getTableCellEditorComponent(table,value,isSelected,row,column);

             // The row is mapped back to its tree node to preselect that node's current state. An
             // element shows its future export state and a library shows its global export state.
             TreePath tp = treeTable.getPathForRow(row);
             Object o=tp.getLastPathComponent();
             if (o instanceof LibraryElement) {
                 LibraryElement le=(LibraryElement) o;
                 comboBox.setSelectedItem(le.getFutureExportState());
             }
             if (o instanceof Library) {
                 Library l=(Library) o;
                 comboBox.setSelectedItem(l.getGlobalExportState());
             }
             return comboBox;
            
         }
    }
}
