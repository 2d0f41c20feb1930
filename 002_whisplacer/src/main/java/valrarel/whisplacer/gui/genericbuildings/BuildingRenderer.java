/*
 * Draws an interactive 3D OpenGL preview of one building, which can be rectangular, multi-sided or
 * pyramidal. The building is built from a bottom section, a window section, a top section and a
 * roof stacked along Y, each painted from one of four texture lists chosen by the building's
 * texture indices. JOGL calls init once, reshape on each resize to set the perspective projection,
 * and display each frame. display clears the buffers, places the camera from the building's
 * extents plus the user's zoom and tilt offsets, spins the model about Y, runs the drawing for its
 * shape, then overlays red 2D text for invalid or extended texture indices. setBuilding and
 * display are synchronized because both read or reset the building and the message list. Each
 * face-drawing helper binds and enables the entry's texture if it has one, picks a white, fallback
 * or gray color, emits vertices, then disables the texture.
 */
package valrarel.whisplacer.gui.genericbuildings;

import com.sun.opengl.util.GLUT;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureCoords;

import valrarel.whisplacer.scenery.GenericBuilding;
import valrarel.whisplacer.scenery.MultiSidedBuilding;
import valrarel.whisplacer.scenery.PyramidalBuilding;
import valrarel.whisplacer.scenery.RectangularBuilding;
import valrarel.whisplacer.scenery.RoofType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;

/**
 * The four texture lists are the same list objects passed to the constructor, so later changes to
 * them reach both the drawing lookups and the size limits used by checkType.
 */
class BuildingRenderer implements GLEventListener {

    /**
     * One GLU instance is shared by every renderer and used only by reshape for gluPerspective.
     */
    private final static GLU glu = new GLU();
    /**
     * Rotation about Y in degrees, passed straight to glRotatef; updateRotation keeps adding to it
     * and never wraps it.
     */
    private float rotate = 0.0F;
    /**
     * Added to the negative camera distance computed in display, so positive values move the eye
     * toward the building.
     */
    private float viewZoom = 0.0F;
    /**
     * Subtracted from the vertical centering offset and also drives the tilt angle in display; 0
     * means a level view of the building's middle.
     */
    private float viewHeight = 0.0F;
    private boolean pause;
    private GenericBuilding building;
    private List<TextureEntry> bottomTextures;
    private List<TextureEntry> windowTextures;
    private List<TextureEntry> topTextures;
    private List<TextureEntry> roofTextures;
    /**
     * Bottom, window, top and roof texture indices last checked by checkErrorMessages; the message
     * list is rebuilt only when one of these four differs from the building's current values.
     */
    private int[] memorizedTextures = new int[4];
    /**
     * Rebuilt by checkErrorMessages and drawn each frame by drawErrorStrings, one line per entry.
     */
    private List<String> errorMessages = new ArrayList<String>();
    /**
     * Formatted with a two-element array holding the section name and the texture index; the
     * pattern text comes from Messages.
     */
    private MessageFormat invalidTextureFormatter = new MessageFormat(Messages.get("BuildingRenderer.0"));
    private MessageFormat extendedTextureWarningFormatter = new MessageFormat(Messages.get("BuildingRenderer.1"));
    /**
     * Timestamp of the previous rotation step in milliseconds; 0 means no previous frame, so the
     * next updateRotation only records the time.
     */
    private long lastTime;

    BuildingRenderer(List<TextureEntry> bottoms, List<TextureEntry> windows, List<TextureEntry> tops,
            List<TextureEntry> roofs) {
        bottomTextures = bottoms;
        windowTextures = windows;
        topTextures = tops;
        roofTextures = roofs;
    }

    /**
     * A null building is accepted; display then only clears the screen and draws no text.
     */
    public synchronized void setBuilding(GenericBuilding building) {
        this.building = building;
        errorMessages.clear();
        if (building != null) {
            // The bitwise complement of an int never equals the int itself, so slot 0 is sure to
            // differ and the next display rebuilds the messages, even if the new building has the
            // same indices as the old one.
            memorizedTextures[0] = ~building.getBottomTexture();
        }
    }

    /**
     * Flips the pause flag and returns the new state, true meaning the rotation is now stopped.
     */
    boolean switchPause() {
        pause = !pause;
        return pause;
    }

    /**
     * Accumulates without any bound; a large positive total can move the eye past the building.
     */
    void increaseZoom(float zoomIncrement) {
        this.viewZoom += zoomIncrement;
    }

    /**
     * Accumulates without any bound; display clamps only the derived tilt angle, not the offset
     * itself.
     */
    void increaseTilt(float tiltIncrement) {
        this.viewHeight += tiltIncrement;
    }

    /**
     * Gives the horizontal extent used to frame the camera, taken from the full X and Z sizes; a
     * null building or any other subtype yields 0.
     */
    private float maxBuildingWidth() {
        if (building != null) {
            if (building instanceof RectangularBuilding) {
                RectangularBuilding rb = (RectangularBuilding) building;
                return maxBuildingWidth(rb.getSizeX(), rb.getSizeZ());
            } else if (building instanceof MultiSidedBuilding) {
                MultiSidedBuilding rb = (MultiSidedBuilding) building;
                return maxBuildingWidth(rb.getSizeX(), rb.getSizeZ());
            } else if (building instanceof PyramidalBuilding) {
                PyramidalBuilding rb = (PyramidalBuilding) building;
                return maxBuildingWidth(rb.getSizeX(), rb.getSizeZ());
            }
        }
        return 0.0F;
    }

    /**
     * Adds a share of the shorter side to the longer one so the turning footprint still fits. For
     * x = 20, z = 10 the result is 20 + 0.607 * 10 = 26.07. Equal sizes take the else branch, so
     * 10 and 10 give 16.07.
     */
    private float maxBuildingWidth(double x, double z) {
        // avoid clipping on the 45 degrees angle
        float max, min;
        if (x > z) {
            max = (float) x;
            min = (float) z;
        } else {
            max = (float) z;
            min = (float) x;
        }
        return max + 0.607F * min;
    }

    /**
     * Total height used for framing. Only the rectangular case adds the roof size; multi-sided and
     * pyramidal buildings count their three stacked sections only.
     */
    private float maxBuildingHeight() {
        if (building != null) {
            if (building instanceof RectangularBuilding) {
                RectangularBuilding rb = (RectangularBuilding) building;
                return (float) (rb.getSizeBottomY() + rb.getSizeWindowY() + rb.getSizeTopY() + rb.getSizeRoofY());
            } else if (building instanceof MultiSidedBuilding) {
                MultiSidedBuilding rb = (MultiSidedBuilding) building;
                return (float) (rb.getSizeBottomY() + rb.getSizeWindowY() + rb.getSizeTopY());
            } else if (building instanceof PyramidalBuilding) {
                PyramidalBuilding rb = (PyramidalBuilding) building;
                return (float) (rb.getSizeBottomY() + rb.getSizeWindowY() + rb.getSizeTopY());
            }
        }
        return 0.0F;
    }

