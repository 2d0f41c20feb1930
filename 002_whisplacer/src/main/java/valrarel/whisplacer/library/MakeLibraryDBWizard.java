/*
 * Builds a modal Swing dialog that reads the object models listed in two fixed sets of BGL files,
 * found under the chosen FSX folder's Scenery/Global/scenery directory, adds them to the first two
 * sub-libraries of the given root Library, and saves the result to library.db. The Go button
 * drives makeDatabase. It first counts the models on the event thread to size the progress bar,
 * then parses and adds them on a SwingWorker. The fields count, totalCount, enRoute and errorSet
 * are shared by those phases. When the worker finishes, it reports the element count, optionally
 * starts an ExportWorker for automatic export, and re-enables only the Close button.
 */
package valrarel.whisplacer.library;

import valrarel.whisplacer.fspreview.ExportState;
import valrarel.whisplacer.fspreview.ExportWorker;
import valrarel.whisplacer.fspreview.SimObjectContainerHelper;
import valrarel.whisplacer.utils.Log;
import valrarel.whisplacer.utils.Platform;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import org.dorlevik.valrarel.mdl.MDLFormatException;
import org.dorlevik.gui.DirectoryFileFilter;
import org.dorlevik.gui.SwingWorker;

/**
 * Extracts objects from FSX BGL files and creates a base Library.
 */

public class MakeLibraryDBWizard implements ActionListener {
    private JFrame mainFrame;
    /**
     * Root library that receives the models; makeDatabase expects it to already hold at least two
     * sub-libraries.
     */
    private Library libRoot;
    private JPanel mainPanel;
    private JButton changeFSXPathButton;
    private JTextArea messageArea;
    private JLabel fsxPathLabel;
    private JProgressBar progressBar;
    private JButton goButton;
    private JCheckBox autoExportModelsCheckBox;
    private JTextArea logArea;
    private JDialog dialog;
    private JButton closeButton;


    /**
     * Builds the whole component tree and the dialog at once; nothing appears until showDialog is
     * called.
     */
    public MakeLibraryDBWizard(JFrame parentFrame, Library lib) {
        mainFrame = parentFrame;
        libRoot = lib;
        initGUI();
    }

    private void initGUI() {
        // Single-column grid: every row gets fresh constraints and the row counter advances once
        // per component, so adding a row means adding one more block in sequence.
        mainPanel = new JPanel(new java.awt.GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        int row = 0;

        messageArea = new JTextArea(6, 50);
        messageArea.setEditable(false);
        messageArea.setOpaque(false);
        messageArea.setWrapStyleWord(true);
        messageArea.setLineWrap(true);
        // Six message keys are concatenated with no separator, so any spacing or line breaks must
        // be inside the messages themselves.
        messageArea.setText(
            Messages.get("MakeLibraryDBWizard.0") +
            Messages.get("MakeLibraryDBWizard.1") +
            Messages.get("MakeLibraryDBWizard.2") +
            Messages.get("MakeLibraryDBWizard.3") +
            Messages.get("MakeLibraryDBWizard.4") +
            Messages.get("MakeLibraryDBWizard.5"));
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(messageArea, gbc);

        JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.weightx = 1;
        gbc.weighty = 0;
        mainPanel.add(sep, gbc);

        JPanel fsxPathPanel = new JPanel(new BorderLayout());
        fsxPathPanel.setBorder(
            BorderFactory.createTitledBorder(
                Messages.get("MakeLibraryDBWizard.6")));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.weightx = 1;
        gbc.weighty = 0;
        mainPanel.add(fsxPathPanel, gbc);
        fsxPathLabel = new JLabel();

        // Preloads the detected FSX folder; when none is found the label is empty, and
        // makeDatabase then refuses to run until a folder is picked.
        File fsxFolder = Platform.getFSXFolder();
        if (fsxFolder != null) fsxPathLabel.setText(fsxFolder.getAbsolutePath());
        else fsxPathLabel.setText("");
        fsxPathPanel.add(fsxPathLabel, BorderLayout.CENTER);
        changeFSXPathButton = new JButton(Messages.get("MakeLibraryDBWizard.7"));
        changeFSXPathButton.addActionListener(this);
        fsxPathPanel.add(changeFSXPathButton, BorderLayout.EAST);

        autoExportModelsCheckBox =
            new JCheckBox(Messages.get("MakeLibraryDBWizard.8"));
        // Export is on by default; the box is only read in finished(), so toggling it during a run
        // still takes effect.
        autoExportModelsCheckBox.setSelected(true);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 25, 10, 5);
        gbc.weightx = 1;
        gbc.weighty = 0;
        mainPanel.add(autoExportModelsCheckBox, gbc);

        progressBar = new JProgressBar();
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.weightx = 1;
        gbc.weighty = 0;
        mainPanel.add(progressBar, gbc);

        goButton = new JButton(Messages.get("MakeLibraryDBWizard.9"));
        goButton.addActionListener(this);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10, 5, 10, 5);
        gbc.weightx = 1;
        gbc.weighty = 0;
        mainPanel.add(goButton, gbc);

