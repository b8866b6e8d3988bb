/*
 * Encodes and decodes IPP binary messages. A request is built with setOperationType and
 * addAttributeSet; buildMessage then writes the header (two version bytes, a two-byte operation id
 * and a four-byte request id), each attribute group behind its delimiter tag, the end tag and any
 * appended bytes. The raw-bytes constructor runs the reverse in buildFromRaw. It fills statusCode
 * instead of operationType, so a parsed message has no operation type and buildMessage needs one
 * set first. toString renders either kind as XML-like text.
 */
package com.valvizo.ipp;

import com.valvizo.ipp.type.IPPAttributeTagType;
import com.valvizo.ipp.type.IPPAttributeType;
import com.valvizo.ipp.type.IPPOperationType;
import com.valvizo.ipp.type.IPPStatusCodeType;
import com.valvizo.ipp.type.IPPValueTagType;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IPPMessage {

   private static final Logger log = LoggerFactory.getLogger(IPPMessage.class);
   private int majorVersionNumber = 1;
   private int minorVersionNumber = 1;
   private IPPOperationType operationType;
   private IPPStatusCodeType statusCode;
   private int requestID = 1;
   private final List<IPPAttributeSet> attributeSets = new ArrayList<IPPAttributeSet>();
   /**
    * Bytes written after the end tag, such as document data; appendByteData replaces any earlier
    * array rather than adding to it.
    */
   private byte[] appendedData;

   public IPPMessage() {
   }

   public IPPMessage(byte[] rawIPPMessage) {
      buildFromRaw(rawIPPMessage);
   }

   public void setRequestID(int requestID) {
      this.requestID = requestID;
   }

   public int getRequestID() {
      return requestID;
   }

   public IPPStatusCodeType getStatusCode() {
      return statusCode;
   }

   public void setOperationType(IPPOperationType operationType) {
      this.operationType = operationType;
   }

   public IPPOperationType getOperationType() {
      return operationType;
   }

   public void addAttributeSet(IPPAttributeSet attributeSet) {
      attributeSets.add(attributeSet);
   }

   public List<IPPAttributeSet> getAttributeSets() {
      return Collections.unmodifiableList(new ArrayList<IPPAttributeSet>(attributeSets));
   }

   public void appendByteData(byte[] byteData) {
      appendedData = byteData;
   }

   /**
    * Returns a fresh list of the groups whose delimiter tag equals tagType, in the order they were
    * added; it is empty when none match.
    */
   public List<IPPAttributeSet> getAttributeSets(IPPAttributeTagType tagType) {
      List<IPPAttributeSet> foundAttributeSets = new ArrayList<IPPAttributeSet>();
      for (IPPAttributeSet attributeSet : attributeSets) {
         if (attributeSet.getAttributeType().equals(tagType)) {
            foundAttributeSets.add(attributeSet);
         }
      }
      return foundAttributeSets;
   }

   // Encodes the value big-endian into the given number of bytes
   private byte[] buildNumeric(long value, int bytes) {
      // Fills from the last byte backwards, taking the low eight bits each time: 258 in two bytes
      // gives 0x01 0x02, and bits above the requested width are dropped, so 0x10000 in two bytes
      // gives 0x00 0x00.
      byte[] output = new byte[bytes];
      for (int pos = bytes - 1; pos >= 0; --pos) {
         output[pos] = (byte) (value & 0xFF);
         value = value >> 8;
      }
      return output;
   }

   public byte[] buildMessage() throws Exception {
      ByteArrayOutputStream message = new ByteArrayOutputStream();
      message.write(buildNumeric(majorVersionNumber, 1));
      message.write(buildNumeric(minorVersionNumber, 1));
      // Throws NullPointerException if no operation type was set, as on a message parsed from raw
      // bytes.
      message.write(buildNumeric(operationType.getId(), 2));
      message.write(buildNumeric(requestID, 4));

      for (IPPAttributeSet attributeSet : attributeSets) {
         // Each group opens with its one-byte delimiter tag, and groups are written in the order
         // they were added.
         message.write(buildNumeric(attributeSet.getAttributeType().getId(), 1));
         for (IPPValueSet valueSet : attributeSet.getValueSets()) {
            boolean firstEntry = true;
            for (IPPValueSetEntry valueEntry : valueSet.getEntries()) {
               message.write(buildNumeric(valueEntry.getType().getValue(), 1));

               // Only the first value carries the attribute name; later values of a multi-valued
               // attribute get a zero name length, which buildFromRaw reads back as belonging to
               // the same attribute.
               if (firstEntry) {
                  firstEntry = false;
                  IPPAttributeType attributeType = valueSet.getAttributeName();
                  message.write(buildNumeric(attributeType.getNameLength(), 2));
                  message.write(attributeType.getName().getBytes());
               } else {
                  message.write(buildNumeric(0, 2));
               }

               if (!valueEntry.getType().isOutOfBound()) {
                  // Booleans take a one-byte value: length 1, then 1 for true and 0 otherwise.
                  if (valueEntry.getType().isBoolean()) {
                     message.write(buildNumeric(1, 2));
                     message.write(valueEntry.getBoolean() == Boolean.TRUE ? 1 : 0);
                  } else if (valueEntry.getType().isInteger()) {
                     // Integers are always four bytes, e.g. 5 becomes 0x00 0x00 0x00 0x05.
                     message.write(buildNumeric(4, 2));
                     Long value = valueEntry.getInteger();
                     message.write(buildNumeric(value, 4));
                  } else {
                     String value = valueEntry.getString();
                     // The length field is the byte count of the encoded string, which may differ
                     // from its character count.
                     byte[] valueBytes = value.getBytes();
                     message.write(buildNumeric(valueBytes.length, 2));
                     message.write(valueBytes);
                  }
               }

            }
         }
      }
      // The end tag closes the attribute section; any appended data follows it with no length
      // field.
      message.write(buildNumeric(IPPAttributeTagType.EndTag.getId(), 1));
      if (appendedData != null) {
         message.write(appendedData);
      }
      return message.toByteArray();
   }

   @Override
   public String toString() {
      StringBuilder output = new StringBuilder();

      output.append("<IPP-Response");
      output.append(" request-id=\"").append(requestID).append('"');
      output.append(" version=\"").append(majorVersionNumber).append('.').append(minorVersionNumber).append('"');
      // Requests show their operation; parsed messages, which have only a status code, show that
      // instead.
      if (operationType != null)
         output.append(" operation-id=\"").append(operationType.getDesc()).append('"');
      else
         output.append(" status-code=\"").append(statusCode).append('"');
      output.append('>').append('\n');

      for (IPPAttributeSet attributeSet : attributeSets) {
         output.append("  <attribute-set name=\"").append(attributeSet.getAttributeType().getDesc()).append("\">\n");
         for (IPPValueSet valueSet : attributeSet.getValueSets()) {
            output.append("    <value-set name=\"").append(valueSet.getAttributeName().getName()).append("\">\n");
            for (IPPValueSetEntry valueEntry : valueSet.getEntries()) {
               output.append("      <value type=\"").append(valueEntry.getType().getDesc()).append("\">");
               if (valueEntry.getType().isBoolean())
                  output.append(valueEntry.getBoolean());
               else if (valueEntry.getType().isInteger())
                  output.append(valueEntry.getInteger());
               else if (valueEntry.getType().isString())
                  output.append(valueEntry.getString());
               output.append("</value>\n");
            }
            output.append("    </value-set>\n");
         }
         output.append("  </attribute-set>\n");
      }

      if (appendedData != null) {
         output.append("  <appended-bytes length=\"").append(appendedData.length).append("\"><![CDATA[");
         output.append(appendedData.toString());
         output.append("]]></appended-bytes>\n");
      }

      output.append("</IPP-Response>");
      return output.toString();
   }

   private void buildFromRaw(byte[] rawData) {
      ByteBuffer byteBuffer = ByteBuffer.wrap(rawData);
      // Kept only for the error message, so a failure can be traced to the attribute being read.
      String lastNameEncountered = null;

      try {
         // Major Version Number
         majorVersionNumber = byteBuffer.get();
         // Minor Version Number
         minorVersionNumber = byteBuffer.get();
         // Status Code / Operation Id
         statusCode = IPPStatusCodeType.findById(byteBuffer.getShort());
         // Request-Id
         requestID = byteBuffer.getInt();

         // currentValueSet outlives each entry, so a value with an empty name joins the previous
         // attribute.
         IPPValueSet currentValueSet = null;
         IPPAttributeSet currentAttrSet = null;
         byte tagByte;

         do {
            tagByte = byteBuffer.get();

            // Tag bytes up to the end of the reserved delimiter range open or close a group;
            // larger ones are value tags that start an attribute entry.
            if (tagByte <= IPPAttributeTagType.ReservedFutureTag.getEndId()) {
               // A new delimiter finishes the group being built and adds it to this message.
               if (currentAttrSet != null) {
                  addAttributeSet(currentAttrSet);
               }
               if (tagByte == IPPAttributeTagType.EndTag.getId()) {
                  currentAttrSet = null;
               } else {
                  currentAttrSet = new IPPAttributeSet(IPPAttributeTagType.findById(tagByte));
               }
            } else if (tagByte > IPPAttributeTagType.ReservedFutureTag.getEndId()) {
               IPPValueTagType valueTagType = IPPValueTagType.findByValue(tagByte);
               // A name length of zero means another value for the last named attribute.
               int nameLength = byteBuffer.getShort();

               if (nameLength != 0) {
                  byte[] nameBytes = new byte[nameLength];
                  for (int nameIndex = 0; nameIndex < nameLength; ++nameIndex)
                     nameBytes[nameIndex] = byteBuffer.get();
                  String name = new String(nameBytes);
                  lastNameEncountered = name;
                  // The name is mapped to an attribute type and opens a new value set in the
                  // current group.
                  currentValueSet = currentAttrSet.addValueSet(IPPAttributeType.findByName(name));
               }

               int valueLength = byteBuffer.getShort();

               byte[] valueBytes = new byte[valueLength];
               for (int valueIndex = 0; valueIndex < valueLength; ++valueIndex)
                  valueBytes[valueIndex] = byteBuffer.get();

               Object value = null;
               if (valueTagType.isBoolean()) {
                  // Only a first byte of exactly 1 reads as true.
                  value = (valueBytes[0] == 1);
               } else if (valueTagType.isInteger()) {
                  // Bytes are combined big-endian and unsigned: 0x00 0x00 0x01 0x02 gives 258.
                  long integerValue = 0;
                  for (int valueIndex = 0; valueIndex < valueLength; ++valueIndex) {
                     integerValue <<= 8;
                     integerValue += (valueBytes[valueIndex] & 0xFF);
                  }
                  value = integerValue;
               } else if (valueTagType.isString()) {
                  value = new String(valueBytes);
               }

               // The entry constructor throws if the decoded value's Java type does not fit the
               // tag, and that surfaces as a parse error below.
               currentValueSet.addEntry(valueTagType, value);
            }
         } while (tagByte != IPPAttributeTagType.EndTag.getId());
      } catch (RuntimeException rex) {
         // Any runtime failure, such as running out of bytes before the end tag, is rethrown with
         // the buffer position and the last attribute name read.
         throw new RuntimeException("IPP parse error at position " + byteBuffer.position() + ", last name encountered was '" + lastNameEncountered + '\'', rex);
      }
   }

}
