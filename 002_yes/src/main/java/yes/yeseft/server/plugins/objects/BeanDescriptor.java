/*
 * Builds a Castor XML class descriptor by reflection over a bean's fields, so that such beans can
 * be read and written without a mapping file. The constructor walks the class and its superclasses
 * and makes one element descriptor for each field whose name starts with "_". Each descriptor's
 * handler reads and writes that field directly. The remaining overrides report no namespace,
 * superclass descriptor, identity or access mode.
 */
package yes.yeseft.server.plugins.objects;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Vector;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor of a configuration bean, made from its fields: each field "_Name" is the
 * child element "Name"; a Vector field is a repeated element of the Vector's item class.
 * A field left null is not written, so the reader can tell a missing value from a set one.
 */
@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public class BeanDescriptor extends XMLClassDescriptorImpl
{
	private Class javaClass;
	private String xmlName;

	public BeanDescriptor(Class javaClass, String xmlName)
	{
		this.javaClass = javaClass;
		this.xmlName = xmlName;
		// The walk stops before Object, and the fields of the class itself are added before those
		// of its superclasses.
		for (Class c = javaClass; c != Object.class; c = c.getSuperclass()) {
			for (final Field field : c.getDeclaredFields()) {
				if (!field.getName().startsWith("_")) {
					continue;
				}
				field.setAccessible(true);
				final boolean list = field.getType() == Vector.class;
				// A Vector field must be declared with a type argument, as in Vector<Item>; a raw
				// Vector has no ParameterizedType, so the cast throws ClassCastException.
				final Class type = list ? (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] : field.getType();
				XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(type, field.getName(), field.getName().substring(1), NodeType.Element);
				desc.setHandler(new XMLFieldHandler() {
					public Object getValue(Object object) throws IllegalStateException
					{
						try {
							return field.get(object);
						} catch (IllegalAccessException ex) {
							throw new IllegalStateException(ex.toString());
						}
					}

					public void setValue(Object object, Object value) throws IllegalStateException
					{
						try {
							// A list field must already hold a Vector, because each item read is
							// appended to it rather than replacing it.
							if (list) {
								((Vector) field.get(object)).addElement(value);
							} else {
								field.set(object, value);
							}
						} catch (IllegalAccessException ex) {
							throw new IllegalStateException(ex.toString());
						}
					}

					public Object newInstance(Object parent)
					{
						try {
							return type.newInstance();
						} catch (Exception ex) {
							// A type without an accessible no-argument constructor yields null
							// here instead of an exception.
							return null;
						}
					}
				});
				desc.setImmutable(type == String.class);
				desc.setMultivalued(list);
				addFieldDescriptor(desc);
			}
		}
	}

	public AccessMode getAccessMode()
	{
		return null;
	}

	public ClassDescriptor getExtends()
	{
		return null;
	}

	public FieldDescriptor getIdentity()
	{
		return null;
	}

	public Class getJavaClass()
	{
		return javaClass;
	}

	public String getNameSpacePrefix()
	{
		return null;
	}

	public String getNameSpaceURI()
	{
		return null;
	}

	public TypeValidator getValidator()
	{
		return this;
	}

	public String getXMLName()
	{
		return xmlName;
	}
}
