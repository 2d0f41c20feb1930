// Stand-in for the maker's utility library (org.dorlevik): file helpers.
package org.dorlevik.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	/** Copies src over dst; false if it could not be done. */
	public static boolean copyFile(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dst);
				try {
					byte[] buf = new byte[65536];
					int n;
					while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The path that leads from directory base to target, parts joined with sep, e.g. from
	 * /a/b/c to /a/d: "..", "..", "d". Falls back to the absolute target path when the two share no root.
	 */
	public static String makeRelativePath(File base, File target, String sep) {
		List<String> b = parts(base), t = parts(target);
		if (b.isEmpty() || t.isEmpty() || !b.get(0).equals(t.get(0))) return target.getAbsolutePath();
		int common = 0;
		while (common < b.size() && common < t.size() && b.get(common).equals(t.get(common))) common++;
		StringBuilder sb = new StringBuilder();
		for (int i = common; i < b.size(); i++) sb.append(sb.length() > 0 ? sep : "").append("..");
		for (int i = common; i < t.size(); i++) sb.append(sb.length() > 0 ? sep : "").append(t.get(i));
		return sb.length() == 0 ? "." : sb.toString();
	}

	private static List<String> parts(File f) {
		List<String> l = new ArrayList<String>();
		File a = f.getAbsoluteFile();
		try {
			a = a.getCanonicalFile();
		} catch (IOException e) {
			// the absolute path is used as it is
		}
		for (; a != null; a = a.getParentFile()) l.add(0, a.getParentFile() == null ? a.getPath() : a.getName());
		return l;
	}
}
