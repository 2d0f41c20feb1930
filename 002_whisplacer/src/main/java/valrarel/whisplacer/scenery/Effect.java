/*
 * Effect scenery object holding an effect name and an optional parameter string, both starting
 * empty. dumpXML writes the shared header, then an Effect element. Its effectName is always
 * written, while effectParams is added only when it is non-null and non-empty. clone copies the
 * base values, then both strings.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

/**
 * Effect scenery object.
 */
public class Effect extends SceneryObject {
    private String effectName = "";
    private String effectParams = "";

    public String getEffectName() {
        return effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public String getEffectParams() {
        return effectParams;
    }

    public void setEffectParams(String effectParams) {
        this.effectParams = effectParams;
    }

    @Override
    public void dumpXML(MiniXMLOutput mxo) {
        dumpHeader(mxo);
        mxo.beginElement("Effect");
        mxo.addAttribute("effectName", getEffectName());
        if (effectParams != null && effectParams.length() > 0) {
            mxo.addAttribute("effectParams", effectParams);
        }
        mxo.closeElement();
        mxo.closeElement();
    }

    public void dumpMissionXML(MiniXMLOutput xmo) {
    }

    @Override
    public Effect clone() {
        Effect fx = new Effect();
        fx.copyValues(this);
        fx.effectName = effectName;
        fx.effectParams = effectParams;
        return fx;
    }
}
