package com.valvizo.util;

import com.valvizo.exception.AppException;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to fill in the properties of an object with
 * values that are loaded from a resource bundle.  It assumes
 * the ability to write to a the object's properties by calling
 * BeanUtils.setProperty().
 * 
 */
public class ObjectFiller {
	/**
	 * Property lookup and writing go through BeanUtils, so any key that is not a property of the
	 * target object is skipped silently.
	 */
	public final static Logger log = LoggerFactory.getLogger(ObjectFiller.class);
	/** Mode for resource location not set */
	public static final int UNSET = 0;
	/** Mode for resource location in the system classpath */
	public static final int SYSTEM = 1;
	/** Mode for resource location in a zip file. See setZipResource(). */
	public static final int ZIP = 2;
	/** The resource location mode */
	private int resourceLocation = UNSET;
	/** The zip file from which resource are loaded (in ZIP mode) */
	private ZipFile zipResource = null;
	
	/**
	 * The parent location from which all external resources are loaded (in
	 * SYSTEM mode)
	 */
	private String packageName = null;
	/**
	 * This is the resource bundle used to pull name-value pairs from a properties list.
	 */
	private ResourceBundle resourceBundle = null;

	/**
	 * Sets the resource loading mode of this filler to either SYSTEM mode or
	 * ZIP mode (see top of this class).
	 * 
	 * @param location
	 *            The resource mode
	 */
	public void setResourceLocation(int location) {
		resourceLocation = location;
	}

	/**
	 * Sets the zip file from which resources will be loaded
	 * 
	 * @param z
	 *            The zip file
	 */
	public void setZipResource(ZipFile z) {
		zipResource = z;
	}

	/**
	 * Sets the package name for this filler which indicates the location where
	 * the resources for this particular filler will be found when looking for
	 * them in the system classpath.
	 * 
	 * @param p
	 *            The package name location
	 */
	public void setPackageName(String p) {
		packageName = p;
	}

