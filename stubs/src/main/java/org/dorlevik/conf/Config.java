// Stand-in for the maker's utility library (org.dorlevik): settings kept in an ini file ([section], key=value lines).
package org.dorlevik.conf;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Values are strings; the typed getters return the given default when the key is missing or does
 * not parse, and the *OrSet forms also store that default when the key is missing. Every set that
 * changes a value tells the listeners of the whole config and those of that section and key.
 * Lines starting with ';' or '#' are comments; they are not kept by save().
 */
public class Config {
	private static Config globalConfig;

	private final File file;
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
	private final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<ConfigChangeListener>();
	private final Map<String, List<ConfigChangeListener>> keyListeners = new LinkedHashMap<String, List<ConfigChangeListener>>();

	private Config(File file) {
		this.file = file;
	}

	/** Reads the file if it exists; save() writes it back. */
	public static Config buildConfig(String fileName) {
		Config c = new Config(new File(fileName));
		if (c.file.exists()) {
			try {
				c.load();
			} catch (IOException e) {
				System.err.println("Cannot read " + c.file + ": " + e);
			}
		}
		return c;
	}

	public static Config getGlobalConfig() {
		return globalConfig;
	}

	public static void setGlobalConfig(Config config) {
		globalConfig = config;
	}

	private void load() throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String section = "", line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
					section(section, true);
				} else if (line.indexOf('=') > 0) {
					int i = line.indexOf('=');
					section(section, true).put(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
		} finally {
			br.close();
		}
	}

	/** Writes all values to the file; an error is reported on stderr. */
	public synchronized void save() {
		try {
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
				if (s.getKey().length() > 0) pw.println("[" + s.getKey() + "]");
				for (Map.Entry<String, String> e : s.getValue().entrySet())
					pw.println(e.getKey() + "=" + e.getValue());
				pw.println();
			}
			pw.close();
			if (pw.checkError()) throw new IOException("write error");
		} catch (IOException e) {
			System.err.println("Cannot write " + file + ": " + e);
		}
	}

	private Map<String, String> section(String name, boolean create) {
		Map<String, String> m = sections.get(name);
		if (m == null && create) {
			m = new LinkedHashMap<String, String>();
			sections.put(name, m);
		}
		return m;
	}

	public synchronized boolean containsKey(String section, String key) {
		Map<String, String> m = section(section, false);
		return m != null && m.containsKey(key);
	}

	/** The keys of a section, null if there is no such section. */
	public synchronized Collection<String> properties(String section) {
		Map<String, String> m = section(section, false);
		return m == null ? null : new ArrayList<String>(m.keySet());
	}

	public synchronized String get(String section, String key) {
		Map<String, String> m = section(section, false);
		return m == null ? null : m.get(key);
	}

	public String get(String section, String key, String def) {
		String v = get(section, key);
		return v == null ? def : v;
	}

	/** Stores value (null removes the key) and tells the listeners if it changed. */
	public void set(String section, String key, String value) {
		String old;
		synchronized (this) {
			old = value == null ? section(section, true).remove(key) : section(section, true).put(key, value);
		}
		if (old == null ? value == null : old.equals(value)) return;
		ConfigChangeEvent e = new ConfigChangeEvent(this, section, key, value);
		for (ConfigChangeListener l : listeners) l.configChange(e);
		List<ConfigChangeListener> kl;
		synchronized (keyListeners) {
			kl = keyListeners.get(section + '\n' + key);
		}
		if (kl != null) for (ConfigChangeListener l : kl) l.configChange(e);
	}

	public String getOrSet(String section, String key, String def) {
		String v = get(section, key);
		if (v != null) return v;
		set(section, key, def);
		return def;
	}

	public void addConfigChangeListener(ConfigChangeListener l) {
		listeners.add(l);
	}

	/** l hears only of changes of this section and key. */
	public void addConfigChangeListener(String section, String key, ConfigChangeListener l) {
		synchronized (keyListeners) {
			List<ConfigChangeListener> kl = keyListeners.get(section + '\n' + key);
			if (kl == null) keyListeners.put(section + '\n' + key, kl = new CopyOnWriteArrayList<ConfigChangeListener>());
			kl.add(l);
		}
	}

	public boolean getBoolean(String section, String key, boolean def) {
		String v = get(section, key);
		if (v != null && (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))) return Boolean.parseBoolean(v);
		return def;
	}

	public void setBoolean(String section, String key, boolean value) {
		set(section, key, Boolean.toString(value));
	}

	public boolean getBooleanOrSet(String section, String key, boolean def) {
		if (!containsKey(section, key)) setBoolean(section, key, def);
		return getBoolean(section, key, def);
	}

	public int getInteger(String section, String key, int def) {
		return parseInt(get(section, key), def, 10);
	}

	private static int parseInt(String v, int def, int radix) {
		try {
			return v == null ? def : Integer.parseInt(v.trim(), radix);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void setInteger(String section, String key, int value) {
		set(section, key, Integer.toString(value));
	}

	/** The value is read and, when missing, written in the given radix. */
	public int getIntegerOrSet(String section, String key, int def, int radix) {
		if (!containsKey(section, key)) set(section, key, Integer.toString(def, radix));
		return parseInt(get(section, key), def, radix);
	}

	public double getDouble(String section, String key, double def) {
		String v = get(section, key);
		try {
			return v == null ? def : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void setDouble(String section, String key, double value) {
		set(section, key, Double.toString(value));
	}

	public double getDoubleOrSet(String section, String key, double def) {
		if (!containsKey(section, key)) setDouble(section, key, def);
		return getDouble(section, key, def);
	}

	public float getFloat(String section, String key, float def) {
		return (float) getDouble(section, key, def);
	}

	public float getFloatOrSet(String section, String key, float def) {
		if (!containsKey(section, key)) set(section, key, Float.toString(def));
		return getFloat(section, key, def);
	}

	/** Colours are written #RRGGBB, or #AARRGGBB when not opaque. */
	public Color getColor(String section, String key, Color def) {
		String v = get(section, key);
		if (v == null || !v.startsWith("#") || (v.length() != 7 && v.length() != 9)) return def;
		try {
			long argb = Long.parseLong(v.substring(1), 16);
			return new Color((int) (v.length() == 7 ? argb | 0xff000000L : argb), true);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void setColor(String section, String key, Color c) {
		String hex = String.format("%08X", c.getRGB());
		set(section, key, "#" + (c.getAlpha() == 255 ? hex.substring(2) : hex));
	}

	public Color getColorOrSet(String section, String key, Color def) {
		if (!containsKey(section, key)) setColor(section, key, def);
		return getColor(section, key, def);
	}

	/** Returns the constant of def's enum whose name (or text) is stored, else def. */
	public Object getEnum(String section, String key, Enum<?> def) {
		String v = get(section, key);
		if (v == null || def == null) return def;
		for (Object c : def.getDeclaringClass().getEnumConstants())
			if (((Enum<?>) c).name().equals(v) || c.toString().equals(v)) return c;
		return def;
	}

	public void setEnum(String section, String key, Enum<?> value) {
		set(section, key, value == null ? null : value.name());
	}

	public Object getEnumOrSet(String section, String key, Enum<?> def) {
		if (!containsKey(section, key)) setEnum(section, key, def);
		return getEnum(section, key, def);
	}
}
