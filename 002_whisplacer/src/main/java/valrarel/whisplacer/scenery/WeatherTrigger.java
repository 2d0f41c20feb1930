/*
 * A trigger whose own data is a weather kind, a heading in radians and a scalar. The constructor
 * fixes the trigger type to WEATHER. dumpTriggerXML supplies the TriggerWeatherData element, which
 * Trigger.dumpXML places before the vertices.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

public class WeatherTrigger extends Trigger {

	public static enum TriggerWeatherType {
		RIDGE_LIFT,
		UNIDIRECTIONAL_TURBULENCE,
		DIRECTIONAL_TURBULENCE,
		THERMAL
	}

	private TriggerWeatherType weatherType = TriggerWeatherType.RIDGE_LIFT;
	
	private double heading;
	private double scalar;
	
	public WeatherTrigger() {
		super();
		this.setType(TriggerType.WEATHER);
	}
	
	/**
	 * These override SceneryObject's getHeading and setHeading with this separate field, so
	 * callers reach it, while dumpHeader still writes the inherited field it reads directly.
	 */
	public double getHeading() {
		return heading;
	}
	public void setHeading(double heading) {
		this.heading = heading;
	}
	public double getScalar() {
		return scalar;
	}
	public void setScalar(double scalar) {
		this.scalar = scalar;
	}
	
	public TriggerWeatherType getWeatherType() {
		return weatherType;
	}

	public void setWeatherType(TriggerWeatherType weatherType) {
		this.weatherType = weatherType;
	}
	
	protected void dumpTriggerXML(MiniXMLOutput mxo) {
		mxo.beginElement("TriggerWeatherData");
		mxo.addAttribute("type", weatherType.name());
		// THERMAL writes only the type; the other kinds also write heading in degrees and the
		// scalar.
		if (weatherType != TriggerWeatherType.THERMAL) {
			mxo.addAttribute("heading", Math.toDegrees(heading));
			mxo.addAttribute("scalar", scalar);
		}
		mxo.closeElement();
	}

	public WeatherTrigger clone() {
		WeatherTrigger wt = new WeatherTrigger();
		wt.copyValues(this);
		wt.setScalar(scalar);
		wt.setHeading(heading);
		wt.setWeatherType(weatherType);
		return wt;
	}

}
