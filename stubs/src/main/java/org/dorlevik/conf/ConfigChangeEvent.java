// Stand-in for the maker's utility library (org.dorlevik): one changed Config value.
package org.dorlevik.conf;

import java.util.EventObject;

public class ConfigChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String section, key, newValue;

	public ConfigChangeEvent(Config source, String section, String key, String newValue) {
		super(source);
		this.section = section;
		this.key = key;
		this.newValue = newValue;
	}

	@Override
	public Config getSource() {
		return (Config) super.getSource();
	}

	public String getSection() {
		return section;
	}

	public String getKey() {
		return key;
	}

	public String getNewValue() {
		return newValue;
	}
}
