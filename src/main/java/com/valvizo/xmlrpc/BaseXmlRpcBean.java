package com.valvizo.xmlrpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic XML-RPC Access class which serves as the base for other classes. Contains various utility methods to
 * serialize Java objects and primitives into raw byte arrays, back and forth.
 */
public abstract class BaseXmlRpcBean {
	private static final Logger log = LoggerFactory.getLogger(BaseXmlRpcBean.class);

    /**
     * Classes a serialized message may hold: the program's own objects and the JDK values, collections, dates and
     * colours they carry. Reading a message with any other class fails with an InvalidClassException.
     */
    private static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.Config.createFilter(
            "com.valvizo.**;java.lang.*;java.util.*;java.sql.*;java.math.*;java.awt.Color;sun.util.calendar.ZoneInfo;!*");

    /**
     * Serialize a Java object.
     *
     * @param obj Java object to serialize.
     * @return Byte array containing the serialized object.
     * @throws IOException
     */
    public static byte[] ObjToByteArray(Object obj) throws IOException {
        // Write to a byte array...
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(obj);
        }
        return baos.toByteArray();
    }

    /**
     * Unserialize a byte array into a Java object.
     *
     * @param in Byte array containing the serialized object.
     * @return Java object de-serialized from byte array.
     * @throws IOException
     */
    public static Object ObjFromByteArray(byte[] in) throws IOException {
        Object out = null;

        // Read from the byte array...
        ByteArrayInputStream bais = new ByteArrayInputStream(in);
        try {
            try (ObjectInputStream ois = new XmlRpcObjectInputStream(bais)) {
                out = ois.readObject();
            }
        } catch (ClassNotFoundException ex) {
            String msg = "ClassNotFoundException during object read: " + ex.getMessage();
            log.info(msg, ex);
            throw new IOException(msg);
        }

        return out;
    }

    /**
     * XML RPC Object Input Stream class.
     */
    private static class XmlRpcObjectInputStream extends ObjectInputStream {
        /** Map of primitive classes. */
        private static final Map<String, Class<?>> primClasses = new HashMap<>(8, 1.0F);

        // Initialize the primitive classes map.
        static {
            primClasses.put("boolean", Boolean.TYPE);
            primClasses.put("byte", Byte.TYPE);
            primClasses.put("char", Character.TYPE);
            primClasses.put("short", Short.TYPE);
            primClasses.put("int", Integer.TYPE);
            primClasses.put("long", Long.TYPE);
            primClasses.put("float", Float.TYPE);
            primClasses.put("double", Double.TYPE);
            primClasses.put("void", Void.TYPE);
        }

        /**
         * Constructor for the XML RPC object input stream.
         *
         * @param in Java input stream object.
         * @throws IOException
         */
        public XmlRpcObjectInputStream(InputStream in) throws IOException {
            super(in);
            setObjectInputFilter(MESSAGE_CLASSES);
        }

        /**
         * Resolves the java class.
         *
         * @param desc ObjectStreamClass description.
         * @return Java class object.
         * @throws IOException
         * @throws ClassNotFoundException
         */
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Get the class name and try to create a class, first via the default means. If that fails
            // check our primitive classes map...

            String name = desc.getName();

            try {
                return Class.forName(name, false, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException ex) {
                Class<?> cl = primClasses.get(name);

                if (cl != null) {
                    return cl;
                } else {
                    throw ex;
                }
            }
        }
    }

    /**
     * Unpack an object from a byte array.
     *
     * @param in Byte array containing the serialized object.
     * @return Java object.
     * @throws IOException
     */
    public static Object unpackObject(byte[] in) throws IOException {
        /*
         * Using Java serialization to allow the program's objects to be transferred without having to do manual
         * serialization.
         */
        Object obj = ObjFromByteArray(in);

        if (XmlRpcNullObject.class.getName().equals(obj.getClass().getName())) {
            return null;
        }

        return obj;
    }

    /**
     * Unpack an integer from a byte array.
     *
     * @param in Byte array containing the serialized integer.
     * @return Integer.
     * @throws IOException
     */
    public static int unpackInt(byte[] in) throws IOException {
        return ((Number) unpackObject(in)).intValue();
    }

    /**
     * Unpack a float from a byte array.
     *
     * @param in Byte array containing the serialized float.
     * @return Float.
     * @throws IOException
     */
    public static float unpackFloat(byte[] in) throws IOException {
        return ((Number) unpackObject(in)).floatValue();
    }

    /**
     * Unpack a boolean from a byte array.
     *
     * @param in Byte array containing the serialized boolean.
     * @return Boolean.
     * @throws IOException
     */
    public static boolean unpackBoolean(byte[] in) throws IOException {
        return ((Boolean) unpackObject(in)).booleanValue();
    }

    /**
     * Pack a Java object into a byte array.
     *
     * @param obj Java object
     * @return Byte array containing the serialized object.
     * @throws IOException
     */
    public static byte[] packObject(Object obj) throws IOException {
        /*
         * XML-RPC can't handle null objects so we will pack up a null object object if the object to pack is null
         */
        if (obj == null) {
            return ObjToByteArray(new XmlRpcNullObject());
        }

        /*
         * Using Java serialization to allow the program's objects to be transferred without having to do manual
         * serialization.
         */
        return ObjToByteArray(obj);
    }

    /**
     * Pack an integer into a byte array.
     *
     * @param i Integer.
     * @return Byte array containing the serialized integer.
     * @throws IOException
     */
    public static byte[] packObject(int i) throws IOException {
        return packObject(new Integer(i));
    }

    /**
     * Pack a float into a byte array.
     *
     * @param f Float.
     * @return Byte array containing the serialized float.
     * @throws IOException
     */
    public static byte[] packObject(float f) throws IOException {
        return packObject(new Float(f));
    }

    /**
     * Pack a boolean into a byte array.
     *
     * @param b Boolean.
     * @return Byte array containing the serialized boolean.
     * @throws IOException
     */
    public static byte[] packObject(boolean b) throws IOException {
        return packObject(Boolean.valueOf(b));
    }

    /**
     * Class to contain NULL objects since we cannot pass null objects via XML RPC.
     */
    public static class XmlRpcNullObject implements Serializable {
        /** Serial Version Identifier. */
        private static final long serialVersionUID = -6912841136389509879L;
    }
}
