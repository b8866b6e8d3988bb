package com.valvizo.util;

import com.valvizo.exception.AppException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that read and write JavaBean properties by name through java.beans introspection
 * and reflection, plus loading property values from resource bundles, zip exports and properties
 * files.
 */
public class BeanUtils
{
    public static final Logger log = LoggerFactory.getLogger(BeanUtils.class);
    public static final String PROPERTY_FILE_NAME = "export.properties";
    private static String GET = "get";
    private static String SET = "set";
    private static String IS = "is";

    /**
     * Returns an array of names of the properties of the specified <code>Object</code>.
     *
     * @param obj The <code>Object</code> to introspect.
     *
     * @return An array of <code>String</code> objects that identify the property names.
     */
    public static final String[] getPropertyNames(Object obj)
    {
        // Throws NullPointerException when obj is null, because getClass() is called before any
        // check.
        return getPropertyNames(obj.getClass());
    }

    /**
     * Returns an array of names of the properties of the specified <code>Class</code>.
     *
     * @param bean The <code>Class</code> to introspect.
     *
     * @return An array of <code>String</code> objects that identify the property names.
     */
    public static final String[] getPropertyNames(Class<?> bean)
    {
        try {
            // Introspector includes properties inherited from superclasses, so Object's read-only
            // "class" property is also in the result.
            BeanInfo info = Introspector.getBeanInfo(bean);
            PropertyDescriptor[] properties = info.getPropertyDescriptors();
            String[] result = new String[properties.length];

            for (int i = 0; i < properties.length; i++) {
                result[i] = properties[i].getName();
            }

            return result;
        } catch (IntrospectionException e) {
            // Callers get null rather than an empty array when introspection fails, so they must
            // check for it before iterating.
            return null;
        }
    }

    /**
     * Returns a list of names of the properties defined on the object.
     *
     * @param obj          The object to be introspected.
     * @param namesToExclude The property names to exclude. Can be null.
     *
     * @return A list of the property names.
     */
    public static final List<String> getPropertyNames(Object obj, String[] namesToExclude)
    {
        // Throws NullPointerException when obj is null.
        return getPropertyNames(obj.getClass(), namesToExclude);
    }

    /**
     * Returns a list of names of the properties defined on the class.
     *
     * @param bean          The bean to be introspected.
     * @param namesToExclude Any property names to exclude. NULL means don't exclude anything.
     *
     * @return A list of the property names.
     */
    public static final List<String> getPropertyNames(Class<?> bean, String[] namesToExclude)
    {
        try {
            // The list is sized to every descriptor, and excluded names then simply leave it
            // shorter.
            PropertyDescriptor[] properties = Introspector.getBeanInfo(bean).getPropertyDescriptors();

            List<String> result = new ArrayList<String>(properties.length);

            for (PropertyDescriptor property : properties) {
                String propertyName = property.getName();
                // A null exclusion array keeps every name, because isInList would return true for
                // null and so exclude everything.
                if (namesToExclude == null || !isInList(propertyName, namesToExclude)) {
                    result.add(propertyName);
                }
            }

            return result;
        } catch (IntrospectionException e) {
            // Returns null rather than an empty list on introspection failure.
            return null;
        }
    }

    /**
     * Returns the <code>Class</code> type of the specified property. The return
     * value for properties that are primitive types (<code>int</code>, for
     * example) are converted to their <code>Class</code> equivalent (<code>Integer</code>,
     * for example). If some sort of error occurs, the <code>String</code> data type
     * is returned.
     *
     * @param bean         The <code>Class</code> to introspect.
     * @param propertyName The name of the property to return the data type for.
     *
     * @return The property's data type, or a String if some error occurs.
     */
    public static final Class<?> getPropertyType(Class<?> bean, String propertyName)
    {
        try {
            BeanInfo info = Introspector.getBeanInfo(bean);
            PropertyDescriptor[] properties = info.getPropertyDescriptors();

            // The first descriptor whose name matches exactly wins. Property names are
            // case-sensitive, so "Name" does not match "name".
            for (PropertyDescriptor property : properties) {
                if (property.getName().equals(propertyName)) {
                    // Primitives are boxed below so callers can use the result where an object
                    // type is needed, for example int maps to Integer.class.
                    Class<?> clazz = property.getPropertyType();
                    if (clazz.getName().equals("long")) {
                        return Long.class;
                    }
                    if (clazz.getName().equals("int")) {
                        return Integer.class;
                    }
                    if (clazz.getName().equals("short")) {
                        return Short.class;
                    }
                    if (clazz.getName().equals("boolean")) {
                        return Boolean.class;
                    }
                    if (clazz.getName().equals("double")) {
                        return Double.class;
                    }
                    if (clazz.getName().equals("float")) {
                        return Float.class;
                    }
                    if (clazz.getName().equals("char")) {
                        return Character.class;
                    }
                    if (clazz.getName().equals("byte")) {
                        return Byte.class;
                    }
                    // Non-primitive types, including arrays and wrapper classes, are returned
                    // unchanged.
                    return clazz;
                }
            }
            // An unknown property name falls back to String.class, the same as an introspection
            // failure, so callers cannot tell the two cases apart.
            return String.class;
        } catch (IntrospectionException e) {
            return String.class;
        }
    }

