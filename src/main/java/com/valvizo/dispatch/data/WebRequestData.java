package com.valvizo.dispatch.data;

import com.valvizo.util.BeanUtils;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container for request data and form parameters associated with a server HTTP
 * request.
 *
 * @see RequestData
 */
public class WebRequestData extends RequestData {

	private static final long serialVersionUID = -3862401432738427134L;
	private static final Logger log = LoggerFactory.getLogger(WebRequestData.class);
	public static final String MULTIPART_FORM_CONTENT_TYPE = "multipart/form-data";

	/**
	 * The underlying HTTP request data. This Request might or might not have
	 * been processed yet.
	 */
	private HttpServletRequest request = null;

	/** Parameters for this request */
	private Map<String, Object> parameters = new HashMap<String, Object>();

	/** Cookies for this request */
	private Map<String, Cookie> cookies = new HashMap<String, Cookie>();

	/** File names uploaded, if any */
	private Map<String, String> fileNames = null;

	/**
	 * The files themselves in binary format, so that the user can do whatever
	 * they wish with it.
	 */
	private Map<String, Object> fileContents = null;

	/**
	 * Private constructor. Use
	 * {@link #createFromRequest(HttpServletRequest)} or {@link #createEmpty()}.
	 */
	private WebRequestData() {
		super();
	}

	/**
	 * Returns an empty WebRequestData.
	 * @return An empty WebRequestData
	 */
	public static WebRequestData createEmpty() {
		return new WebRequestData();
	}

	/**
	 * Populate a new RequestData instance from an incoming
	 * {@link HttpServletRequest}.
	 *
	 * @param request Server Request
	 * @return WebRequestData Data retrieved from a request
	 */
	public static WebRequestData createFromRequest(HttpServletRequest request) {
		WebRequestData webRequestData = new WebRequestData();
		webRequestData.populateData(request);
		return webRequestData;
	}