	/**
	 * This is the primary setter used to provide the resource bundle to retrieve the name-value pairs
	 * as keys in order to populate attributes in an object to fill.
	 * 
	 * @param rb
	 * 			The newly set resource bundle containing properties.  Cannot be null or else a {@link AppException} is thrown when the
	 * 			<code>fillObject()</code> method is called.
	 */
	public void setResourceBundle(ResourceBundle rb) {
		resourceBundle = rb;
	}

	
	/**
	 * This method goes through each of the attributes in the assigned <code>resourceBundle</code> and attempts to
	 * fill matching properties in the provided object by using BeanUtils to look up the property types and
	 * set the appropriate kind of parsed object.
	 * 
	 * @param toFill
	 * 			The object to fill with the properties in the resource bundle.
	 * @throws AppException
	 * 			Thrown if the <code>resourceBundle</code> or the resource location is not set, or a resource
	 * 			cannot be loaded.
	 */
	public void fillObject(Object toFill) throws AppException {
		if (resourceBundle == null) {
			throw new AppException("Resource Bundle not set.");
		}

		Enumeration<String> keys = resourceBundle.getKeys();

		while (keys.hasMoreElements()) {
			// Loop through each resource key
			String key = keys.nextElement();
			String value = resourceBundle.getString(key); // Get the value

			// Make sure the property starts with a lowercase letter
			if (Character.isUpperCase(key.charAt(0))) {
				// Keys are bean property names: "Title" becomes "title". An empty key would throw
				// StringIndexOutOfBoundsException here.
				key = key.substring(0, 1).toLowerCase() + key.substring(1);
			}

			Class<?> propertyClass = BeanUtils.getPropertyType(toFill, key);

			if (propertyClass == null) {
				// Property does not exist for this object
				continue;
			}

			// Check for special cases, like Colors and Byte arrays
			if (propertyClass.isArray() && propertyClass.getName().equals("[B") && value.length() > 0) {
				// Byte array; read the value as a resource filename

				InputStream is = null;

				try {
					switch (resourceLocation) {
					case SYSTEM: {
						// Loads resource from current package 
						String canonicalPath = packageName.replace('.', '/') + '/' + value;
						// Each ".." is removed together with the element before it, because
						// classloader lookups do not normalize paths.
						canonicalPath = getCanonicalResourcePath(canonicalPath);
						is = Thread.currentThread().getContextClassLoader().getResourceAsStream(canonicalPath);
						break;
					}
					case ZIP: {
						// Load resource from zip file
						ZipEntry zippedFile = zipResource.getEntry(value);
						// A missing zip entry stops the whole fill, while a missing classpath
						// resource only skips this key.
						if (zippedFile == null) {
							throw new AppException("File: " + value+ " was not found in the export archive.");
						}
						is = zipResource.getInputStream(zippedFile);
						break;
					}
					default:
						// Resource type not set
						throw new AppException("Resource Location not set.");
					}

					if (is == null) {
						log.debug("Resource: " + value + " was not found.");
						// The continue skips only this property; the remaining keys are still
						// filled.
						continue;
					}

					// Get the raw data
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						byte[] buf = new byte[8192];
						int size = 0;
						
						// read returns -1 at end of stream; stopping on 0 as well ends the copy
						// early if a stream ever returns 0.
						while ((size = is.read(buf)) > 0) {
							baos.write(buf, 0, size);
						}
						
						// An IOException during the copy is swallowed, so the property stays unset
						// and the filling goes on.
						BeanUtils.setProperty(toFill, key, baos.toByteArray());
					} catch (IOException ioe) {
						// a read failure leaves the property unset
					} finally {
						try { baos.close(); } catch (IOException e) { } // ignore exception
						// Both streams are closed here for each resource, including on a read
						// failure.
						try { is.close(); } catch (IOException e) { } // ignore exception
					} // try: copy image data
				} catch (IOException ioe) {
					throw new AppException("Error loading resource: " + ioe.getMessage(), ioe);
				} // try: attempt to read file input
			}

			else if (propertyClass.equals(Color.class)) {
				// Color value
				if (value.startsWith("#")) {
					// Remove preceding # sign for Java format
					value = value.substring(1);
				}
				// Short values are padded on the right: "#f0" becomes "f00000", which is red 0xf0,
				// green 0 and blue 0.
				while (value.length() < 6) {
					// Add additional zeros on the end if only given partial value (to
					// make sure we give a RGB value at the end
					value = value + "0";
				}
				try { // Build Java color object
					int[] rgb = new int[3];
					// Only the first six hex digits are used, so any alpha digits after them are
					// ignored.
					rgb[0] = Integer.parseInt(value.substring(0, 2), 16);
					rgb[1] = Integer.parseInt(value.substring(2, 4), 16);
					rgb[2] = Integer.parseInt(value.substring(4, 6), 16);
					BeanUtils.setProperty(toFill, key, new Color(rgb[0], rgb[1], rgb[2]));
				} catch (NumberFormatException nfe) {
					// an unparsable color leaves the property unset
				}

			}

			else if (propertyClass.equals(Integer.class)) {
				// Integer value
				BeanUtils.setProperty(toFill, key, new Integer(value));
			}

			else if (propertyClass.equals(Boolean.class)) {
				// Boolean value
				BeanUtils.setProperty(toFill, key, Boolean.valueOf(value));
			}

			else {
				// Default is a property of type String
				BeanUtils.setProperty(toFill, key, value);
			}
		}
	}

	/**
	 * This method parses a resource URI path and removes any pathing sequences of the
     * type "../" together with the preceding path element. A resource path is not
     * normalized automatically for resource retrieval.
	 * 
	 * @param resourcePath
	 *            The resource path to normalize
	 * @return the resourcePath normalized, with each ".." removed along with the
	 *         preceding path element
	 */
	public String getCanonicalResourcePath(String resourcePath) {
		StringBuilder normalizedPath = new StringBuilder();
		normalizedPath.append(resourcePath);
		// This repeats until no ".." is left; "a/b/../c" becomes "a/c".
		while (normalizedPath.indexOf("..") != -1) {
			int removePos = normalizedPath.indexOf("..");
			//the indexOf function indexes in the opposite direction than
			//then one we're looking for so we flip it
			StringBuilder reversedPath = new StringBuilder();
			reversedPath.append(normalizedPath.toString());
			reversedPath.reverse();
			// This maps the forward index of ".." into the reversed string, then skips past the
			// two dots to find the slash that starts the preceding element.
			int lastIndexOf = reversedPath.length() - (removePos + 1); //because of 0 based array
			lastIndexOf += 2; //to account for the ".." characters
			// With no slash before "..", indexOf returns -1, beginPos becomes the length, and
			// replace throws, so a ".." must follow a '/'-separated element.
			int beginPos = reversedPath.indexOf("/", lastIndexOf);
			//re-flipping while calculating
			beginPos = reversedPath.length() - (beginPos + 1); //start of the removed range
			normalizedPath.replace(beginPos, removePos + 2, "");
		}
		return normalizedPath.toString();
	}
	
}
