/*
 * A Swing Action type that adds one property key constant, "Activated".
 */
package valrarel.whisplacer.map.bg;

import javax.swing.Action;

public interface BackgroundProvider extends Action{
	String ACTIVATED = "Activated";

}
