package valrarel.whisplacer.gui;

/** This package's texts, from the bundle read by {@link valrarel.whisplacer.Messages}. */
class Messages {
	static String get(String key) {
		return valrarel.whisplacer.Messages.getString(key);
	}

	static String getString(String key) {
		return valrarel.whisplacer.Messages.getString(key);
	}
}
