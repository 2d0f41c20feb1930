/*
 * Lays out a Swing form of image-placement controls: a combined lat/lon text field, top-left and
 * bottom-right lat/lon fields, image buttons, a "Place by" chooser, a card-layout coordinates
 * area, an image preview, a combo box and a table. The constructor calls initComponents once. That
 * method creates every component, sets the texts, then builds one GroupLayout for each of the two
 * coordinate sub-panels and one for this panel. The two sub-panels get layouts of their own but
 * are not placed in this panel's layout, so they are reachable only through their protected
 * fields. The only listener forwards Enter in the combined field to an empty handler.
 */
package valrarel.whisplacer.map.bg;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FSXPBackgroundManager_Design extends JPanel {
	public FSXPBackgroundManager_Design() {
		// The fields have no initializers, so every component is null until this call returns.
		initComponents();
	}

	private void initComponents() {
		// Every component is created before any layout is built, because each layout group refers
		// to them.
		combinedCoordinatesPanel = new JPanel();
		jLabel3 = new JLabel();
		combinedCoordinatesField = new JTextField();
		cornerCoordinatesPanel = new JPanel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		NWLatField = new JFormattedTextField();
		NWLonField = new JFormattedTextField();
		SELatField = new JFormattedTextField();
		SELonField = new JFormattedTextField();
		jSeparator1 = new JSeparator();
		selectImageButton = new JButton();
		importSBTilesButton = new JButton();
		placeByLabel = new JLabel();
		// The diamond infers its type from the raw JComboBox field, so the boxes hold plain
		// Objects.
		coordTypeChooser = new JComboBox<>();
		airpPreviewPanel = new JPanel();
		previewLabel = new JLabel();
		airpComboBox = new JComboBox<>();
		jScrollPane1 = new JScrollPane();
		airpImgTable = new JTable();
		imagePreviewLabel = new JLabel();
		jSeparator2 = new JSeparator();
		coordsPanel = new JPanel();
		addImageButton = new JButton();
		removeImageButton = new JButton();

		//---- jLabel3 ----
		jLabel3.setText("Combined Lat/Lon : ");

		//---- combinedCoordinatesField ----
		combinedCoordinatesField.addActionListener(new ActionListener() {
			// Pressing Enter in the combined field fires this listener, which only forwards the
			// event to the empty combinedCoordinatesFieldActionPerformed.
			public void actionPerformed(ActionEvent e) {
				combinedCoordinatesFieldActionPerformed(e);
			}
		});

		// This GroupLayout comes from org.jdesktop.layout, so alignments are GroupLayout.LEADING
		// and the like, and related gaps use LayoutStyle.RELATED.
		GroupLayout combinedCoordinatesPanelLayout = new GroupLayout(combinedCoordinatesPanel);
		combinedCoordinatesPanel.setLayout(combinedCoordinatesPanelLayout);
		// Horizontally the label and the field share one column between container gaps. The field
		// prefers 282 pixels and may stretch up to Short.MAX_VALUE.
		combinedCoordinatesPanelLayout.setHorizontalGroup(
			combinedCoordinatesPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(combinedCoordinatesPanelLayout.createSequentialGroup()
					.addContainerGap()
					.add(combinedCoordinatesPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(combinedCoordinatesField, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
						.add(jLabel3))
					.addContainerGap())
		);
		// Vertically the label is fixed at 20 pixels, followed by a related gap and the field at
		// its preferred height. A bottom gap of at least 35 pixels absorbs any extra height.
		combinedCoordinatesPanelLayout.setVerticalGroup(
			combinedCoordinatesPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(combinedCoordinatesPanelLayout.createSequentialGroup()
					.addContainerGap()
					.add(jLabel3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(combinedCoordinatesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(35, Short.MAX_VALUE))
		);

		//---- jLabel4 ----
		jLabel4.setText("Top Left");

		//---- jLabel5 ----
		jLabel5.setText("Bottom Right");

		//---- jLabel6 ----
		jLabel6.setText("Lat :");

		//---- jLabel7 ----
		jLabel7.setText("Lon :");

		// The corner panel is a small grid: a column holding the Lat and Lon labels, then a Top
		// Left column and a Bottom Right column with two fields each.
		GroupLayout cornerCoordinatesPanelLayout = new GroupLayout(cornerCoordinatesPanel);
		cornerCoordinatesPanel.setLayout(cornerCoordinatesPanelLayout);
		// The Top Left and Bottom Right groups are created with resizable set to false, so their
		// fields keep their sizes when the panel widens. A fixed 18-pixel gap separates the two
		// columns, and the trailing container gap takes up the rest.
		cornerCoordinatesPanelLayout.setHorizontalGroup(
			cornerCoordinatesPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(cornerCoordinatesPanelLayout.createSequentialGroup()
					.addContainerGap()
					.add(cornerCoordinatesPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(jLabel7)
						.add(jLabel6))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(cornerCoordinatesPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
						.add(jLabel4)
						.add(NWLonField)
						.add(cornerCoordinatesPanelLayout.createSequentialGroup()
							.add(NWLatField, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)))
					.add(18, 18, 18)
					.add(cornerCoordinatesPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
						.add(GroupLayout.LEADING, jLabel5)
						.add(GroupLayout.LEADING, SELatField, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
						.add(GroupLayout.LEADING, SELonField))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// Linking forces the four coordinate fields to one width, the largest of their preferred
		// widths, so the 98-pixel and 103-pixel preferences end up equal.
		cornerCoordinatesPanelLayout.linkSize(new Component[] {NWLatField, NWLonField, SELatField, SELonField}, GroupLayout.HORIZONTAL);
		// Three baseline-aligned rows: the headings, then the Lat label with both latitude fields,
		// then the Lon label with both longitude fields.
		cornerCoordinatesPanelLayout.setVerticalGroup(
			cornerCoordinatesPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(cornerCoordinatesPanelLayout.createSequentialGroup()
					.addContainerGap()
					.add(cornerCoordinatesPanelLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(jLabel4)
						.add(jLabel5))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(cornerCoordinatesPanelLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(jLabel6)
						.add(NWLatField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(SELatField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(cornerCoordinatesPanelLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(jLabel7)
						.add(NWLonField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(SELonField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		//---- selectImageButton ----
		selectImageButton.setText("Select Image");

		//---- importSBTilesButton ----
		importSBTilesButton.setText("Import SB Tiles");

		//---- placeByLabel ----
		placeByLabel.setText("Place by :");

		//======== airpPreviewPanel ========
		{
			// BorderLayout lets the centered preview label fill the etched panel.
			airpPreviewPanel.setLayout(new BorderLayout());
			airpPreviewPanel.setBorder(BorderFactory.createEtchedBorder());

			//---- previewLabel ----
			previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
			previewLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			airpPreviewPanel.add(previewLabel, BorderLayout.CENTER);
		}

		//======== airpImgTable ========
		{
			// The model has four rows but no column names, so the table shows no columns until a
			// model with columns replaces it.
			airpImgTable.setModel(new DefaultTableModel(
				new Object[][] {
					{},
					{},
					{},
					{},
				},
				new String[] {

				}
			));
		}

		//======== jScrollPane1 ========
		{
			// The table sits inside the scroll pane, and only the scroll pane enters the layout.
			jScrollPane1.setViewportView(airpImgTable);
		}

		//---- imagePreviewLabel ----
		imagePreviewLabel.setText("Image preview :");

		//======== coordsPanel ========
		{
			// CardLayout shows one child at a time; no cards are added here.
			coordsPanel.setLayout(new CardLayout());

			coordsPanel.setBorder(new MatteBorder(null));
		}

		//---- addImageButton ----
		addImageButton.setText("Add Image");

		//---- removeImageButton ----
		removeImageButton.setText("Remove Image");

		// Main layout for this panel; every component placed below is also held in a protected
		// field.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Horizontally, two separators span the width at a preferred 833 pixels, with three
		// columns between them. The left column holds the image buttons, the Place by row, the
		// coordinates panel and the add/remove buttons. The middle column holds the preview
		// heading and panel. The right column holds the combo box over the table, at 265 pixels
		// preferred. Triples such as add(61, 61, 61) are fixed gaps of that many pixels, because
		// min, preferred and max are equal.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(layout.createParallelGroup(GroupLayout.LEADING)
						.add(jSeparator2, GroupLayout.DEFAULT_SIZE, 833, Short.MAX_VALUE)
						.add(jSeparator1, GroupLayout.DEFAULT_SIZE, 833, Short.MAX_VALUE)
						.add(layout.createSequentialGroup()
							.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(layout.createParallelGroup(GroupLayout.LEADING)
									.add(layout.createSequentialGroup()
										.add(layout.createParallelGroup(GroupLayout.LEADING)
											.add(layout.createSequentialGroup()
												.add(selectImageButton)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(importSBTilesButton))
											.add(layout.createSequentialGroup()
												.add(placeByLabel)
												.add(14, 14, 14)
												.add(coordTypeChooser, 0, 182, Short.MAX_VALUE)
												.add(31, 31, 31)))
										.add(61, 61, 61))
									.add(layout.createSequentialGroup()
										.add(coordsPanel, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)))
								.add(layout.createSequentialGroup()
									.add(addImageButton)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(removeImageButton)
									.add(113, 113, 113)))
							.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
								.add(layout.createSequentialGroup()
									.add(imagePreviewLabel)
									.add(125, 125, 125))
								.add(layout.createSequentialGroup()
									.add(airpPreviewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(6, 6, 6)))
							.add(layout.createParallelGroup(GroupLayout.TRAILING)
								.add(airpComboBox, 0, 265, Short.MAX_VALUE)
								.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE))
							.addPreferredGap(LayoutStyle.RELATED)))
					.addContainerGap())
		);
		// Vertically, a 10-pixel separator comes first. Next is a baseline row of the two image
		// buttons and the combo box, with the preview heading aligned to its bottom. Below that,
		// the 207-pixel preview sits beside the left stack and the table, which prefers 309 pixels
		// and grows. A fixed 9-pixel gap and the bottom separator close the layout.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(layout.createParallelGroup(GroupLayout.TRAILING)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(selectImageButton)
							.add(importSBTilesButton)
							.add(airpComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.add(imagePreviewLabel))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(layout.createParallelGroup(GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
							.add(airpPreviewPanel, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED))
						.add(layout.createSequentialGroup()
							.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(layout.createSequentialGroup()
									.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(placeByLabel)
										.add(coordTypeChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
									.addPreferredGap(LayoutStyle.RELATED)
									.add(coordsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(addImageButton)
										.add(removeImageButton)))
								.add(GroupLayout.TRAILING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE))
							.add(9, 9, 9)))
					.add(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
		);
	}

	/**
	 * Empty handler, so Enter in the combined field has no effect.
	 */
	private void combinedCoordinatesFieldActionPerformed(ActionEvent evt) {
	}

	/**
	 * The components are protected, so subclasses and classes in this package can reach them to
	 * attach listeners and data.
	 */
	protected JPanel combinedCoordinatesPanel;
	protected JLabel jLabel3;
	protected JTextField combinedCoordinatesField;
	protected JPanel cornerCoordinatesPanel;
	protected JLabel jLabel4;
	protected JLabel jLabel5;
	protected JLabel jLabel6;
	protected JLabel jLabel7;
	protected JFormattedTextField NWLatField;
	protected JFormattedTextField NWLonField;
	protected JFormattedTextField SELatField;
	protected JFormattedTextField SELonField;
	protected JSeparator jSeparator1;
	protected JButton selectImageButton;
	protected JButton importSBTilesButton;
	protected JLabel placeByLabel;
	/**
	 * Raw JComboBox types; their items are plain Objects.
	 */
	protected JComboBox coordTypeChooser;
	protected JPanel airpPreviewPanel;
	protected JLabel previewLabel;
	protected JComboBox airpComboBox;
	protected JScrollPane jScrollPane1;
	protected JTable airpImgTable;
	protected JLabel imagePreviewLabel;
	protected JSeparator jSeparator2;
	/**
	 * Card container, left empty by initComponents.
	 */
	protected JPanel coordsPanel;
	protected JButton addImageButton;
	protected JButton removeImageButton;
}
