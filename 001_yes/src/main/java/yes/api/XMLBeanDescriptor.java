/*
 * Builds a Castor XML class descriptor by reflecting once over the declared fields of a Java
 * class, so that Castor's marshaller and unmarshaller map each underscore-prefixed field to a
 * child element. For each mapped field, the constructor installs a handler that reads and writes
 * the field directly, without using getters or setters. A companion boolean, when the class
 * declares one, decides whether the value is written. The overridden getters report no namespace,
 * identity, superclass descriptor or access mode, and name the element given to the constructor.
 */
package yes.api;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor of an API XML object, made from its fields: field "_name" is the child element
 * "Name" (first letter upper case), a List field a repeated element of the list's item class. A
 * primitive with a "_has_name" flag is written only when the flag is set, and reading it sets the
 * flag. Elements the object does not hold are skipped when read.
 */
@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public class XMLBeanDescriptor extends XMLClassDescriptorImpl {

	private final Class javaClass;
	private final String xmlName;

	public XMLBeanDescriptor(Class javaClass, String xmlName) {
		this.javaClass = javaClass;
		this.xmlName = xmlName;
		for (final Field field : javaClass.getDeclaredFields()) {
			String name = field.getName();
			// Fields with no leading underscore are not mapped. Flag fields are not mapped as
			// elements of their own; their effect is built into the handler of the field they
			// guard.
			if (!name.startsWith("_") || name.startsWith("_has_")) {
				continue;
			}
			name = name.substring(1);
			field.setAccessible(true);
			// Null when the class has no matching flag field; getValue then returns the field's
			// value unconditionally.
			final Field has = hasFlag(javaClass, name);
			final boolean list = List.class.isAssignableFrom(field.getType());
			// For a List field, the element type is the list's generic argument (for example
			// List<File> gives File), so the field must be declared with its type argument.
			final Class type = list ? (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] : field.getType();
			// Example: "_printLine" was cut to "printLine" above and becomes the element
			// "PrintLine"; the descriptor itself keeps "_printLine" as its field name.
			String element = Character.toUpperCase(name.charAt(0)) + name.substring(1);
			XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(type, field.getName(), element, NodeType.Element);
			desc.setHandler(new XMLFieldHandler() {
				public Object getValue(Object object) throws IllegalStateException {
					try {
						// A cleared flag hides a primitive, whose default value such as 0 or false
						// could not otherwise be told apart from a real value.
						if (has != null && !has.getBoolean(object)) {
							return null;
						}
						return field.get(object);
					} catch (IllegalAccessException ex) {
						throw new IllegalStateException(ex.toString());
					}
				}

				public void setValue(Object object, Object value) throws IllegalStateException {
					try {
						// Each repeated element read is appended to the list the field already
						// holds, so such a field must start as a non-null list, as Fileset and
						// VoucherDetails do.
						if (list) {
							((List) field.get(object)).add(value);
						} else {
							field.set(object, value);
							if (has != null) {
								has.setBoolean(object, true);
							}
						}
					} catch (IllegalAccessException ex) {
						throw new IllegalStateException(ex.toString());
					}
				}

				// Castor uses this to create the object for a nested element through the type's
				// no-argument constructor; any failure, as for a primitive type, yields null.
				public Object newInstance(Object parent) {
					try {
						return type.newInstance();
					} catch (Exception ex) {
						return null;
					}
				}
			});
			// Strings and primitives are set whole as values rather than created first and then
			// filled.
			desc.setImmutable(type == String.class || type.isPrimitive());
			desc.setMultivalued(list);
			addFieldDescriptor(desc);
		}
	}

	private static Field hasFlag(Class javaClass, String name) {
		try {
			Field has = javaClass.getDeclaredField("_has_" + name);
			has.setAccessible(true);
			return has;
		} catch (NoSuchFieldException ex) {
			return null;
		}
	}

	public AccessMode getAccessMode() {
		return null;
	}

	public ClassDescriptor getExtends() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return null;
	}

	public Class getJavaClass() {
		return javaClass;
	}

	public String getNameSpacePrefix() {
		return null;
	}

	public String getNameSpaceURI() {
		return null;
	}

	public TypeValidator getValidator() {
		// The descriptor acts as its own validator, which XMLClassDescriptorImpl supports by
		// implementing TypeValidator.
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}
}