        logArea = new JTextArea();
        logArea.setEditable(false);
        logArea.setOpaque(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.weightx = 1;
        // Only the log scroll pane has vertical weight, so it absorbs all extra height when the
        // dialog is resized.
        gbc.weighty = 1;
        JScrollPane jsp = new JScrollPane(logArea);
        mainPanel.add(jsp, gbc);

        closeButton = new JButton(Messages.get("MakeLibraryDBWizard.10"));
        closeButton.addActionListener(this);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.weightx = 1;
        gbc.weighty = 0;
        mainPanel.add(closeButton, gbc);

        // Modal dialog owned by the parent frame, with a 500x500 initial size.
        dialog = new JDialog(mainFrame, true);
        dialog.setTitle(Messages.get("MakeLibraryDBWizard.11"));
        dialog.setSize(new Dimension(500, 500));
        dialog.setContentPane(mainPanel);
    }

    /**
     * Because the dialog is modal, setVisible blocks the caller until the dialog is hidden again.
     */
    public void showDialog() {
        if (mainFrame != null) dialog.setLocationRelativeTo(mainFrame);
        dialog.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == changeFSXPathButton) {
            changeFSXPath();
        } else if (e.getSource() == goButton) {
            makeDatabase();
        } else if (e.getSource() == closeButton) {
            // Close does nothing while a build is running; the button is also disabled for that
            // time.
            if (!enRoute) dialog.setVisible(false);
        }
    }

    private void changeFSXPath() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new DirectoryFileFilter());
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Browsing starts at the detected folder; cancelling leaves the label, and therefore the
        // path makeDatabase will use, unchanged.
        fileChooser.setCurrentDirectory(Platform.getFSXFolder());
        int ret =
            fileChooser.showOpenDialog(mainFrame);
        if (ret == JFileChooser.APPROVE_OPTION) {
            File f = fileChooser.getSelectedFile();
            fsxPathLabel.setText(f.getAbsolutePath());
        }
    }


    /**
     * File names looked up in the scenery directory whose models go into sub-library 0; names that
     * are missing or unreadable are skipped without a message.
     */
    private static final String[] FSX_BGLS = {
        "airport_objects.bgl",
        "animals.bgl",
        "autogen.bgl",
        "bridges.bgl",
        "buildings.bgl",
        "fillerobjects.bgl",
        "gameobjects.bgl",
        "generic.bgl",
        "hazards.bgl",
        "landmark.bgl",
        "missionobjects.bgl",
        "roofs.bgl",
        "vegetation.bgl",
        "vehicles_aircraft.bgl",
        "vehicles_airport.bgl",
        "vehicles_land.bgl",
        "vehicles_water.bgl",
        "waterobjects.bgl",
    };

    /**
     * Second file set, loaded into sub-library 1 under the same skipping rules.
     */
    private static final String[] FSX_ACCEL_BGLS = {
        "FSXP_Buildings.bgl",
        "FSXP_FillerObjects.bgl",
        "fsxp_missionobjects.bgl",
        "FSXP_People.bgl",
        "FSXP_Vehicles.bgl",
        "missions_redbull_sf.bgl",
    };

    /**
     * True from the start of a run until the worker's finished(); it gates the Close action.
     */
    private boolean enRoute = false;
    /**
     * count is the number of models processed so far and totalCount is the sum from countModels;
     * both feed updateTextPercent.
     */
    private int count, totalCount;

    private void makeDatabase() {
        String fsxPath = fsxPathLabel.getText();
        // An empty path or a missing scenery directory stops the run with an error dialog before
        // any state is changed.
        if (fsxPath == null || "".equals(fsxPath)) {
            JOptionPane.showMessageDialog(mainFrame,
                                          Messages.get("MakeLibraryDBWizard.53"),
                                          Messages.get("MakeLibraryDBWizard.40"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        // For a path of /games/fsx this gives /games/fsx/Scenery/Global/scenery.
        final File sceneDir = new File(fsxPathLabel.getText() + File.separator +
                                 "Scenery" + File.separator + "Global" + File.separator +
                                 "scenery");
        if (!(sceneDir.exists() && sceneDir.isDirectory())) {
            JOptionPane.showMessageDialog(mainFrame,
                                          Messages.get("MakeLibraryDBWizard.39"),
                                          Messages.get("MakeLibraryDBWizard.40"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        enRoute = true;
        append(Messages.get("MakeLibraryDBWizard.41"));
        // Counting parses every file once before the worker starts, so the bar maximum is known up
        // front; the worker then parses each file again.
        totalCount = 0;
        totalCount += countModels(sceneDir, FSX_BGLS);
        totalCount += countModels(sceneDir, FSX_ACCEL_BGLS);
        progressBar.setMaximum(totalCount);
        count = 0;
        progressBar.setValue(count);
        // Disabling Go and Close means a second run cannot start, and the dialog cannot be closed
        // from its button, while this one is in progress.
        goButton.setEnabled(false);
        goButton.setText(Messages.get("MakeLibraryDBWizard.42"));
        closeButton.setEnabled(false);

        SwingWorker<Object> sw = new SwingWorker<Object>() {
                public Object construct() {
                    // Runs off the event thread. Sub-library 0 gets the first file set and
                    // sub-library 1 the second, so both indexes must exist.
                    processModels(sceneDir,
                                  libRoot.getSubLibraries().get(
                                      0), FSX_BGLS);
                    processModels(sceneDir,
                                  libRoot.getSubLibraries().get(
                                      1), FSX_ACCEL_BGLS);
                    try {
                        // A relative path, so the file is written in the process working
                        // directory; a save failure is only logged, and finished() still runs.
                        libRoot.save("library.db");
                    } catch (IOException e) {
                        Log.getLog().log(e);
                    }
                    return null;
                }

                public void finished() {
                    // The size of the root's contents map is reported as the number of loaded
                    // elements.
                    append(Messages.get("MakeLibraryDBWizard.43"),
                        libRoot.getContentsMap().size());
                    if (autoExportModelsCheckBox.isSelected()) {
                        exportContainers();
                    }
                    progressBar.setStringPainted(false);
                    progressBar.setValue(0);
                    // Go stays disabled after a run, so each dialog instance builds the database
                    // only once.
                    goButton.setEnabled(false);
                    goButton.setText(Messages.get("MakeLibraryDBWizard.44"));
                    closeButton.setEnabled(true);
                    enRoute = false;
                }
            };
        sw.start();
    }


    /**
     * Sums the model counts of the files that exist. A file that fails to open or parse adds
     * nothing, so two present files holding 120 and 30 models plus one absent file give 150.
     */
    private int countModels(File baseDir, String[] files) {
        int count = 0;
        for (String fileName : files) {
            File f = new File(baseDir, fileName);
            if (f.exists()) {
                try {
                    @SuppressWarnings("resource")
                    RandomAccessFile raf = new RandomAccessFile(f, "r");
                    try {
                        FileChannel fc = raf.getChannel();
                        // Maps the whole file read-only and passes it to Library.readBGLFile; only
                        // the size of the returned list is used here.
                        ByteBuffer bf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                        List<MDLData> lmd = Library.readBGLFile(bf);
                        count += lmd.size();
                    } finally {
                        raf.close(); // also closes the channel
                    }
                } catch (Exception ex) {

                }
            }
        }
        return count;
    }

    /**
     * Each named file becomes its own child library of rootLib, in array order.
     */
    private void processModels(File baseDir, Library rootLib, String[] files) {
        for (String fileName : files) {
            addBGL(rootLib, baseDir, fileName);
        }
    }

    /**
     * Creates one child Library per readable file, named after the file without its extension
     * (animals.bgl becomes animals, and a name with no dot is kept whole). The library is marked
     * significant, system and not a collection, and every model that parses is then added to it.
     * An open or read failure for the whole file is logged once with the file name.
     */
    private void addBGL(Library parentLib, File bglDir, String fileName) {
        File libFile = new File(bglDir, fileName);
        if (!(libFile.exists() && libFile.canRead()))
            return;
        // Shows the file name with the current percentage before any of its models are counted.
        updateTextPercent(fileName, false);
        append(Messages.get("MakeLibraryDBWizard.46"), fileName);
        // Reset for each file, so that at most one per-model error line is logged per file.
        errorSet = false;
        String name = fileName;
        final int ip = name.lastIndexOf('.');
        if (ip != -1) {
            name = name.substring(0, ip);
        }
        Library l = new Library(parentLib, name, libFile.getAbsolutePath(),
                                Messages.get("MakeLibraryDBWizard.47"));
        l.setSignificant(true);
        l.setCollection(false);
        l.setSystem(true);
        java.io.RandomAccessFile raf = null;
        java.nio.channels.FileChannel fc = null;
        try {
            raf = new java.io.RandomAccessFile(libFile, "r");
            fc = raf.getChannel();
            ByteBuffer bf =
                fc.map(FileChannel.MapMode.READ_ONLY, 0, (int)fc.size());
            List<MDLData> lmd = Library.readBGLFile(bf);
            for (MDLData mmd : lmd) {
                try {
                    addModel(mmd, l, bf);
                } catch (Throwable ex) {
                    if (!errorSet)
                        append(
                            Messages.get("MakeLibraryDBWizard.49"),
                            mmd.guid, fileName, ex.getLocalizedMessage());
                    errorSet = true;
                }
                // Progress advances once per model, whether or not the model was added.
                updateTextPercent(fileName, true);
            }
            // These closes repeat in the finally block, which also covers the path where reading
            // fails.
            fc.close();
            raf.close();
        } catch (Exception ex) {
            append(Messages.get("MakeLibraryDBWizard.50"), fileName, ex.getLocalizedMessage());
        } finally {
            try {
                if (fc != null)
                    fc.close();
                if (raf != null)
                    raf.close();
            } catch (IOException ioe) {

            }
        }
    }


    /**
     * Moves the shared buffer to the model's offset and builds a LibraryElement from there with
     * the model's GUID; the buffer position is left wherever parsing stopped.
     */
    private void addModel(MDLData mmd, Library l, ByteBuffer bf) throws
        IOException, MDLFormatException {
        bf.position((int)mmd.offset);
        try {
            LibraryElement le = new LibraryElement(bf, mmd.getGuid());
            l.addObject(le);
        } catch (MDLFormatException e) {
            errorSet = true;
        }

    }

    /**
     * Marks the whole library tree for automatic export, then starts an ExportWorker attached to
     * the parent frame.
     */
    private void exportContainers() {
        SimObjectContainerHelper.setRecursive(libRoot, ExportState.
            EXPORT_AUTO, true);
        ExportWorker ew = new ExportWorker(libRoot, mainFrame);
        ew.start();
    }

    /**
     * The bar is set to count before the increment, so the bar trails the label by one model.
     * Example: with totalCount 200, count 49 and inc true, the bar shows 49 and the label reads
     * the file name with 25%. With totalCount 0 the division gives NaN, which casts to 0.
     */
    private void updateTextPercent(String file, boolean inc) {
        progressBar.setValue(count);
        if (inc)
            count++;
        final int percent = (int)(100.0 * (float)count / (float)totalCount);
        progressBar.setString(file + " " + percent + "%");

    }

    /**
     * MessageFormat fills {0}-style placeholders from args and treats single quotes in the message
     * as quoting. Moving the caret to the end keeps the newest line in view.
     */
    private void append(String msg, Object... args) {
        logArea.append(MessageFormat.format(msg, args));
        logArea.append("\n");
        logArea.setCaretPosition(logArea.getText().length());
    }

    /**
     * Set by addBGL and addModel when a model fails, and cleared at the start of each file.
     */
    private boolean errorSet;
}
