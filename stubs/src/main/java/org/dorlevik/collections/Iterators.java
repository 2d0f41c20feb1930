// Stand-in for the maker's utility library (org.dorlevik): iterator helpers.
package org.dorlevik.collections;

import java.util.Collections;
import java.util.Iterator;

public class Iterators {
	public static <T> Iterator<T> emptyIterator() {
		return Collections.<T>emptyList().iterator();
	}
}
