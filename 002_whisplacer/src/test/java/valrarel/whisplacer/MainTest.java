package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** J1: -h prints the usage and -v the versions, each then exits with 0 before any window opens. */
public class MainTest {

    static String run(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        assertTrue("the child JVM did not end", p.waitFor(8, TimeUnit.SECONDS));
        assertEquals(out.toString(), 0, p.exitValue());
        return out.toString();
    }

    @Test(timeout = 20000)
    public void helpAndVersionPrintAndExit() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        String usage = run(dir, Main.class.getName(), "-h");
        assertTrue(usage, usage.startsWith("Usage: Whisplacer [opts] [file]"));
        assertTrue(usage, usage.contains("-plf") && usage.contains("-fr") && usage.contains("-v"));

        String versions = run(dir, Main.class.getName(), "-v");
        assertTrue(versions, versions.startsWith("Whisplacer " + Version.VERSION_STRING));
        assertTrue(versions, versions.contains("dorlevik " + org.dorlevik.Version.dorlevikBuildNumber()));
        assertTrue(versions, versions.contains("jsimconnect "));
        assertTrue(versions, versions.contains("fsmdllib " + org.dorlevik.valrarel.mdl.Version.fsMDLlibBuildNumber()));
    }
}
