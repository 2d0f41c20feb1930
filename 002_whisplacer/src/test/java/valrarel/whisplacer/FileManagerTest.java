package valrarel.whisplacer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valrarel.whisplacer.scenery.Beacon;

public class FileManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** J4: a change marks the scenery modified; a new scenery replacing it starts unmodified. */
    @Test
    public void newSceneryIsUnmodifiedEvenAfterAnother() throws Exception {
        Config config = Config.buildConfig(tmp.newFile("whisplacer.ini").getPath());
        config.setBoolean("interface", "autosave", false);
        SceneryMapModel model = new SceneryMapModel();
        FileManager files = new FileManager(null, config, model);
        files.newFile();
        assertFalse(files.needSave());
        model.addObject(new Beacon());
        assertTrue(files.needSave());
        files.newFile();
        assertFalse(files.needSave());
        model.addObject(new Beacon());
        assertTrue(files.needSave());
    }
}
