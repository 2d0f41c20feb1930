/*
 * Base class for scenery triggers that cover a polygon, given as Point2D vertices, with a trigger
 * height and a type. dumpXML writes the object header, a Trigger element and the subclass data
 * from dumpTriggerXML. It then writes one Vertex element per point and closes the two open
 * elements.
 */
package valrarel.whisplacer.scenery;

import java.util.ArrayList;
import java.util.List;

import org.dorlevik.geom.Point2D;
import org.dorlevik.xml.MiniXMLOutput;

public abstract class Trigger extends SceneryObject {

	public enum TriggerType {
		REFUEL_REPAIR,
		WEATHER
	}
	
	private TriggerType type;
	private double triggerHeight;
	/**
	 * getVertices hands out this list itself, so a caller that changes it changes the trigger.
	 */
	private List<Point2D> vertices = new ArrayList<Point2D>();
	
	public double getTriggerHeight() {
		return triggerHeight;
	}

	public TriggerType getType() {
		return type;
	}
	
	public List<Point2D> getVertices() {
		return vertices;
	}
	
	public void setTriggerHeight(double triggerHeight) {
		this.triggerHeight = triggerHeight;
	}

	public void setType(TriggerType type) {
		this.type = type;
	}
	
	public void setVertices(List<Point2D> vertices) {
		this.vertices = vertices;
	}

	public void addVertex(Point2D v) {
		vertices.add(v);
	}
	
	public int numberVertices() {
		if (vertices == null)
			return 0;
		return vertices.size();
	}
	
	public void dumpXML(MiniXMLOutput mxo) {
		super.dumpHeader(mxo);
		mxo.beginElement("Trigger");
		mxo.addAttribute("type", type.name());
		mxo.addAttribute("triggerHeight", triggerHeight);
		mxo.endElement();
		
		dumpTriggerXML(mxo);
		
		// Each point's x is written as biasX and its y as biasZ, one Vertex per point in list
		// order.
		for (Point2D v : vertices) {
			mxo.beginElement("Vertex");
			mxo.addAttribute("biasX", v.x);
			mxo.addAttribute("biasZ", v.y);
			mxo.closeElement();
		}
		mxo.closeElement();
		mxo.closeElement();
	}

	protected abstract void dumpTriggerXML(MiniXMLOutput mxo);
	
	public void dumpMissionXML(MiniXMLOutput xmo) {
		
	}
	
	@Override
	public abstract Trigger clone();
	
	/**
	 * Vertices are cloned and appended to any already present, so a fresh instance ends up with
	 * its own points rather than sharing the source's.
	 */
	void copyValues(Trigger from) {
		super.copyValues(from);
		setTriggerHeight(from.triggerHeight);
		setType(from.getType());
		for (Point2D p : from.vertices)
			addVertex(p.clone());
	}
}
