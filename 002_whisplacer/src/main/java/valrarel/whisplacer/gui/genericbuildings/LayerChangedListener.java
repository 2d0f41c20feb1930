/*
 * Receives a layer's parameter edits by index and its texture selections.
 */
package valrarel.whisplacer.gui.genericbuildings;

interface LayerChangedListener
{
    void paramChanged(Object source, int index, double value);

    void textureChanged(Object source, TextureEntry entry);
}
