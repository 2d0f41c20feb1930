/*
 * Lists the MDL models stored in a BGL library file and writes each one to its own .mdl file,
 * either from a Swing window or, when the first argument is -nogui, from the command line. In the
 * window, openFile and openBGL memory-map the chosen file, parse it with Library.readBGLFile into
 * mdlData and list each entry's GUID and size, while dirButton sets dirFile. Extract passes
 * bglFile, mdlData and dirFile to the static extract method on a progress-dialog task, using the
 * naming mode from the radio buttons. extract reopens the BGL and has each MDLData copy its bytes
 * out, optionally renaming the file after the model name stored inside it.
 */
package valrarel.whisplacer.library;

import valrarel.whisplacer.scenery.BGLFormatException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.dorlevik.valrarel.mdl.MDL;
import org.dorlevik.valrarel.mdl.MDLFactory;
import org.dorlevik.valrarel.mdl.data.ModelUtils;
import org.dorlevik.gui.ExtensionFileFilter;
import org.dorlevik.gui.ProgressDialogTask;
import org.dorlevik.leio.LERandomAccessFile;

/**
 * Swing app to extract the MDL models of a BGL library.
 * 
 */


public class LibraryExtract extends JFrame {

    /**
     * Set by openFile before parsing, so it can point at a file that failed to parse; extraction
     * then stops because mdlData is null.
     */
    private File bglFile;
    /**
     * Output folder chosen with dirButton; while it is null the Extract button does nothing.
     */
    private File dirFile;
    /**
     * Model entries parsed from bglFile by openBGL; reset to null at the start of each open so a
     * failed open leaves nothing to extract.
     */
    private List<MDLData> mdlData;
    
    /**
     * Naming modes for extract: MODE_GUID names files with toRegistryString, MODE_GUID_OLD with
     * toOldRegistryString, and MODE_NAME first writes under the old-format name and then renames
     * the file to the model's own name.
     */
    private static final int MODE_NAME = 0;
    private static final int MODE_GUID = 1;
    private static final int MODE_GUID_OLD = 2;
    
