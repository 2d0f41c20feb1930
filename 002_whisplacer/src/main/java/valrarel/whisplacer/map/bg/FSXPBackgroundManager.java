package valrarel.whisplacer.map.bg;

import valrarel.whisplacer.library.Thumb;
import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.MapRenderer;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dorlevik.OS;
import org.dorlevik.conf.Config;
import org.dorlevik.geography.FormatLatLon;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.ExtensionFileFilter;
import org.dorlevik.xml.MiniXMLOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A class to manage the background images of the FSXPlanner application. It
 * records the background images in an XML file in the same format used by
 * FSXPlanner.<br>
 * This class provides a map renderer to display the background images at
 * their position.<br>
 * The 'XXXX' entry is always present and sorted first.
 */
public class FSXPBackgroundManager extends DefaultAction implements BackgroundProvider {
	
	/**
	 * POJO representing an airport and the associated images.
	 */
	class BGAirport implements Comparable<BGAirport>{
		String ident;
		String name;
		List<BGImage> images = new ArrayList<BGImage>();
		
		@Override
		public String toString() {
			return ident + " (" + name + ")" ; 
		}

		/**
		 * "XXXX" sorts before every other ident; the rest sort by ident ignoring case.
		 */
		public int compareTo(BGAirport o) {
			if ("XXXX".equals(ident)) return -1;
			if ("XXXX".equals(o.ident)) return 1;
			return ident.compareToIgnoreCase(o.ident);
		}
		
	}
	
	/**
	 * POJO representing an image (corners) and the loaded image.
	 */
	class BGImage {
		String path;
		Point2D NWCorner;
		Point2D SECorner;
		boolean displayed = true;
		private ImageIcon icon;
		private Image image;
		
		/**
		 * Loaded on first use and cached; the same Image serves the table icon and the map.
		 */
		Image getImage() {
			if (image == null) {
				image = Toolkit.getDefaultToolkit().getImage(path);
			}
			return image;
		}
		ImageIcon getIcon() {
			if (icon == null) {
				Image i = getImage();
				if (i != null) {
					// The thumbnail is forced to 128×128, ignoring aspect ratio.
					icon = new ImageIcon(i.getScaledInstance(128, 128, Image.SCALE_FAST));
				}
			}
			return icon;
		}
	}
	
	// model and list of all loaded 'airports' = system background images attached to them
	private List<BGAirport> allImages = new ArrayList<BGAirport>();
	private AirportListModel airportsListModel;
	private BGAirportTableModel airportTableModel;

	// registration in jlib map and application resources
	private JFrame parent;
	private WorldMap map;
	private final Config config;
	
	// resources
	private JDialog dialog;
	private FSXPBackgroundManager_Design mainUi;
	private JButton closeButton;
	
	// state of the image being added
	private File selectedImageFile;
	private BGImage currentImage;
	
	// resources
	private JFileChooser fileChooser;
	private CustomDTDResolver dtdResolver;
	// set when an existing FSXPlanner file could not be read, so it is not overwritten
	private Exception loadError;

	
	/**
	 * Model to hold the list of image attached to an airport
	 */
	private class BGAirportTableModel extends AbstractTableModel {
		private BGAirport selected;
		private ImageIcon defaultIcon;
		
		private final String[] NAMES = {
				Messages.get("FSXPBackgroundManager.6"), Messages.get("FSXPBackgroundManager.7"), Messages.get("FSXPBackgroundManager.8")
		};
		private final Class<?>[] CLASSES = {
				ImageIcon.class, String.class, Boolean.class
		};
		

		public int getColumnCount() {
			return NAMES.length;
		}

		public int getRowCount() {
			if (selected == null || selected.images == null) return 0;
			return selected.images.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			BGImage img = selected.images.get(rowIndex);
			switch (columnIndex) {
			case 0 :
				ImageIcon ic = img.getIcon();
				if (ic == null) {
					// Images with no icon share one default thumbnail, created on first need.
					if (defaultIcon == null) {
						defaultIcon = new ImageIcon(Thumb.getDefaultThumbnail());
					}
					return defaultIcon;
				} else {
					return ic;
				}
			case 1 :
				return img.path;
			case 2 :
				return img.displayed;
			default : return null;
			}
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex == 2) {
				BGImage img = selected.images.get(rowIndex);
				// Only the visibility column is editable; a non-Boolean value is ignored.
				if (aValue instanceof Boolean) {
					Boolean b = (Boolean) aValue;
					img.displayed = b.booleanValue();
				}
			} else {
				return;
			}
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 2;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return CLASSES[columnIndex];
		}

		@Override
		public String getColumnName(int column) {
			return NAMES[column];
		}
		
		/**
		 * Fires a full refresh because the row count changes with the airport.
		 */
		public void setSelectedAirport(BGAirport bg) {
			selected = bg;
			fireTableDataChanged();
		}

		public BGImage getImage(int idx) {
			return selected.images.get(idx);
		}

