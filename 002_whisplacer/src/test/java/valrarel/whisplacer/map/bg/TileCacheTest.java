package valrarel.whisplacer.map.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;

import javax.imageio.ImageIO;

import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.TileServerStandIn;

public class TileCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tileIsDownloadedByQuadKeyCachedAndReloadedFromDisk() throws Exception {
        HttpServer server = TileServerStandIn.start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tile";
        File dir = new File(tmp.getRoot(), "tiles");
        File ini = tmp.newFile("whisplacer.ini");
        FileWriter w = new FileWriter(ini);
        w.write("[background]\nservice_url=" + url + "?l=$l&q=$q&d=$d\ncache_dir=" + dir.getPath() + "\n");
        w.close();
        Config conf = Config.buildConfig(ini.getPath());

        Tile t = new TileCache(conf).requestTile(3, 1, 2);
        for (int i = 0; i < 100 && t.getImage() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(t.getImage());
        // row 3, column 1 at level 2 has the quad key "tts"; the stand-in colours each tile from its key
        assertEquals(ImageIO.read(new URL(url + "?q=tts")).getRGB(200, 220),
                ImageIO.read(new File(dir, "L2X3Y1.JPG")).getRGB(200, 220));
        server.stop(0);

        // with the server gone, a new cache finds the tile in cache_dir
        TileCache cache = new TileCache(conf);
        t = cache.requestTile(3, 1, 2);
        assertNotNull(t.getImage());
        assertEquals(1, dir.list().length);
        // each level, row and column has its own tile
        assertNotSame(t, cache.requestTile(3, 1, 16));
        assertNotSame(t, cache.requestTile(3 + 4096, 1, 16));
    }
}