    /**
     * Returns the <code>Class</code> type of the specified property.
     *
     * @param obj          The <code>Object</code> to introspect.
     * @param propertyName The name of the property to return the type of.
     *
     * @return The property's class type.
     */
    public static final Class<?> getPropertyType(Object obj, String propertyName)
    {
        return getPropertyType(obj.getClass(), propertyName);
    }

    /**
     * Returns <code>true</code> if the specified property can be written to.
     *
     * @param obj          The <code>Object</code> to introspect.
     * @param propertyName The name of the property.
     *
     * @return True if the property can be written to.
     */
    public static final boolean canSetProperty(Object obj, String propertyName)
    {
        try {
            BeanInfo info = Introspector.getBeanInfo(obj.getClass());
            PropertyDescriptor[] properties = info.getPropertyDescriptors();

            for (PropertyDescriptor property : properties) {
                if (property.getName().equals(propertyName)) {
                    // A property with a getter only has no write method, so this returns false for
                    // it.
                    return property.getWriteMethod() != null;
                }
            }

            // Unknown property names report false.
            return false;
        } catch (IntrospectionException e) {
            return false;
        }
    }

    /**
     * Sets the value of a named property on the specified <code>Object</code>.
     *
     * @param obj The <code>Object</code> on which the named property is to be set.
     * @param property The name of the property whose value is to be set.
     * @param value The value to set.
     *
     * @return True if the property was set.
     */
    public static final boolean setValue(Object obj, String property, Object value)
    {
        // Delegates to setProperty, so dotted paths such as "a.b" are accepted here too.
        return setProperty(obj, property, value);
    }

    /**
     * Returns the value of a named property from the specified <code>Object</code>.
     * If no such property exists, or the propery cannot be accessed for any reason
     * NULL is returned.
     *
     * @param obj The <code>Object</code> to introspect for the named property.
     * @param property The name of the property who's value is to be returned.
     *
     * @return The value of the named property.
     */
    public static final Object getValue(Object obj, String property)
    {
        // Delegates to getProperty, so dotted paths are followed and any failure along the path
        // yields null.
        return getProperty(obj, property);
    }

    /**
     * Sets values for properties in an <code>Object</code> from a <code>Map</code>.
     *
     * @param obj               The object to populate.
     * @param valueMap          The property values and their associated values.
     * @param allowedProperties The properties of the object that should be populated.
     */
    public static final void setValues(Object obj, Map<String, Object> valueMap, String[] allowedProperties)
    {
        // Only keys present in valueMap are set; allowed properties missing from the map keep
        // their current value. A null allowedProperties lets every key through.
        for (String property : valueMap.keySet()) {
            Object value = valueMap.get(property);
            if (isInList(property, allowedProperties)) {
                // The boolean result is ignored, so a property that cannot be set is skipped
                // without notice.
                setValue(obj, property, value);
            }
        }
    }

    /**
     * Sets values for properties in an <code>Object</code> from the same properties in another
     * <code>Object</code>.
     *
     * @param obj               The object to populate.
     * @param src               The <code>Object</code> containing the properties and values.
     * @param allowedProperties The properties that should be copied.
     */
    public static final void setValues(Object obj, Object src, String[] allowedProperties)
    {
        // Copying only the allowed names from src onto obj; a null list copies every readable
        // property, including "class", which has no setter and is skipped.
        setValues(obj, getValues(src, allowedProperties, null), allowedProperties);
    }

