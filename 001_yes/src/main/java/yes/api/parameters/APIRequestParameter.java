package yes.api.parameters;

import yes.objects.YESSerializableObject;

/**
 * Base of every request bean sent to the payment server. The SOAP clients serialise the beans with
 * a bean serializer, so the subclasses carry their data as JavaBean properties.
 */
public class APIRequestParameter implements YESSerializableObject {

	public APIRequestParameter() {
	}
}