		public void addImage(BGImage img) {
			if (selected == null) return;
			selected.images.add(img);
			// With no airport selected nothing is added.
			fireTableRowsInserted(selected.images.size() - 1, selected.images.size() - 1);
		}
		
		public void removeImage(int idx) {
			if (selected == null) return;
			selected.images.remove(idx);
			fireTableRowsDeleted(idx, idx);
		}
		
		public void removeImage(BGImage img) {
			if (selected == null) return;
			int idx = selected.images.indexOf(img);
			if (idx != -1) {
				removeImage(idx);
			}
		}
		
		public void removeImages(int[] rows) {
			if (rows == null || rows.length == 0) return;
			for (int i:rows) {
				removeImage(i);
			}
		}
		
		boolean containsImage(String path) {
			if (selected == null) return false;
			for (BGImage img:selected.images) {
				// Paths are compared ignoring case, and only within the selected airport.
				if (img.path.equalsIgnoreCase(path)) return true;
			}
			return false;
		}
		
		public boolean containsImage(BGImage img) {
			return containsImage(img.path);
		}
		
	}

	/**
	 * Model to hold the list of loaded 'airports' (simply the airport that holds background images.
	 */
	private class AirportListModel extends AbstractListModel implements ComboBoxModel {
		private BGAirport selected;
		
		public Object getSelectedItem() {
			return selected;
		}
		
		public void setSelectedItem(Object anItem) {
			// Non-airport items, null included, are ignored. Selecting an airport also switches
			// the image table to it.
			if (anItem instanceof BGAirport) {
				BGAirport bgAirp = (BGAirport) anItem;
				selected = bgAirp;
				airportTableModel.setSelectedAirport(bgAirp);
			}
		}
		
		public Object getElementAt(int index) {
			return allImages.get(index);
		}
		
		public int getSize() {
			if (allImages == null) return 0;
			return allImages.size();
		}

		public void infosChanged() {
			// With an empty list this fires the range 0..-1.
			fireContentsChanged(this, 0, getSize() - 1);
		}
		
	}
	
	
	public FSXPBackgroundManager(WorldMap map, Config conf, JFrame parent) {
		super(Messages.get("FSXPBackgroundManager.10"), Messages.get("FSXPBackgroundManager.11"), null); //$NON-NLS-1$ //$NON-NLS-2$
		this.parent = parent;
		this.map = map;
		this.config = conf;

		// initialize the models.
		airportsListModel = new AirportListModel();
		airportTableModel = new BGAirportTableModel();

		// loads last configuration as of last FSXPlanner usage
		File airpFile = getFSXPlannerAirportsFile();
		try {
			readFSXPlannerBackgroundImageXMLFile(airpFile);
		} catch (Exception e) {
			Log.DEBUG.log(e);
			Log.DEBUG.log("Cannot open FSXPlanner Airports file (" + airpFile + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			if (airpFile.exists()) {
				loadError = e;
			}
		}

		// ensure global entry is defined and is first
		BGAirport aaaaEntry = null;
		for (BGAirport ap:allImages) {
			if (ap.ident.equals("XXXX")) { //$NON-NLS-1$
				aaaaEntry = ap;
			}
		}
		if (aaaaEntry == null) {
			aaaaEntry = new BGAirport();
			aaaaEntry.ident = "XXXX"; //$NON-NLS-1$
			aaaaEntry.name = Messages.get("FSXPBackgroundManager.16"); //$NON-NLS-1$
			allImages.add(aaaaEntry);
		}
		// Sorting once here puts "XXXX" first, so index 0 of the combo box is the global entry.
		Collections.sort(allImages);
		airportsListModel.infosChanged();
		
		// and register the map renderer to display these images.
		BackgroundImageMapRenderer renderer = new BackgroundImageMapRenderer();
		// With no map the images are still managed and saved but never drawn.
		if (map != null)
			map.addPreRenderer(renderer);
	}
	
	private void initGUI(Config conf) {
		// The GUI is built on the first action; an existing mainUi is reused.
		if (mainUi == null)
			mainUi = new FSXPBackgroundManager_Design();
		JPanel mainPanel = new JPanel(new BorderLayout());
		JTextArea infoArea;
		infoArea = new JTextArea();
		infoArea.setForeground(Color.black);
		infoArea.setOpaque(false);
		infoArea.setWrapStyleWord(true);
		infoArea.setLineWrap(true);
		infoArea.setEditable(false);
		infoArea.setText(Messages.get("FSXPBackgroundManager.17")+ //$NON-NLS-1$
				Messages.get("FSXPBackgroundManager.18")+
				Messages.get("FSXPBackgroundManager.19")); //$NON-NLS-1$
		mainPanel.add(infoArea, BorderLayout.NORTH);
		mainPanel.add(mainUi, BorderLayout.CENTER);
		mainUi.selectImageButton.setText(Messages.get("FSXPBackgroundManager.63")); //$NON-NLS-1$
		mainUi.importSBTilesButton.setText(Messages.get("FSXPBackgroundManager.64")); //$NON-NLS-1$
		mainUi.addImageButton.setText(Messages.get("FSXPBackgroundManager.65")); //$NON-NLS-1$
		mainUi.removeImageButton.setText(Messages.get("FSXPBackgroundManager.5")); //$NON-NLS-1$
		mainUi.placeByLabel.setText(Messages.get("FSXPBackgroundManager.66")); //$NON-NLS-1$
		mainUi.imagePreviewLabel.setText(Messages.get("FSXPBackgroundManager.67")); //$NON-NLS-1$
		
		mainUi.coordTypeChooser.setModel(new DefaultComboBoxModel<String>(new String[] {
				Messages.get("FSXPBackgroundManager.68"), Messages.get("FSXPBackgroundManager.69")  //$NON-NLS-1$ //$NON-NLS-2$
		}));

		mainUi.airpComboBox.setModel(airportsListModel);
		mainUi.airpComboBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// Switching airport replaces the table rows, so removal waits for a new row
				// selection.
				mainUi.removeImageButton.setEnabled(false);
			}
			
		});
		mainUi.airpImgTable.setModel(airportTableModel);
		// 150 px rows leave room for the 128 px thumbnails.
		mainUi.airpImgTable.setRowHeight(150);
		mainUi.airpImgTable.getColumnModel().getColumn(1).setCellRenderer(new MultinLineCellRenderer());
		
		mainUi.coordsPanel.add(mainUi.cornerCoordinatesPanel, "0"); //$NON-NLS-1$
		mainUi.coordsPanel.add(mainUi.combinedCoordinatesPanel, "1"); //$NON-NLS-1$
		// Card names "0" and "1" must match the coordTypeChooser indices, since the listener shows
		// the card named by the selected index.
		final CardLayout cl = (CardLayout) mainUi.coordsPanel.getLayout();
		cl.show(mainUi.coordsPanel, "0"); //$NON-NLS-1$
		mainUi.addImageButton.setEnabled(false);
		mainUi.removeImageButton.setEnabled(false);
		mainUi.coordTypeChooser.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int sel = mainUi.coordTypeChooser.getSelectedIndex();
				cl.show(mainUi.coordsPanel, Integer.toString(sel));
			}
		});
		mainUi.airpImgTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mainUi.airpImgTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) return;
				onImageSelect();
			}
			
		});

		mainUi.addImageButton.addActionListener(this);
		mainUi.removeImageButton.addActionListener(this);
		mainUi.importSBTilesButton.addActionListener(this);
		mainUi.selectImageButton.addActionListener(this);

		FormatLatLon.FormatType ft = FormatLatLon.FormatType.DECIMAL10;
		Format latFormat = FormatLatLon.getLatitudeFormatter(ft);
		Format lonFormat = FormatLatLon.getLongitudeFormatter(ft);
		JFormattedTextField.AbstractFormatter latAf = new InternationalFormatter(latFormat);
		JFormattedTextField.AbstractFormatter lonAf = new InternationalFormatter(lonFormat);

		DefaultFormatterFactory latFf = new DefaultFormatterFactory(latAf);
		DefaultFormatterFactory lonFf = new DefaultFormatterFactory(lonAf);
		mainUi.NWLatField.setFormatterFactory(latFf);
		mainUi.NWLonField.setFormatterFactory(lonFf);
		mainUi.SELatField.setFormatterFactory(latFf);
		mainUi.SELonField.setFormatterFactory(lonFf);
		
		JPanel southPanel = new JPanel();
		new BoxLayout(southPanel, BoxLayout.LINE_AXIS);
		mainPanel.add(southPanel, BorderLayout.SOUTH);

		closeButton = new JButton(Messages.get("FSXPBackgroundManager.29")); //$NON-NLS-1$
		closeButton.addActionListener(this);
		southPanel.add(closeButton);

		// Index 0 is the "XXXX" entry, so the dialog opens on it.
		mainUi.airpComboBox.setSelectedIndex(0);
		// The dialog is modal, so setVisible(true) blocks until it is closed.
		dialog = new JDialog(parent, Messages.get("FSXPBackgroundManager.30"), true); //$NON-NLS-1$
		dialog.setContentPane(mainPanel);
		dialog.setSize(850, 600);
	}

	public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (mainUi == null)
        	initGUI(config);
        // Closing rewrites the FSXPlanner file, even when nothing changed, unless it could not be read.
        if (src == closeButton) {
        	saveAirportsXML();
            dialog.setVisible(false);
            // redraw the map in case of changes
            if (map != null)
            	map.repaint();
        } else if (src == mainUi.addImageButton) {
        	addImage();
        } else if (src == mainUi.removeImageButton) {
        	removeImage();
        } else if (src == mainUi.selectImageButton) {
        	selectImageFile();
        } else if (src == mainUi.importSBTilesButton) {
        	selectSBTiles();
        } else { //$NON-NLS-1$
            // Any other source is this action itself being triggered: it clears the inputs and
            // opens the dialog.
            mainUi.addImageButton.setEnabled(false);
            mainUi.removeImageButton.setEnabled(false);
            mainUi.SELatField.setText(""); //$NON-NLS-1$
            mainUi.SELonField.setText(""); //$NON-NLS-1$
            mainUi.NWLatField.setText(""); //$NON-NLS-1$
            mainUi.NWLonField.setText(""); //$NON-NLS-1$
            mainUi.combinedCoordinatesField.setText(""); //$NON-NLS-1$
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        }
	}

	class MultinLineCellRenderer extends JTextArea implements TableCellRenderer {

		MultinLineCellRenderer() {
			this.setOpaque(true); 
			this.setWrapStyleWord(false); 
			this.setLineWrap(true); 
			this.setEditable(false);
		}
		/**
		 * One component draws every cell, so colors and text are reset on each call; a null value
		 * shows the text "null".
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());

			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			//Set the text
			if (value != null) {
				this.setText(value.toString());
			} else {
				this.setText("null");
			}
			return this;
		}
	}
	
	private void onImageSelect() {
		int row = mainUi.airpImgTable.getSelectedRow();
		// -1 means the selection was cleared.
		if (row == -1) {
			mainUi.removeImageButton.setEnabled(false);
			return;
		}
		BGImage img = airportTableModel.getImage(row);
		if (img != null) {
			mainUi.previewLabel.setIcon(img.getIcon());

			mainUi.NWLatField.setValue(img.NWCorner.x);
			mainUi.NWLonField.setValue(img.NWCorner.y);
			mainUi.SELatField.setValue(img.SECorner.x);
			mainUi.SELonField.setValue(img.SECorner.y);
			
			Format latFmt = FormatLatLon.getLatitudeFormatter(FormatLatLon.FormatType.DECIMAL10);
			Format lonFmt = FormatLatLon.getLongitudeFormatter(FormatLatLon.FormatType.DECIMAL10);
			mainUi.combinedCoordinatesField.setText(latFmt.format(img.NWCorner.x) 
					+"," + lonFmt.format(img.NWCorner.y)  //$NON-NLS-1$
					+"," + latFmt.format(img.SECorner.x)  //$NON-NLS-1$
					+"," + lonFmt.format(img.SECorner.y)); //$NON-NLS-1$

			mainUi.removeImageButton.setEnabled(true);
		}
	}

	private void initFileChooser(boolean multi) {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setAcceptAllFileFilterUsed(false);
		
			fileChooser.setFileFilter(new ExtensionFileFilter("png", Messages.get("FSXPBackgroundManager.44"))); //$NON-NLS-1$ //$NON-NLS-2$ 
			// setFileFilter also adds each filter to the choosable list, and the last one set,
			// jpg, is active at first. With accept-all off, only these three extensions are
			// offered.
			fileChooser.setFileFilter(new ExtensionFileFilter("bmp", Messages.get("FSXPBackgroundManager.46"))); //$NON-NLS-1$ //$NON-NLS-2$
			fileChooser.setFileFilter(new ExtensionFileFilter("jpg", Messages.get("FSXPBackgroundManager.48"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		fileChooser.setMultiSelectionEnabled(multi);
		fileChooser.setSelectedFile(null);
		// Both choosers start from this directory, but only selectImageFile stores a new one.
		String lastDir = config.get("files", "lastdir_bg"); //$NON-NLS-1$ //$NON-NLS-2$
		if (lastDir != null)
			fileChooser.setCurrentDirectory(new File(lastDir));
	}
	
	private void addImage() {
		if (currentImage == null) return;
		// Index 0 is the two-corner card and 1 the combined-string card.
		if (mainUi.coordTypeChooser.getSelectedIndex() == 0) {
			// got info as 2 corners coordinates boxes
			if (    mainUi.NWLatField.getValue() == null || mainUi.NWLonField.getValue() == null 
				 || mainUi.SELatField.getValue() == null || mainUi.SELonField.getValue() == null) {
				showError(Messages.get("FSXPBackgroundManager.51")); //$NON-NLS-1$
				return;
			}
			// Values are stored exactly as the field formatters return them, with no conversion
			// here.
			currentImage.NWCorner = new Point2D(
					((Number)mainUi.NWLatField.getValue()).doubleValue(),
					((Number)mainUi.NWLonField.getValue()).doubleValue());
			currentImage.SECorner = new Point2D(
					((Number)mainUi.SELatField.getValue()).doubleValue(),
					((Number)mainUi.SELonField.getValue()).doubleValue());
		} else {
			// got info as a direct string
			String combCoord = mainUi.combinedCoordinatesField.getText();
			if (combCoord == null) {
				showError(Messages.get("FSXPBackgroundManager.52")); //$NON-NLS-1$
				return;
			}
			// Expects four comma-separated decimal degrees in the order NW lat, NW lon, SE lat, SE
			// lon, the same order onImageSelect shows. They are converted to radians here.
			String[] parts = combCoord.split(","); //$NON-NLS-1$
			if (parts.length != 4) {
				showError(Messages.get("FSXPBackgroundManager.54")); //$NON-NLS-1$
				return;
			}
			try {
				// TODO : some basic tests would be nice
				currentImage.NWCorner = new Point2D(
						Math.toRadians(Double.parseDouble(parts[0])),
						Math.toRadians(Double.parseDouble(parts[1]))
				);
				currentImage.SECorner = new Point2D(
						Math.toRadians(Double.parseDouble(parts[2])),
						Math.toRadians(Double.parseDouble(parts[3]))
				);
			} catch (Exception e) {
				showError(e);
				return;
			}
		}

		// currentImage stays the same object until another file is selected, so adding again after
		// editing coordinates updates the listed image in place instead of adding a row. Paths
		// match ignoring case.
		if (!airportTableModel.containsImage(currentImage)) { //$NON-NLS-1$
			airportTableModel.addImage(currentImage);
		}
	}
	
	private void removeImage() {
		int[] rows = mainUi.airpImgTable.getSelectedRows();
		airportTableModel.removeImages(rows);
	}
	
	private void selectImageFile() {
		initFileChooser(false);
		int ret = fileChooser.showOpenDialog(parent);
		if (ret == JFileChooser.APPROVE_OPTION) {
			File f = fileChooser.getSelectedFile();
			config.set("files", "lastdir_bg", f.getParent()); //$NON-NLS-1$ //$NON-NLS-2$
			selectedImageFile = f;
			mainUi.addImageButton.setEnabled(true);
			currentImage = new BGImage();
			currentImage.displayed = true;
			currentImage.NWCorner = new Point2D();
			currentImage.SECorner = new Point2D();
			currentImage.path = selectedImageFile.getAbsolutePath();
			
			mainUi.previewLabel.setIcon(currentImage.getIcon());
		}		
	}
	
	private void selectSBTiles() {
		initFileChooser(true);
		int ret = fileChooser.showOpenDialog(parent);
		if (ret == JFileChooser.APPROVE_OPTION) {
			File[] fs = fileChooser.getSelectedFiles();
			Pattern sbTilePattern = Pattern.compile("L(\\d+)X(\\d+)Y(\\d+)\\.JPG" //$NON-NLS-1$
					, Pattern.CASE_INSENSITIVE);
			StringBuffer errorBuffer = new StringBuffer(""); //$NON-NLS-1$
			for (File f:fs) {
				Matcher m = sbTilePattern.matcher(f.getName());
				if (m.matches()) {
					// Names look like L<level>X<x>Y<y>.jpg in any case. The grid level is the file
					// level plus one, the name's Y picks the row and its X picks the column.
					// Example: L0X1Y0.jpg gives level 1, row 0, column 1, so NW is (85.05°N, 0°)
					// and SE is (0°, 180°E).
					int level = Integer.parseInt(m.group(1)) + 1;
					int x = Integer.parseInt(m.group(3));
					int y = Integer.parseInt(m.group(2));

					BGImage bgi = new BGImage();
					bgi.displayed = true;
					bgi.NWCorner = convertToLatLon(x, y, level, null);
					// The SE corner is the NW corner of the next tile diagonally, so each image
					// covers exactly one grid cell.
					bgi.SECorner = convertToLatLon(x + 1, y + 1, level, null);
					bgi.path = f.getAbsolutePath();

					if (!airportTableModel.containsImage(bgi)) { //$NON-NLS-1$
						airportTableModel.addImage(bgi);
					}
				} else {
					errorBuffer.append("\n"); //$NON-NLS-1$
					errorBuffer.append(f.getAbsolutePath());
				}
			}
			// Names that do not match are reported together after the loop; matching files in the
			// same selection are still added.
			if (errorBuffer.length() > 0) {
				showError(Messages.get("FSXPBackgroundManager.60") + errorBuffer.toString()); //$NON-NLS-1$
				return;
			}
		}		
	}
	

	/**
	 * Converts tile coordinates (used by tile file names) to lat,lon
	 * @param x tile row (the Y value of the tile file name)
	 * @param y tile column (the X value of the tile file name)
	 * @param level tile file name level (note : add 1)
	 * @param pt a preallocated Point2D in which to store results (in radians). Optional (a new one will be allocated if parameter is null).
	 * @return The input Point2D with values set in radians, or a newly allocated Point2D if the parameter was null.
	 */
	protected Point2D convertToLatLon(final int x, final int y, int level, Point2D pt) {
		if (pt == null) pt = new Point2D();
		// The world is split into 2^level rows and 2^level columns, so a tile spans PI / 2^level
		// of Mercator height and 2*PI / 2^level of longitude. level must stay below 31, since 1 <<
		// level wraps for larger shifts.
		double latSize = Math.PI / (1 << level);
		double lonSize = 2 * Math.PI / (1 << level);
		// Row 0 is the north edge and column 0 is longitude -PI. The result holds latitude in x
		// and longitude in y.
		pt.set(Math.PI / 2 - (x) * latSize,
				-Math.PI + (y) * lonSize);

		// now apply inverse Mercator projection
		double xr = pt.x * 2;
		// pt.x holds half the Mercator ordinate here, so it is doubled and mapped back with lat =
		// atan(sinh(y)). Example: level 1 (file level 0), row 0 gives pt.x = PI/2, so lat =
		// atan(sinh(PI)) ≈ 1.4844 rad ≈ 85.05°, the top of the tile grid. Row 1 gives 0, the
		// equator.
		pt.x = Math.atan(Math.sinh(xr));
		return pt;
	}

	
	/**
	 * Saves the background images to the FSXPlanner backgroundImages.xml file
	 */
	private void saveAirportsXML() {
		FileOutputStream fos = null;
		if (loadError != null) {
			showError(loadError);
			return;
		}
		try {
			getFSXPlannerAirportsFile().getParentFile().mkdirs();
			fos = new FileOutputStream(getFSXPlannerAirportsFile());
			writeFSXPlannerBackgroundImageXMLFile(allImages, fos);
			fos.close();
		} catch (Exception ex) {
			Log.DEBUG.log(ex);
			showError(ex);
		}
		// Covers the path where writing threw before the first close; closing a FileOutputStream
		// twice has no effect.
		if (fos != null) {try {fos.close();} catch (IOException ioe){}}
	}

	private void showError(String s) {
		JOptionPane.showMessageDialog(parent, s, Messages.get("FSXPBackgroundManager.61"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}
	
	private void showError(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		// The full stack trace is shown in the dialog.
		JOptionPane.showMessageDialog(parent, sw.toString(), Messages.get("FSXPBackgroundManager.62"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}

	private class BackgroundImageMapRenderer implements MapRenderer {
		
		public void drawObject(Object obj, WorldMap map, MapModel model, Point2D sp, Graphics2D g, boolean selected) {
			// draws each visible airport
			for (BGAirport airp:allImages) {
				for (BGImage img:airp.images) {
					if (img.displayed) {
						drawImage(img, map, g);
					}
				}
			}
		}
		
		
		/**
		 * These buffers are reused on every call, so drawImage must not run on two threads at once
		 * or keep references to them.
		 */
		private Point2D NWCorner = new Point2D(); // preallocated structure for performances.
		private Point2D SECorner = new Point2D(); // preallocated structure for performances.
		private Point2D NECorner = new Point2D(); // preallocated structure for performances.
		private Point2D SWCorner = new Point2D(); // preallocated structure for performances.
		private Rectangle imgRect = new Rectangle(); 
		private Rectangle screenRect = new Rectangle(); 
		private AffineTransform xform = new AffineTransform();

		private void drawImage(BGImage bgImg, WorldMap map, Graphics2D g) {
			Image img =  bgImg.getImage();
			
			if (img == null) return; // no image available
			//Fast cull
			//
			// NWCorner---------
			// |              |
			// |              |
			// |              |
			// |              |
			// |              |
			// |              |
			// ---------SECorner
			
			NWCorner.set(bgImg.NWCorner);
			SECorner.set(bgImg.SECorner);
			// NE takes the NW latitude and SE longitude, SW the reverse.
			NECorner.set(NWCorner.x, SECorner.y);
			SWCorner.set(SECorner.x, NWCorner.y); 
			
			// From here the corner fields hold screen positions. All four are used for culling
			// because with map rotation NW and SE alone need not be the extremes of the screen
			// box.
			map.screenPosition(NWCorner);
			map.screenPosition(SWCorner);
			map.screenPosition(SECorner);
			map.screenPosition(NECorner);

			double maxX = NWCorner.x;
			double maxY = NWCorner.y;
			double minX = NWCorner.x;
			double minY = NWCorner.y;
			maxX = Math.max(maxX, NECorner.x);
			maxY = Math.max(maxY, NECorner.y);
			minX = Math.min(minX, NECorner.x);
			minY = Math.min(minY, NECorner.y);
			maxX = Math.max(maxX, SECorner.x);
			maxY = Math.max(maxY, SECorner.y);
			minX = Math.min(minX, SECorner.x);
			minY = Math.min(minY, SECorner.y);
			maxX = Math.max(maxX, SWCorner.x);
			maxY = Math.max(maxY, SWCorner.y);
			minX = Math.min(minX, SWCorner.x);
			minY = Math.min(minY, SWCorner.y);
			
			imgRect.setRect(minX, minY, maxX-minX, maxY-minY);
			screenRect.setRect(0, 0, map.getWidth(), map.getHeight());
			if (!imgRect.intersects(screenRect)) return;

			// nw Corner is top left of image
			double iw = img.getWidth(map);
			double ih = img.getHeight(map);
			// Width and height are -1 until the image has loaded. The map is passed as observer so
			// it is told as loading proceeds, and the image appears on a later paint.
			if (iw == -1 || ih == -1) {
				// image is not available yet
				return;
			}
			
			double latSize = Math.abs(bgImg.SECorner.x - bgImg.NWCorner.x);
			double lonSize = Math.abs(bgImg.SECorner.y - bgImg.NWCorner.y);
			
			// compute image scale in map screen units
			// so that the image covers its lat * lon extent on the screen
			double mapScale = map.getScale();
			double sw = mapScale * lonSize / iw;
			// sw maps image pixels onto the screen width of the longitude span. The latitude side
			// is also divided by the cosine of the map's center latitude: at a center of 60°, cos
			// is 0.5, so the image is drawn twice as tall as mapScale * latSize alone would give.
			double sh = mapScale * latSize / (ih * Math.abs(Math.cos(map.getCenterLatitude())));
			
			// Transforms apply to the image last-first: it is scaled, then rotated with the map,
			// then its top-left is moved to the NW corner's screen position.
			xform.setToIdentity();
			xform.translate(NWCorner.x, NWCorner.y);
			xform.rotate(map.getRotation());
			xform.scale(sw, sh);
			g.drawImage(img, xform, map);
		}
	}


	// --------------------------------------------------------------------------------------------
	// Functions to read and write FSXPlanner BackgroundImages file
	// --------------------------------------------------------------------------------------------
	
	private File getFSXPlannerAirportsFile() {
		// Path to FSXP Airport file:
		// - if Vista : 
		//		 ${user.home}\AppData\Local\VirtualStore\Program Files\zBlueSoftware\FSXPlanner\backgroundImages.xml
		// - if Windows / Win2003server / XP :
		//		 ${user.home}\Application Data\zBlueSoftware\FSXPlanner\backgroundImages.xml
		// - default :
		//		 ${user.dir}\conf\backgroundImages.xml
		if (OS.isWindowsVista()) {
			// Vista is tested first so it gets its VirtualStore path instead of the generic
			// Windows one.
			return new File(System.getProperty("user.home") + //$NON-NLS-1$
					"\\AppData\\Local\\VirtualStore\\Program Files\\zBlueSoftware\\FSXPlanner\\backgroundImages.xml");  //$NON-NLS-1$
		} else if (OS.isWindows() || OS.isWindows2003() || OS.isWindowsXP()) {
			return new File(System.getProperty("user.home") + //$NON-NLS-1$
					"\\Application Data\\zBlueSoftware\\FSXPlanner\\backgroundImages.xml");  //$NON-NLS-1$
		} else {
			return new File(System.getProperty("user.dir") + File.separator+"conf"+File.separator+"backgroundImages.xml");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		}
	}
	
	
	
	// used to prevent DTD validation errors (FSXPlanner uses a custom DTD file to validate its information). 
	// As the DTD must exist, we store it in this package, and use a custom resolver.
	private class CustomDTDResolver implements EntityResolver {
		
		public InputSource resolveEntity(String publicId, String systemId)	throws SAXException, IOException {
			// Any system id ending in this name is served from the class's package; returning null
			// leaves other entities to the parser's default resolution.
			if (systemId.endsWith("background-images.dtd")) { //$NON-NLS-1$
				return new InputSource(getClass().getResourceAsStream("background-images.dtd"));  //$NON-NLS-1$
			} else {
				// use the default behavior
				return null;
			}
		}

	}
	
	/**
	 * Loads the contents of an FSXPlanner DataBackgroundImages XML initial data file into a List&lt;Airport&gt;.
	 * When a validating parser is used, an error may be thrown if the file does not specifies the right DTD.
	 * This is not the case from the Backgroundimages.xml source file, that's why the entity is resolved
	 * with a custom resolution. But we have to declare is to be validating to trigger the loading of this
	 * entity.
	 * @param srcFile a File reference to the input XML data file
	 * @return the loaded list of airports.
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	List<BGAirport> readFSXPlannerBackgroundImageXMLFile(File srcFile) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Validation makes the parser fetch the DTD named in the file, which the resolver serves
		// from this package's resources.
		dbf.setValidating(true); // so as to use the custom DTD file.
		// external general entities are never needed by this file format
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		if (dtdResolver == null) {
			dtdResolver = new CustomDTDResolver();
		}
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    db.setEntityResolver(dtdResolver);
	    Document doc = db.parse(srcFile);
		
		Element xmlEltRoot = doc.getDocumentElement(); 

		// ok, now we should have <Airport> element nodes.
		NodeList airports = xmlEltRoot.getElementsByTagName("Airport");
		// loop on airports.
		if (airports != null) {
			for (int i = 0; i < airports.getLength(); i++) {
				Node airport = airports.item(i);
		        if (airport.getNodeType() == Node.ELEMENT_NODE) {
		        	readXMLAiport(allImages, airport);
		        }
			}
		}
		// Airports are appended to allImages rather than a fresh list, so reading twice duplicates
		// entries. The returned list is that same field.
		return allImages;
	}

	
	private void readXMLAiport(List<BGAirport> lbg, Node n) {
		BGAirport bgAirp = new BGAirport();
		lbg.add(bgAirp);
		
		NamedNodeMap nnm = n.getAttributes();
		bgAirp.ident = nnm.getNamedItem("ident").getNodeValue();
		bgAirp.name = nnm.getNamedItem("name").getNodeValue();

		// and we should have <BackgroundImage> elements
		NodeList nl = n.getChildNodes();
		// loop on images.
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				Node imageNode = nl.item(i);
		        if (imageNode.getNodeType() == Node.ELEMENT_NODE 
		        		&& "BackgroundImage".equals(imageNode.getNodeName())) {
					readXMLImages(bgAirp, imageNode);
		        }
			}
		}
	}

	private void readXMLImages(BGAirport bgAirp, Node imageNode) {
		BGImage img = new BGImage();
		
		NamedNodeMap nnm = imageNode.getAttributes();
		img.path = nnm.getNamedItem("path").getNodeValue();

		// A missing visible attribute leaves the image displayed; only "false", in any case, hides
		// it.
		Node att = nnm.getNamedItem("visible");
		if (att != null) {
			if (att.getNodeValue().equalsIgnoreCase("false")) {
				img.displayed = false;
			}
		}

		// we should have <Vertex> elements -> should have 2.
		NodeList nl = imageNode.getChildNodes();
		// loop on vertices.
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				Node vertexNode = nl.item(i);
		        if (vertexNode.getNodeType() == Node.ELEMENT_NODE 
		        		&& "Vertex".equals(vertexNode.getNodeName())) {
					Point2D vtx = buildVertex(vertexNode);
					// The first Vertex becomes the NW corner and each later one overwrites SE, so
					// with more than two vertices the last one wins.
					if (img.NWCorner == null) {
						img.NWCorner = vtx;
					} else {
						img.SECorner = vtx;
					}
		        }
			}
		}
		// Images missing a path or either corner are dropped without notice.
		if (img.path != null && img.NWCorner != null && img.SECorner != null) {
			bgAirp.images.add(img);
		}
	}
	
	private Point2D buildVertex(Node vtxNode) {
		NamedNodeMap nnm = vtxNode.getAttributes();
		// The file stores degrees; in memory x is latitude and y longitude, both in radians. A
		// missing lat or lon attribute throws and ends the whole load.
		return new Point2D(
				Math.toRadians(Double.parseDouble(nnm.getNamedItem("lat").getNodeValue())),
				Math.toRadians(Double.parseDouble(nnm.getNamedItem("lon").getNodeValue())));
	}

	/**
	 * Writes the imagesList, provided as a List&lt;Airport&gt;, to an FSXPlanner ImageBackground XML data file.
	 * @param airportsList The list of airports (with images) to write.
	 * @param out The destination OutputStream.
	 */
	public void writeFSXPlannerBackgroundImageXMLFile(List<BGAirport> airportsList, OutputStream out) {
		// Each beginElement is matched by a closeElement: each Vertex closes before its
		// BackgroundImage, and each image before its Airport. Coordinates are written with
		// DECIMAL8.
		MiniXMLOutput mxo = new MiniXMLOutput(out, "Airports", "background-images.dtd"); //$NON-NLS-1$ //$NON-NLS-2$	
		Format latFmt = FormatLatLon.getLatitudeFormatter(FormatLatLon.FormatType.DECIMAL8);
		Format lonFmt = FormatLatLon.getLongitudeFormatter(FormatLatLon.FormatType.DECIMAL8);

		// starts
		mxo.addElement("Airports"); //$NON-NLS-1$
		
		// Airports are written in list order, so "XXXX" stays first.
		for (BGAirport airp:airportsList) {
			// start airport
			mxo.beginElement("Airport"); //$NON-NLS-1$
			mxo.addAttribute("ident", airp.ident); //$NON-NLS-1$
			mxo.addAttribute("name", airp.name); //$NON-NLS-1$
			
			mxo.endElement();
			
			for (BGImage img:airp.images) {
				// start image
				mxo.beginElement("BackgroundImage"); //$NON-NLS-1$
				mxo.addAttribute("path", img.path); //$NON-NLS-1$
				mxo.addAttribute("visible", img.displayed); //$NON-NLS-1$
				mxo.endElement();

				mxo.beginElement("Vertex"); //$NON-NLS-1$
				mxo.addAttribute("lat", latFmt.format(img.NWCorner.x)); //$NON-NLS-1$
				mxo.addAttribute("lon", lonFmt.format(img.NWCorner.y)); //$NON-NLS-1$
				mxo.closeElement();
				
				mxo.beginElement("Vertex"); //$NON-NLS-1$
				mxo.addAttribute("lat", latFmt.format(img.SECorner.x)); //$NON-NLS-1$
				mxo.addAttribute("lon", lonFmt.format(img.SECorner.y)); //$NON-NLS-1$
				mxo.closeElement();

				mxo.closeElement();
			}

			mxo.closeElement();
		}
		
		// ends
		mxo.closeElement();
	}
	
}
