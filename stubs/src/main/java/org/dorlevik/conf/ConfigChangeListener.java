// Stand-in for the maker's utility library (org.dorlevik): told of each change of a Config value.
package org.dorlevik.conf;

import java.util.EventListener;

public interface ConfigChangeListener extends EventListener {
	void configChange(ConfigChangeEvent e);
}
