/*
 * Builds a panel with a titled group holding a GUID text field, a scale spinner and an icon
 * button, laid out with the swing-layout GroupLayout. Typing in the GUID field and clicking the
 * icon button each go through a private listener method to a protected hook that does nothing
 * here. A subclass reacts to them by overriding guidFieldTyped or iconButtonClick, and it reads
 * the protected widget fields.
 */
package valrarel.whisplacer.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class LibraryObjectEdit_Design extends JPanel
{

	/**
	 * Every widget is created in initComponents before the constructor returns, so a subclass
	 * constructor body can use the protected fields right away.
	 */
	public LibraryObjectEdit_Design()
	{
		initComponents();
	}

	/**
	 * Empty hook called once for each click on iconButton; override it to act on the click.
	 */
	protected void iconButtonClick(ActionEvent evt)
	{
	}

	/**
	 * Empty hook called for each keyTyped event on guidTextField. Key listeners run before the
	 * field's key bindings insert the character, so the text does not yet contain it, and
	 * consuming the event suppresses it.
	 */
	protected void guidFieldTyped(KeyEvent evt)
	{
	}

	private void initComponents()
	{
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		scaleSpinner = new JSpinner();
		guidTextField = new JFormattedTextField();
		iconButton = new JButton();
		jPanel1.setBorder(BorderFactory.createTitledBorder(Messages.getString("LibraryObjectEdit_Design.1"))); //$NON-NLS-1$
		jLabel1.setText(Messages.getString("LibraryObjectEdit_Design.2")); //$NON-NLS-1$
		jLabel2.setText(Messages.getString("LibraryObjectEdit_Design.3")); //$NON-NLS-1$
		guidTextField.addKeyListener(
			new KeyAdapter() {
				public void keyTyped(KeyEvent evt)
				{
					guidTextFieldKeyTyped(evt);

				}

			}
		);
		// White background, with the text centered horizontally (0 is SwingConstants.CENTER) and
		// placed below any icon (3 is SwingConstants.BOTTOM).
		iconButton.setBackground(new Color(255, 255, 255));
		iconButton.setText("icon"); //$NON-NLS-1$
		iconButton.setHorizontalTextPosition(0);
		iconButton.setVerticalTextPosition(3);
		iconButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt)
				{
					iconButtonActionPerformed(evt);

				}

			}
		);
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Horizontally the button and GUID field start at 277 px and grow with the panel. The
		// scale row keeps the spinner at a fixed 106 px and lets the gap after jLabel2 (146 px
		// preferred) absorb any extra width.
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(
					jPanel1Layout.createSequentialGroup().addContainerGap().add(
						jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(iconButton, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
							.add(guidTextField, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE).add(jLabel1).add(
								jPanel1Layout.createSequentialGroup().add(jLabel2).addPreferredGap(LayoutStyle.RELATED, 146, Short.MAX_VALUE).add(
									scaleSpinner, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE
								)
							)
					).addContainerGap()
				)
		);
		// Vertically the order is jLabel1, the GUID field at its preferred height, a fixed 14 px
		// gap, and the scale row with label and spinner baseline-aligned. The icon button comes
		// last; it starts at 284 px and takes any extra height.
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(
					jPanel1Layout.createSequentialGroup().addContainerGap().add(jLabel1).addPreferredGap(LayoutStyle.RELATED).add(
						guidTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE
					).add(14, 14, 14).add(
						jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(scaleSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					).addPreferredGap(LayoutStyle.RELATED).add(iconButton, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE).addContainerGap()
				)
		);
		// The outer layout only surrounds jPanel1 with container gaps and lets it grow in both
		// directions.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(
					layout.createSequentialGroup().addContainerGap().add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()
				)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(
					layout.createSequentialGroup().addContainerGap().add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()
				)
		);
	}

	/**
	 * Private bridge from the anonymous listener to the overridable hook.
	 */
	private void guidTextFieldKeyTyped(KeyEvent evt)
	{
		guidFieldTyped(evt);
	}

	private void iconButtonActionPerformed(ActionEvent evt)
	{
		iconButtonClick(evt);
	}

	protected JFormattedTextField guidTextField;
	protected JButton iconButton;
	protected JLabel jLabel1;
	protected JLabel jLabel2;
	protected JPanel jPanel1;

	protected JSpinner scaleSpinner;
}
