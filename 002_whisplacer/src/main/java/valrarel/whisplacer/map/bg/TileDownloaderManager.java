/*
 * Draws online map tiles behind the map and works as a button that switches online tile fetching
 * on and off. The constructor links a TileCache to the map as its image observer. It then
 * registers this object as a pre-renderer and as a listener for map property changes. Each centre,
 * rotation or scale change recomputes the zoom level. drawObject finds the tile index range that
 * covers the four screen corners at that level, asks the cache for each tile and draws any tile
 * whose image has arrived. Nothing is drawn unless both the activated flag and the inherited
 * action enabled flag are set.
 */
package valrarel.whisplacer.map.bg;

import valrarel.whisplacer.ConfigConstants;
import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.MapRenderer;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.utils.DefaultAction;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point2D;

public class TileDownloaderManager extends DefaultAction implements MapRenderer, PropertyChangeListener, ConfigConstants {
	private TileCache cache;
	private WorldMap map;
	
	/**
	 * The starting value of 15 never survives construction, because setOnline(true) in the
	 * constructor runs recalculateMapCoordinates.
	 */
	private int currentLevel=15;
	
	private boolean activated;
	private boolean online;
	
	public static final String PROPERTY_ACTIVATED="Activated";
	public static final String PROPERTY_ONLINE="Online";

	public TileDownloaderManager(WorldMap map, Config config) {
		super("Online aerial photos", "Draw background using online mapping services", null);
		this.map=map;
		cache=new TileCache(config);
		cache.setObserver(map);
		this.setEnabled(true);
		
		// setOnline runs before setActivated, so the level is already computed before the
		// configured activation state is applied.
		setOnline(true);
		setActivated(config.getBoolean("background", "enabled", false));

		map.addPreRenderer(this);
		map.addPropertyChangeListener(this);
	}
	
	private void setActivated(boolean value) {
		activated=value;
		this.putValue(PROPERTY_ACTIVATED, activated);
		if(activated)
			recalculateMapCoordinates();
	}

	private void setOnline(boolean value) {
		online=value;
		this.putValue(PROPERTY_ONLINE, online);
		if(online)
			recalculateMapCoordinates();
		// The cache is switched only after the level has been recalculated.
		cache.setOnline(online);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		setOnline(!online);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("Center") ||
		   evt.getPropertyName().equals("Rotation")||
		   evt.getPropertyName().equals("Scale")) {

			recalculateMapCoordinates();
		}

	}

	/**
	 * Picks the zoom level from the map scale and clears the cache queue whenever the level
	 * changes. A scale below level 0's stays at level 0.
	 */
	private void recalculateMapCoordinates() {
		double mapScale=map.getScale();
		// pick the level just below the first one whose tile scale exceeds the map scale, else the finest
		int newLevel=16;
		// tileScale(i) is 256*2^i/(2π), about 40.7 at level 0, 81.5 at level 1 and 163.0 at level
		// 2. For a map scale of 100, the loop stops at i=2 and gives level 1.
		for(int i=0;i<17;i++) {
			double tileScale=this.tileScale(i);
			if(mapScale<tileScale) {
				newLevel=Math.max(i-1, 0);
				break;
			}
		}
		// The cache queue is cleared only when the level changes, so repeated scale events at the
		// same level leave the queued requests alone.
		if(currentLevel==-1 || newLevel!=currentLevel) {
			currentLevel=newLevel;
			cache.clearQueue(currentLevel);
		}
	}
	
	private double tileScale(int level) {
		return 256.0/(2*Math.PI/(1<<level));
	}

	public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos,
			Graphics2D g, boolean selected) {
		
		if(!activated || !enabled) return;

		// Find the tile range covering the visible screen corners
		int minLat=Integer.MAX_VALUE;
		int minLon=Integer.MAX_VALUE;
		int maxLat=Integer.MIN_VALUE;
		int maxLon=Integer.MIN_VALUE;
		Point2D mapPt=new Point2D();
		Point2D ext=new Point2D();
		
		// top-left
		mapPt.set(0, 0);
		map.worldPosition(mapPt);
		// ext.x is used as the latitude tile index and ext.y as the longitude index. The int casts
		// truncate.
		Tile.getPointsCoordinates(mapPt, currentLevel, ext);
		minLat=(int) Math.min(ext.x, minLat);
		maxLat=(int) Math.max(ext.x, maxLat);
		minLon=(int) Math.min(ext.y, minLon);
		maxLon=(int) Math.max(ext.y, maxLon);
		
		// bottom-left
		mapPt.set(0, map.getHeight());
		map.worldPosition(mapPt);
		Tile.getPointsCoordinates(mapPt, currentLevel, ext);
		minLat=(int) Math.min(ext.x, minLat);
		maxLat=(int) Math.max(ext.x, maxLat);
		minLon=(int) Math.min(ext.y, minLon);
		maxLon=(int) Math.max(ext.y, maxLon);
		
		// bottom-right
		mapPt.set(map.getWidth(), map.getHeight());
		map.worldPosition(mapPt);
		Tile.getPointsCoordinates(mapPt, currentLevel, ext);
		minLat=(int) Math.min(ext.x, minLat);
		maxLat=(int) Math.max(ext.x, maxLat);
		minLon=(int) Math.min(ext.y, minLon);
		maxLon=(int) Math.max(ext.y, maxLon);
		// top-right
		mapPt.set(map.getWidth(), 0);
		map.worldPosition(mapPt);
		Tile.getPointsCoordinates(mapPt, currentLevel, ext);
		minLat=(int) Math.min(ext.x, minLat);
		maxLat=(int) Math.max(ext.x, maxLat);
		minLon=(int) Math.min(ext.y, minLon);
		maxLon=(int) Math.max(ext.y, maxLon);
		
		// The rows run one latitude index past the largest corner index, while the columns stop at
		// maxLon.
		for(int i=minLat;i<=maxLat+1;i++) {
			for(int j=minLon;j<=maxLon;j++) {
				Tile tile=cache.requestTile(i, j, currentLevel);
				drawTileImage(tile, g, map);
			}
		}
	}

	/**
	 * These buffers are reused on every draw so no new points are allocated per tile.
	 */
	private Point2D corner=new Point2D();
	private Point2D corner2=new Point2D();
	private AffineTransform xform=new AffineTransform();
	
	private void drawTileImage(Tile tile, Graphics2D g, WorldMap map) {
		Image img=tile.getImage();
		if(img==null) return;
		corner=tile.getNECorner(corner);
		corner2=tile.getSWCorner(corner2);
		
		double mapScale=map.getScale();
		double latSize=Math.abs(corner2.x-corner.x);
		double lonSize=Math.abs(corner2.y-corner.y);
			
		// The 256 is the same factor used in tileScale. The height is further divided by the
		// cosine of the map's centre latitude.
		double iw=mapScale*(lonSize)/256.0;
		double ih=mapScale*(latSize)/(256.0*Math.abs(Math.cos(map.getCenterLatitude())));
		if(iw>500 || ih>500) { // skip tiles that would be scaled up too far
			System.out.println("Shit happens with scale "+iw+" "+ih); //$NON-NLS-1$, $NON-NLS-2$
			return;
		}
		// The NE corner in screen space becomes the origin. Rotation is applied before scaling, so
		// the image is scaled along the rotated axes.
		map.screenPosition(corner);
		xform.setToIdentity();
		xform.translate(corner.x, corner.y);
		xform.rotate(map.getRotation());
		xform.scale(iw, ih);
		g.drawImage(img, xform, map);
	}
}
