/*
 * Decodes an attribute tag: after the tag byte it reads an attribute ID one or two bytes wide,
 * then labels the value already on the stack with that ID. That value must have been pushed
 * earlier by a data tag, so the stream order is data, then the attribute tag with its ID.
 */
package com.valvizo.pagecount.pclxl.tags;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class AttributeTag extends PCLXLTag {

    public static final int ZERO_Attribute = 0;
    public static final int ColorSpace_EnumVal_GreyScale = 1;
    public static final int ColorSpace_EnumVal_RGB = 2;
    public static final int ColorSpace = 3;
    public static final int RGBColor = 11;
    public static final int PrimaryArray = 14;
    public static final int PrimaryDepth = 15;
    public static final int MediaSize = 37;
    public static final int MediaSource = 38;
    public static final int Orientation = 40;
    public static final int CustomMediaSize = 47;
    public static final int CustomMediaSizeUnits = 48;
    public static final int PageCopies = 49;
    public static final int SimplexPageMode = 52;
    public static final int DuplexPageMode = 53;
    public static final int NumberOfPoints = 77;
    public static final int ColorDepth = 98;
    public static final int BlockHeight = 99;
    public static final int ColorMapping = 100;
    public static final int CompressMode = 101;
    public static final int StartLine = 109;
    public static final int Reserved146 = 146;

    public final int numBytes;

    protected AttributeTag(int tag, String name, int numBytes) {
        //AttributeTags are followed by a UByteTag or UInt16Tag
        super(tag, name, TAGTYPE_ATTRIBUTE);
        this.numBytes = numBytes;
    }

    @Override
    public boolean execute(Stack<Nugget> stack, InputStream is) throws IOException {
        super.execute(stack, is);
        // Width one reads the ID through the ubyte handler and any other width through uint16; for
        // example, bytes 0x25 0x00 after attr_uint16 give ID 37, the MediaSize constant.
        PCLXLTag dataTag = numBytes == 1 ?  ubyte : uint16;
        if (dataTag.execute(stack, is)) {
            // The ID nugget is removed first so the value it names is back on top of the stack.
            Nugget attrNugget = stack.pop();
            int attrId = 0;
            if (attrNugget.value instanceof Number) {
                attrId = ((Number) attrNugget.value).intValue();
            }
            // Without a preceding value there is nothing to label, so decoding stops with an
            // error.
            if (stack.isEmpty()) {
                throw new IOException("Missing data value for attribute ID " + Integer.toHexString(attrId));
            }
            Nugget dataNugget = stack.pop();
            dataNugget.attr = attrId;
            stack.push(dataNugget);
            return true;
        }
        return false;
    }
}
