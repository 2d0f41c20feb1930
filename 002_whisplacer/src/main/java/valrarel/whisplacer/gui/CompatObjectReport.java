package valrarel.whisplacer.gui;

import valrarel.whisplacer.FileManager;
import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.Scenery;
import valrarel.whisplacer.scenery.SceneryElement;
import valrarel.whisplacer.utils.DefaultAction;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.dorlevik.GUID;

/**
 * Reports which library objects of the current scenery the library knows, and where from (library
 * and model version): a scenery whose objects are all known works with this library set.
 */
public class CompatObjectReport extends DefaultAction implements PropertyChangeListener {

	private final Library library;
	private final FileManager fileManager;

	public CompatObjectReport(Library library, FileManager fileManager) {
		super(Messages.get("CompatObjectReport.1"), Messages.get("CompatObjectReport.2"), "general/Information"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.library = library;
		this.fileManager = fileManager;
		fileManager.addPropertyChangeListener(this);
		setEnabled(false);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("File")) { //$NON-NLS-1$
			setEnabled(evt.getNewValue() != null);
		}
	}

	public void actionPerformed(ActionEvent e) {
		JTextArea text = new JTextArea(makeReport(fileManager.getCurrentScenery()), 20, 90);
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JOptionPane.showMessageDialog(null, new JScrollPane(text), Messages.get("CompatObjectReport.1"), //$NON-NLS-1$
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * One line per distinct GUID of the scenery's library objects (attached ones included), in
	 * scenery order, after a summary line.
	 */
	String makeReport(Scenery scenery) {
		Map<GUID, Integer> counts = new LinkedHashMap<GUID, Integer>();
		for (SceneryElement se : scenery.getObjects()) {
			// follows the chain of attached library objects
			while (se instanceof LibraryObject) {
				GUID guid = ((LibraryObject) se).getName();
				Integer n = counts.get(guid);
				counts.put(guid, n == null ? 1 : n + 1);
				se = ((LibraryObject) se).getAttachedObject();
			}
		}
		StringBuilder lines = new StringBuilder();
		int unknown = 0;
		for (Map.Entry<GUID, Integer> entry : counts.entrySet()) {
			LibraryElement le = library.lookupObject(entry.getKey());
			if (le == null) {
				unknown++;
				lines.append(MessageFormat.format(Messages.get("CompatObjectReport.4"), entry.getKey(), entry.getValue())); //$NON-NLS-1$
			} else {
				String lib = le.getLibrary() == null ? "" : le.getLibrary().completePathName(); //$NON-NLS-1$
				lines.append(MessageFormat.format(Messages.get("CompatObjectReport.5"), entry.getKey(), entry.getValue(), //$NON-NLS-1$
						le.getName(), lib, le.getFsVersion()));
			}
			lines.append('\n');
		}
		return MessageFormat.format(Messages.get("CompatObjectReport.3"), counts.size(), unknown) + "\n\n" + lines; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
