// A small stand-in for ksoap2-android's PropertyInfo (not the real library): one named value of
// a SoapObject, written as a child element in its namespace.
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class<?> STRING_CLASS = String.class;

	public String name;
	public String namespace;	// null: the namespace of the parent element
	public Object type;
	public Object value;

	public void setName(String name) { this.name = name; }

	public void setNamespace(String namespace) { this.namespace = namespace; }

	public void setType(Object type) { this.type = type; }

	public void setValue(Object value) { this.value = value; }
}
