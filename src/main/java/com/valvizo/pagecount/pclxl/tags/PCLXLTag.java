/*
 * Defines the base tag handler and a table of known tags, indexed by the tag's byte value from 0
 * to 255. Each constructor registers its instance in that table, and the static fields below
 * create the standard handlers, so loading this class fills the table. A reader takes a byte,
 * looks up its handler and calls execute with a shared nugget stack and the input. Data and
 * embedded-data tags push values, attribute tags label the top value, and operator tags clear the
 * stack. Subclasses call super.execute first and then read their own payload from the same stream.
 */
package com.valvizo.pagecount.pclxl.tags;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class PCLXLTag {
    protected static final boolean debug = false;

    /**
     * Kind codes stored in tagType; each subclass passes one fixed kind to the constructor.
     */
    public static final int TAGTYPE_OPERATOR = 1;
    public static final int TAGTYPE_DATATYPE = 2;
    public static final int TAGTYPE_ATTRIBUTE = 3;
    public static final int TAGTYPE_EMBEDDATA = 4;

    /**
     * The handler table is keyed by tag byte, and any slot with no registered tag stays null. It
     * must be declared above the tag fields because static fields initialize in textual order and
     * the constructors write into it.
     */
    public static final PCLXLTag[] all = new PCLXLTag[256];

    public final int tag;
    public final String name;
    public final int tagType;
    protected PCLXLTag(int tag, String name, int tagType) {
        this.tag = tag;
        this.name = name;
        this.tagType = tagType;
        // Registration happens in the constructor, so every instance is entered in the table,
        // including any made outside this class. A tag outside 0..255 throws
        // ArrayIndexOutOfBoundsException, and a second instance with the same byte replaces the
        // first.
        all[tag] = this;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Decodes whatever follows this tag in <code>is</code>, using <code>stack</code>
     * for the decoded values. Returns false if decoding could not be completed.
     */
    public boolean execute(Stack<Nugget> stack, InputStream is) throws IOException {
        // The base handler consumes nothing past the tag byte and always succeeds; subclasses call
        // it first and then decode their own payload.
        return true;
    }

    /**
     * Operator tags take no payload, and executing one clears the nugget stack. Their bytes run
     * from 0x41 to 0xb9 with gaps, and each byte has its own slot, so the order of declaration
     * does not affect lookup.
     */
    public static final OperatorTag BeginSession = new OperatorTag(0x41, "BeginSession");
    public static final OperatorTag EndSession = new OperatorTag(0x42, "EndSession");
    public static final OperatorTag BeginPage = new OperatorTag(0x43, "BeginPage");
    public static final OperatorTag EndPage = new OperatorTag(0x44, "EndPage");
    public static final OperatorTag Comment = new OperatorTag(0x47, "Comment");
    public static final OperatorTag OpenDataSource = new OperatorTag(0x48, "OpenDataSource");
    public static final OperatorTag CloseDataSource = new OperatorTag(0x49, "CloseDataSource");
    public static final OperatorTag BeginFontHeader = new OperatorTag(0x4f, "BeginFontHeader");
    public static final OperatorTag ReadFontHeader = new OperatorTag(0x50, "ReadFontHeader");
    public static final OperatorTag EndFontHeader = new OperatorTag(0x51, "EndFontHeader");
    public static final OperatorTag BeginChar = new OperatorTag(0x52, "BeginChar");
    public static final OperatorTag ReadChar = new OperatorTag(0x53, "ReadChar");
    public static final OperatorTag EndChar = new OperatorTag(0x54, "EndChar");
    public static final OperatorTag RemoveFont = new OperatorTag(0x55, "RemoveFont");
    public static final OperatorTag SetCharAttributes = new OperatorTag(0x56, "SetCharAttributes");
    public static final OperatorTag BeginStream = new OperatorTag(0x5b, "BeginStream");
    public static final OperatorTag ReadStream = new OperatorTag(0x5c, "ReadStream");
    public static final OperatorTag EndStream = new OperatorTag(0x5d, "EndStream");
    public static final OperatorTag ExecStream = new OperatorTag(0x5e, "ExecStream");
    public static final OperatorTag RemoveStream = new OperatorTag(0x5f, "RemoveStream");
    public static final OperatorTag PopGS = new OperatorTag(0x60, "PopGS");
    public static final OperatorTag PushGS = new OperatorTag(0x61, "PushGS");
    public static final OperatorTag SetClipReplace = new OperatorTag(0x62, "SetClipReplace");
    public static final OperatorTag SetBrushSource = new OperatorTag(0x63, "SetBrushSource");
    public static final OperatorTag SetCharAngle = new OperatorTag(0x64, "SetCharAngle");
    public static final OperatorTag SetCharScale = new OperatorTag(0x65, "SetCharScale");
    public static final OperatorTag SetCharShear = new OperatorTag(0x66, "SetCharShear");
    public static final OperatorTag SetClipIntersect = new OperatorTag(0x67, "SetClipIntersect");
    public static final OperatorTag SetClipRectangle = new OperatorTag(0x68, "SetClipRectangle");
    public static final OperatorTag SetClipToPage = new OperatorTag(0x69, "SetClipToPage");
    public static final OperatorTag SetColorSpace = new OperatorTag(0x6a, "SetColorSpace");
    public static final OperatorTag SetCursor = new OperatorTag(0x6b, "SetCursor");
    public static final OperatorTag SetCursorRel = new OperatorTag(0x6c, "SetCursorRel");
    public static final OperatorTag SetHalftoneMethod = new OperatorTag(0x6d, "SetHalftoneMethod");
    public static final OperatorTag SetFillMode = new OperatorTag(0x6e, "SetFillMode");
    public static final OperatorTag SetFont = new OperatorTag(0x6f, "SetFont");
    public static final OperatorTag SetLineDash = new OperatorTag(0x70, "SetLineDash");
    public static final OperatorTag SetLineCap = new OperatorTag(0x71, "SetLineCap");
    public static final OperatorTag SetLineJoin = new OperatorTag(0x72, "SetLineJoin");
    public static final OperatorTag SetMiterLimit = new OperatorTag(0x73, "SetMiterLimit");
    public static final OperatorTag SetPageDefaultCTM = new OperatorTag(0x74, "SetPageDefaultCTM");
    public static final OperatorTag SetPageOrigin = new OperatorTag(0x75, "SetPageOrigin");
    public static final OperatorTag SetPageRotation = new OperatorTag(0x76, "SetPageRotation");
    public static final OperatorTag SetPageScale = new OperatorTag(0x77, "SetPageScale");
    public static final OperatorTag SetPatternTxMode = new OperatorTag(0x78, "SetPatternTxMode");
    public static final OperatorTag SetPenSource = new OperatorTag(0x79, "SetPenSource");
    public static final OperatorTag SetPenWidth = new OperatorTag(0x7a, "SetPenWidth");
    public static final OperatorTag SetROP = new OperatorTag(0x7b, "SetROP");
    public static final OperatorTag SetSourceTxMode = new OperatorTag(0x7c, "SetSourceTxMode");
    public static final OperatorTag SetCharBoldValue = new OperatorTag(0x7d, "SetCharBoldValue");
    public static final OperatorTag SetClipMode = new OperatorTag(0x7f, "SetClipMode");
    public static final OperatorTag SetPathToClip = new OperatorTag(0x80, "SetPathToClip");
    public static final OperatorTag SetCharSubMode = new OperatorTag(0x81, "SetCharSubMode");
    public static final OperatorTag CloseSubPath = new OperatorTag(0x84, "CloseSubPath");
    public static final OperatorTag NewPath = new OperatorTag(0x85, "NewPath");
    public static final OperatorTag PaintPath = new OperatorTag(0x86, "PaintPath");
    public static final OperatorTag ArcPath = new OperatorTag(0x91, "ArcPath");
    public static final OperatorTag BezierPath = new OperatorTag(0x93, "BezierPath");
    public static final OperatorTag BezierRelPath = new OperatorTag(0x95, "BezierRelPath");
    public static final OperatorTag Chord = new OperatorTag(0x96, "Chord");
    public static final OperatorTag ChordPath = new OperatorTag(0x97, "ChordPath");
    public static final OperatorTag Ellipse = new OperatorTag(0x98, "Ellipse");
    public static final OperatorTag EllipsePath = new OperatorTag(0x99, "EllipsePath");
    public static final OperatorTag LinePath = new OperatorTag(0x9b, "LinePath");
    public static final OperatorTag LineRelPath = new OperatorTag(0x9d, "LineRelPath");
    public static final OperatorTag Pie = new OperatorTag(0x9e, "Pie");
    public static final OperatorTag PiePath = new OperatorTag(0x9f, "Path");
    public static final OperatorTag Rectangle = new OperatorTag(0xa0, "Rectangle");
    public static final OperatorTag RectanglePath = new OperatorTag(0xa1, "RectanglePath");
    public static final OperatorTag RoundRectangle = new OperatorTag(0xa2, "RoundRectangle");
    public static final OperatorTag RoundRectanglePath = new OperatorTag(0xa3, "RoundRectanglePath");
    public static final OperatorTag Text = new OperatorTag(0xa8, "Text");
    public static final OperatorTag TextPath = new OperatorTag(0xa9, "TextPath");
    public static final OperatorTag BeginImage = new OperatorTag(0xb0, "BeginImage");
    public static final OperatorTag ReadImage = new OperatorTag(0xb1, "ReadImage");
    public static final OperatorTag EndImage = new OperatorTag(0xb2, "EndImage");
    public static final OperatorTag BeginRastPattern = new OperatorTag(0xb3, "BeginRastPattern");
    public static final OperatorTag ReadRastPattern = new OperatorTag(0xb4, "ReadRastPattern");
    public static final OperatorTag EndRastPattern = new OperatorTag(0xb5, "EndRastPattern");
    public static final OperatorTag BeginScan = new OperatorTag(0xb6, "BeginScan");
    public static final OperatorTag EndScan = new OperatorTag(0xb8, "EndScan");
    public static final OperatorTag ScanLineRel = new OperatorTag(0xb9, "ScanLineRel");
    /**
     * These four bytes fall inside the range above but are registered after it; only the byte
     * value decides their slot.
     */
    public static final OperatorTag SetColorTreatment = new OperatorTag(0x58, "SetColorTreatment");
    public static final OperatorTag SetNeutralAxis = new OperatorTag(0x7E, "SetNeutralAxis");
    public static final OperatorTag SetColorTrapping = new OperatorTag(0x92, "SetColorTrapping");
    public static final OperatorTag SetAdaptiveHalftoning = new OperatorTag(0x94, "SetAdaptiveHalftoning");
    /**
     * 0x46 also gets an operator handler, so it clears the stack like the others when met.
     */
    public static final OperatorTag VendorUnique = new OperatorTag(0x46, "Vendor sequence/self-test");

    /**
     * Attribute tags 0xf8 and 0xf9 read a one- or two-byte attribute ID and attach it to the value
     * on top of the stack.
     */
    public static final AttributeTag attr_ubyte = new AttributeTag(0xf8, "attr_ubyte", 1);
    public static final AttributeTag attr_uint16 = new AttributeTag(0xf9, "attr_uint16", 2);

    /**
     * Scalar data tags: unsigned one-, two- and four-byte values become Short, Integer and Long,
     * signed two- and four-byte values become Short and Integer, and real32 becomes a Float. ubyte
     * and uint16 also read attribute IDs, and ubyte and uint32 read embedded-data lengths, so
     * changing how they decode changes those tags too.
     */
    public static final DataTag ubyte = new DataTag(0xc0, "ubyte", 1);
    public static final DataTag uint16 = new DataTag(0xc1, "uint16", 2);
    public static final DataTag uint32 = new DataTag(0xc2, "uint32", 4);
    public static final DataTag sint16 = new DataTag(0xc3, "sint16", 2, DataTag.SIGNED);
    public static final DataTag sint32 = new DataTag(0xc4, "sint32", 4, DataTag.SIGNED);
    public static final DataTag real32 = new DataTag(0xc5, "real32", 4, DataTag.REAL);

    /**
     * Counted arrays: each is followed by a data tag and value giving the element count, then that
     * many elements of the listed width.
     */
    public static final DataTag ubyte_array = new DataTag(0xc8, "ubyte_array", 1, DataTag.ARRAY);
    public static final DataTag uint16_array = new DataTag(0xc9, "uint16_array", 2, DataTag.ARRAY);
    public static final DataTag uint32_array = new DataTag(0xca, "uint32_array", 4, DataTag.ARRAY);
    public static final DataTag sint16_array = new DataTag(0xcb, "sint16_array", 2, DataTag.ARRAY | DataTag.SIGNED);
    public static final DataTag sint32_array = new DataTag(0xcc, "sint32_array", 4, DataTag.ARRAY | DataTag.SIGNED);
    public static final DataTag real32_array = new DataTag(0xcd, "real32_array", 4, DataTag.ARRAY | DataTag.REAL);

    /**
     * Pairs of exactly two elements, with no count in the stream, pushed as a two-item List.
     */
    public static final DataTag ubyte_xy = new DataTag(0xd0, "ubyte_xy", 1, DataTag.FIXEDARRAY2);
    public static final DataTag uint16_xy = new DataTag(0xd1, "uint16_xy", 2, DataTag.FIXEDARRAY2);
    public static final DataTag uint32_xy = new DataTag(0xd2, "uint32_xy", 4, DataTag.FIXEDARRAY2);
    public static final DataTag sint16_xy = new DataTag(0xd3, "sint16_xy", 2, DataTag.FIXEDARRAY2 | DataTag.SIGNED);
    public static final DataTag sint32_xy = new DataTag(0xd4, "sint32_xy", 4, DataTag.FIXEDARRAY2 | DataTag.SIGNED);
    public static final DataTag real32_xy = new DataTag(0xd5, "real32_xy", 4, DataTag.FIXEDARRAY2 | DataTag.REAL);

    /**
     * Groups of exactly four elements, with no count in the stream, pushed as a four-item List.
     */
    public static final DataTag ubyte_box = new DataTag(0xe0, "ubyte_box", 1, DataTag.FIXEDARRAY4);
    public static final DataTag uint16_box = new DataTag(0xe1, "uint16_box", 2, DataTag.FIXEDARRAY4);
    public static final DataTag uint32_box = new DataTag(0xe2, "uint32_box", 4, DataTag.FIXEDARRAY4);
    public static final DataTag sint16_box = new DataTag(0xe3, "sint16_box", 2, DataTag.FIXEDARRAY4 | DataTag.SIGNED);
    public static final DataTag sint32_box = new DataTag(0xe4, "sint32_box", 4, DataTag.FIXEDARRAY4 | DataTag.SIGNED);
    public static final DataTag real32_box = new DataTag(0xe5, "real32_box", 4, DataTag.FIXEDARRAY4 | DataTag.REAL);

    /**
     * Embedded-data tags: 0xfa carries a four-byte length and 0xfb a one-byte length ahead of the
     * raw bytes, which end up in the nugget's dataArray.
     */
    public static final EmbedDataTag dataLength = new EmbedDataTag(0xfa, "dataLength", 4);
    public static final EmbedDataTag dataLengthByte = new EmbedDataTag(0xfb, "dataLengthByte", 1);
}
