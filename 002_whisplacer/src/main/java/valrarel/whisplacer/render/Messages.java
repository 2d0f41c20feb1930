package valrarel.whisplacer.render;

/** This package's texts, from the bundle read by {@link valrarel.whisplacer.Messages}. */
class Messages {
	static String getString(String key) {
		return valrarel.whisplacer.Messages.getString(key);
	}
}
