/*
 * Shows one entry of a TextureEntry list at a time and lets the user step through the list with
 * back and forward buttons that repeat while held. The shared index field holds the selection.
 * setData resets it to 0, and setSelectedTexture changes it with range checks, updates the
 * buttons, fires a TEXTURE_SELECTED property change and repaints the preview. The preview canvas
 * is a SimpleTextureRenderer that draws the entry's image strip or its fallback color. An OpenGL
 * renderer class draws the same preview from the entry's GL texture and coordinates.
 */
package valrarel.whisplacer.gui.genericbuildings;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureCoords;

import valrarel.whisplacer.Main;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Component to choose reference texture list index. It displays small preview
 * of selected index and can change the index by arrow buttons.
 */
@SuppressWarnings("serial")
class TextureIndexChooser extends JPanel {

	private List<TextureEntry> data;
	private int index;
	public static final String TEXTURE_SELECTED = "TextureSelected";
	/**
	 * Built in the field initializer, before the constructor body runs. loadIcon returns null when
	 * the resource is absent, which leaves the button without an icon.
	 */
	private JButton prevButton = new JButton(loadIcon("navigation/Back", 16));
	private JButton nextButton;
	private Canvas imageCanvas;

	public TextureIndexChooser() {
		super(new BorderLayout());
		prevButton.setMargin(new Insets(3, 0, 3, 0));
		prevButton.addMouseListener(new AutoRepeatButtonHandler(-1));
		add(prevButton, BorderLayout.WEST);
		nextButton = new JButton(loadIcon("navigation/Forward", 16));
		nextButton.setMargin(new Insets(3, 0, 3, 0));
		nextButton.addMouseListener(new AutoRepeatButtonHandler(1));
		add(nextButton, BorderLayout.EAST);
		imageCanvas = new SimpleTextureRenderer();
		imageCanvas.setPreferredSize(new Dimension(100, 90));
		add(imageCanvas, BorderLayout.CENTER);
	}

	protected Icon loadIcon(String name, int size) {
		URL u = Main.class.getResource("/toolbarButtonGraphics/" + name + size + ".gif");
		if (u != null) {
			return new ImageIcon(u);
		}
		return null;
	}

	/**
	 * The timer waits 300 ms after a press, then steps every 100 ms. Release stops it and steps
	 * once more, so a quick click moves exactly one entry. Leaving the button stops the timer
	 * without that extra step. isEnabled here is the chooser's own state.
	 */
	class AutoRepeatButtonHandler implements ActionListener, MouseListener {

		Timer autoRepeatTimer;
		int increment;