    public synchronized void display(GLAutoDrawable gLDrawable) {
        GL gl = gLDrawable.getGL();
        // Color and depth are both cleared before the null check, so the view goes blank when no
        // building is set.
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
        if (building == null) {
            return;
        }

        // OpenGL's coordinates :
        // X is right (the thumb)
        // Y is up (the index)
        // Z is backwards (the middle finger, so that the false-thumb is at the
        // front)

        float bWidth = maxBuildingWidth();
        float bHeight = maxBuildingHeight();
        // Window size in pixels, used only for the aspect ratio when fitting the width.
        float screenWidth = gLDrawable.getWidth();
        float screenHeight = gLDrawable.getHeight();

        // center the building vertically
        float bestHeight = -bHeight / 2.0F;

        // Simply picking the height, but make sure the X of the widest
        // footprint fits visually
        float bestDeepW = screenHeight / screenWidth * bWidth;
        float bestDeepH = bHeight;
        // multiplying by 1.2 makes the full view visually smaller
        float bestDeep = -1.2F * Math.max(bestDeepW, bestDeepH);

        // The matrix mode is MODELVIEW here because both reshape and drawErrorStrings leave it
        // that way, so this resets the building transform every frame.
        gl.glLoadIdentity(); // load the identity matrix.
        // The translation comes before the rotations, so the model turns about its own vertical
        // axis through the footprint center instead of orbiting the eye.
        gl.glTranslatef(0.0F, bestHeight - this.viewHeight, bestDeep + this.viewZoom);
        gl.glRotatef(this.rotate, 0.0F, 1.0F, 0.0F);
        // tilt the view according to the vertical offset
        float angle = (float) Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, 0.707 * this.viewHeight / bHeight)))) * 2.0F;
        gl.glRotatef(angle, 1.0F, 0.0F, 0.0F);

        // Any other subtype draws no geometry, but its texture indices are still checked and the
        // messages are still drawn.
        if (building instanceof RectangularBuilding) {
            RectangularBuilding rb = (RectangularBuilding) building;
            drawRectangular(gl, rb);
        } else if (building instanceof MultiSidedBuilding) {
            MultiSidedBuilding msb = (MultiSidedBuilding) building;
            drawMultisided(gl, msb);
        } else if (building instanceof PyramidalBuilding) {
            PyramidalBuilding pyr = (PyramidalBuilding) building;
            drawPyramidal(gl, pyr);
        }
        // The indices are checked before the overlay is drawn, so the text always matches the
        // building's current texture choices.
        checkErrorMessages(building);
        drawErrorStrings(gl, gLDrawable);

        // advance the rotation for the next frame
        if (!pause) {
            updateRotation();
        } else {
            // Clearing the timestamp while paused makes the first frame after resuming only record
            // the time, so the paused interval is not turned into one large jump.
            lastTime = 0;
        }
    }

    /**
     * Advances rotate by elapsed wall-clock time, so the spin speed does not depend on frame rate.
     * The rate is 4 * PI, about 12.57 degrees per second. Example: a 40 ms frame adds 12.566 * 40
     * / 1000, about 0.50 degrees, and a full turn takes about 28.6 seconds.
     */
    private void updateRotation() {
        long time = System.currentTimeMillis();
        if (lastTime == 0) {
            lastTime = time;
            return;
        }
        double diff = time - lastTime;
        double speed = Math.PI * 4;
        double inc = speed * diff / 1000;
        rotate = (float) (rotate + inc);
        lastTime = time;
    }

    /**
     * Compares the building's four texture indices with the remembered ones. Only when one differs
     * are all four stored and the messages rebuilt from scratch, so the text is not rebuilt on
     * every frame while the indices stay the same.
     */
    private void checkErrorMessages(GenericBuilding gb) {
        if ((gb.getBottomTexture() != memorizedTextures[0]) || (gb.getWindowTexture() != memorizedTextures[1])
                || (gb.getTopTexture() != memorizedTextures[2]) || (gb.getRoofTexture() != memorizedTextures[3])) {
            memorizedTextures[0] = gb.getBottomTexture();
            memorizedTextures[1] = gb.getWindowTexture();
            memorizedTextures[2] = gb.getTopTexture();
            memorizedTextures[3] = gb.getRoofTexture();
            errorMessages.clear();

            // One array is refilled for every checkType call; each message is formatted right
            // away, before the next call overwrites it.
            Object[] tempArray = new Object[2];
            // For each section, the limit is the size of its texture list and the last argument is
            // the first index reported as extended; the window section uses a different threshold
            // from bottom and top, and the roof section uses the largest.
            checkType(memorizedTextures[0], Messages.get("BuildingRenderer.2"),
                    bottomTextures.size(), 86, tempArray);
            checkType(memorizedTextures[1], Messages.get("BuildingRenderer.3"),
                    windowTextures.size(), 85, tempArray);
            checkType(memorizedTextures[2], Messages.get("BuildingRenderer.4"),
                    topTextures.size(), 86, tempArray);
            checkType(memorizedTextures[3], Messages.get("BuildingRenderer.5"),
                    roofTextures.size(), 128, tempArray);
        }
    }

    /**
     * @param  maxExtended
     *              the first index that is reported as an extended texture
     */
    private void checkType(int id, String typeName, int max, int maxExtended, Object[] tempArray) {
        if (id >= max) {
            tempArray[0] = typeName;
            tempArray[1] = id;
            errorMessages.add(invalidTextureFormatter.format(tempArray));
        } else if (id < 0) {
            tempArray[0] = typeName;
            tempArray[1] = id;
            errorMessages.add(invalidTextureFormatter.format(tempArray));
        } else if (id >= maxExtended) {
            tempArray[0] = typeName;
            tempArray[1] = id;
            errorMessages.add(extendedTextureWarningFormatter.format(tempArray));
            // Each extended warning is followed by an extra line from Messages, so one index can
            // produce two overlay lines.
            errorMessages.add(Messages.get("BuildingRenderer.6"));
        }
    }

    /**
     * Draws nothing when the list is empty; otherwise it temporarily swaps in a pixel-aligned 2D
     * projection to write the messages, then restores the 3D matrices.
     */
    private void drawErrorStrings(GL gl, GLAutoDrawable glDrawable) {
        if (errorMessages.size() == 0) {
            return;
        }
        // Temporary switch to 2D
        // use an explicit projection matrix
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // orthographic
        gl.glOrtho(0.0D, glDrawable.getWidth(), 0.0D, glDrawable.getHeight(), -1.0D, 1.0D);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPushMatrix();
        // A fresh identity modelview drops the building's translation and rotations, so the text
        // stays still and upright.
        gl.glLoadIdentity();

        GLUT glut = new GLUT();
        int font = GLUT.BITMAP_HELVETICA_12;
        // The red color stays set after this method, which does not matter because every drawing
        // helper sets its own color after glBegin.
        gl.glColor3f(1.0F, 0.3F, 0.3F);
        // The first line's baseline is 15 pixels below the top, and each following line is 15
        // pixels lower. Example: in a 600-pixel window three messages sit at y = 585, 570 and 555.
        int y = glDrawable.getHeight() - 15;
        for (String message : errorMessages) {
            gl.glRasterPos3f(2.0F, (float) y, 0.0F);
            glut.glutBitmapString(font, message);
            y -= 15;
        }
        // Restore back to 3D
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    /**
     * Stacks a straight bottom box, a straight window box and a tapered top section that shrinks
     * from the full footprint to the top size, then caps it with a flat roof sized to the top. A
     * texture index divided by 256 is used as a scale on the edge texture coordinate; an index of
     * 512 gives 2.0 and 128 gives 0.5.
     */
    private void drawPyramidal(GL gl, PyramidalBuilding pyr) {
        float x = (float) pyr.getSizeX();
        float z = (float) pyr.getSizeZ();
        float sizeBot = (float) pyr.getSizeBottomY();

        // Bottom
        if (sizeBot > 0) {
            // A negative or out-of-range index leaves the entry null, which makes drawFaces paint
            // plain gray instead of failing.
            int botTextureIdx = pyr.getBottomTexture();
            TextureEntry botTexture = null;
            if (botTextureIdx >= 0 && botTextureIdx < bottomTextures.size()) {
                botTexture = bottomTextures.get(botTextureIdx);
            }
            // The bottom section passes 1.0 as ratioY, so its vertical texture span is not scaled.
            drawFaces(gl, x / 2.0F, z / 2.0F, 0.0F, sizeBot, pyr.getTextureIndexBottomX() / 256.0F, 1.0F, pyr
                    .getTextureIndexBottomZ() / 256.0F, botTexture);
        }

        // Middle
        float sizeWnd = (float) pyr.getSizeWindowY();
        if (sizeWnd > 0) {
            int wndTextureIdx = pyr.getWindowTexture();
            TextureEntry wndTexture = null;
            if (wndTextureIdx >= 0 && wndTextureIdx < windowTextures.size()) {
                wndTexture = windowTextures.get(wndTextureIdx);
            }
            // This section starts where the bottom ends and is the only section that also scales
            // the vertical texture span, through the window Y index.
            drawFaces(gl, x / 2.0F, z / 2.0F, sizeBot, sizeBot + sizeWnd, pyr.getTextureIndexWindowX() / 256.0F, pyr
                    .getTextureIndexWindowY() / 256.0F, pyr.getTextureIndexWindowZ() / 256.0F, wndTexture);
        }

        // Top
        float tx = (float) pyr.getSizeTopX();
        float tz = (float) pyr.getSizeTopZ();
        float sizeTop = (float) pyr.getSizeTopY();
        // A skipped bottom or window section still adds its size to the base height of this one,
        // so a zero size simply contributes nothing.
        if (sizeTop > 0) {
            int topTextureIdx = pyr.getTopTexture();
            TextureEntry topTexture = null;
            if (topTextureIdx >= 0 && topTextureIdx < topTextures.size()) {
                topTexture = topTextures.get(topTextureIdx);
            }
            // Sizes are halved because drawPyramidalFaces places vertices at plus and minus the
            // half-sizes around the origin; the top half-sizes set the upper ring of the taper.
            drawPyramidalFaces(gl, x / 2.0F, z / 2.0F, tx / 2.0F, tz / 2.0F, sizeBot + sizeWnd, sizeBot + sizeWnd
                    + sizeTop, pyr.getTextureIndexTopX() / 256.0F, 1.0F, pyr.getTextureIndexTopZ() / 256.0F, topTexture);
        }

        // Roof
        float height = (float) (pyr.getSizeBottomY() + pyr.getSizeWindowY() + pyr.getSizeTopY());

        int roofTextureIdx = pyr.getRoofTexture();
        TextureEntry roofTexture = null;
        if (roofTextureIdx >= 0 && roofTextureIdx < roofTextures.size()) {
            roofTexture = roofTextures.get(roofTextureIdx);
        }
        // The roof uses the top X and Z sizes rather than the base sizes, so it exactly covers the
        // narrowed upper end of the taper.
        drawFlatRoof(gl, tx / 2.0F, tz / 2.0F, height, pyr.getTextureIndexRoofX() / 256.0F, pyr
                .getTextureIndexRoofZ() / 256.0F, roofTexture);
    }

    /**
     * Same stacking as the pyramidal building, except that every section is an n-sided prism whose
     * corners lie on an ellipse with half-axes x/2 and z/2, and the roof is an n-sided fan at the
     * top height.
     */
    private void drawMultisided(GL gl, MultiSidedBuilding msb) {
        float x = (float) msb.getSizeX();
        float z = (float) msb.getSizeZ();
        // With zero or negative sides every loop in the multi-sided helpers runs zero times, so
        // nothing is drawn and no division by n happens.
        int n = msb.getBuildingSides();
        float sizeBot = (float) msb.getSizeBottomY();

        // Bottom
        if (sizeBot > 0) {
            int botTextureIdx = msb.getBottomTexture();
            TextureEntry botTexture = null;
            if (botTextureIdx >= 0 && botTextureIdx < bottomTextures.size()) {
                botTexture = bottomTextures.get(botTextureIdx);
            }
            drawMultisidedFaces(gl, n, x / 2.0F, z / 2.0F, 0.0F, sizeBot, msb.getTextureIndexBottomX() / 256.0F, 1.0F,
                    botTexture);
        }

        // Middle
        float sizeWnd = (float) msb.getSizeWindowY();
        if (sizeWnd > 0) {
            int wndTextureIdx = msb.getWindowTexture();
            TextureEntry wndTexture = null;
            if (wndTextureIdx >= 0 && wndTextureIdx < windowTextures.size()) {
                wndTexture = windowTextures.get(wndTextureIdx);
            }
            drawMultisidedFaces(gl, n, x / 2.0F, z / 2.0F, sizeBot, sizeBot + sizeWnd, msb.getTextureIndexWindowX()
                    / 256.0F, msb.getTextureIndexWindowY() / 256.0F, wndTexture);
        }

        // Top
        float sizeTop = (float) msb.getSizeTopY();
        if (sizeTop > 0) {
            int topTextureIdx = msb.getTopTexture();
            TextureEntry topTexture = null;
            if (topTextureIdx >= 0 && topTextureIdx < topTextures.size()) {
                topTexture = topTextures.get(topTextureIdx);
            }
            drawMultisidedFaces(gl, n, x / 2.0F, z / 2.0F, sizeBot + sizeWnd, sizeBot + sizeWnd + sizeTop, msb
                    .getTextureIndexTopX() / 256.0F, 1.0F, topTexture);
        }

        // Roof
        float height = (float) (msb.getSizeBottomY() + msb.getSizeWindowY() + msb.getSizeTopY());
        int roofTextureIdx = msb.getRoofTexture();
        TextureEntry roofTexture = null;
        if (roofTextureIdx >= 0 && roofTextureIdx < roofTextures.size()) {
            roofTexture = roofTextures.get(roofTextureIdx);
        }
        // The multi-sided roof takes one texture scale only, the roof X index, applied to both
        // texture axes.
        drawMultisidedRoof(gl, n, x / 2.0F, z / 2.0F, height, msb.getTextureIndexRoofX() / 256.0F, roofTexture);
    }

    /**
     * @param  n
     *            the number of sides
     * @param  x
     *            the half-size on X
     * @param  z
     *            the half-size on Z
     * @param  h
     *            the height of the roof
     * @param  ratio
     *            the UV texture coordinates scaling
     */
    private void drawMultisidedRoof(GL gl, int n, float x, float z, float h, float ratio, TextureEntry gbTxt) {
        // either null or valid with texture coordinates
        Texture txt = null;
        float tl = 0.0F, tr = 0.0F;
        float tt = 0.0F, tb = 0.0F;
        float tlr = 0.0F, tbt = 0.0F;
        if (gbTxt != null) {
            txt = gbTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
                TextureCoords tc = gbTxt.getTextureCoords();
                tl = tc.left();
                tr = tc.right();
                tb = tc.bottom();
                tt = tc.top();
                // tlr and tbt are half the scaled texture span, that is, the texture center. Each
                // rim vertex at angle a maps to center + (cos a, sin a) * half, so the polygon
                // samples an ellipse inscribed in the texture. Example with tl = 0, tr = 1, tt =
                // 0, tb = 1 and ratio 1: the center is (0.5, 0.5), angle 0 maps to (1.0, 0.5) and
                // 90 degrees maps to (0.5, 1.0).
                tlr = (tr * ratio - tl) / 2.0F;
                tbt = (tb * ratio - tt) / 2.0F;
            }
        }

        // one triangle per side, from the center
        gl.glBegin(GL.GL_TRIANGLES);

        // Gray when there is no entry, the entry's 0-255 fallback RGB scaled to 0-1 when it has no
        // texture, and white when textured, so the texture is not tinted under OpenGL's default
        // modulate texture environment.
        if (gbTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(gbTxt.getFallBackColorRed() / 255.0F, gbTxt.getFallBackColorGreen() / 255.0F, gbTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }
        if (txt != null) {
            // Each side adds a triangle from the center to two consecutive rim points; the last
            // side ends at angle 2 * PI, which closes the fan at the first rim point.
            for (int i = 0; i < n; i++) {
                float rx = (float) Math.cos(i * 2 * Math.PI / n);
                float rz = (float) Math.sin(i * 2 * Math.PI / n);
                float rxn = (float) Math.cos((i + 1) * 2 * Math.PI / n);
                float rzn = (float) Math.sin((i + 1) * 2 * Math.PI / n);
                gl.glTexCoord2f(tlr, tbt);
                gl.glVertex3f(0.0F, h, 0.0F);
                gl.glTexCoord2f(tlr + rx * tlr, tbt + rz * tbt);
                gl.glVertex3f(x * rx, h, z * rz);
                gl.glTexCoord2f(tlr + rxn * tlr, tbt + rzn * tbt);
                gl.glVertex3f(x * rxn, h, z * rzn);
            }
        } else {
            for (int i = 0; i < n; i++) {
                float rx = (float) Math.cos(i * 2 * Math.PI / n);
                float rz = (float) Math.sin(i * 2 * Math.PI / n);
                float rxn = (float) Math.cos((i + 1) * 2 * Math.PI / n);
                float rzn = (float) Math.sin((i + 1) * 2 * Math.PI / n);
                gl.glVertex3f(0.0F, h, 0.0F);
                gl.glVertex3f(x * rx, h, z * rz);
                gl.glVertex3f(x * rxn, h, z * rzn);
            }
        }
        gl.glEnd();

        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }

    /**
     * Draws one vertical quad per side between consecutive corners on the ellipse. Every side gets
     * the full texture width from tl to tr * ratioX whatever its length, so wide and narrow sides
     * stretch the texture differently.
     */
    private void drawMultisidedFaces(GL gl, int nfaces, float x, float z, float yFrom, float yTo, float ratioX,
            float ratioY, TextureEntry gbTxt) {
        // either null or valid with texture coordinates
        Texture txt = null;
        float tl = 0.0F, tr = 0.0F;
        float tt = 0.0F, tb = 0.0F;
        if (gbTxt != null) {
            txt = gbTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
                TextureCoords tc = gbTxt.getTextureCoords();
                tl = tc.left();
                tr = tc.right();
                tb = tc.bottom();
                tt = tc.top();
            }
        }

        // Use a plain color if no texture is available
        // Draw a quad (4 point polygon)
        gl.glBegin(GL.GL_QUADS);
        if (gbTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(gbTxt.getFallBackColorRed() / 255.0F, gbTxt.getFallBackColorGreen() / 255.0F, gbTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }

        if (txt != null) {
            for (int i = 0; i < nfaces; i++) {
                float bx = (float) (x * Math.cos(i * 2 * Math.PI / nfaces));
                float bz = (float) (z * Math.sin(i * 2 * Math.PI / nfaces));
                float ex = (float) (x * Math.cos((i + 1) * 2 * Math.PI / nfaces));
                float ez = (float) (z * Math.sin((i + 1) * 2 * Math.PI / nfaces));
                // Vertex order per side is begin-bottom, end-bottom, end-top, begin-top, with the
                // bottom texture row scaled by ratioY and the top row left at tt.
                gl.glTexCoord2f(tl, tb * ratioY);
                gl.glVertex3f(bx, yFrom, bz);
                gl.glTexCoord2f(tr * ratioX, tb * ratioY);
                gl.glVertex3f(ex, yFrom, ez);
                gl.glTexCoord2f(tr * ratioX, tt);
                gl.glVertex3f(ex, yTo, ez);
                gl.glTexCoord2f(tl, tt);
                gl.glVertex3f(bx, yTo, bz);
            }
        } else {
            for (int i = 0; i < nfaces; i++) {
                float bx = (float) (x * Math.cos(i * 2 * Math.PI / nfaces));
                float bz = (float) (z * Math.sin(i * 2 * Math.PI / nfaces));
                float ex = (float) (x * Math.cos((i + 1) * 2 * Math.PI / nfaces));
                float ez = (float) (z * Math.sin((i + 1) * 2 * Math.PI / nfaces));
                gl.glVertex3f(bx, yFrom, bz);
                gl.glVertex3f(ex, yFrom, ez);
                gl.glVertex3f(ex, yTo, ez);
                gl.glVertex3f(bx, yTo, bz);
            }
        }
        gl.glEnd();
        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }

    /**
     * Stacks three straight boxes of the full footprint for the bottom, window and top sections,
     * each only when its height is positive, then adds the roof chosen by the roof type.
     */
    private void drawRectangular(GL gl, RectangularBuilding rb) {
        float x = (float) rb.getSizeX();
        float z = (float) rb.getSizeZ();
        float sizeBot = (float) rb.getSizeBottomY();

        // Bottom
        if (sizeBot > 0) {
            int botTextureIdx = rb.getBottomTexture();
            TextureEntry botTexture = null;
            if (botTextureIdx >= 0 && botTextureIdx < bottomTextures.size()) {
                botTexture = bottomTextures.get(botTextureIdx);
            }
            drawFaces(gl, x / 2.0F, z / 2.0F, 0.0F, sizeBot, rb.getTextureIndexBottomX() / 256.0F, 1.0F, rb
                    .getTextureIndexBottomZ() / 256.0F, botTexture);
        }

        // Middle
        float sizeWnd = (float) rb.getSizeWindowY();
        if (sizeWnd > 0) {
            int wndTextureIdx = rb.getWindowTexture();
            TextureEntry wndTexture = null;
            if (wndTextureIdx >= 0 && wndTextureIdx < windowTextures.size()) {
                wndTexture = windowTextures.get(wndTextureIdx);
            }
            drawFaces(gl, x / 2.0F, z / 2.0F, sizeBot, sizeBot + sizeWnd, rb.getTextureIndexWindowX() / 256.0F, rb
                    .getTextureIndexWindowY() / 256.0F, rb.getTextureIndexWindowZ() / 256.0F, wndTexture);
        }

        // Top
        float sizeTop = (float) rb.getSizeTopY();
        if (sizeTop > 0) {
            int topTextureIdx = rb.getTopTexture();
            TextureEntry topTexture = null;
            if (topTextureIdx >= 0 && topTextureIdx < topTextures.size()) {
                topTexture = topTextures.get(topTextureIdx);
            }
            drawFaces(gl, x / 2.0F, z / 2.0F, sizeBot + sizeWnd, sizeBot + sizeWnd + sizeTop, rb
                    .getTextureIndexTopX() / 256.0F, 1.0F, rb.getTextureIndexTopZ() / 256.0F, topTexture);
        }

        // Roof
        float height = (float) (rb.getSizeBottomY() + rb.getSizeWindowY() + rb.getSizeTopY());
        // The full sizes are passed here; drawRectangularRoof halves them for each roof drawing
        // method.
        drawRectangularRoof(gl, rb, height, x, z);
    }

    /**
     * The roof texture is looked up in the roof list, while gable and face textures go through
     * lookupExtended, so they can come from the top, window or roof list. A roof type other than
     * the four handled draws no roof.
     */
    private void drawRectangularRoof(GL gl, RectangularBuilding rb, float height, float x, float z) {
        int roofTextureIdx = rb.getRoofTexture();
        TextureEntry roofTexture = null;
        if (roofTextureIdx >= 0 && roofTextureIdx < roofTextures.size()) {
            roofTexture = roofTextures.get(roofTextureIdx);
        }
        if (rb.getRoofType() == RoofType.FLAT) {
            drawFlatRoof(gl, x / 2.0F, z / 2.0F, height, rb.getTextureIndexRoofX() / 256.0F, rb
                    .getTextureIndexRoofZ() / 256.0F, roofTexture);
        } else if (rb.getRoofType() == RoofType.PEAKED) {
            // Sloped roofs rise from the top of the walls to that height plus the roof size, the
            // same size maxBuildingHeight adds for framing.
            drawPeakedRoof(gl, x / 2.0F, z / 2.0F, height, (float) (height + rb.getSizeRoofY()), rb
                    .getTextureIndexRoofX() / 256.0F, rb.getTextureIndexRoofY() / 256.0F, rb.getTextureIndexRoofZ()
                    / 256.0F, roofTexture);
        } else if (rb.getRoofType() == RoofType.RIDGE) {
            // A ridge roof is two sloped quads plus two triangular gables closing the open ends.
            drawRidgeRoof(gl, x / 2.0F, z / 2.0F, height, (float) (height + rb.getSizeRoofY()), rb
                    .getTextureIndexRoofX() / 256.0F, rb.getTextureIndexRoofZ() / 256.0F, roofTexture);
            TextureEntry gableTexture = lookupExtended(rb.getGableTexture());
            drawGableRoof(gl, x / 2.0F, z / 2.0F, height, (float) (height + rb.getSizeRoofY()), rb
                    .getTextureIndexGableY() / 256.0F, rb.getTextureIndexGableZ() / 256.0F, gableTexture);
        } else if (rb.getRoofType() == RoofType.SLANT) {
            // A slant roof needs three parts: the single slope, the two side triangles, and a
            // vertical face closing the high edge.
            drawSlantRoof(gl, x / 2.0F, z / 2.0F, height, (float) (height + rb.getSizeRoofY()), rb
                    .getTextureIndexRoofX() / 256.0F, rb.getTextureIndexRoofZ() / 256.0F, roofTexture);
            TextureEntry gableTexture = lookupExtended(rb.getGableTexture());
            drawSlantGableRoof(gl, x / 2.0F, z / 2.0F, height, (float) (height + rb.getSizeRoofY()), rb
                    .getTextureIndexGableY() / 256.0F, rb.getTextureIndexGableZ() / 256.0F, gableTexture);
            TextureEntry faceTexture = lookupExtended(rb.getFaceTexture());
            drawSlantFaceRoof(gl, x / 2.0F, z / 2.0F, height, (float) (height + rb.getSizeRoofY()), rb
                    .getTextureIndexFaceX() / 256.0F, rb.getTextureIndexFaceY() / 256.0F, faceTexture);
        }
    }

    // indexes below 1000 are top textures, 1000-1999 window textures, others roof textures
    private TextureEntry lookupExtended(int idx) {
        // Example: 5 selects top texture 5, 1005 selects window texture 5 and 2003 selects roof
        // texture 3. A negative index falls into the first branch, fails the lower bound check and
        // returns null, just like any index past the end of its list.
        TextureEntry txt = null;
        if (idx < 1000) {
            if (idx >= 0 && idx < topTextures.size()) {
                txt = topTextures.get(idx);
            }
        } else if (idx >= 1000 && idx < 2000) {
            idx -= 1000;
            if (idx >= 0 && idx < windowTextures.size()) {
                txt = windowTextures.get(idx);
            }
        } else {
            idx -= 2000;
            if (idx >= 0 && idx < roofTextures.size()) {
                txt = roofTextures.get(idx);
            }
        }
        return txt;
    }

    /**
     * @param  x
     *            the half-size on X
     * @param  z
     *            the half-size on Z
     * @param  yFrom
     *            the lower height of the faces
     * @param  yTo
     *            the upper height of the faces
     * @param  ratioX
     *            the UV texture coordinates scaling for X
     * @param  ratioY
     *            the UV texture coordinates scaling for Y
     * @param  ratioZ
     *            the UV texture coordinates scaling for Z
     */
    private void drawFaces(GL gl, float x, float z, float yFrom, float yTo, float ratioX, float ratioY, float ratioZ,
            TextureEntry gbTxt) {
        // either null or valid with texture coordinates
        Texture txt = null;
        float tl = 0.0F, tr = 0.0F;
        float tt = 0.0F, tb = 0.0F;
        if (gbTxt != null) {
            txt = gbTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
                TextureCoords tc = gbTxt.getTextureCoords();
                tl = tc.left();
                tr = tc.right();
                tb = tc.bottom();
                tt = tc.top();
            }
        }

        // Use a plain color if no texture is available
        // Draw a quad (4 point polygon)
        gl.glBegin(GL.GL_QUADS);
        if (gbTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(gbTxt.getFallBackColorRed() / 255.0F, gbTxt.getFallBackColorGreen() / 255.0F, gbTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }
        // The walls are emitted as four separate quads: at -z and +z spanning X, then at -x and +x
        // spanning Z. Front and back use ratioX for the right texture edge and the side walls use
        // ratioZ, so with tl = 0 and tr = 1 a ratioX of 0.5 shows half the texture width.
        if (txt != null) {
            // Bottom-left vertex (corner) with texture coord at bottom-left
            // (same for all other similar corners)
            gl.glTexCoord2f(tl, tb * ratioY);
            gl.glVertex3f(-x, yFrom, -z);
            // Bottom-right vertex (corner) with texture coord at bottom-right
            gl.glTexCoord2f(tr * ratioX, tb * ratioY);
            gl.glVertex3f(x, yFrom, -z);
            // Top-right vertex (corner) with texture coord at top-right
            gl.glTexCoord2f(tr * ratioX, tt);
            gl.glVertex3f(x, yTo, -z);
            // Top-left vertex (corner) with texture coord at top-left
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(-x, yTo, -z);

            // second face
            gl.glTexCoord2f(tl, tb * ratioY);
            gl.glVertex3f(-x, yFrom, z);
            gl.glTexCoord2f(tr * ratioX, tb * ratioY);
            gl.glVertex3f(x, yFrom, z);
            gl.glTexCoord2f(tr * ratioX, tt);
            gl.glVertex3f(x, yTo, z);
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(-x, yTo, z);

            // third face
            gl.glTexCoord2f(tl, tb * ratioY);
            gl.glVertex3f(-x, yFrom, -z);
            gl.glTexCoord2f(tr * ratioZ, tb * ratioY);
            gl.glVertex3f(-x, yFrom, z);
            gl.glTexCoord2f(tr * ratioZ, tt);
            gl.glVertex3f(-x, yTo, z);
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(-x, yTo, -z);

            // fourth face
            gl.glTexCoord2f(tr * ratioZ, tb * ratioY);
            gl.glVertex3f(x, yFrom, -z);
            gl.glTexCoord2f(tl, tb * ratioY);
            gl.glVertex3f(x, yFrom, z);
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(x, yTo, z);
            gl.glTexCoord2f(tr * ratioZ, tt);
            gl.glVertex3f(x, yTo, -z);
        } else {
            gl.glVertex3f(-x, yFrom, -z);
            gl.glVertex3f(x, yFrom, -z);
            gl.glVertex3f(x, yTo, -z);
            gl.glVertex3f(-x, yTo, -z);

            // second face
            gl.glVertex3f(-x, yFrom, z);
            gl.glVertex3f(x, yFrom, z);
            gl.glVertex3f(x, yTo, z);
            gl.glVertex3f(-x, yTo, z);

            // third face
            gl.glVertex3f(-x, yFrom, -z);
            gl.glVertex3f(-x, yFrom, z);
            gl.glVertex3f(-x, yTo, z);
            gl.glVertex3f(-x, yTo, -z);

            // fourth face
            gl.glVertex3f(x, yFrom, -z);
            gl.glVertex3f(x, yFrom, z);
            gl.glVertex3f(x, yTo, z);
            gl.glVertex3f(x, yTo, -z);
        }
        gl.glEnd();
        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }

    /**
     * Like drawFaces, but the four upper corners sit at plus and minus tx and tz instead of x and
     * z, turning each wall into a trapezoid; with tx = x and tz = z it gives the same box.
     */
    private void drawPyramidalFaces(GL gl, float x, float z, float tx, float tz, float yFrom, float yTo, float ratioX,
            float ratioY, float ratioZ, TextureEntry gbTxt) {
        // either null or valid with texture coordinates
        Texture txt = null;
        float tl = 0.0F, tr = 0.0F;
        float tt = 0.0F, tb = 0.0F;
        if (gbTxt != null) {
            txt = gbTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
                TextureCoords tc = gbTxt.getTextureCoords();
                tl = tc.left();
                tr = tc.right();
                tb = tc.bottom();
                tt = tc.top();
            }
        }

        // Use a plain color if no texture is available
        // Draw a quad (4 point polygon)
        gl.glBegin(GL.GL_QUADS);
        if (gbTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(gbTxt.getFallBackColorRed() / 255.0F, gbTxt.getFallBackColorGreen() / 255.0F, gbTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }
        if (txt != null) {
            // Bottom-left vertex (corner) with texture coord at bottom-left
            // (same for all other similar corners)
            gl.glTexCoord2f(tl, tb * ratioY);
            gl.glVertex3f(-x, yFrom, -z);
            // Bottom-right vertex (corner) with texture coord at bottom-right
            gl.glTexCoord2f(tr * ratioX, tb * ratioY);
            gl.glVertex3f(x, yFrom, -z);
            // Top-right vertex (corner) with texture coord at top-right
            gl.glTexCoord2f(tr * ratioX, tt);
            gl.glVertex3f(tx, yTo, -tz);
            // Top-left vertex (corner) with texture coord at top-left
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(-tx, yTo, -tz);

            // second face
            gl.glTexCoord2f(tl, tb * ratioY);
            gl.glVertex3f(-x, yFrom, z);
            gl.glTexCoord2f(tr * ratioX, tb * ratioY);
            gl.glVertex3f(x, yFrom, z);
            gl.glTexCoord2f(tr * ratioX, tt);
            gl.glVertex3f(tx, yTo, tz);
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(-tx, yTo, tz);

            // third face
            gl.glTexCoord2f(tl, tb * ratioY);
            gl.glVertex3f(-x, yFrom, -z);
            gl.glTexCoord2f(tr * ratioZ, tb * ratioY);
            gl.glVertex3f(-x, yFrom, z);
            gl.glTexCoord2f(tr * ratioZ, tt);
            gl.glVertex3f(-tx, yTo, tz);
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(-tx, yTo, -tz);

            // fourth face
            gl.glTexCoord2f(tl, tb * ratioY);
            gl.glVertex3f(x, yFrom, -z);
            gl.glTexCoord2f(tr * ratioZ, tb * ratioY);
            gl.glVertex3f(x, yFrom, z);
            gl.glTexCoord2f(tr * ratioZ, tt);
            gl.glVertex3f(tx, yTo, tz);
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(tx, yTo, -tz);
        } else {
            gl.glVertex3f(-x, yFrom, -z);
            gl.glVertex3f(x, yFrom, -z);
            gl.glVertex3f(tx, yTo, -tz);
            gl.glVertex3f(-tx, yTo, -tz);

            // second face
            gl.glVertex3f(-x, yFrom, z);
            gl.glVertex3f(x, yFrom, z);
            gl.glVertex3f(tx, yTo, tz);
            gl.glVertex3f(-tx, yTo, tz);

            // third face
            gl.glVertex3f(-x, yFrom, -z);
            gl.glVertex3f(-x, yFrom, z);
            gl.glVertex3f(-tx, yTo, tz);
            gl.glVertex3f(-tx, yTo, -tz);

            // fourth face
            gl.glVertex3f(x, yFrom, -z);
            gl.glVertex3f(x, yFrom, z);
            gl.glVertex3f(tx, yTo, tz);
            gl.glVertex3f(tx, yTo, -tz);
        }
        gl.glEnd();
        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }

    /**
     * @param  x
     *            the half-size on X
     * @param  z
     *            the half-size on Z
     * @param  y
     *            the height of the roof
     * @param  ratioX
     *            the UV texture coordinates scaling for X
     * @param  ratioZ
     *            the UV texture coordinates scaling for Z
     */
    private void drawFlatRoof(GL gl, float x, float z, float y, float ratioX, float ratioZ, TextureEntry gbTxt) {
        // either null or valid with texture coordinates
        Texture txt = null;
        float tl = 0.0F, tr = 0.0F;
        float tt = 0.0F, tb = 0.0F;
        if (gbTxt != null) {
            txt = gbTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
                TextureCoords tc = gbTxt.getTextureCoords();
                tl = tc.left();
                tr = tc.right();
                tb = tc.bottom();
                tt = tc.top();
            }
        }

        // Use a plain color if no texture is available
        // Draw a quad (4 point polygon)
        gl.glBegin(GL.GL_QUADS);
        if (gbTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(gbTxt.getFallBackColorRed() / 255.0F, gbTxt.getFallBackColorGreen() / 255.0F, gbTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }
        // The -z edge takes the top texture row and the +z edge the scaled bottom row, while X
        // spans tl to tr * ratioX, so the roof texture lies flat across the footprint.
        if (txt != null) {
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(-x, y, -z);
            gl.glTexCoord2f(tr * ratioX, tt);
            gl.glVertex3f(x, y, -z);
            gl.glTexCoord2f(tr * ratioX, tb * ratioZ);
            gl.glVertex3f(x, y, z);
            gl.glTexCoord2f(tl, tb * ratioZ);
            gl.glVertex3f(-x, y, z);
        } else {
            gl.glVertex3f(-x, y, -z);
            gl.glVertex3f(x, y, -z);
            gl.glVertex3f(x, y, z);
            gl.glVertex3f(-x, y, z);
        }
        gl.glEnd();
        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }
    /**
     * Four triangles rise from the footprint edges to one apex above the center. The first pair
     * covers the -x and +x sides using ratioZ, and the second pair covers the -z and +z sides
     * using ratioX.
     */
    private void drawPeakedRoof(GL gl, float x, float z, float yFrom, float yTo, float ratioX, float ratioY,
            float ratioZ, TextureEntry gbTxt) {
        // either null or valid with texture coordinates
        Texture txt = null;
        float tl = 0.0F, tr = 0.0F;
        float tt = 0.0F, tb = 0.0F;
        if (gbTxt != null) {
            txt = gbTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
                TextureCoords tc = gbTxt.getTextureCoords();
                tl = tc.left();
                tr = tc.right();
                tb = tc.bottom();
                tt = tc.top();
            }
        }

        // Use a plain color if no texture is available
        // Draw four triangles meeting at the peak
        gl.glBegin(GL.GL_TRIANGLES);
        if (gbTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(gbTxt.getFallBackColorRed() / 255.0F, gbTxt.getFallBackColorGreen() / 255.0F, gbTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }
        if (txt != null) {
            // The base row uses ratioY directly as the vertical coordinate instead of scaling tb,
            // and each apex takes the midpoint of its base texture span: with tl = 0, tr = 1 and
            // ratioZ = 1 the apex u is 0.5.
            gl.glTexCoord2f(tl, ratioY);
            gl.glVertex3f(-x, yFrom, -z);
            gl.glTexCoord2f(tr * ratioZ, ratioY);
            gl.glVertex3f(-x, yFrom, z);
            gl.glTexCoord2f((tr * ratioZ - tl) / 2.0F, tt);
            gl.glVertex3f(0.0F, yTo, 0.0F);

            gl.glTexCoord2f(tr * ratioZ, ratioY);
            gl.glVertex3f(x, yFrom, -z);
            gl.glTexCoord2f(tl, ratioY);
            gl.glVertex3f(x, yFrom, z);
            gl.glTexCoord2f((tr * ratioZ - tl) / 2.0F, tt);
            gl.glVertex3f(0.0F, yTo, 0.0F);

            // another side
            gl.glTexCoord2f(tr * ratioX, ratioY);
            gl.glVertex3f(-x, yFrom, -z);
            gl.glTexCoord2f(tl, ratioY);
            gl.glVertex3f(x, yFrom, -z);
            gl.glTexCoord2f((tr * ratioX - tl) / 2.0F, tt);
            gl.glVertex3f(0.0F, yTo, 0.0F);

            gl.glTexCoord2f(tl, ratioY);
            gl.glVertex3f(-x, yFrom, z);
            gl.glTexCoord2f(tr * ratioX, ratioY);
            gl.glVertex3f(x, yFrom, z);
            gl.glTexCoord2f((tr * ratioX - tl) / 2.0F, tt);
            gl.glVertex3f(0.0F, yTo, 0.0F);
        } else {
            gl.glVertex3f(-x, yFrom, -z);
            gl.glVertex3f(-x, yFrom, z);
            gl.glVertex3f(0.0F, yTo, 0.0F);

            gl.glVertex3f(x, yFrom, -z);
            gl.glVertex3f(x, yFrom, z);
            gl.glVertex3f(0.0F, yTo, 0.0F);

            gl.glVertex3f(-x, yFrom, -z);
            gl.glVertex3f(x, yFrom, -z);
            gl.glVertex3f(0.0F, yTo, 0.0F);

            gl.glVertex3f(-x, yFrom, z);
            gl.glVertex3f(x, yFrom, z);
            gl.glVertex3f(0.0F, yTo, 0.0F);

        }
        gl.glEnd();
        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }

    /**
     * Two sloped quads run from the -z and +z eave edges up to a ridge along X at z = 0 and height
     * yTo, leaving the ends open for drawGableRoof.
     */
    private void drawRidgeRoof(GL gl, float x, float z, float yFrom, float yTo, float ratioX, float ratioZ,
            TextureEntry roofTxt) {
        // either null or valid with texture coordinates
        Texture txt = null;
        float tl = 0.0F, tr = 0.0F;
        float tt = 0.0F, tb = 0.0F;
        if (roofTxt != null) {
            txt = roofTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
                TextureCoords tc = roofTxt.getTextureCoords();
                tl = tc.left();
                tr = tc.right();
                tb = tc.bottom();
                tt = tc.top();
            }
        }

        // Use a plain color if no texture is available
        // Draw a quad (4 point polygon)
        gl.glBegin(GL.GL_QUADS);
        if (roofTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(roofTxt.getFallBackColorRed() / 255.0F, roofTxt.getFallBackColorGreen() / 255.0F, roofTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }

        if (txt != null) {
            // first slope
            gl.glTexCoord2f(tl, tb * ratioZ);
            gl.glVertex3f(x, yFrom, -z);
            gl.glTexCoord2f(tr * ratioX, tb * ratioZ);
            gl.glVertex3f(-x, yFrom, -z);
            gl.glTexCoord2f(tr * ratioX, tt);
            gl.glVertex3f(-x, yTo, 0.0F);
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(x, yTo, 0.0F);

            // second slope
            gl.glTexCoord2f(tl, tb * ratioZ);
            gl.glVertex3f(-x, yFrom, z);
            gl.glTexCoord2f(tr * ratioX, tb * ratioZ);
            gl.glVertex3f(x, yFrom, z);
            gl.glTexCoord2f(tr * ratioX, tt);
            gl.glVertex3f(x, yTo, 0.0F);
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(-x, yTo, 0.0F);
        } else {
            // first slope
            gl.glVertex3f(-x, yFrom, -z);
            gl.glVertex3f(x, yFrom, -z);
            gl.glVertex3f(x, yTo, 0.0F);
            gl.glVertex3f(-x, yTo, 0.0F);

            // second slope
            gl.glVertex3f(-x, yFrom, z);
            gl.glVertex3f(x, yFrom, z);
            gl.glVertex3f(x, yTo, 0.0F);
            gl.glVertex3f(-x, yTo, 0.0F);
        }
        gl.glEnd();
        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }

    /**
     * Closes the ends of a ridge roof with two triangles in the planes x = -x and x = +x, each
     * with its apex at z = 0 under the ridge.
     */
    private void drawGableRoof(GL gl, float x, float z, float yFrom, float yTo, float ratioY, float ratioZ,
            TextureEntry gableTxt) {
        // either null or valid with texture coordinates
        Texture txt = null;
        float tt = 0.0F, tb = 0.0F;
        float tr = 0.0F, tl = 0.0F;
        if (gableTxt != null) {
            txt = gableTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
                TextureCoords tc = gableTxt.getTextureCoords();
                tl = tc.left();
                tr = tc.right();
                tb = tc.bottom();
                tt = tc.top();
            }
        }

        // Use a plain color if no texture is available
        // Draw two triangles, one per gable
        gl.glBegin(GL.GL_TRIANGLES);
        if (gableTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(gableTxt.getFallBackColorRed() / 255.0F, gableTxt.getFallBackColorGreen() / 255.0F, gableTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }

        if (txt != null) {
            // Bottom-right vertex (corner)
            gl.glTexCoord2f(0.0F, ratioY);
            gl.glVertex3f(-x, yFrom, -z);
            // Top vertex
            gl.glTexCoord2f(ratioZ / 2.0F, tt);
            gl.glVertex3f(-x, yTo, 0.0F);
            // Bottom-left vertex (corner)
            gl.glTexCoord2f(ratioZ, ratioY);
            gl.glVertex3f(-x, yFrom, z);

            // other gable
            // Bottom-right vertex (corner)
            gl.glTexCoord2f(ratioZ, ratioY);
            gl.glVertex3f(x, yFrom, -z);
            // Top vertex
            gl.glTexCoord2f(ratioZ / 2.0F, tt);
            gl.glVertex3f(x, yTo, 0.0F);
            // Bottom-left vertex (corner)
            gl.glTexCoord2f(0.0F, ratioY);
            gl.glVertex3f(x, yFrom, z);
        } else {
            // Bottom-right vertex (corner)
            gl.glVertex3f(-x, yFrom, -z);
            // Top vertex
            gl.glVertex3f(-x, yTo, 0.0F);
            // Bottom-left vertex (corner)
            gl.glVertex3f(-x, yFrom, z);

            // other gable
            // Bottom-right vertex (corner)
            gl.glVertex3f(x, yFrom, -z);
            // Top vertex
            gl.glVertex3f(x, yTo, 0.0F);
            // Bottom-left vertex (corner)
            gl.glVertex3f(x, yFrom, z);
        }
        gl.glEnd();
        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }

    /**
     * One quad rising from the +z edge at yFrom to the -z edge at yTo forms a single-pitch roof
     * that is highest along the -z side.
     */
    private void drawSlantRoof(GL gl, float x, float z, float yFrom, float yTo, float ratioX, float ratioZ,
            TextureEntry roofTxt) {
        // either null or valid with texture coordinates
        Texture txt = null;
        float tl = 0.0F, tr = 0.0F;
        float tt = 0.0F, tb = 0.0F;
        if (roofTxt != null) {
            txt = roofTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
                TextureCoords tc = roofTxt.getTextureCoords();
                tl = tc.left();
                tr = tc.right();
                tb = tc.bottom();
                tt = tc.top();
            }
        }

        // Use a plain color if no texture is available
        // Draw a quad (4 point polygon)
        gl.glBegin(GL.GL_QUADS);
        if (roofTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(roofTxt.getFallBackColorRed() / 255.0F, roofTxt.getFallBackColorGreen() / 255.0F, roofTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }

        if (txt != null) {
            gl.glTexCoord2f(tl, tb * ratioZ);
            gl.glVertex3f(-x, yFrom, z); // bottom-left vertex (corner)
            gl.glTexCoord2f(tr * ratioX, tb * ratioZ);
            gl.glVertex3f(x, yFrom, z);
            gl.glTexCoord2f(tr * ratioX, tt);
            gl.glVertex3f(x, yTo, -z); // top-right vertex
            gl.glTexCoord2f(tl, tt);
            gl.glVertex3f(-x, yTo, -z); // top-left vertex
        } else {
            gl.glVertex3f(x, yFrom, z);
            gl.glVertex3f(-x, yFrom, z);
            gl.glVertex3f(-x, yTo, -z);
            gl.glVertex3f(x, yTo, -z);
        }
        gl.glEnd();
        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }

    /**
     * Closes the two sides of the slant roof with right triangles in the planes x = -x and x = +x,
     * their vertical edge at z = -z under the high edge of the slope.
     */
    private void drawSlantGableRoof(GL gl, float x, float z, float yFrom, float yTo, float ratioY, float ratioZ,
            TextureEntry gableTxt) {
        // either null or valid with texture coordinates
        Texture txt = null;
        float tt = 0.0F, tb = 0.0F;
        float tr = 0.0F, tl = 0.0F;
        if (gableTxt != null) {
            txt = gableTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
                TextureCoords tc = gableTxt.getTextureCoords();
                tl = tc.left();
                tr = tc.right();
                tb = tc.bottom();
                tt = tc.top();
            }
        }

        // Use a plain color if no texture is available
        // Draw two triangles, one per gable
        gl.glBegin(GL.GL_TRIANGLES);
        if (gableTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(gableTxt.getFallBackColorRed() / 255.0F, gableTxt.getFallBackColorGreen() / 255.0F, gableTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }

        if (txt != null) {
            // Bottom-right vertex (corner)
            gl.glTexCoord2f(0.0F, ratioY);
            gl.glVertex3f(-x, yFrom, -z);
            // Top vertex
            gl.glTexCoord2f(0.0F, tt);
            gl.glVertex3f(-x, yTo, -z);
            // Bottom-left vertex (corner)
            gl.glTexCoord2f(ratioZ, ratioY);
            gl.glVertex3f(-x, yFrom, z);

            // other gable
            // Bottom-right vertex (corner)
            gl.glTexCoord2f(ratioZ, ratioY);
            gl.glVertex3f(x, yFrom, -z);
            // Top vertex
            gl.glTexCoord2f(ratioZ, tt);
            gl.glVertex3f(x, yTo, -z);
            // Bottom-left vertex (corner)
            gl.glTexCoord2f(0.0F, ratioY);
            gl.glVertex3f(x, yFrom, z);
        } else {
            // Bottom-right vertex (corner)
            gl.glVertex3f(-x, yFrom, -z);
            // Top vertex
            gl.glVertex3f(-x, yTo, -z);
            // Bottom-left vertex (corner)
            gl.glVertex3f(-x, yFrom, z);

            // other gable
            // Bottom-right vertex (corner)
            gl.glVertex3f(x, yFrom, -z);
            // Top vertex
            gl.glVertex3f(x, yTo, -z);
            // Bottom-left vertex (corner)
            gl.glVertex3f(x, yFrom, z);
        }
        gl.glEnd();
        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }

    /**
     * Fills the vertical wall between the wall top and the high slant edge at z = -z, closing the
     * back of the single-pitch roof.
     */
    private void drawSlantFaceRoof(GL gl, float x, float z, float yFrom, float yTo, float ratioX, float ratioY,
            TextureEntry faceTxt) {
        // either null or valid
        Texture txt = null;
        if (faceTxt != null) {
            txt = faceTxt.getTexture();
            if (txt != null) {
                txt.bind();
                txt.enable();
            }
        }

        // Use a plain color if no texture is available
        gl.glBegin(GL.GL_QUADS);
        if (faceTxt == null) {
            gl.glColor3f(0.8F, 0.8F, 0.8F);
        } else if (txt == null) {
            gl.glColor3f(faceTxt.getFallBackColorRed() / 255.0F, faceTxt.getFallBackColorGreen() / 255.0F, faceTxt
                    .getFallBackColorBlue()
                    / 255.0F);
        } else {
            gl.glColor3f(1.0F, 1.0F, 1.0F);
        }

        // This face reads no TextureCoords and uses raw coordinates from 0 to ratioX and 0 to
        // ratioY, with u mirrored so ratioX sits at the -x corner.
        if (txt != null) {
            gl.glTexCoord2f(ratioX, ratioY);
            gl.glVertex3f(-x, yFrom, -z); // bottom-left vertex (corner)
            gl.glTexCoord2f(0.0F, ratioY);
            gl.glVertex3f(x, yFrom, -z);
            gl.glTexCoord2f(0.0F, 0.0F);
            gl.glVertex3f(x, yTo, -z); // top-right vertex
            gl.glTexCoord2f(ratioX, 0.0F);
            gl.glVertex3f(-x, yTo, -z); // top-left vertex
        } else {
            gl.glVertex3f(-x, yFrom, -z);
            gl.glVertex3f(x, yFrom, -z);
            gl.glVertex3f(x, yTo, -z);
            gl.glVertex3f(-x, yTo, -z);
        }
        gl.glEnd();
        if (txt != null) {
            txt.disable(); // stop texture-mapping
        }
    }

    @Override
    public void displayChanged(GLAutoDrawable gLDrawable, boolean modeChanged, boolean deviceChanged) {
    }

    /**
     * Called once per GL context before the first reshape or display; the state set here holds for
     * every later frame.
     */
    public void init(GLAutoDrawable gLDrawable) {
        GL gl = gLDrawable.getGL();
        gl.glShadeModel(GL.GL_SMOOTH); // enable smooth shading
        gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F); // black background / transparent alpha
        gl.glClearDepth(1.0D); // depth buffer value
        // With depth testing and LEQUAL, a fragment at the same depth as one already drawn still
        // passes, so of two coplanar faces the one drawn later is the one that shows.
        gl.glEnable(GL.GL_DEPTH_TEST); // enables depth testing
        gl.glDepthFunc(GL.GL_LEQUAL); // type of depth test to do

        // best perspective correction
        gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
    }

    /**
     * Sets a 50-degree vertical field of view with the window's aspect ratio and clipping planes
     * at 1 and 1000. Geometry farther than 1000 units from the eye is clipped, which limits how
     * far display can place the building.
     */
    public void reshape(GLAutoDrawable gLDrawable, int x, int y, int width, int height) {
        GL gl = gLDrawable.getGL();
        // avoid a divide by zero error!
        if (height <= 0) {
            height = 1;
        }
        // Example: a 800x600 window gives an aspect of 1.333; a zero height is first raised to 1,
        // so the aspect becomes the width itself instead of a division by zero.
        float h = (float) width / (float) height;
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        glu.gluPerspective(50.0f, h, 1.0D, 1000.0D);
        // MODELVIEW is left current with an identity matrix, which display expects when it loads
        // its own transform.
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
}