	/**
	 * Creates a new instance of the WebRequestData with the specified parameters
	 * and attributes.
	 *
	 * @param parameterList
	 *            List of request parameters
	 * @param attributeList
	 *            List of global request attributes
	 */
	public WebRequestData(List<Parameter> parameterList, List<Attribute> attributeList) {
		this.addParameters(parameterList);
		this.addAttributes(attributeList);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addAttributes(List<Attribute> attributeList) {
		super.addAttributes(attributeList);
		addAttributesToRequest(attributeList);
	}

	/**
	 * Add an attribute to the request. This method is provided so that this
	 * object can be used as a vehicle for communicating with other pages using
	 * the request.
	 *
	 * @param attributeList List of attributes
	 */
	protected void addAttributesToRequest(List<Attribute> attributeList) {
		if (request != null) {
			for (Attribute attribute : attributeList) {
				String key = attribute.getKey();
				Object val = attribute.getValue();
				request.setAttribute(key, val);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAttributes(List<Attribute> attributeList) {
		super.setAttributes(attributeList);
		setAttributesToRequest(attributeList);
	}

	/**
	 * Set an attribute to the request and removes all pre-existing stored
	 * attributes.
	 *
	 * @param attributeList
	 *            List of attributes to set
	 */
	protected void setAttributesToRequest(List<Attribute> attributeList) {
		// Erase all existing attributes in the request, except what is specified
		if (request != null) {
			String nextName = null;
			for (Enumeration<String> attributeNames = request.getAttributeNames(); attributeNames.hasMoreElements();) {
				nextName = attributeNames.nextElement();
				// Setting an attribute to null removes it from the servlet request.
				request.setAttribute(nextName, null);
			}
		}

		addAttributesToRequest(attributeList);
	}

	/**
	 * Adds all parameters in the provided list into the current request data.
	 *
	 * @param parameterList
	 *            List of parameters to add to the request
	 */
	public void addParameters(List<Parameter> parameterList) {
		for (Parameter parameter : parameterList) {
			String key = parameter.getKey();
			Object val = parameter.getValue();
			parameters.put(key, val);
		}
	}

	/**
	 * Replaces all parameters in the current request with the ones in the
	 * provided list.
	 *
	 * @param parameterList
	 *            List of parameters to set
	 */
	public void setParameters(List<Parameter> parameterList) {
		this.parameters.clear();
		addParameters(parameterList);
	}

	/** Internal method to hydrate new instance of this class with data from request. */
	protected void populateData(HttpServletRequest request) {
		this.request = request;
		// Calls getSession(), which creates an HTTP session if the client has none.
		this.setSessionID(request.getSession().getId());

		// Is this a file capable form submission?
		String contentType = request.getHeader("Content-Type");
		if (contentType != null && contentType.startsWith(MULTIPART_FORM_CONTENT_TYPE)) {
			log.debug("File capable form submitted - processing upload");
			try {
				DiskFileUpload fileUpload = new DiskFileUpload();
				// Uploads larger than 100000000 bytes in total are rejected, and items below that
				// threshold stay in memory.
				fileUpload.setSizeMax(100000000);
				fileUpload.setSizeThreshold(100000000);
				fileUpload.setRepositoryPath(System.getProperty("java.io.tmpdir"));

				// Hash to store file names for files uploaded
				fileNames = new HashMap<String, String>();

				// Hash to store contents of files uploaded
				fileContents = new HashMap<String, Object>();

				// Go through all uploading items
				List<FileItem> items = fileUpload.parseRequest(request);
				for (FileItem item : items) {
					if (item.isFormField()) {
						// Process a regular form field
						String name = item.getFieldName();
						// Browsers send the fields in the page's encoding (UTF-8) and seldom name it.
						String encoding = request.getCharacterEncoding();
						String value;
						try {
							value = item.getString(encoding != null ? encoding : "UTF-8");
						} catch (UnsupportedEncodingException e) {
							value = item.getString();
						}
						// A repeated field name turns the value into a String array, growing it by
						// one for each further occurrence, in submission order.
						if (parameters.containsKey(name)) {

							Object existingValue = parameters.get(name);
							if (existingValue instanceof String[]) {
								String[] array = (String[]) existingValue;
								String[] newArray = new String[array.length + 1];
								System.arraycopy(array, 0, newArray, 0, array.length);
								newArray[array.length] = value;
								parameters.put(name, newArray);
							} else {
								String[] array = new String[2];
								array[0] = (String) existingValue;
								array[1] = value;
								parameters.put(name, array);
							}

						} else {
							// Put into the parameters hash to make accessible to
							// application programs
							parameters.put(name, value);
						}

					} else {
						// Process a file upload
						if (item.getSize() == 0L) {
							// Empty file inputs, such as a field left blank, are skipped and do
							// not appear in fileNames or fileContents.
							continue;
						}
						String fieldName = item.getFieldName();
						String filename = item.getName();
						// Keeps only the last path segment, since some browsers send the full
						// client path using either '/' or '\' separators.
						int pos = filename.lastIndexOf('/');
						if (pos == -1) {
							pos = filename.lastIndexOf('\\');
						}
						if (pos != -1) {
							filename = filename.substring(pos + 1);
						}
						fileNames.put(fieldName, filename);
						// get binary data
						File diskFile = ((DiskFileItem) item).getStoreLocation();
						// A null store location means the item is held in memory, so the bytes are
						// stored; otherwise the temporary file is stored.
						if (diskFile == null) {
							byte[] fileContents = item.get();
							this.fileContents.put(fieldName, fileContents);
						} else {
							this.fileContents.put(fieldName, diskFile);
						}
					}
				}
			} catch (FileUploadException ex) {
				if (log.isDebugEnabled()) {
					log.debug("Exception File upload failed: " + ex.toString());
				}
			}
		} else {
			// Put all of the form fields in a hash table that can be
			// easily managed by the program modules.
			for (Object o : request.getParameterMap().keySet()) {
				String key = (String) o;
				String[] val = request.getParameterValues(key);
				// A single value is stored as a String and several as a String array; getParameter
				// throws for the array form.
				if (val.length == 1) {
					parameters.put(key, val[0]);
				} else {
					parameters.put(key, val);
				}
			}
		}

		// Copy all request attributes to request data's attributes
		// using setAttribute, which will also update the request attribute
		for (Enumeration<?> attributes = request.getAttributeNames(); attributes.hasMoreElements();) {
			String key = (String) attributes.nextElement();
			Object val = request.getAttribute(key);
			// Goes through setAttribute so each value is held both here and on the servlet
			// request.
			setAttribute(key, val);
		}

		Cookie[] cookieArray = request.getCookies();
		if (cookieArray != null && cookieArray.length > 0) {
			for (Cookie cookie : Arrays.asList(cookieArray)) {
				cookies.put(cookie.getName(), cookie);
			}
		}
	}

	/**
	 * Replaces the data of this request with the data from the provided
	 * request, including its parameters.
	 *
	 * @param sourceData Request data to copy from
	 */
	public void replaceWithDataFrom(WebRequestData sourceData) {
		super.replaceWithDataFrom(sourceData);
		setParameters(sourceData.getParameterObjects());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAttribute(String key, Object value) {
		super.setAttribute(key, value);
		if (request != null) {
			request.setAttribute(key, value);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAttributeObject(Attribute attribute) {
		super.setAttributeObject(attribute);
		if (request != null) {
			request.setAttribute(attribute.getKey(), attribute.getValue());
		}
	}

	/**
	 * Loads the properties of the provided object instance with the attributes
	 * and parameters in this RequestData.
	 *
	 * @param actionInstance
	 *            Instance of the action to load data
	 * @param excludeAttributeNames
	 *            Attribute names that should not be loaded
	 */
	@Override
	public void loadProperties(Object actionInstance, String[] excludeAttributeNames) {
		super.loadProperties(actionInstance, excludeAttributeNames);

		for (Map.Entry<String, Object> stringObjectEntry : parameters.entrySet()) {
			Object val = stringObjectEntry.getValue();
			BeanUtils.setProperty(actionInstance, stringObjectEntry.getKey(), val);
		}
	}

	/**
	 * Return a List of all the parameters as Parameter instances.
	 *
	 * @return Parameters in a list of key-value pairs
	 */
	public List<Parameter> getParameterObjects() {
		List<Parameter> paramList = new ArrayList<Parameter>();

		for (Map.Entry<String, Object> stringObjectEntry : parameters.entrySet()) {
			Object val = stringObjectEntry.getValue();
			paramList.add(new Parameter(stringObjectEntry.getKey(), val));
		}

		return paramList;
	}

	/**
	 * Return the value of the requested inbound request parameter.
	 *
	 * @param key Parameter key.
	 * @return The requested parameter. If the parameter is an array, throws an
	 *         IllegalArgumentException. If the specified parameter does not exist,
	 *         returns null.
	 */
	public String getParameter(String key) {
		Object object = parameters.get(key);
		if (object instanceof String[]) {
			throw new IllegalArgumentException("Parameter " + key + " is an array.");
		}

		// Returns null for a missing key; a non-String value such as an Integer from setParameter
		// throws ClassCastException.
		return (String) object;
	}

	/**
	 * Tell if the parameter is an array of strings.
	 *
	 * @param key Parameter key.
	 * @return True if the parameter is an array
	 */
	public boolean isParameterArray(String key) {
		return parameters.get(key) instanceof String[];
	}

	/**
	 * Supports getting the value of a particular item in an inbound parameter
	 * array, based on the index provided by the caller. If the parameter is not
	 * an array, it is treated as a single-element array.
	 *
	 * @param key Parameter key
	 * @param index Parameter index
	 * @return Requested parameter. If the requested index is out of range,
	 *         returns null.
	 */
	public String getParameter(String key, int index) {
		String[] array = getParameterArray(key);
		// A missing key makes getParameterArray return null, so this throws NullPointerException;
		// a negative index throws as well.
		if (index >= array.length) {
			return null;
		} else {
			return array[index];
		}
	}

	/**
	 * Return an array of values associated with the parameter of interest. If
	 * the individual value, simply returns a single-element array. If the
	 * parameter does not exist, returns null.
	 *
	 * @param key Parameter key.
	 * @return String array of parameters
	 */
	public String[] getParameterArray(String key) {
		Object o = parameters.get(key);
		if (o instanceof String) {
			return new String[]{(String) o};
		}

		return (String[]) o;
	}

	/**
	 * Return an array of values associated with the parameter of interest.
	 * Similar to the {@link #getParameterArray(java.lang.String)} method
	 * except that only non-empty values associated with the provided key will
	 * be returned in an array.
	 *
	 * @param key Parameter key.
	 * @return String array of parameters
	 */
	public String[] getPopulatedParameterArray(String key) {
		String[] parameterArray = getParameterArray(key);
		List<String> parameterList = new ArrayList<String>();
		// A missing key yields a null array and this throws NullPointerException.
		for (String parameter : Arrays.asList(parameterArray)) {
			if (!StrUtil.isEmpty(parameter)) {
				parameterList.add(parameter);
			}
		}
		return parameterList.toArray(new String[parameterList.size()]);
	}

	/** Clears all parameters associated with this request. */
	public void clearParameters() {
		parameters.clear();
	}

	/**
	 * Assign a value to a single parameter.
	 *
	 * @param key Parameter key.
	 * @param value Parameter value
	 */
	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	/**
	 * Set a single value in a parametric array, growing the array if the
	 * index is beyond its end. A single existing value becomes the first
	 * element of the array.
	 *
	 * @param key Parameter key.
	 * @param index Index value
	 * @param value Parameter value
	 */
	public void setParameter(String key, int index, String value) {
		String[] array;
		if (parameters.containsKey(key)) {

			Object currentValue = parameters.get(key);
			if (currentValue instanceof String[]) {
				array = (String[]) currentValue;
				if (index >= array.length) {
					// Grows the array to index + 1; the gap slots stay null until
					// setParameterArray turns them into "".
					String[] newArray = new String[index + 1];
					System.arraycopy(array, 0, newArray, 0, array.length);
					array = newArray;
				}
			} else {
				// An existing single value becomes element 0, so writing at index 0 replaces it.
				array = new String[index + 1];
				array[0] = (String) currentValue;
			}
		} else {
			array = new String[index + 1];
		}

		array[index] = value;
		setParameterArray(key, array);
	}

	/**
	 * Set an associated array of values.
	 *
	 * @param key Parameter key.
	 * @param array String array of values to be forced into a parameter
	 */
	public void setParameterArray(String key, String[] array) {
		// Replace nulls with ""
		for (int i = 0; i < array.length; i++) {
			// Fills null entries with "" in place, so the caller's array is changed and stored
			// without copying.
			if (array[i] == null) {
				array[i] = "";
			}
		}
		parameters.put(key, array);
	}

	/**
	 * Removes a parameter from the current request.
	 *
	 * @param key Parameter key
	 */
	public void removeParameter(String key) {
		parameters.remove(key);
	}

	/**
	 * Set parameter name/value pair based upon parameter transport object.
	 *
	 * @param parameter Name/value transport object.
	 */
	public void setParameterObject(Parameter parameter) {
		String key = parameter.getKey();
		Object value = parameter.getValue();

		if (value == null) {
			value = "";
		}

		// Values that are neither String nor String array are silently dropped.
		if (value instanceof String) {
			setParameter(key, value);
		} else if (value instanceof String[]) {
			setParameterArray(key, (String[]) value);
		}
	}

	/**
	 * Get a handle to the HTTP request.
	 *
	 * @return HttpServletRequest
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * Tell if the inbound request contains a valued parameter (not an empty
	 * string) associated with the parameter of interest.
	 *
	 * @param parameterKey Parameter key of interest.
	 * @return True if the parameter has a value, false if it is missing or has
	 *         the empty string as its value
	 */
	public boolean hasParameter(String parameterKey) {
		Object param = parameters.get(parameterKey);
		boolean has = true;
		// An empty string counts as absent; a String array is present, since its toString is never
		// empty.
		if (param == null || param.toString().length() == 0) {
			has = false;
		}
		return has;
	}

	/**
	 * Tell if the inbound request contains a valued parameter (not an empty
	 * string) associated with the parameter of interest that equals the
	 * given value.
	 *
	 * @param parameterKey Parameter key of interest.
	 * @param value Value to compare with
	 * @return True if the parameter has a value equal to the given one
	 */
	public boolean hasParameter(String parameterKey, String value) {
		if (this.hasParameter(parameterKey)) {
			if (this.isParameterArray(parameterKey)) {
				return Arrays.asList(this.getParameterArray(parameterKey)).contains(value);
			}
			return this.getParameter(parameterKey).equals(value);
		}
		return false;
	}

	/**
	 * Tells if the request contains an associated session attribute of interest.
	 *
	 * @param attributeKey Session attribute key of interest.
	 * @return True if has session attribute
	 */
	public boolean hasSessionAttribute(String attributeKey) {
		// getSession(false) is used so checking never creates a session.
		if (request != null && request.getSession(false) != null) {
			Object attr = request.getSession(false).getAttribute(attributeKey);
			if (attr == null) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns an attribute from the request's user session, or null if this
	 * attribute does not exist.
	 *
	 * @param attributeKey Key of interest
	 * @return Session attribute of interest
	 */
	public Object getSessionAttribute(String attributeKey) {
		if (hasSessionAttribute(attributeKey)) {
			return request.getSession(false).getAttribute(attributeKey);
		}

		return null;
	}

	/**
	 * Stores an attribute in the session, if one exists.
	 *
	 * @param attributeKey
	 *            Attribute key to set
	 * @param attribute
	 *            Attribute to save in the session
	 */
	public void setSessionAttribute(String attributeKey, Object attribute) {
		if (request == null || request.getSession(false) == null) {
			return;
		}

		request.getSession(false).setAttribute(attributeKey, attribute);
	}

	/**
	 * Tells if the request contains a cookie of interest.
	 *
	 * @param cookieKey
	 *            Cookie key to check
	 * @return True if a the cookie exists
	 */
	public boolean hasCookie(String cookieKey) {
		return cookies.containsKey(cookieKey);
	}

	/**
	 * Returns an cookie from the request's cookies, or null if this cookie
	 * does not exist.
	 *
	 * @param cookieKey
	 *            Key of interest
	 * @return Cookie associated with the key
	 */
	public Cookie getCookie(String cookieKey) {
		if (hasCookie(cookieKey)) {
			return cookies.get(cookieKey);
		}

		return null;
	}

	/**
	 * Returns true if this request contains file uploads.
	 *
	 * @return True if the request has uploaded files
	 */
	public boolean hasFiles() {
		return fileContents != null && fileContents.size() > 0;
	}

	/**
	 * Returns a map of field names to file names. This map contains entries
	 * only for those files that have been successfully uploaded.
	 *
	 * @return Map of parameter names to uploaded files
	 */
	public Map<String, String> getFileNames() {
		return fileNames;
	}

	/**
	 * Returns the file name associated with the provided field name.
	 *
	 * @param fieldName
	 *            Field name of the file uploaded
	 *
	 * @return File name associated with the field
	 */
	public String getFileName(String fieldName) {
		// fileNames is null unless a multipart request was parsed, so this throws
		// NullPointerException for ordinary requests; getFileContentsAs* behave the same.
		return fileNames.get(fieldName);
	}

	/**
	 * Returns the directory name as a string associated with the provided field name.
	 *
	 * @param fieldName
	 *            Field name of the directory uploaded
	 *
	 * @return Directory associated with the field
	 */
	public String getDirName(String fieldName) {
		return (String) parameters.get(fieldName);
	}

	/**
	 * Returns the contents of a file as a stream for the file associated with
	 * the provided field name.
	 *
	 * @param fieldName
	 *            Field name of the file uploaded
	 *
	 * @return Contents of a file
	 *
	 * @throws FileNotFoundException
	 *             If the file is not found
	 */
	public InputStream getFileContentsAsStream(String fieldName) throws FileNotFoundException {

		Object filedata = fileContents.get(fieldName);

		if (filedata instanceof File) {
			return new FileInputStream((File) filedata);
		} else if (filedata instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) filedata);
		} else {
			return null;
		}
	}

	/**
	 * Returns the contents of a file as a byte[] array for the file associated
	 * with the provided field name.
	 *
	 * @param fieldName Field name of the file uploaded
	 * @return Contents of a file
	 * @throws IOException Exception thrown if the file is not fetched properly
	 */
	public byte[] getFileContentsAsBytes(String fieldName) throws IOException {

		Object filedata = fileContents.get(fieldName);

		if (filedata instanceof File) {
			return FileUtil.loadFileBytes((File) filedata);
		} else if (filedata instanceof byte[]) {
			return (byte[]) filedata;
		} else {
			return null;
		}
	}

	/**
	 * @return The user agent string from the servlet request.
	 */
	public String getUserAgent() {
		return getUserAgent(request);
	}

	/**
	 * @return true if the current user agent is from Microsoft Internet Explorer;
	 * false otherwise.
	 */
	public boolean isUserAgentMSIE() {
		return isUserAgentMSIE(request);
	}

	/**
	 * @param request the servlet request
	 * @return the user agent string as passed by the client
	 */
	public static String getUserAgent(HttpServletRequest request) {
		if (request != null) {
			return request.getHeader("User-Agent");
		}

		return null;
	}

	/**
	 * Checks whether the user agent is Microsoft Internet Explorer.
	 *
	 * @param request the servlet request
	 * @return true if the current user agent is from IE; false otherwise.
	 */
	public static boolean isUserAgentMSIE(HttpServletRequest request) {
		String userAgent = getUserAgent(request);
		boolean isMSIE = false;
		if (userAgent != null && userAgent.contains("MSIE")) {
			isMSIE = true;
		}
		return isMSIE;
	}

	/**
	 * Checks whether the user agent is Safari.
	 *
	 * @param request the servlet request
	 * @return true if the current user agent is from Safari; false otherwise.
	 */
	public static boolean isUserAgentSafari(HttpServletRequest request) {
		String userAgent = getUserAgent(request);
		boolean isSafari = false;
		if (userAgent != null && (userAgent.contains("Safari") || userAgent.contains("AppleWebKit"))) {
			isSafari = true;
		}
		return isSafari;
	}
}
