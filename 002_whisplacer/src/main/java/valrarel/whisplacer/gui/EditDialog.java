package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base of the modal object editors: the subclass gives the editing component, fills it in init and
 * writes it back in ok. The map model is told of the change after ok.
 */
abstract class EditDialog<T> {

	protected T object;
	protected JDialog jd;
	protected SceneryMapModel mapModel;
	/** Set by the OK button, read once the modal dialog has closed. */
	private boolean okPressed;

	/**
	 * Leaves the dialog unbuilt: the subclass calls buildComponents once getComponent can run.
	 */
	EditDialog(SceneryMapModel mapModel) {
		this.mapModel = mapModel;
	}

	EditDialog(String title, SceneryMapModel mapModel) {
		this(mapModel);
		buildComponents(title);
	}

	protected void buildComponents(String title) {
		// owned by the window the user is working in, the main frame
		jd = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), title,
				Dialog.ModalityType.APPLICATION_MODAL);
		jd.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(Messages.get("EditDialog.1")); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okPressed = true;
				jd.setVisible(false);
			}
		});
		buttons.add(okButton);
		JButton cancelButton = new JButton(Messages.get("EditDialog.2")); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jd.setVisible(false);
			}
		});
		buttons.add(cancelButton);
		jd.getRootPane().setDefaultButton(okButton);

		JPanel content = new JPanel(new BorderLayout());
		content.add(getComponent(), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		jd.setContentPane(content);
		jd.pack();
	}

	/** The editing component, built once by buildComponents. */
	abstract JComponent getComponent();

	protected void init(T obj) {
		object = obj;
	}

	protected void ok() {
	}

	protected void cancelled() {
	}

	/**
	 * Shows the dialog modally for obj; OK saves the values and tells the map model, Cancel or
	 * closing the window calls cancelled.
	 */
	void edit(T obj, Component parent) {
		init(obj);
		okPressed = false;
		jd.setLocationRelativeTo(parent);
		jd.setVisible(true);
		if (okPressed) {
			ok();
			if (mapModel != null) mapModel.objectUpdated(object);
		} else {
			cancelled();
		}
	}
}