    /**
     * Returns a <code>Map</code> of property names and values to be populated
     * using <code>BeanUtils.setValues()</code>.
     *
     * @param obj                  The object from which the values are to be fetched.
     * @param allowedProperties    The properties to return values for.
     * @param disallowedProperties The properties NOT to return.
     *
     * @return A Map of the property names and their values.
     */
    public static final Map<String, Object> getValues(Object obj, String[] allowedProperties, String[] disallowedProperties)
    {
        Map<String, Object> result = new HashMap<String, Object>();

        // Throws NullPointerException if introspection failed, since getPropertyNames then returns
        // null.
        String[] propertyNames = getPropertyNames(obj);

        for (String propertyName : propertyNames) {
            // The getter is invoked for every property before the filter below is checked, so
            // disallowed getters still run.
            Object propertyValue = getValue(obj, propertyName);

            // A null allowedProperties allows all names; a null disallowedProperties blocks none.
            if (propertyName != null && isInList(propertyName, allowedProperties) && (disallowedProperties == null || !isInList(propertyName, disallowedProperties))) {
                result.put(propertyName, propertyValue);
            }
        }

        return result;
    }

    /**
     * Returns <code>true</code> if the specified <code>String</code> exists in
     * the list of <code>String</code>s specified. If the list of items to search
     * for is <code>null</code>, <code>true</code> is always returned.
     *
     * @param string The <code>String</code> to find in the specified array.
     * @param array  The array of items to search for the <code>String</code>.
     *               A value of <code>null</code> means return <code>true</code>.
     *
     * @return True if the <code>String</code> is found.
     */
    private static final boolean isInList(String string, String[] array)
    {
        // Null means "no restriction", so every string counts as present.
        if (array == null) {

            return true;
        }

        if (string == null) {
            return false;
        }

        // Locks on the array itself so a caller that edits the same array under that lock cannot
        // change it mid-scan.
        synchronized (array) {
            for (String anArray : array) {
                if (string.equals(anArray)) {
                    return true;
                }
            }

            return false;
        }
    }


    /**
     * Sets a possibly dotted property path, for example "address.city" reads getAddress() and then
     * sets city on the result. Returns false for a null object or path, or a path with no tokens
     * such as "" or "...".
     */
    public static boolean setProperty(Object object, String property, Object value) {
		if (property == null || object == null)
			return false;
		StringTokenizer st = new StringTokenizer(property, ".");
		if (st.countTokens() == 0)
			return false;

		Object current = object;
		try {
			while (st.hasMoreTokens()) {
				String currentPropertyName = st.nextToken();
				//should not invoke the property if it is the last element
				if (st.hasMoreTokens()) {
					// Every token except the last is read through invokeProperty; a null
					// intermediate value makes the next step throw NullPointerException, caught
					// below as false.
					current = invokeProperty(current, currentPropertyName);
				} else {
					try {
						try {
							//try the property-based solution first
							PropertyDescriptor pd = new PropertyDescriptor(currentPropertyName, current.getClass());
							// A property that has only a getter has no write method, so the
							// NullPointerException here lands in the outer catch and returns
							// false.
							pd.getWriteMethod().invoke(current, new Object[]{value});
							return true;
						} catch (IllegalArgumentException illegal) {
							// Only a value of the wrong type for the bean setter falls through to
							// this branch, which looks for a declared setter taking a String
							// instead.
							if (Character.isLowerCase(currentPropertyName.charAt(0)))
								currentPropertyName = currentPropertyName.substring(0, 1).toUpperCase() + currentPropertyName.substring(1);
							//try the set method now
							java.lang.reflect.Method writeMethod = current.getClass().getDeclaredMethod("set" + currentPropertyName, new Class[]{String.class});
							writeMethod.invoke(current, new Object[]{value});
							return true;
						}
					}
					catch (Exception e) {
						// Any other reflection failure, such as a missing property or an exception
						// thrown by the setter, reports false.
						return false;
					}
				}
			}
			return true;
		} catch (NullPointerException npe) {
			return false;
		}
	}

    /**
     * Accesses a (sometimes nested) named Bean property
     *
     * @param object   the Bean to access the property on
     * @param property a String representing the Bean attribute to access
     *
     * @return the object reference of the property after it has been extracted
     */

