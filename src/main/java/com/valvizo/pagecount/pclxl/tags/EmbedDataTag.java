/*
 * Reads a block of raw bytes that follows an embedded-data tag and is prefixed by its length,
 * given either as one byte or as a four-byte little-endian count. The bytes are pushed as a nugget
 * whose dataArray holds them and whose value is null.
 */
package com.valvizo.pagecount.pclxl.tags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class EmbedDataTag extends PCLXLTag {
    public final int numBytes;

    protected EmbedDataTag(int tag, String name, int numBytes) {
        //EmbedDataTags are followed by a UByteTag or UInt32Tag
        super(tag, name, TAGTYPE_EMBEDDATA);
        this.numBytes = numBytes;
    }

    @Override
    public boolean execute(Stack<Nugget> stack, InputStream is) throws IOException {
        super.execute(stack, is);
        // The length goes through the ubyte or uint32 handler and is popped at once, so only the
        // data nugget stays on the stack.
        PCLXLTag dataTag = numBytes == 1 ? ubyte : uint32;
        if (dataTag.execute(stack, is)) {
            Nugget lengthNugget = stack.pop();
            long dataLength = 0;
            if (lengthNugget.value instanceof Byte) {
                dataLength = ((Byte)lengthNugget.value).intValue();
            } else if (lengthNugget.value instanceof Short) {
                dataLength = ((Short)lengthNugget.value).intValue();
            } else if (lengthNugget.value instanceof Integer) {
                dataLength = (Integer)lengthNugget.value;
            } else if (lengthNugget.value instanceof Long) {
                dataLength = ((Long)lengthNugget.value).longValue();
            }
            // A uint32 length can exceed what a Java array can index, so such a length stops
            // decoding with an error.
            if (dataLength < 0 || dataLength > Integer.MAX_VALUE) {
                throw new IOException("Invalid embedded data length " + dataLength);
            }
            byte[] data = readData(is, (int) dataLength);
            Nugget nugget = new Nugget(this, null);
            nugget.dataArray = data;
            stack.push(nugget);
            return true;
        }
        return false;
    }

    private static byte[] readData(InputStream is, int length) throws IOException {
        byte[] chunk = new byte[8192];
        // The buffer starts at one chunk at most, so a large declared length reserves no memory
        // before any bytes arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        // Reads in chunks of up to 8192 bytes, so 20000 is read as 8192, 8192 and 3616. At end of
        // stream the loop stops early and returns the shorter array.
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                break;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