    /**
     * Creates new form LibraryExtract
     */
    public LibraryExtract() {
        // Builds the widgets only; no file is read until openFile runs from the Open button or
        // from createAndShowGUI.
        initComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        jLabel1 = new javax.swing.JLabel();
        bglField = new javax.swing.JTextField();
        bglButton = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        dirField = new javax.swing.JTextField();
        dirButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jScrollPane1 = new javax.swing.JScrollPane();
        modelList = new javax.swing.JList();
        jLabel3 = new javax.swing.JLabel();
        guidRB = new javax.swing.JRadioButton();
        guidOldRB = new javax.swing.JRadioButton();
        nameRB = new javax.swing.JRadioButton();
        extractButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();

        // Closing the window ends the whole JVM, just as the Exit button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Library Extract");

        jLabel1.setText("BGL File : ");

        bglButton.setText("Open file");
        bglButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bglButtonActionPerformed(evt);
            }
        });

        jLabel2.setText("Output Directory :");

        dirButton.setText("Choose Dir");
        dirButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dirButtonActionPerformed(evt);
            }
        });

        jScrollPane1.setViewportView(modelList);

        jLabel3.setText("Output format :");

        // All three format buttons share buttonGroup, so only one can be selected at a time; the
        // extract task reads their states to pick the mode.
        buttonGroup.add(nameRB);
        nameRB.setText("Name");
        nameRB.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        nameRB.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroup.add(guidRB);
        // Guid starts selected, which matches the MODE_GUID default the extract task falls back
        // to.
        guidRB.setSelected(true);
        guidRB.setText("Guid");
        guidRB.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        guidRB.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroup.add(guidOldRB);
        guidOldRB.setText("Guid (old format)");
        guidOldRB.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        guidOldRB.setMargin(new java.awt.Insets(0, 0, 0, 0));

        extractButton.setText("Extract");
        extractButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                extractButtonActionPerformed(evt);
            }
        });

        exitButton.setText("Exit");
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 575, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel2)
                            .add(jLabel1))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(dirField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
                            .add(bglField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(bglButton)
                            .add(dirButton)))
                    .add(layout.createSequentialGroup()
                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(exitButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(guidOldRB, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(guidRB)
                            .add(jLabel3)
                            .add(nameRB)
                            .add(extractButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );

        // Gives the two file buttons the same width so the text fields beside them line up.
        layout.linkSize(new java.awt.Component[] {bglButton, dirButton}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(bglButton)
                    .add(bglField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(dirField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(dirButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(nameRB)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(guidRB)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(guidOldRB)
                        .add(17, 17, 17)
                        .add(extractButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 245, Short.MAX_VALUE)
                        .add(exitButton)))
                .addContainerGap())
        );

        // Sizes the frame to the layout's preferred sizes; the frame is not shown here, and
        // callers must call setVisible.
        pack();
    }

    private void bglButtonActionPerformed(java.awt.event.ActionEvent evt) {                                          
        JFileChooser fileChooser = new JFileChooser();
        // Removing the accept-all filter leaves .bgl files as the only choice offered.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileFilter(new ExtensionFileFilter("bgl", "BGL Libraries"));
        int ret = fileChooser.showOpenDialog(this);
        if (ret == JFileChooser.APPROVE_OPTION) {
            // Cancelling the dialog leaves the current file and model list unchanged.
            openFile(fileChooser.getSelectedFile());
        }
    }                                         

    private void dirButtonActionPerformed(java.awt.event.ActionEvent evt) {                                          
        JFileChooser fileChooser = new JFileChooser();
        // In directory-only mode getSelectedFile returns the output folder itself.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int ret = fileChooser.showOpenDialog(this);
        if (ret == JFileChooser.APPROVE_OPTION) {
            dirFile = fileChooser.getSelectedFile();
            dirField.setText(dirFile.getAbsolutePath());
        }
    }                                         

    private void extractButtonActionPerformed(java.awt.event.ActionEvent evt) {                                              
        // Each missing prerequisite makes the button silently do nothing: no output folder, no BGL
        // file, or no parsed list (null after a failed open).
        if (dirFile == null) {
            return;
        }
        if (bglFile == null) {
            return;
        }
        if (mdlData == null) {
            return;
        }

        // Extraction runs inside a ProgressDialogTask; doWork reports success as a boolean and
        // hands exceptions to setError instead of throwing them.
        ProgressDialogTask pdt = new ProgressDialogTask(this) {
            public boolean doWork() {
                try {
                    // The mode stays MODE_GUID unless another button is selected; for example,
                    // with nameRB selected the last test sets MODE_NAME.
                    int mode = MODE_GUID;
                    if (guidOldRB.isSelected()) mode = MODE_GUID_OLD;
                    if (nameRB.isSelected()) mode = MODE_NAME;
                	extract(bglFile, mdlData, dirFile, mode);
                	return true;
                }
                catch (Exception e) {
                    setError("Cannot extract models", null, e);
                    return false;
                }
            }
        };
        pdt.setMessage("Extracting models");
        // Cancelling is disabled, so the task runs until extract returns or throws.
        pdt.setInterruptPossible(false);
        pdt.start();
    }                                             

    private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {                                           
        System.exit(0);
    }                                          

    private void openFile(File f) {
    	// bglFile is stored before parsing, so it stays set even when openBGL throws.
    	bglFile = f;
    	try {
    	    // The path field is updated only after a successful parse; any failure is printed and
    	    // shown in an error dialog instead of propagating.
    	    openBGL(bglFile);
            bglField.setText(bglFile.getAbsolutePath());
    	}
    	catch (Exception e) {
    	    e.printStackTrace();
    	    JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    	}
    }
    
    /**
     * Open BGL and fill the list of models
     * @param f
     * @throws IOException
     * @throws BGLFormatException 
     */
    private void openBGL(File f) throws IOException, BGLFormatException {
        // A fresh empty list model is installed and mdlData cleared first, so a parse failure
        // shows an empty list rather than the previous file's entries.
        DefaultListModel dlm = new DefaultListModel();
    	modelList.setModel(dlm);
    	mdlData = null;

        RandomAccessFile raf = new RandomAccessFile(f, "r");
        FileChannel fc = raf.getChannel();
        try {
        // Maps the whole file read-only and sets little-endian order before handing the buffer to
        // Library.readBGLFile.
        ByteBuffer bf = fc.map(FileChannel.MapMode.READ_ONLY, 0, (int)fc.size());
        bf.order(ByteOrder.LITTLE_ENDIAN);

        mdlData = Library.readBGLFile(bf);
        for (MDLData md : mdlData) {
            // Each entry shows its GUID and byte length; for example, a 4096-byte model appears as
            // "<guid> (size 4096)".
            dlm.addElement(md.getGuid() + " (size " + md.length + ")");
        }
        
        } finally {
            // Closing the channel in finally also runs when parsing throws.
            fc.close();
        }
    }
    
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
    	
    	// The switch is recognised only as the first argument, compared without case; the BGL path
    	// then comes second.
    	if (args.length > 0 && args[0].equalsIgnoreCase("-nogui")) {
    		processWithoutGUI(args);
    	}
    	else {
    		// Use Swing
            createAndShowGUI(args);
    	}
    }

	/**
	 * @param args
	 */
	private static void createAndShowGUI(final String[] args) {
        // The frame is built and shown on the event dispatch thread through invokeLater.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                LibraryExtract le = new LibraryExtract();
                le.setVisible(true);
                // In GUI mode the first argument, if present, is opened as the BGL file; openFile
                // already reports its own errors in a dialog.
                if (args.length > 0) {
                	try {
                	    le.openFile(new File(args[0]));
                    }
                    catch (Exception ignore) {
                	}
                }
            }
        });
	}
	
	/**
	 * @param args
	 */
	private static void processWithoutGUI(String[] args) {
		
		// At least the switch and a file are needed; with only "-nogui" given, the usage line is
		// printed and the program exits with status 0.
		if (args.length < 2) {
			System.err.println("Usage: LibraryExtract [-nogui] < file> [output_dir]");
			System.exit(0);
		}
		File libFile = new File(args[1]);
		File destDir;
		// The output folder is the optional third argument, otherwise the current working
		// directory.
		if (args.length > 2) {
			destDir = new File(args[2]);
		}
		else {
			destDir = new File(".");
		}
		try {
		    RandomAccessFile raf = new RandomAccessFile(libFile, "r");
		    FileChannel fc = raf.getChannel();
		    // Same mapping and parse as openBGL, but extraction here always uses MODE_GUID naming.
		    ByteBuffer bf = fc.map(FileChannel.MapMode.READ_ONLY, 0, (int)fc.size());
		    bf.order(ByteOrder.LITTLE_ENDIAN);
		    List<MDLData> lmd = Library.readBGLFile(bf);
		    // The channel is closed before extract, which opens the file again through
		    // LERandomAccessFile.
		    fc.close();
		    extract(libFile, lmd, destDir, MODE_GUID);
		}
		catch (Exception e) {
			// Any failure, in parsing or in writing, is printed and the program then returns
			// normally.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Extract all models
	 * @throws IOException 
	 */
	private static void extract(File bglFile, List<MDLData> mdlData, File outputDir, int nameMode) 
	throws IOException {

        // The parsed list only describes the models; their bytes are read through this second
        // little-endian handle on the same BGL file, which is closed in finally.
        LERandomAccessFile ra = new LERandomAccessFile(bglFile, "r");
        try {
        for (MDLData md : mdlData) {
        	String fileName;
            // Only MODE_GUID uses toRegistryString; MODE_GUID_OLD and MODE_NAME both write under
            // toOldRegistryString first.
            if (nameMode == MODE_GUID) {
                fileName = md.guid.toRegistryString() + ".mdl";
            }
            else {
                fileName = md.guid.toOldRegistryString() + ".mdl";
            }
    		File outFile = new File(outputDir, fileName);
        	// An IOException from one model ends the loop and propagates, leaving the files
        	// already written in place.
        	md.extractModel(ra, outFile);
        	// In name mode the printed name is whatever renameToName returns: the new name, the
        	// unchanged GUID name, or null after an error, in which case nothing is printed.
        	if (nameMode == MODE_NAME) fileName = renameToName(outFile);
        	if (fileName != null) System.out.println("Extracted to " + fileName);
        }
        } finally {
            ra.close();
        }
	}
	
	/**
	 * Rename the model to its name in ModelInfo.
	 * @param outFile
	 */
	private static String renameToName(File outFile) {
		try {
            // Parses the file just written back as an MDL so the model name can be read from it.
            MDL m = new MDL(MDLFactory.getBasicFactory(), outFile);
            String name = ModelUtils.getModelName(m);
            if (name != null) {
            	// The target sits beside the extracted file; for example, the name "Hangar" gives
            	// Hangar.mdl in the same folder.
            	File target = new File(outFile.getParentFile(), name + ".mdl");
            	// A name whose resolved path leaves the output folder, such as one containing
            	// "../", keeps the GUID file name.
            	if (!isInsideDir(target, outFile.getParentFile())) {
            		return outFile.getName();
            	}
            	outFile.renameTo(target);
            	return name + ".mdl";
            }
            else {
            	// Without a model name, the file keeps its GUID-based name.
            	return outFile.getName();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // Reached only when parsing or renaming threw; extract then prints no line for this model.
        return null;
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved before the prefix test.
	 */
	private static boolean isInsideDir(File f, File dir) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling folder with a shared prefix from matching: with
		// dir /out the base becomes /out/, so /out/a.mdl is inside while /outer/a.mdl is not.
		if (!base.endsWith(File.separator)) base += File.separator;
		return f.getCanonicalPath().startsWith(base);
	}



    // Variables declaration
    protected javax.swing.JTextField bglField;
    /**
     * Widgets created in initComponents; the handlers read the radio buttons and fill bglField,
     * dirField and modelList.
     */
    protected javax.swing.JButton bglButton;
    protected javax.swing.ButtonGroup buttonGroup;
    protected javax.swing.JButton dirButton;
    protected javax.swing.JTextField dirField;
    protected javax.swing.JButton exitButton;
    protected javax.swing.JButton extractButton;
    protected javax.swing.JRadioButton guidOldRB;
    protected javax.swing.JRadioButton guidRB;
    protected javax.swing.JLabel jLabel1;
    protected javax.swing.JLabel jLabel2;
    protected javax.swing.JLabel jLabel3;
    protected javax.swing.JScrollPane jScrollPane1;
    protected javax.swing.JSeparator jSeparator1;
    protected javax.swing.JList modelList;
    protected javax.swing.JRadioButton nameRB;
    // End of variables declaration                   
    
}
