// Stand-in for the maker's utility library (org.dorlevik): a 16-byte GUID and its text forms.
package org.dorlevik;

import java.io.DataInput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * The 16 bytes are laid out as in a Windows GUID structure: a little-endian 32-bit group, two
 * little-endian 16-bit groups, then 8 bytes in order. The registry form prints the groups as
 * {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}; the old registry form prints the bytes as four
 * little-endian 32-bit words, 32 hex digits with no separator.
 */
public class GUID implements Comparable<GUID>, Serializable {
	private static final long serialVersionUID = 1L;

	public static final GUID EMPTY_GUID = new GUID(new byte[16]);

	/** Byte index of each pair of hex digits in the registry form, in print order. */
	private static final int[] REGISTRY_ORDER = { 3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15 };
	private static final int[] OLD_REGISTRY_ORDER = { 3, 2, 1, 0, 7, 6, 5, 4, 11, 10, 9, 8, 15, 14, 13, 12 };

	private final byte[] data;

	public GUID(byte[] data) {
		if (data.length != 16) throw new IllegalArgumentException("A GUID has 16 bytes, not " + data.length);
		this.data = data.clone();
	}

	public GUID(DataInput in) throws IOException {
		data = new byte[16];
		in.readFully(data);
	}

	/** Parses the registry form, braces optional. */
	public GUID(String registry) {
		this(decodeRegistry(registry));
	}

	public byte[] getData() {
		return data.clone();
	}

	public static byte[] decodeRegistry(String s) {
		String t = s.trim();
		if (t.startsWith("{") && t.endsWith("}")) t = t.substring(1, t.length() - 1);
		if (t.length() != 36 || t.charAt(8) != '-' || t.charAt(13) != '-' || t.charAt(18) != '-' || t.charAt(23) != '-')
			throw new IllegalArgumentException("Not a GUID: " + s);
		return decode(t.replace("-", ""), REGISTRY_ORDER, s);
	}

	public static byte[] decodeOldRegistry(String s) {
		return decode(s.trim(), OLD_REGISTRY_ORDER, s);
	}

	private static byte[] decode(String hex, int[] order, String original) {
		if (hex.length() != 32) throw new IllegalArgumentException("Not a GUID: " + original);
		byte[] b = new byte[16];
		for (int i = 0; i < 16; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) throw new IllegalArgumentException("Not a GUID: " + original);
			b[order[i]] = (byte) (hi << 4 | lo);
		}
		return b;
	}

	private String encode(int[] order, String digits) {
		StringBuilder sb = new StringBuilder(38);
		for (int i = 0; i < 16; i++) {
			int v = data[order[i]] & 0xff;
			sb.append(digits.charAt(v >> 4)).append(digits.charAt(v & 15));
		}
		return sb.toString();
	}

	/** {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}, upper case. */
	public String toRegistryString() {
		StringBuilder sb = new StringBuilder(encode(REGISTRY_ORDER, "0123456789ABCDEF"));
		sb.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-');
		return "{" + sb + "}";
	}

	/** 32 hex digits, lower case. */
	public String toOldRegistryString() {
		return encode(OLD_REGISTRY_ORDER, "0123456789abcdef");
	}

	@Override
	public String toString() {
		return toRegistryString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GUID && Arrays.equals(data, ((GUID) o).data);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	/** Orders as the registry strings do. */
	public int compareTo(GUID o) {
		for (int i : REGISTRY_ORDER) {
			int c = (data[i] & 0xff) - (o.data[i] & 0xff);
			if (c != 0) return c;
		}
		return 0;
	}
}
