package valrarel.whisplacer.scenery;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dorlevik.GUID;
import org.dorlevik.xml.MiniXMLOutput;
import org.junit.Test;
import org.w3c.dom.Element;

/** J5: a library object with an attached effect is written as nested, escaped BGLComp XML. */
public class LibraryObjectXMLTest {
    @Test
    public void attachedEffectIsNestedAndEscaped() throws Exception {
        LibraryObject lo = new LibraryObject();
        lo.setName(new GUID("{3663648F-0977-4C36-8C44-F0626A9ED9DD}"));
        lo.setLatitude(Math.toRadians(47.5));
        lo.setCrash(false);
        Effect fx = new Effect();
        fx.setEffectName("fx_smoke <big> & \"dark\"");
        lo.setAttachedObject(fx);
        lo.setAttachPointName("attachpt_fx");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        MiniXMLOutput mxo = new MiniXMLOutput(bos, "FSData", null);
        mxo.addElement("FSData");
        lo.dumpXML(mxo);
        mxo.close();

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(bos.toByteArray())).getDocumentElement();
        Element so = (Element) root.getElementsByTagName("SceneryObject").item(0);
        assertEquals(47.5, Double.parseDouble(so.getAttribute("lat")), 1e-9);
        assertEquals(1, so.getElementsByTagName("NoCrash").getLength());
        assertEquals("{3663648F-0977-4C36-8C44-F0626A9ED9DD}",
                ((Element) so.getElementsByTagName("LibraryObject").item(0)).getAttribute("name"));
        Element att = (Element) so.getElementsByTagName("AttachedObject").item(0);
        assertEquals("attachpt_fx", att.getAttribute("attachpointName"));
        assertEquals("fx_smoke <big> & \"dark\"",
                ((Element) att.getElementsByTagName("Effect").item(0)).getAttribute("effectName"));
    }
}
