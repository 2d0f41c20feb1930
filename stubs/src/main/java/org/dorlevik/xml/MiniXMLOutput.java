// Stand-in for the maker's utility library (org.dorlevik): a small streaming XML writer.
package org.dorlevik.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes UTF-8 XML with one tag a line, indented by depth. beginElement opens a start tag that
 * takes attributes; endElement ends that start tag, leaving the element open for content;
 * closeElement closes the innermost element, as "/>" while its start tag is still open, else with
 * its end tag. addElement(name) opens an element for content, addElement(name, text) writes a
 * whole one, addBareElement an empty one. Text and attribute values are escaped; rawPrint is not.
 * The output is flushed when the outermost element is closed, and by close().
 */
public class MiniXMLOutput {
	private final PrintWriter out;
	private final List<String> open = new ArrayList<String>();
	/** The start tag of the innermost element is still open. */
	private boolean inStartTag;
	/** The innermost element holds tags (its end tag then goes on a line of its own). */
	private boolean hasChildTags;

	/** Writes the XML declaration, and a DOCTYPE naming the root element and the DTD file when dtd is not null. */
	public MiniXMLOutput(OutputStream os, String root, String dtd) {
		out = new PrintWriter(new OutputStreamWriter(os, Charset.forName("UTF-8")));
		out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (dtd != null) out.print("\n<!DOCTYPE " + root + " SYSTEM \"" + escape(dtd) + "\">");
	}

	private void endStartTag() {
		if (inStartTag) {
			out.print('>');
			inStartTag = false;
		}
	}

	private void newTagLine() {
		endStartTag();
		hasChildTags = true;
		out.print('\n');
		for (int i = 0; i < open.size(); i++) out.print('\t');
	}

	public void beginElement(String name) {
		newTagLine();
		out.print('<' + name);
		open.add(name);
		inStartTag = true;
		hasChildTags = false;
	}

	public void addAttribute(String name, String value) {
		if (!inStartTag) throw new IllegalStateException("Attribute " + name + " outside a start tag");
		out.print(' ' + name + "=\"" + escape(value) + '"');
	}

	public void addAttribute(String name, double value) {
		addAttribute(name, Double.toString(value));
	}

	public void addAttribute(String name, int value) {
		addAttribute(name, Integer.toString(value));
	}

	public void addAttribute(String name, boolean value) {
		addAttribute(name, Boolean.toString(value));
	}

	public void endElement() {
		endStartTag();
	}

	public void closeElement() {
		if (open.isEmpty()) throw new IllegalStateException("No open element");
		String name = open.remove(open.size() - 1);
		if (inStartTag) {
			out.print("/>");
			inStartTag = false;
		} else {
			if (hasChildTags) {
				out.print('\n');
				for (int i = 0; i < open.size(); i++) out.print('\t');
			}
			out.print("</" + name + '>');
		}
		hasChildTags = true;
		if (open.isEmpty()) {
			out.print('\n');
			out.flush();
		}
	}

	public void addBareElement(String name) {
		beginElement(name);
		closeElement();
	}

	public void addElement(String name) {
		beginElement(name);
		endStartTag();
	}

	public void addElement(String name, String text) {
		addElement(name);
		addText(text);
		closeElement();
	}

	public void addText(String text) {
		endStartTag();
		out.print(escape(text));
	}

	public void rawPrint(String s) {
		endStartTag();
		out.print(s);
	}

	public void rawPrintLn(String s) {
		rawPrint(s);
		out.print('\n');
	}

	/** Closes the elements still open, then the stream. */
	public void close() {
		while (!open.isEmpty()) closeElement();
		out.close();
	}

	private static String escape(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default:
				if (c == '\t' || c == '\n' || c == '\r') sb.append("&#").append((int) c).append(';');
				else if (c >= 0x20) sb.append(c);
			}
		}
		return sb.toString();
	}
}
