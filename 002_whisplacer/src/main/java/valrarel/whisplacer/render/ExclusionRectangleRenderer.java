/*
 * Draws exclusion rectangles as dashed outlines, with a small cross at the object's screen
 * position and, if there is room, a label listing the excluded categories. It also builds a wide
 * hit shape from the same outline. updatePoints fills the shared four-point buffer with screen
 * coordinates. drawObject and getBoundingBox each call it first, because drawPoints,
 * drawEditCorners and maxSize read that buffer. Colours and stroke widths come from the "render"
 * config section and are re-read whenever that section changes.
 */
package valrarel.whisplacer.render;

import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.ExclusionRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.geom.Point2D;

public class ExclusionRectangleRenderer extends BaseRenderer {

	public static final String CONFIG_KEY_COLOR = "exclusion_color";
	public static final String CONFIG_KEY_SEL_COLOR = "exclusion_color_selected";
	public static final String CONFIG_KEY_STROKE = "exclusion_width";
	public static final String CONFIG_KEY_SEL_STROKE = "exclusion_width_selected";

	private Color color=new Color(0xFF06A94F, true);
	private Color selColor=new Color(0xFF3DF625, true);
	private float strokeWidth=2;
	private float selStrokeWidth=2.5f;
	private Stroke stroke,selStroke;
	
	private void readConfig(Config config) {
		this.color = config.getColorOrSet("render", CONFIG_KEY_COLOR, this.color);
		this.selColor = config.getColorOrSet("render", CONFIG_KEY_SEL_COLOR, this.selColor);
		float nStrokeWidth = config.getFloatOrSet("render", CONFIG_KEY_STROKE, this.strokeWidth);
		float nSelStrokeWidth = config.getFloatOrSet("render", CONFIG_KEY_SEL_STROKE, this.selStrokeWidth);
		// A stroke is rebuilt only when it is missing, as on the first call, or when its width
		// changed. DASH_PATTERN is static, so it is already set even though it is declared further
		// down.
		if((this.stroke==null) || (nStrokeWidth!=this.strokeWidth)) {
			this.strokeWidth=nStrokeWidth;
			this.stroke=new BasicStroke(this.strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,DASH_PATTERN,0);
		}
		if((this.selStroke==null) || (nSelStrokeWidth!=this.selStrokeWidth)) {
			this.selStrokeWidth=nSelStrokeWidth; 
			this.selStroke=new BasicStroke(this.selStrokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,DASH_PATTERN,0);
		}
	}
	
	ExclusionRectangleRenderer(Config config){
		super(config, "Exclusions");
		readConfig(config);
		// The buffer points are created here because updatePoints only calls set on them.
		for (int i = 0; i < 4; i++) {
			pointBuffer[i]=new Point2D();
		}
	}
	
	@Override
	public void configChange(ConfigChangeEvent e) {
		super.configChange(e);
		// The base settings are re-read first, then this class's colours and strokes.
		if(e.getSection().equals("render"))
			readConfig(e.getSource());
	}

	private Point2D[] pointBuffer=new Point2D[4];

	private void updatePoints(ExclusionRectangle ex, WorldMap map) {
		double minLat=ex.getLatitudeMinimum();
		double minLon=ex.getLongitudeMinimum();
		double maxLat=ex.getLatitudeMaximum();
		double maxLon=ex.getLongitudeMaximum();
		
		// The order goes around the rectangle, so neighbouring entries form edges and entries 0
		// and 2 are opposite corners.
		pointBuffer[0].set(minLat, minLon);
		pointBuffer[1].set(minLat, maxLon);
		pointBuffer[2].set(maxLat, maxLon);
		pointBuffer[3].set(maxLat, minLon);
		
		for(int i=0;i<4;i++) {
			map.screenPosition(pointBuffer[i]);
		}
	}

	private Rectangle2D screen=new Rectangle2D.Double();
	private Line2D.Double l2 = new Line2D.Double();
	private void drawPoints(Graphics2D g, int w, int h) {
		screen.setRect(0, 0, w, h);
		// This draws the edges 0-1, 1-2 and 2-3, and the lines below close the outline with 3-0.
		// Each edge is drawn only if it crosses the visible area.
		for(int i=0;i<3;i++) {
			l2.x1=pointBuffer[i].x;
			l2.y1=pointBuffer[i].y;
			l2.x2=pointBuffer[i+1].x;
			l2.y2=pointBuffer[i+1].y;
			if(l2.intersects(screen))
				g.draw(l2);
		}
		l2.x1=pointBuffer[3].x;
		l2.y1=pointBuffer[3].y;
		l2.x2=pointBuffer[0].x;
		l2.y2=pointBuffer[0].y;
		if(l2.intersects(screen))
			g.draw(l2);
	}

	private void drawEditCorners(Graphics2D g, int width2, int height2) {
		g.setColor(Color.black);
		for(int i=0;i<4;i++) {
			// The bounds are strict, so a corner lying exactly on a screen edge gets no marker.
			// Each marker is a 10 px circle centred on its corner.
			if(pointBuffer[i].x>0 && pointBuffer[i].x<width2 &&
					pointBuffer[i].y>0 && pointBuffer[i].y<height2)
				g.fillOval((int) (pointBuffer[i].x-5), (int) (pointBuffer[i].y-5), 10, 10);
		}
		// The selection colour is restored so that the cross and label that follow are not drawn
		// black.
		g.setColor(this.selColor);
		
	}

