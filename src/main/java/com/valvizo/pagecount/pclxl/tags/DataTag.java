/*
 * Decodes a single value, a fixed pair or quad, or a counted array that follows a data tag byte,
 * and pushes the result as one nugget. The element width comes from numBytes, and the shape and
 * signedness come from the flag bits. Variable-length arrays first run another data tag from the
 * shared handler table to read their count. Elements are read little-endian and boxed into a Java
 * type wide enough for their range.
 */
package com.valvizo.pagecount.pclxl.tags;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DataTag extends PCLXLTag {

    public static final int NULL = 0; //No data
    public static final int BYTE = 1;
    public static final int WORD = 2;
    public static final int DWORD = 4;
    public static final int SIGNED = 1;
    public static final int REAL = 2;
    public static final int ARRAY = 4;
    public static final int FIXEDARRAY2 = 16;
    public static final int FIXEDARRAY4 = 32;

    public final int numBytes;
    public final int flags;

    protected DataTag(int tag, String name, int numBytes) {
        this(tag, name, numBytes, 0);
    }

    protected DataTag(int tag, String name, int numBytes, int flags) {
        //DataTags are followed by data
        super(tag, name, TAGTYPE_DATATYPE);
        this.numBytes = numBytes;
        this.flags = flags;
    }

    @Override
    public boolean execute(Stack<Nugget> stack, InputStream is) throws IOException {
        super.execute(stack, is);
        Object singleValue;
        final List<Object> arrayValue;
        int arrayElements = 1;
        // Shape flags are tested in this order, so a tag carrying more than one takes the first
        // match; with none set, one element is read.
        if (FIXEDARRAY2 == (flags & FIXEDARRAY2)) {
            arrayElements = 2;
        } else if (FIXEDARRAY4 == (flags & FIXEDARRAY4)) {
            arrayElements = 4;
        } else if (ARRAY == (flags & ARRAY)) {
            //Variable-length arrays are preceded by a data tag holding the element count
            int dataLenTag = is.read();
            // The count's own type byte selects its reader from the handler table; for example,
            // 0xc1 then 0x03 0x00 gives a count of 3. A byte with no registered handler stops
            // decoding with an error.
            DataTag dataTag = (DataTag) all[dataLenTag];
            if (null == dataTag) {
                throw new IOException("No data tag handler found for tag type 0x" + Integer.toHexString(dataLenTag));
            } else {
                dataTag.execute(stack, is);
                // The count is popped so only the array itself remains on the stack; a count boxed
                // as any other type leaves the count at 1.
                Nugget nugget = stack.pop();
                if (nugget.value instanceof Byte) {
                    arrayElements = ((Byte)nugget.value).intValue();
                } else if (nugget.value instanceof Short) {
                    arrayElements = ((Short)nugget.value).intValue();
                } else if (nugget.value instanceof Integer) {
                    arrayElements = (Integer)nugget.value;
                } else if (nugget.value instanceof Long) {
                    arrayElements = ((Long)nugget.value).intValue();
                }
            }
        }
        // A zero width pushes a nugget with no value and reads nothing further.
        if (0 == numBytes) {
            stack.push(new Nugget(this, null));
            //no more data to read
        } else {
            byte[] buf = new byte[numBytes];
            singleValue = null;
            arrayValue = arrayElements > 1 ? new ArrayList<Object>() : null;
            for (int arrayIndex = 0; arrayIndex < arrayElements; arrayIndex++) {
                int off = 0;
                // InputStream.read may return fewer bytes than asked, so it loops until the
                // element is complete; end of stream returns false with nothing pushed for this
                // tag.
                while (off < numBytes) {
                    int n = is.read(buf, off, numBytes - off);
                    if (n < 0) {
                        return false;
                    }
                    off += n;
                }
                //Values are little-endian
                Long rawValue = Long.valueOf(0L);
                for (int i = 0; i < numBytes; i++) {
                    // Byte i is shifted left by 8·i bits, so the bytes 0xFE 0xFF assemble to
                    // 0xFFFE.
                    rawValue |= (long)(0xFF & buf[i]) << (i * 8);
                }
                Object oValue = null;
                // Unsigned values are boxed one size up so they never turn negative: 0xFFFE is
                // Integer 65534 for uint16 but Short -2 for sint16. One unsigned byte becomes a
                // Short and four unsigned bytes a Long. REAL reinterprets four bytes as an IEEE
                // float, and SIGNED is checked before REAL.
                switch (numBytes) {
                    case 1:
                        if ((flags & SIGNED) == SIGNED) {
                            oValue = (byte)(rawValue & 255L);
                        } else {
                            oValue = (short)(rawValue & 255L);
                        }
                        break;
                    case 2:
                        if ((flags & SIGNED) == SIGNED) {
                            oValue = (short)(rawValue & 65535L);
                        } else {
                            oValue = (int)(rawValue & 65535L);
                        }
                        break;
                    case 4:
                        if ((flags & SIGNED) == SIGNED) {
                            oValue = (int)(rawValue & 4294967295L);
                        } else if ((flags & REAL) == REAL) {
                            oValue = Float.intBitsToFloat((int)(rawValue & 4294967295L));
                        } else {
                            oValue = rawValue & 4294967295L;
                        }
                        break;
                }
                if (arrayElements > 1) {
                    arrayValue.add(oValue);
                } else {
                    singleValue = oValue;
                }
            }
            Nugget nugget;
            // More than one element is pushed as a List of boxed values and a single element is
            // pushed bare; a count of zero or less pushes a null value.
            if (arrayElements > 1) {
                if (1 == arrayValue.size()) {
                    nugget = new Nugget(this, arrayValue.get(0));
                    arrayValue.clear();
                } else {
                    nugget = new Nugget(this, arrayValue);
                }
            } else {
                nugget = new Nugget(this, singleValue);
            }
            stack.push(nugget);
        }
        return true;
    }
}
