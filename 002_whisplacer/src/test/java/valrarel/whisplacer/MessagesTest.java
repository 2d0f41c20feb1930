package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.scenery.BGLFormatException;

/** The one bundle that the Messages class of every package reads. */
public class MessagesTest {

    /**
     * Every key in the sources (a literal "Class.n", as given to Messages or to a helper that
     * looks it up) has a text, and every text is a valid MessageFormat pattern.
     */
    @Test
    public void everyKeyTheSourcesUseIsInTheBundle() throws Exception {
        ResourceBundle bundle = ResourceBundle.getBundle("valrarel.whisplacer.messages");
        File src = new File("src/main/java");
        if (!src.isDirectory()) {
            src = new File("002_whisplacer/src/main/java");
        }
        Pattern key = Pattern.compile("\"([A-Za-z_]+\\.[0-9]+)\"");
        Set<String> used = new TreeSet<String>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(src.toPath())) {
            files = s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path p : files) {
            Matcher m = key.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
            while (m.find()) {
                used.add(m.group(1));
            }
        }
        assertTrue(used.size() > 600);
        Set<String> missing = new TreeSet<String>(used);
        missing.removeAll(bundle.keySet());
        assertEquals("keys without a text", new TreeSet<String>(), missing);
        for (String k : bundle.keySet()) {
            new MessageFormat(bundle.getString(k));
        }
    }

    /** A file that is no BGL library is refused with a message that shows the id it read. */
    @Test
    public void bglErrorShowsItsArgument() throws Exception {
        byte[] notBgl = new byte[64];
        notBgl[0] = 0x34;
        notBgl[1] = 0x12;
        try {
            Library.readBGLFile(ByteBuffer.wrap(notBgl));
            fail();
        } catch (BGLFormatException e) {
            assertEquals("Not a BGL file (id 0x1234)", e.getMessage());
        }
    }
}
