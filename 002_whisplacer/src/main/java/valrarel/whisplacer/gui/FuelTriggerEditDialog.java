/*
 * Dialog for a fuel trigger. The generic scenery-object editor is on the left and a two-column
 * table of fuel types and their availability is on the right. init fills both parts from the
 * trigger, ok writes both back, and cancel rolls back the scenery-object part. The table edits its
 * own array, and that array is copied into the trigger only in ok.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.scenery.FuelTrigger;

import java.awt.BorderLayout;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A dialog to edit a {@link FuelTrigger}.
 *
 */
class FuelTriggerEditDialog extends EditDialog<FuelTrigger> {

	
	private SceneryObjectEdit soe;
	private FuelTypesTableModel tableModel;
	
	FuelTriggerEditDialog(SceneryMapModel model) {
		super(Messages.getString("EditObjectPropertiesAdapter.0"), model);
	}
	
	@Override
	JComponent getComponent() {
		JPanel jp = new JPanel(new BorderLayout());
		soe = new SceneryObjectEdit();
		jp.add(soe, BorderLayout.WEST);
		tableModel = new FuelTypesTableModel();
		JTable tbl = new JTable(tableModel);
		// The availability column is edited with a combo box that offers every Availability
		// constant.
		tbl.getColumnModel().getColumn(1).setCellEditor(
				new DefaultCellEditor(new JComboBox(FuelTrigger.Availability.values())));

		jp.add(new JScrollPane(tbl), BorderLayout.EAST);
		return jp;
	}
	
	private class FuelTypesTableModel extends AbstractTableModel {

		/**
		 * One row per entry in FuelTrigger.FUEL_TYPES. The local availability array has the same
		 * length.
		 */
		private final int ROWS = FuelTrigger.FUEL_TYPES.length;
		private FuelTrigger.Availability[] availabilities =  
			new FuelTrigger.Availability[ROWS];
		
		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			return ROWS;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return FuelTrigger.FUEL_TYPES[rowIndex];
			} else {
				// A null entry is displayed as NO without changing the stored array.
				if (availabilities[rowIndex] == null) 
					return FuelTrigger.Availability.NO;
				else 
					return availabilities[rowIndex];
			}
		}
		
		/**
		 * A null trigger leaves the previous values in place. The trigger's array must hold at
		 * least ROWS entries or arraycopy throws.
		 */
		void setCurrentValues(FuelTrigger trigger) {
			if (trigger == null) return;
			System.arraycopy(trigger.getAvailabilites(), 0, 
					availabilities, 0, ROWS);
		}
		
		void saveValuesTo(FuelTrigger trigger) {
			// Copies into the array returned by getAvailabilites, so the change lands in whatever
			// that array is.
			System.arraycopy(availabilities, 0, 
					trigger.getAvailabilites(), 0, ROWS);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// first column is string. Fuel type name
			if (columnIndex == 0) return String.class;
			return FuelTrigger.Availability.class;
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0) return Messages.getString("EditObjectPropertiesAdapter.97");
			return Messages.getString("EditObjectPropertiesAdapter.98");
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the availability column is editable; fuel type names are fixed.
			return (columnIndex == 1);
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// The cast holds because only column 1 is editable, and its editor is a combo box of
			// Availability values.
			availabilities[rowIndex] = (FuelTrigger.Availability)aValue;
		}
		
		

	}

	@Override
	protected void ok() {
		soe.saveValuesTo(object);
		tableModel.saveValuesTo(object);
	}
	
	@Override
	protected void cancelled() {
		// Only the scenery-object part needs rollback, because the table changes the trigger only
		// in ok.
		super.cancelled();
		soe.rollbackValues(object);
	}
	
	@Override
	protected void init(FuelTrigger obj) {
		super.init(obj);
		
		soe.fillValuesFrom(obj);

		tableModel.setCurrentValues(obj);
	}

}
