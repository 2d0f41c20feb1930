/*
 * Base for map object renderers. It holds a layer name and a layer-enabled flag, and exposes that
 * flag through a toggle Action that fires DRAW_LAYER_ACTIVATED property changes. It also holds the
 * label and thumbnail settings from the "render" config section. The constructor reads these
 * settings and registers for config changes, and any later change to the "render" section re-reads
 * them. Subclasses read the settings through the protected getters and override drawObject, which
 * does nothing by default.
 */
package valrarel.whisplacer.render;

import valrarel.whisplacer.ConfigConstants;
import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.MapObjectRenderer;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.utils.DefaultAction;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geom.Point2D;

public abstract class BaseRenderer<T> implements MapObjectRenderer, ConfigChangeListener,ConfigConstants {
	protected static final Font LABELS_FONT = Font.decode("Arial-PLAIN-10");

	private final String name;
	private boolean layerEnabled;
	
	protected final Config config;
	
	private boolean drawLabel,	drawThumbnails;
	private double labelsMinSize;
	
	private void rereadConfig() {
		// The defaults are true for labels, 40 for the minimum label size and true for thumbnails.
		this.drawLabel=config.getBooleanOrSet("render", "draw_labels", true);
		this.labelsMinSize=config.getDoubleOrSet("render", "labels_min_size", 40);
		this.drawThumbnails=config.getBooleanOrSet("render", "draw_thumbnails", true);
	}
	
	@Override
	public void configChange(ConfigChangeEvent e) {
		if(e.getSection().equals("render")) {
			rereadConfig();
		}
	}

	BaseRenderer(Config config, String name,boolean layerEnabled) {
		this.config=config;
		this.name=name;
		// This runs before currentAction exists, so the first assignment fires no property change.
		this.setLayerEnabled(layerEnabled);
		this.currentAction=new ActivateLayerAction();
		rereadConfig();
		// The listener is registered only after every field is set, so a change event cannot see
		// half-built state.
		config.addConfigChangeListener(this);
	}

	BaseRenderer(Config config, String name) {
		this(config, name, true);
	}

	public String getName() {
		return name;
	}
	
	public boolean isLayerEnabled() {
		return layerEnabled;
	}
	
	public double getLabelsMinSize() {
		return labelsMinSize;
	}

	public void setLayerEnabled(boolean layerEnabled) {
		boolean oldValue=this.layerEnabled;
		this.layerEnabled=layerEnabled;
		// This null check is what lets the constructor set the flag before the action is created.
		if(this.currentAction!=null)
			this.currentAction.fireLayerStateChange(oldValue, this.layerEnabled);
	}


	public static final String DRAW_LAYER_ACTIVATED="DrawLayer"; //$NON-NLS-1$
	
	protected boolean isDrawLabel() {
		return drawLabel;
	}

	protected boolean isDrawThumbnails() {
		return drawThumbnails;
	}

	private class ActivateLayerAction extends DefaultAction {

		ActivateLayerAction(){
			super(BaseRenderer.this.name, MessageFormat.format(Messages.getString("BaseRenderer.2"), BaseRenderer.this.name), null);//$NON-NLS-1$ /*$NON-NLS-2$*/
			this.setEnabled(true);
		}
		
		public void actionPerformed(ActionEvent e) {
			boolean oldValue=BaseRenderer.this.layerEnabled;
			BaseRenderer.this.setLayerEnabled(!oldValue);
		}
		
		void fireLayerStateChange(boolean oldValue, boolean newValue) {
			this.firePropertyChange(DRAW_LAYER_ACTIVATED, oldValue, newValue);
		}
		
	}
	private ActivateLayerAction currentAction;
	public ActivateLayerAction getAction() {
		return currentAction;
	}

	protected void meters2Radians(Point2D p, double currentLat) {
		// equatorial circumference in meters
		double earthPerimeter = 4.007501668557849E07;
		// x is divided by an extra cos(currentLat), so currentLat must be in radians. For 1000 m
		// at the equator, both axes become about 1.568e-4 rad. At 60° (cos 0.5), x doubles to
		// about 3.136e-4.
		p.scale(2*Math.PI / earthPerimeter/Math.cos(currentLat), 2*Math.PI / earthPerimeter);
	}

	/*
	 * Defaults
	 */
	@Override
	public void drawObject(Object obj, WorldMap map, MapModel model,
			Point2D screenPos, Graphics2D g, boolean selected) {
	}

}
