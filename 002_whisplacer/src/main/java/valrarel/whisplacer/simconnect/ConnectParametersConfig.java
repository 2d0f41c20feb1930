/*
 * Shows a dialog for editing the SimConnect connection parameters kept in the config's
 * "simconnect" section. A JOptionPane with OK and Cancel buttons holds a checkbox for automatic
 * parameters plus host and port fields. show() reloads the fields from config, resets the pane's
 * value and opens the dialog. When a button sets the pane's "value", propertyChange writes
 * "local", "host" and "port" back on OK and then hides the dialog. Ticking the checkbox writes
 * "local" at once and re-enables or greys out the host and port fields.
 */
package valrarel.whisplacer.simconnect;

import valrarel.whisplacer.ConfigConstants;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Platform;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.dorlevik.conf.Config;

public class ConnectParametersConfig extends DefaultAction implements PropertyChangeListener, ConfigConstants {

    private final JFrame parentFrame;
    private final JDialog jd;
    private final JPanel mainPanel;
    private final JOptionPane optionPane;
    private final Config config;
    private final JTextField hostTextField;
    private final JFormattedTextField portTextField;
    private final JCheckBox useAutoParams;
    private final JLabel hostLabel;
    private final JLabel portLabel;

    // config section: "simconnect"

    public ConnectParametersConfig(JFrame parent, Config conf) {
        // The third argument names the icon used for this action.
        super(Messages.get("ConnectParametersConfig.1"), Messages.get("ConnectParametersConfig.2"), "general/Edit");
        config = conf;
        parentFrame = parent;
        jd = new JDialog(parent);
        jd.setTitle(Messages.get("ConnectParametersConfig.4"));
        mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel hdrLabel = new JLabel(Messages.get("ConnectParametersConfig.5"));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        mainPanel.add(hdrLabel, gbc);
        useAutoParams = new JCheckBox(Messages.get("ConnectParametersConfig.6"));
        // The checkbox shares this object's actionPerformed, which tells it apart from a menu or
        // toolbar trigger by the event source.
        useAutoParams.addActionListener(this);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        // The 14-pixel bottom inset leaves a gap between the checkbox and the host and port rows.
        gbc.insets = new Insets(0, 5, 14, 5);
        gbc.anchor = GridBagConstraints.WEST;
        mainPanel.add(useAutoParams, gbc);
        hostLabel = new JLabel(Messages.get("ConnectParametersConfig.7"));
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(0, 5, 0, 5);
        gbc.anchor = GridBagConstraints.WEST;
        mainPanel.add(hostLabel, gbc);
        hostTextField = new JTextField(20);
        hostLabel.setLabelFor(hostTextField);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(0, 5, 0, 5);
        // gbc is reused and fill is never reset, so the port label added below also gets
        // HORIZONTAL fill.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        mainPanel.add(hostTextField, gbc);
        portLabel = new JLabel(Messages.get("ConnectParametersConfig.8"));
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 5, 0, 5);
        gbc.anchor = GridBagConstraints.WEST;
        mainPanel.add(portLabel, gbc);
        // The "####" pattern has no grouping separator, so a port such as 5000 shows and parses as
        // plain digits.
        portTextField = new JFormattedTextField(new DecimalFormat("####"));
        portLabel.setLabelFor(portTextField);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(2, 5, 0, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        mainPanel.add(portTextField, gbc);

        optionPane = new JOptionPane(mainPanel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        // JOptionPane fires "value" when a button is pressed; propertyChange uses that to save the
        // fields and close the dialog.
        optionPane.addPropertyChangeListener(this);
        jd.setContentPane(optionPane);
        Dimension d = optionPane.getPreferredSize();
        d.height += 20;
        jd.setSize(d);
        jd.pack();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() == optionPane) {
            // OK_OPTION is 0, so only OK saves; Cancel (2) just hides the dialog. Any other
            // property change from the pane also hides it.
            if (evt.getPropertyName().equals("value") && evt.getNewValue().equals(0)) {
                config.setBoolean("simconnect", "local", useAutoParams.isSelected());
                config.set("simconnect", "host", hostTextField.getText());
                // The field's value is a Number, either the Integer set by fillValues or the
                // result of the DecimalFormat parse, so intValue covers both.
                config.setInteger("simconnect", "port", ((Number) portTextField.getValue()).intValue());
            }
            jd.setVisible(false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == useAutoParams) {
            // The flag is saved at once, so unticking takes effect even if the dialog is later
            // cancelled.
            config.setBoolean("simconnect", "local", useAutoParams.isSelected());
            // Reloads host and port from config, which discards any unsaved edits in those fields.
            fillValues();
        } else {
            show();
        }
    }

    public void show() {
        fillValues();
        // JOptionPane fires only on a real change, so the value is reset before each showing;
        // otherwise a second OK would not fire.
        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        jd.setLocationRelativeTo(parentFrame);
        jd.setVisible(true);
    }

    private void fillValues() {
        // Defaults are automatic on, host "localhost" and the port from
        // Platform.getSimConnectPort().
        boolean auto = config.getBoolean("simconnect", "local", true);
        hostTextField.setText(config.get("simconnect", "host", "localhost"));
        portTextField.setValue(config.getInteger("simconnect", "port", Platform.getSimConnectPort()));
        useAutoParams.setSelected(auto);
        // Host and port can only be edited when automatic parameters are off, e.g. auto=true
        // disables all four widgets.
        hostTextField.setEnabled(!auto);
        portTextField.setEnabled(!auto);
        hostLabel.setEnabled(!auto);
        portLabel.setEnabled(!auto);
    }

}
