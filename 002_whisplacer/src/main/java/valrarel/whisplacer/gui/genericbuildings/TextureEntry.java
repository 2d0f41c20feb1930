/*
 * Describes one texture choice: its id, its source file, its layer within an image stacked into
 * subdivisions strips, a fallback RGB color and an optional display name. The GL texture and the
 * AWT image are each loaded lazily on first request, and a per-entry flag records that loading was
 * tried. Two static maps keyed by the configured file name share loaded textures and images across
 * entries. getTextureCoords builds on getTexture to select this entry's strip.
 */
package valrarel.whisplacer.gui.genericbuildings;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureCoords;
import com.sun.opengl.util.texture.TextureIO;

import valrarel.whisplacer.utils.Log;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.media.opengl.GL;

/**
 * Class to hold generic texture entries.
 */
public class TextureEntry {

    private final static Log log = Log.getLog();

    private int id;
    private String textureFileName;
    private int subdivisions;
    private int layer;
    private int fallBackColorRed;
    private int fallBackColorGreen;
    private int fallBackColorBlue;
    private Texture texture;
    private TextureCoords tc;
    private boolean textureLoaded = false;
    private Image image;
    private boolean imageLoaded = false;
    private String name;

    public TextureEntry(int id, String fileName, int layer, int subdiv) {
        this.id = id;
        this.textureFileName = fileName;
        this.layer = layer;
        this.subdivisions = subdiv;
        // A subdivision count of 0 becomes 1, so the strip height division in getTextureCoords
        // cannot divide by zero.
        if (subdivisions == 0) {
            subdivisions = 1;
        }
    }

    public void setFallbackColor(int r, int g, int b) {
        this.fallBackColorBlue = b;
        this.fallBackColorGreen = g;
        this.fallBackColorRed = r;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFallBackColorBlue() {
        return fallBackColorBlue;
    }

    public int getFallBackColorGreen() {
        return fallBackColorGreen;
    }

    public int getFallBackColorRed() {
        return fallBackColorRed;
    }

    public int getId() {
        return id;
    }

    public int getLayer() {
        return layer;
    }

    public int getSubdivisions() {
        return subdivisions;
    }

    /**
     * Returns null when no texture could be loaded. Otherwise the strip height is the image height
     * divided by subdivisions, and the result is computed once and cached. For example, a
     * 256-pixel-high image with 4 subdivisions and layer 1 gives 64-pixel strips and the region
     * from 64 to 128.
     */
    public TextureCoords getTextureCoords() {
        if (getTexture() == null) {
            return null;
        }
        if (tc == null) {
            int divHeight = texture.getImageHeight() / subdivisions;
            int wid = texture.getImageWidth();
            tc = texture.getSubImageTexCoords(0, divHeight * layer, wid, divHeight * (layer + 1));
        }
        return tc;
    }

    public Texture getTexture() {
        if (!textureLoaded) {
            loadTexture();
        }
        return texture;
    }

    public Image getImage() {
        if (!imageLoaded) {
            loadImage();
        }
        return image;
    }

    public String getTextureFileName() {
        return textureFileName;
    }

    public String getName() {
        if (name == null) {
            return "#" + id;
        }
        return name;
    }

    private void loadTexture() {
        if (textureFileName != null) {
            // The key is the configured name, not the .jpg substitute, so entries naming the same
            // file share one GL texture.
            Texture glTxt = textures.get(textureFileName);
            if (glTxt == null) {
                String fn = textureFileName;
                // A .dds name in any letter case becomes the same base name ending in .jpg, so
                // wall.DDS is read as wall.jpg from the generic_textures directory.
                if (fn.toLowerCase().endsWith(".dds")) {
                    int ip = fn.lastIndexOf('.');
                    if (ip != -1) {
                        fn = fn.substring(0, ip);
                    }
                    fn = fn + ".jpg";
                }
                try {

                    // Creating the texture needs a current OpenGL context on the calling thread.
                    // Nearest filtering and repeat wrapping are set once, before the texture is
                    // shared.
                    glTxt = TextureIO.newTexture(new File("generic_textures", fn), true /*mipmap*/);
                    glTxt.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
                    glTxt.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
                    glTxt.setTexParameteri(GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
                    glTxt.setTexParameteri(GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);

                    textures.put(textureFileName, glTxt);
                    log.log(Log.OPENGL_PREVIEW, "Loaded texture " + fn);

                } catch (Exception e) {
                    log.log(e);
                    log.log(Log.OPENGL_PREVIEW, "Cannot load texture " + fn + " '" + e.getMessage() + "'");
                    //texture remains null
                }
            }
            texture = glTxt;
        }
        // Set even when loading failed, so this entry returns null later without retrying.
        // Failures are not put in the shared map, so another entry with the same file name tries
        // again.
        textureLoaded = true;
    }

    private void loadImage() {
        if (textureFileName != null) {
            Image img = images.get(textureFileName);
            if (img == null) {
                String fn = textureFileName;
                if (fn.toLowerCase().endsWith(".dds")) {
                    int ip = fn.lastIndexOf('.');
                    if (ip != -1) {
                        fn = fn.substring(0, ip);
                    }
                    fn = fn + ".jpg";
                }
                File imgFile = new File("generic_textures", fn);
                if (imgFile.exists() && imgFile.canRead()) {
                    // Toolkit.createImage loads the data asynchronously, so width and height may
                    // read -1 until loading completes. Callers pass an image observer to learn
                    // when the image is ready.
                    img = Toolkit.getDefaultToolkit().createImage(imgFile.getAbsolutePath());
                    images.put(textureFileName, img);
                    log.log(Log.OPENGL_PREVIEW, "Loaded image " + fn);
                } else {
                    log.log(Log.OPENGL_PREVIEW, "Cannot load image " + fn);
                    img = null;//remains unloaded
                }
            }
            image = img;
        }
        imageLoaded = true;
    }
    private static Map<String, Texture> textures = new HashMap<String, Texture>();
    private static Map<String, Image> images = new HashMap<String, Image>();

    @Override
    public String toString() {
        return getName();
    }
}
