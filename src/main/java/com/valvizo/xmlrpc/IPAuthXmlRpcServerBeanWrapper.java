/*
 * Exposes a bean's public methods as an authenticated XML-RPC handler. Each call is matched by
 * reflection to a method of the wrapped bean, checked against the bean's per-IP access rule,
 * recorded as activity and then invoked. Lookup first tries the request parameters plus the
 * caller's IP as a trailing String, then the parameters alone, so a bean method may choose to
 * receive the IP. The pass argument is not consulted.
 */
package com.valvizo.xmlrpc;

import com.valvizo.util.BeanUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.apache.xmlrpc.AuthenticatedXmlRpcHandler;
import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link AuthenticatedXmlRpcHandler} wrapper for rpc methods.
 */
public class IPAuthXmlRpcServerBeanWrapper
	implements AuthenticatedXmlRpcHandler
{
	private static final Logger log = LoggerFactory.getLogger(IPAuthXmlRpcServerBeanWrapper.class);
	private final BaseXmlRpcServerBean serverBean;

	public IPAuthXmlRpcServerBeanWrapper(BaseXmlRpcServerBean serverBean) {
		this.serverBean = serverBean;
	}

	@Override
	public Object execute(String methodName, Vector params, String ip, String pass) throws Exception {
		// The server hands over "Handler.method"; the bean is looked up by the method part.
		methodName = methodName.substring(methodName.lastIndexOf('.') + 1);
		/*
		 * Append the caller's IP so that bean methods may take it as their
		 * last parameter.
		 */
		params.add(ip);

		/*
		 * find Methods from serverBean with variable parameter list.
		 */
		Method method = findServerBeanMethod(methodName, params);

		// No method takes the IP, so drop it and retry with the caller's parameters alone. The
		// vector is changed in place, so the IP stays in it only when the first lookup matched.
		if(method == null) {
			params.remove(params.size()-1);
			method = findServerBeanMethod(methodName, params);
		}

		// Neither signature matched; this gives the same access-denied text as a refused IP.
		if (method == null) {
			throw new XmlRpcException(0, "Access denied to " +
					BeanUtils.getShortClassName(serverBean.getClass()) + '.' +
					methodName + " for request from IP " + ip + '.');
		}

		// getMethod also finds inherited public methods, so without this check names such as
		// toString or wait could be called remotely.
		if (method.getDeclaringClass() == Object.class) {
			throw new XmlRpcException(0, "Invoker can't call methods defined in java.lang.Object");
		}

		if(!serverBean.hasAccess(ip, methodName)) {
			log.info("Denying " + ip + " access to handler " +
					BeanUtils.getShortClassName(serverBean.getClass()) + '.' + methodName);
			throw new XmlRpcException(0, "Access denied to " +
					BeanUtils.getShortClassName(serverBean.getClass()) + '.' +
					methodName + " for request from IP " + ip + '.');
		}

		// Activity is recorded only after access is granted and before the invocation, so a call
		// that then fails still counts.
		serverBean.registerActivity(ip);

		/*
		 * And call the requested method.
		 */
		Object returnValue = null;

		try {
			returnValue = method.invoke(serverBean, getParametersAsArgumentArray(params));
		} catch (IllegalAccessException | IllegalArgumentException iae) {
			throw iae;
		} catch (InvocationTargetException it_e) {
			// The bean's own XmlRpcException passes through with its fault code; any other
			// exception becomes a plain Exception carrying only its toString text.
			Throwable t = it_e.getTargetException();

			if (t instanceof XmlRpcException) {
				throw (XmlRpcException) t;
			} else {
				throw new Exception(t.toString());
			}
		}

		return returnValue;
    }

	private Method findServerBeanMethod(String methodName, Vector<?> params) {
		Class<?>[] argClasses = null;

		if (params != null) {
			argClasses = new Class<?>[params.size()];

			for (int i = 0; i < params.size(); i++) {
				Object argValue = params.elementAt(i);

				if (argValue instanceof Integer) {
					argClasses[i] = Integer.TYPE;
				} else if (argValue instanceof Double) {
					argClasses[i] = Double.TYPE;
				} else if (argValue instanceof Boolean) {
					argClasses[i] = Boolean.TYPE;
				} else {
					argClasses[i] = argValue.getClass();
				}
			}
		}

		Method method = null;

		try {
			method = serverBean.getClass().getMethod(methodName, argClasses);
		} catch (NoSuchMethodException | SecurityException e) {
			/*
			 * NoSuchMethodException
			 *   The method does not exist.
			 * SecurityException
			 *   There's a SecurityManager system installed and it does not grant permission for this method.
			 */
		}

		return method;
	}

	/**
	 * Copies the arguments in order; a null vector gives a null array, which Method.invoke treats
	 * as no arguments.
	 */
	private Object[] getParametersAsArgumentArray(Vector<?> params) {
		Object[] argValues = null;

		if (params != null) {
			argValues = new Object[params.size()];

			for (int i = 0; i < params.size(); i++) {
				argValues[i] = params.elementAt(i);
			}
		}

		return argValues;
	}
}
