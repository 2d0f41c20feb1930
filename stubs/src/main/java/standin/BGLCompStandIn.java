// Plain stand-in for the BGLComp scenery compiler (config files.bglcomp, through stubs/bglcomp.sh): reads the
// XML file named on the command line, prints progress, and writes <input>.BGL, a BGL holding only the file
// header that library.Library.readBGLFile reads and no sections (it does not compile objects). Exit code 0,
// or 1 with a message for a missing or malformed file.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class BGLCompStandIn {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: bglcomp <file.xml>");
            System.exit(1);
        }
        System.exit(compile(new File(args[0])));
    }

    /** Compiles xml into xml + ".BGL"; returns the exit code. */
    public static int compile(File xml) {
        System.out.println("BGLComp stand-in: compiling " + xml);
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler()); // no "[Fatal Error]" line on stderr
            doc = db.parse(xml);
        } catch (SAXParseException e) {
            System.out.println("ERROR: " + xml.getName() + " line " + e.getLineNumber() + ": " + e.getMessage());
            return 1;
        } catch (Exception e) {
            System.out.println("ERROR: " + e);
            return 1;
        }
        Element root = doc.getDocumentElement();
        System.out.println("Parsing " + root.getTagName());
        int n = 0;
        for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                System.out.println("  " + c.getNodeName());
                n++;
            }
        }
        File out = new File(xml.getPath() + ".BGL");
        ByteBuffer b = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x201).putShort((short) 0x1992).putInt(56); // id, version, header size; 0 sections
        try {
            FileOutputStream os = new FileOutputStream(out);
            os.write(b.array());
            os.close();
        } catch (IOException e) {
            System.out.println("ERROR: cannot write " + out + ": " + e.getMessage());
            return 1;
        }
        System.out.println(n + " elements read, " + out.getName() + " written");
        return 0;
    }
}
