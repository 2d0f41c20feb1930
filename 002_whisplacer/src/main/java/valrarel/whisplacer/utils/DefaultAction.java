package valrarel.whisplacer.utils;

import valrarel.whisplacer.Main;

import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Base for actions whose name, description and icon go through setters that ignore null, leaving
 * the current value in place.
 */
public abstract class DefaultAction extends AbstractAction {

    /**
     * Load an icon, returns null if it doesn't exist
     * @param name icon name
     * @return the icon or null
     */
    protected Icon loadIcon(String name) {
        return loadIcon(name, 16);
    }

    protected Icon loadIcon(String name, int size) {
        // For name "Save" and size 16 this resolves /toolbarButtonGraphics/Save16.gif on the
        // classpath.
        URL u = Main.class.getResource("/toolbarButtonGraphics/"+name+size+".gif");
        if (u != null) return new ImageIcon(u);
        return null;
    }

    protected Icon loadIconLocal(String name) {
        // The name is used as given, so a leading slash makes it absolute; otherwise it resolves
        // relative to Main's package.
        URL u = Main.class.getResource(name);
        if (u != null) return new ImageIcon(u);
        return null;
    }

    /**
     * Constructor
     * @param name the action name
     * @param description a descroption
     * @param iconName an icon name or null
     */
    protected DefaultAction(String name, String description, String iconName) {
        super(name);
        setDescription(description);
        // A missing icon resource is ignored and the action simply has no SMALL_ICON.
        setIcon(iconName);
    }

    /**
     * Set icon
     * @param name icon name
     */
    public void setIcon(String name) {
        if (name != null)
            setIcon(loadIcon(name));
    }

    /**
     * Set icon
     * @param ic icon object
     */
    public void setIcon(Icon ic) {
        if (ic != null)
            putValue(Action.SMALL_ICON, ic);
    }

    /**
     * Set name
     * @param name new name
     */
    public void setName(String name) {
        if (name != null)
            putValue(NAME, name);
    }

    /**
     * Get the name of this action
     * @return Get name
     */
    public String getName() {
        return (String)getValue(NAME);
    }

    /**
     * Set the description
     * @param desc new descryption or null
     */
    public void setDescription(String desc) {
        if (desc != null)
            putValue(Action.SHORT_DESCRIPTION, desc);
    }

    /**
     * Installs an accelerator
     * @param keycode vk constant
     */
    public void setAccelerator(int keycode) {
        setAccelerator(keycode, 0);
    }

    /**
     * Installs en accelerator
     * @param keyCode keycode
     * @param modifiers or'd mask
     */
    public void setAccelerator(int keyCode, int modifiers) {
        // Modifiers are an InputEvent modifier mask; 0 means the bare key.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyCode, modifiers));
    }

}
