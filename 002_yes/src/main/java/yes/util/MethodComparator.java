package yes.util;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders methods by name, then by parameter count, so that Gen can walk the getters and setters
 * of two beans side by side.
 */
public class MethodComparator implements Comparator<Method> {

	public int compare(Method m1, Method m2) {
		int c = m1.getName().compareTo(m2.getName());
		return c != 0 ? c : m1.getParameterTypes().length - m2.getParameterTypes().length;
	}
}