		AutoRepeatButtonHandler(int inc) {
			increment = inc;
			autoRepeatTimer = new Timer(100, this);
			autoRepeatTimer.setInitialDelay(300);
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == autoRepeatTimer) {
				setSelectedTexture(index + increment);
			}
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
			autoRepeatTimer.stop();
		}

		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
				autoRepeatTimer.start();
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
				autoRepeatTimer.stop();
				setSelectedTexture(index + increment);
			}
		}
	}

	private class TextureGLRenderer implements GLEventListener {

		private final GLU glu;

		public TextureGLRenderer() {
			glu = new GLU();
		}

		public void display(GLAutoDrawable glDrawable) {
			// Get the GL object, later used for rendering
			final GL gl = glDrawable.getGL();

			gl.glLoadIdentity();
			// Moves the scene 11 units back. With the 50 degree field of view from reshape, half
			// the visible height there is 11 times tan 25 degrees, about 5.1, so the 10 by 10 quad
			// nearly fills the view vertically.
			gl.glTranslatef(0.0f, 0.0f, -11);

			// No data, an out-of-range index or a disabled chooser clears the view to white
			// instead of drawing.
			if (data == null || !TextureIndexChooser.this.isEnabled() || index < 0 || index >= data.size()) {
				drawBlank(gl);
				return;
			}
			TextureEntry txtEntry = data.get(index);
			if (txtEntry == null) {
				drawBlank(gl);
				return;
			}

			gl.glClearColor(0, 0, 0, 0);
			gl.glClear(GL.GL_COLOR_BUFFER_BIT);
			gl.glClear(GL.GL_DEPTH_BUFFER_BIT);

			gl.glColor3f(1, 1, 1);

			Texture txt = txtEntry.getTexture();
			TextureCoords tc = txtEntry.getTextureCoords();

			if (txt == null || tc == null) {
				drawColor(gl, txtEntry);
			} else {
				drawTextured(gl, txt, tc);
			}
		}

		private void drawTextured(GL gl, Texture txt, TextureCoords tc) {
			txt.bind();
			txt.enable();

			gl.glBegin(GL.GL_QUADS);

			gl.glTexCoord2f(tc.left(), tc.bottom());
			gl.glVertex3f(-5f, -5f, 0);

			gl.glTexCoord2f(tc.left(), tc.top());
			gl.glVertex3f(-5f, 5f, 0);

			gl.glTexCoord2f(tc.right(), tc.top());
			gl.glVertex3f(5f, 5f, 0);

			gl.glTexCoord2f(tc.right(), tc.bottom());
			gl.glVertex3f(5f, -5f, 0);

			gl.glEnd();
			txt.disable();
		}

		private void drawColor(GL gl, TextureEntry gbTxt) {
			gl.glColor3f(gbTxt.getFallBackColorRed() / 255f, gbTxt.getFallBackColorGreen() / 255f, gbTxt.getFallBackColorBlue() / 255f);

			gl.glBegin(GL.GL_QUADS);
			gl.glVertex3f(-5f, -5f, 0);
			gl.glVertex3f(-5f, 5f, 0);
			gl.glVertex3f(5f, 5f, 0);
			gl.glVertex3f(5f, -5f, 0);
			gl.glEnd();
		}

		private void drawBlank(GL gl) {
			gl.glClearColor(1, 1, 1, 0);
			gl.glClear(GL.GL_COLOR_BUFFER_BIT);
			gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
		}

		public void displayChanged(GLAutoDrawable glDrawable, boolean modeChanged, boolean deviceChanged) {
		}

		public void init(GLAutoDrawable glDrawable) {
			// Get the GL object, later used for rendering
			GL gl = glDrawable.getGL();

			// Select the shading model
			gl.glShadeModel(GL.GL_SMOOTH);

			// Set the background color
			gl.glClearColor(0, 0, 0, 0);

			// Set the Depth Buffer
			gl.glClearDepth(1.0d);
			gl.glEnable(GL.GL_DEPTH_TEST);
			gl.glDepthFunc(GL.GL_LEQUAL);

			gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
		}

		public void reshape(GLAutoDrawable glDrawable, int x, int y, int w, int h) {
			// Get the OpenGL object
			GL gl = glDrawable.getGL();
			// A zero height would make the float aspect ratio infinite, so the height is clamped
			// to 1.
			if (h <= 0) {
				h = 1;
			}

			// Calculate the aspect ratio
			float aspect = (float) w / h;

			// Set up the projection matrix
			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glLoadIdentity();

			glu.gluPerspective(50.0, aspect, 1.0, 1000.0);

			// Set up the visualisation matrix
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glLoadIdentity();

		}
	}

	/**
	 * Renderer for single texture.
	 */
	private class SimpleTextureRenderer extends Canvas {

		public void paint(Graphics g1) {
			int w = getWidth();
			int h = getHeight();
			Graphics2D g = (Graphics2D) g1;
			if (data == null || !isEnabled() || index < 0 || index >= data.size()) {
				drawBlank(g, w, h);
				return;
			}
			TextureEntry txtEntry = data.get(index);
			if (txtEntry == null) {
				drawBlank(g, w, h);
				return;
			}

			g.setColor(Color.black);
			g.fillRect(0, 0, w, h);

			Image img = txtEntry.getImage();
			if (img == null) {
				drawColor(g, txtEntry);
				return;
			}
			int iw = img.getWidth(this);
			int ih = img.getHeight(this);
			// Width and height are -1 until the asynchronously loaded image is known, and the
			// fallback color is shown meanwhile. Passing this canvas as the observer makes it
			// repaint once the data arrives.
			if (iw < 0 || ih < 0) {//not yet loaded
				drawColor(g, txtEntry);
				return;
			}
			//what layer is visible in this texture?
			int layer = txtEntry.getLayer();
			int subdiv = txtEntry.getSubdivisions();
			if (subdiv == 0) {
				subdiv = 1;
			}

			// Strips are counted from the bottom of the image. With a height of 256 and 4
			// subdivisions, each strip is 64 pixels and layer 0 is source rows 192 to 256.
			int stripHeight = ih / subdiv;

			//resize to fit in canvas
			float r = 1;
			if ((iw + 10) > w) {
				r = (w - 10f) / (float) iw;
			}
			if (((r * stripHeight) + 5) > h) {
				r = (h - 5f) / stripHeight;
			}
			int sw = (int) (r * iw);
			int sh = (int) (r * stripHeight);
			g.drawImage(img,
					(w - sw) / 2, (h - sh) / 2, w - (w - sw) / 2, h - (h - sh) / 2,//position on canvas (dst)
					0, ih - (layer + 1) * stripHeight, iw, ih - layer * stripHeight,//part of image (src)
					this);
		}

		private void drawColor(Graphics2D g, TextureEntry txtEntry) {
			int w = getWidth();
			int h = getHeight();
			Color c = new Color(txtEntry.getFallBackColorRed(), txtEntry.getFallBackColorGreen(), txtEntry.getFallBackColorBlue());
			g.setColor(c);
			g.fillRect(10, 5, w - 20, h - 10);
		}

		private void drawBlank(Graphics2D g, int w, int h) {
			// Only a disabled chooser is painted over with the background color. When the chooser
			// is enabled, this draws nothing.
			if (!isEnabled()) {
				g.setColor(getBackground());
				g.fillRect(0, 0, w, h);
			}
		}
	}

	public void setData(List<TextureEntry> data) {
		this.data = data;
		// Resets to the first entry and only repaints. No TEXTURE_SELECTED event fires, and the
		// button states are not recomputed here.
		index = 0;
		imageCanvas.repaint();
	}

	public int getSelectedIndex() {
		return index;
	}

	/**
	 * Requires data to be set and to contain the current index.
	 */
	public int getSelectedId() {
		return data.get(index).getId();
	}

	public TextureEntry getSelectedTexture() {
		return data.get(index);
	}

	/**
	 * Selects the first entry whose id matches. With no match the selection is unchanged. data
	 * must already be set.
	 */
	public void setActiveTextureEntry(int id) {
		int i = 0;
		for (TextureEntry te : data) {
			if (te.getId() == id) {
				setSelectedTexture(i);
				break;
			}
			i++;
		}
	}

	public TextureEntry getTexture(int index) {
		return data.get(index);
	}

	void setSelectedTexture(int newIndex) {
		if (data == null) {
			return;
		}
		// Out-of-range requests are ignored, and this is what stops auto-repeat at either end of
		// the list.
		if (newIndex >= data.size()) {
			return;
		}
		if (newIndex < 0) {
			return;
		}
		int oldIndex = index;
		index = newIndex;
		prevButton.setEnabled(index != 0);
		nextButton.setEnabled(index != data.size() - 1);
		// Property change support skips events whose old and new values are equal, so reselecting
		// the current index notifies no one.
		firePropertyChange(TEXTURE_SELECTED, oldIndex, index);
		imageCanvas.repaint();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Enabling turns both buttons on even at the ends of the list. The next setSelectedTexture
		// call applies the end checks again.
		prevButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		imageCanvas.setEnabled(enabled);
		imageCanvas.repaint();
		repaint();
	}
}
