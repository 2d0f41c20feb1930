package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

public class Windsock extends SceneryObject {
    // windsock specific
    private double poleHeight = 5;
    private double sockLength = 1;
    private boolean lighted = true;
    /**
     * Colours are packed as 0xAARRGGBB; dumpXML writes only the red, green and blue bytes, so
     * alpha is never saved.
     */
    private int poleColor = 0xff808080;
    private int sockColor = 0xffff8080;

    // accessors

    /**
     * Gets the poleHeight attribute of the Windsock object
     *
     * @return The poleHeight value
     */
    public double getPoleHeight() {
        return poleHeight;
    }

    /**
     * Sets the poleHeight attribute of the Windsock object
     *
     * @param poleHeight The new poleHeight value
     */
    public void setPoleHeight(double poleHeight) {
        this.poleHeight = poleHeight;
    }

    /**
     * Gets the sockLength attribute of the Windsock object
     *
     * @return The sockLength value
     */
    public double getSockLength() {
        return sockLength;
    }

    /**
     * Sets the sockLength attribute of the Windsock object
     *
     * @param sockLength The new sockLength value
     */
    public void setSockLength(double sockLength) {
        this.sockLength = sockLength;
    }

    /**
     * Gets the lighted attribute of the Windsock object
     *
     * @return The lighted value
     */
    public boolean isLighted() {
        return lighted;
    }

    /**
     * Sets the lighted attribute of the Windsock object
     *
     * @param lighted The new lighted value
     */
    public void setLighted(boolean lighted) {
        this.lighted = lighted;
    }

    /**
     * Gets the poleColor attribute of the Windsock object
     *
     * @return The poleColor value
     */
    public int getPoleColor() {
        return poleColor;
    }

    /**
     * Sets the poleColor attribute of the Windsock object
     *
     * @param poleColor The new poleColor value
     */
    public void setPoleColor(int poleColor) {
        this.poleColor = poleColor;
    }

    /**
     * Gets the sockColor attribute of the Windsock object
     *
     * @return The sockColor value
     */
    public int getSockColor() {
        return sockColor;
    }

    /**
     * Sets the sockColor attribute of the Windsock object
     *
     * @param sockColor The new sockColor value
     */
    public void setSockColor(int sockColor) {
        this.sockColor = sockColor;
    }

    @Override
    public void dumpXML(MiniXMLOutput mxo) {
        // The header is written before the Windsock element, so the closes at the end must match
        // both what this method opens and what dumpHeader leaves open.
        dumpHeader(mxo);
        mxo.beginElement("Windsock");
        mxo.addAttribute("poleHeight", poleHeight);
        mxo.addAttribute("sockLength", sockLength);
        mxo.addAttribute("lighted", lighted);
        mxo.endElement();
        mxo.beginElement("PoleColor");
        // Each channel is one byte of the packed colour: 0xff808080 gives red 128, green 128, blue
        // 128.
        mxo.addAttribute("red", (poleColor >> 16) & 0xFF);
        mxo.addAttribute("green", (poleColor >> 8) & 0xFF);
        mxo.addAttribute("blue", (poleColor >> 0) & 0xFF);
        mxo.closeElement();
        mxo.beginElement("SockColor");
        mxo.addAttribute("red", (sockColor >> 16) & 0xFF);
        mxo.addAttribute("green", (sockColor >> 8) & 0xFF);
        mxo.addAttribute("blue", (sockColor >> 0) & 0xFF);
        mxo.closeElement();

        // These final closes pair with elements opened earlier, here or in dumpHeader; add or
        // remove them only together with the matching opens.
        mxo.closeElement();
        mxo.closeElement();
    }

    public void dumpMissionXML(MiniXMLOutput xmo) {
    }

    /**
     * Method clone.
     *
     * @return A new Windsock which is an exact copie of this Windsock.
     */
    @Override
    public Windsock clone() {
        // copyValues fills the base-class fields, and the windsock fields are copied one by one
        // below. A new field must be added here too, or clones keep its default.
        Windsock ws = new Windsock();
        ws.copyValues(this);
        ws.lighted = lighted;
        ws.poleColor = poleColor;
        ws.poleHeight = poleHeight;
        ws.sockColor = sockColor;
        ws.sockLength = sockLength;
        return ws;
    }
}
