/*
 * Gathers the controls for one building layer: an italic name label, a TextureIndexChooser filled
 * from the given entries, a bevelled column of labeled number spinners (one per parameter label),
 * and a separator. The class is not a component itself. addToComponent places its pieces in three
 * rows of a caller's GridBagLayout panel. It listens to its own chooser and spinners and passes
 * texture choices and parameter edits to a single LayerChangedListener, with itself as the source.
 * For a label starting with '#', the spinner shows the value divided by 256, and every value
 * exchanged with callers and the listener is the unscaled one.
 */
package valrarel.whisplacer.gui.genericbuildings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class BuildingLayerPanel implements ChangeListener, PropertyChangeListener
{
    private String name;
    private TextureIndexChooser textureChooser;
    /**
     * Index i of params, paramsIsScaling and the constructor's paramsLabels all refer to the same
     * parameter.
     */
    private JSpinner[] params;
    private JPanel rightPanel;
    private JLabel nameLabel;
    private JSeparator sep;
    private LayerChangedListener listener;
    private boolean[] paramsIsScaling;

    /**
     * A null label array throws. An empty label string fails at charAt(0), so each label needs at
     * least one character. An empty array gives no spinners, only the glue row.
     */
    BuildingLayerPanel(String name, List<TextureEntry> entries, String[] paramsLabels)
    {
        if (paramsLabels == null)
            throw new IllegalArgumentException("Need parameters");

        rightPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        this.name = name;
        nameLabel = new JLabel(name);
        nameLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 15, 5));
        Font labelFont = nameLabel.getFont();
        labelFont = labelFont.deriveFont(Font.ITALIC);
        nameLabel.setFont(labelFont);

        textureChooser = new TextureIndexChooser();
        textureChooser.setData(entries);
        textureChooser.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        textureChooser.addPropertyChangeListener(this);
        // A component can have only one parent, so the later add of textureChooser to the main
        // panel in addToComponent moves it out of this label.
        nameLabel.add(textureChooser, BorderLayout.CENTER);

        params = new JSpinner[paramsLabels.length];
        paramsIsScaling = new boolean[paramsLabels.length];

        for (int i = 0; i < paramsLabels.length; i++)
        {
            // a leading '#' marks a parameter that is shown divided by 256
            String paramLabel = paramsLabels[i];
            if (paramLabel.charAt(0) == '#')
            {
                paramLabel = paramLabel.substring(1);
                paramsIsScaling[i] = true;
            }
            else
                paramsIsScaling[i] = false;

            JLabel lbl = new JLabel(paramLabel + " :");
            gbc.gridx = 0;
            gbc.gridy = i;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.insets = new Insets(5, 5, 0, 5);
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            rightPanel.add(lbl, gbc);

            // Each spinner holds Double values. For a '#' parameter, the displayed range 0.1 to
            // 65535 corresponds to stored values from 25.6 up to 65535 × 256.
            SpinnerNumberModel model = new SpinnerNumberModel(
                    16.0, 0.1, 65535.0, 0.1); //starting value, minimum value, maximum value, size-of-step
            params[i] = new JSpinner(model);
            params[i].addChangeListener(this);
            gbc.gridx = 1;
            gbc.gridy = i;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.insets = new Insets(5, 5, 0, 5);
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            rightPanel.add(params[i], gbc);
        }

        // The glue sits in the row after the last parameter and has weight 1.0 in both directions,
        // so it takes the spare space and the label/spinner rows stay packed at the top.
        Component c = Box.createVerticalGlue();
        gbc.gridx = 0;
        gbc.gridy = paramsLabels.length;
        gbc.gridwidth = 2;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        rightPanel.add(c, gbc);

        rightPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        sep = new JSeparator(SwingConstants.HORIZONTAL);
    }

    TextureIndexChooser getTextureChooser()
    {
        return textureChooser;
    }

    /**
     * Reads the spinner and undoes the display scaling. Example: a '#' spinner showing 2.0 returns
     * 512.0, while an unscaled one showing 2.0 returns 2.0.
     */
    double getParamValue(int index)
    {
        double val = ((Number) params[index].getValue()).doubleValue();
        if (paramsIsScaling[index])
            val *= 256.0;
        return val;
    }

    /**
     * Divides before storing, so setParamValue(i, 512.0) on a '#' parameter shows 2.0.
     * SpinnerNumberModel fires a ChangeEvent when the value differs, so this reaches stateChanged
     * and the listener too.
     */
    void setParamValue(int index, double value)
    {
        if (paramsIsScaling[index])
            value /= 256.0;
        params[index].setValue(value);
    }

    void setTexture(int id)
    {
        getTextureChooser().setActiveTextureEntry(id);
    }

    /**
     * Each layer takes three grid rows of the caller's panel: for y = 2 these are row 6 (name),
     * row 7 (chooser at weight 0.9 and spinner panel at 0.2) and row 8 (separator spanning both
     * columns). The caller's gbc is modified in place, and the first block keeps whatever weightx
     * the caller had set.
     */
    void addToComponent(JPanel mainPanel, GridBagConstraints gbc, int y)
    {
        gbc.gridx = 0;
        gbc.gridy = 3 * y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 3, 0, 2); // (top, left, bottom, right));
        mainPanel.add(nameLabel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3 * y + 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.9;
        gbc.insets = new Insets(0, 3, 1, 2); // (top, left, bottom, right));
        mainPanel.add(textureChooser, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3 * y + 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 3, 1, 2); // (top, left, bottom, right);
        gbc.weightx = 0.2;
        mainPanel.add(rightPanel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3 * y + 2;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(2, 4, 0, 4); // (top, left, bottom, right);
        mainPanel.add(sep, gbc);
    }

    /**
     * Matches by identity and returns -1 when the source is none of this layer's spinners.
     */
    private int getSpinnerIndex(Object spinner)
    {
        for (int i = 0; i < params.length; i++)
        {
            if (params[i] == spinner)
                return i;
        }
        return -1;
    }

    void setChangeListener(LayerChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Does nothing until a listener is set. Only the chooser's "TextureSelected" event counts, and
     * its new value is cast to Integer and turned into an entry through getTexture.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (listener == null)
            return;
        if (evt.getSource() == textureChooser
                && evt.getPropertyName().equals("TextureSelected"))
        {
            int newIndex = (Integer) evt.getNewValue();
            TextureEntry te = textureChooser.getTexture(newIndex);
            listener.textureChanged(this, te);
        }
    }

    /**
     * Events from unknown sources are dropped because the index is then -1. The value goes through
     * getParamValue, so the listener gets the unscaled number.
     */
    public void stateChanged(ChangeEvent e)
    {
        if (listener == null)
            return;
        int idx = getSpinnerIndex(e.getSource());
        if (idx >= 0)
        {
            double val = getParamValue(idx);
            listener.paramChanged(this, idx, val);
        }
    }

    /**
     * Only the chooser and the spinners change state; the labels, spinner panel and separator are
     * left as they are.
     */
    public void setEnabled(boolean b)
    {
        textureChooser.setEnabled(b);
        for (JSpinner param : params)
            param.setEnabled(b);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