	private double maxSize() {
		// Half the diagonal. For corners at (0,0) and (60,80), hypot gives 100, so the result is
		// 50, which passes the default minimum of 40.
		return 0.5*Math.hypot(pointBuffer[0].x-pointBuffer[2].x, pointBuffer[0].y-pointBuffer[2].y);
	}
	
	@Override
	public void drawObject(Object obj, WorldMap map, MapModel model,
			Point2D screenPos, Graphics2D g, boolean selected) {
		if(!(obj instanceof ExclusionRectangle)) return;
		
		ExclusionRectangle ex=(ExclusionRectangle) obj;
		updatePoints(ex,map);

		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		Stroke oldStroke=g.getStroke();

		// draw rectangle outline
		g.setColor(selected?selColor:color);
		g.setStroke(selected?selStroke:stroke);
		drawPoints(g,map.getWidth(), map.getHeight());
		// Corner handles appear only when this is the single selected object.
		if(selected && map.getSelectionModel().size()==1) {
			drawEditCorners(g,map.getWidth(), map.getHeight());
		}
		// central point
		g.translate(screenPos.x, screenPos.y);
		g.drawLine(-3,0,3,0);
		g.drawLine(0,-3,0,3);
		if (isDrawLabel()) {
			g.setFont(LABELS_FONT);
			FontMetrics fm = g.getFontMetrics();
			double maxSize = maxSize();
			if (maxSize > getLabelsMinSize()) {
				String objDesc = makeDescription(ex);
				int labelWidth = fm.stringWidth(objDesc);
				// On the right half of the map, the label is placed left of the cross, so it
				// extends toward the centre.
				if (screenPos.x > map.getWidth() / 2)
					g.drawString(objDesc, -5.0f - labelWidth, 0.0f);
				else
					g.drawString(objDesc, 5.0f, 0.0f);
			}
		}
		
		g.translate(-screenPos.x, -screenPos.y);

		g.setFont(oldFont);
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}

	private static final float[] DASH_PATTERN = { 20.0f, 20.0f };

	private String makeDescription(ExclusionRectangle ex) {
		StringBuilder sb=new StringBuilder(""); //$NON-NLS-1$
		// For example, beacon and windsock exclusions give "BCN,WSK". With no flags set, the
		// result is an empty string.
		if(ex.isExcludeAll()) {
			sb.append("ALL"); //$NON-NLS-1$
		} else {
			appendString(sb, "BCN", ex.isExcludeBeacon()); //$NON-NLS-1$
			appendString(sb, "FX", ex.isExcludeEffect()); //$NON-NLS-1$
			appendString(sb, "EXT", ex.isExcludeExtrusion()); //$NON-NLS-1$
			appendString(sb, "GEN", ex.isExcludeGenericBuilding()); //$NON-NLS-1$
			appendString(sb, "LIB", ex.isExcludeLibraryObjects()); //$NON-NLS-1$
			appendString(sb, "TAX", ex.isExcludeTaxiwaySigns()); //$NON-NLS-1$
			appendString(sb, "TRG", ex.isExcludeTrigger()); //$NON-NLS-1$
			appendString(sb, "WSK", ex.isExcludeWindsock()); //$NON-NLS-1$
		}
		return sb.toString();
	}
	
	private void appendString(StringBuilder sb, String s, boolean cond) {
		if(cond) {
			if(sb.length()!=0) {
				sb.append(","); //$NON-NLS-1$
			}
			sb.append(s);
		}
	}

	/**
	 * Stroking the outline at 30 px gives a hit area that reaches 15 px on each side of every
	 * line.
	 */
	private final Stroke SEL_STROKE=new BasicStroke(30.0f);
	private GeneralPath path=new GeneralPath();

	@Override
	public Shape getBoundingBox(Object object, WorldMap map, Point2D screenPos,
			boolean isSelected) {
		if(!(object instanceof ExclusionRectangle)) return null;

		ExclusionRectangle ex=(ExclusionRectangle) object;
		updatePoints(ex, map);
		
		path.reset();

		path.moveTo((float)pointBuffer[0].x, (float)pointBuffer[0].y);
		for(int i=1;i<4;i++) {
			path.lineTo((float)pointBuffer[i].x, (float)pointBuffer[i].y);
		}
		path.lineTo((float)pointBuffer[0].x, (float)pointBuffer[0].y);
		
		// The cross is added as separate subpaths, so clicks on the centre also hit the object.
		path.moveTo((float)(screenPos.x-3), (float)(screenPos.y));
		path.lineTo((float)(screenPos.x+3), (float)(screenPos.y));
		path.moveTo((float)(screenPos.x), (float)(screenPos.y-3));
		path.lineTo((float)(screenPos.x), (float)(screenPos.y+3));
		return SEL_STROKE.createStrokedShape(path);
	}

}
