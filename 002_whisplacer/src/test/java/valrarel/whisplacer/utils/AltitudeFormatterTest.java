package valrarel.whisplacer.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JLabel;

import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J27: the feet/metres preference is read from whisplacer.ini and followed when it changes. */
public class AltitudeFormatterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void followsTheFeetSettingFromTheIniFileAndItsChanges() throws Exception {
        File ini = tmp.newFile("whisplacer.ini");
        FileWriter w = new FileWriter(ini);
        w.write("[format]\naltitude_feet=true\n");
        w.close();
        Config config = Config.buildConfig(ini.getPath());
        AltitudeFormatter af = new AltitudeFormatter();
        JLabel unit = new JLabel();
        af.listenConfigChanges(config, unit);

        assertEquals("ft", unit.getText());
        assertEquals("328.1", af.valueToString(100.0));
        assertEquals(100.0, ((Number) af.stringToValue("328.084")).doubleValue(), 1e-3);

        config.setBoolean(AltitudeFormatter.CONFIG_SECTION, AltitudeFormatter.CONFIG_KEY, false);
        assertEquals("m", unit.getText());
        assertEquals("100.0", af.valueToString(100.0));
    }
}