    public static Object getProperty(Object object, String property) {
        // Null object or property name, or an empty path, yields null.
        if (property == null || object == null)
            return null;
        StringTokenizer st = new StringTokenizer(property, ".");
        if (st.countTokens() == 0)
            return null;

        Object result = object;
        try {
            while (st.hasMoreTokens()) {
                String currentPropertyName = st.nextToken();
                // Each dotted segment is read from the previous result; a null along the way makes
                // the next lookup return null through invokeProperty's catch.
                result = invokeProperty(result, currentPropertyName);
            }
            return result;
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Creates a method name for a property
     *
     * @param prefix         the prefix for the method created
     * @param propertyName the name of the property
     *
     * @return the name of the method, example getName, setName
     */
    private static String createMethodName(String prefix, String propertyName) {
        // Capitalises only the first letter, for example prefix "get" and "name" gives "getName".
        return prefix + propertyName.toUpperCase().charAt(0) + propertyName.substring(1);
    }

    /**
     * Invoke a property
     *
     * @param obj          Object to invoke the property on
     * @param propertyName the name of the property make into a get method
     *
     * @return the object of the property
     */
    private static Object invokeProperty(Object obj, String propertyName) {

        // Tries in order a getX() method, an isX() method, a method named exactly as given, then a
        // public field. The first lookup that succeeds is used, and null is returned if all fail.
        if (propertyName == null || propertyName.length() == 0) {
            return null;
        }

        Object[] oParams = new Object[]{};
        Class<?>[] cParams = new Class[]{};
        try {
            // first try get methode name
            Method method = obj.getClass().getMethod(createMethodName(GET, propertyName), cParams);
            return method.invoke(obj, oParams);
        } catch (Exception e1) {
            try {
                // then try is methode name
                Method method = obj.getClass().getMethod(createMethodName(IS, propertyName), cParams);
                return method.invoke(obj, oParams);
            } catch (Exception e2) {
                try {
                    // then try method name
                    Method method = obj.getClass().getMethod(propertyName, cParams);
                    return method.invoke(obj, oParams);
                } catch (Exception e3) {
                    try {
                        // last try it as a field
                        Field field = obj.getClass().getField(propertyName);
                        return field.get(obj);
                    } catch (Exception e4) {
                        // all fails then return null
                        return null;
                    }
                }
            }
        }
    }

    public static final String getShortClassName(Class<?> clazz)
    {
        // For example "com.valvizo.util.BeanUtils" gives "BeanUtils"; a class in the default
        // package keeps its whole name.
        String className = clazz.getName();
        int lastDot = className.lastIndexOf('.');
        if (lastDot == -1) {
            return className;
        } else {
            return className.substring(lastDot + 1);
        }
    }

    /**
     * Failures while filling are logged at info level and not thrown, unlike
     * fillObjectFromZipExport.
     */
    public static void fillObjectFromResourceBundle(Object obj, ResourceBundle resourceBundle, String packageName)
    {
        ObjectFiller objFiller = new ObjectFiller();

        objFiller.setResourceLocation(1);
        objFiller.setPackageName(packageName);
        objFiller.setResourceBundle(resourceBundle);
        try {
            objFiller.fillObject(obj);
        } catch (AppException ex) {
            log.info("Error filling object: " + ex.getMessage(), ex);
        }

    }


    /**
     * The zip must contain an entry named export.properties, or AppException is thrown. Read
     * errors are wrapped in AppException as well.
     */
    public static void fillObjectFromZipExport(Object obj, ZipFile exportZip) throws AppException
    {
        ZipEntry propertyZipEntry = exportZip.getEntry(PROPERTY_FILE_NAME);
        if (propertyZipEntry != null) {
            try {
                // The stream from the zip is passed straight to the bundle and is not closed here.
                PropertyResourceBundle resourceBundle = new PropertyResourceBundle(exportZip.getInputStream(propertyZipEntry));
                ObjectFiller objFiller = new ObjectFiller();
                objFiller.setResourceLocation(2);
                objFiller.setZipResource(exportZip);
                objFiller.setResourceBundle(resourceBundle);

                objFiller.fillObject(obj);
            } catch (IOException ex) {
                throw new AppException("Error filling object: " + ex.getMessage(), ex);
            }
        }
        else {
            throw new AppException("Properties file could not be found.");
        }
    }

    public static void loadPropertiesToObject(File propertiesFile, Object object) throws IOException
    {
        Properties props = new Properties();
        FileInputStream fis = new FileInputStream(propertiesFile);
        try {
            // The file stream is closed in finally even when loading fails; the IOException still
            // reaches the caller.
            props.load(fis);
        }
        finally {
            fis.close();
        }

        // Keys may be dotted paths, and each value is set as a String. Properties that cannot be
        // set are skipped without notice.
        for (Object prop: props.keySet()) {
            String key = prop.toString();
            String value = props.getProperty(key);

            if (value != null) {
                setProperty(object, key, value);
            }
        }

        fis = null;
        props = null;
    }

    public static final String getPackageName(Class<?> clazz)
    {
        // For example "com.valvizo.util.BeanUtils" gives "com.valvizo.util"; a class in the
        // default package gives "".
        String nameValue = clazz.getName();
        int lastPeriod = nameValue.lastIndexOf('.');
        if (lastPeriod == -1) {
            return "";
        } else {
            nameValue = nameValue.substring(0, lastPeriod);
            return nameValue;
        }

    }
}
