package yes.api.client.epostransaction;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders the methods of a bean by name, then by parameter count, so that the getters and setters of
 * two beans can be matched in one pass.
 */
public class BeanMethodComparator implements Comparator<Method> {

	public int compare(Method m1, Method m2) {
		int c = m1.getName().compareTo(m2.getName());
		return c != 0 ? c : m1.getParameterTypes().length - m2.getParameterTypes().length;
	}
}
