/*
 * Defines the known EMF record types as constants. Each constant pairs a numeric id with a display
 * name and the DataRecord class used to hold its data. Every constructor call adds the new
 * instance to a shared list in declaration order, and find scans that list to map an id read from
 * a stream back to its constant. EMFRecordConstructor relies on find to choose which class to
 * create, so an id with no constant here cannot be read.
 */
package com.valvizo.pagecount.microsoft.emf;

import com.valvizo.pagecount.microsoft.DataRecord;

import java.util.ArrayList;
import java.util.List;

public class EMFRecordType {
   /**
    * Must stay above the constants: static initializers run in textual order, and if it were
    * declared later the constructors would call add on a null list and class initialization would
    * fail.
    */
   private static final List<EMFRecordType> all = new ArrayList<>();
   /**
    * Only this constant names a subclass, so only header records come back as EMFHeaderRecord and
    * expose getEmfHeader; every other type is created as a plain DataRecord.
    */
   public static final EMFRecordType EMR_HEADER = new EMFRecordType(1L, "Header", EMFHeaderRecord.class);
   /**
    * Ids 1 through 68 follow one after another with no gaps.
    */
   public static final EMFRecordType EMR_POLYBEZIER = new EMFRecordType(2L, "Polybezier");
   public static final EMFRecordType EMR_POLYGON = new EMFRecordType(3L, "Polygon");
   public static final EMFRecordType EMR_POLYLINE = new EMFRecordType(4L, "Polyline");
   public static final EMFRecordType EMR_POLYBEZIERTO = new EMFRecordType(5L, "PolybezierTo");
   public static final EMFRecordType EMR_POLYLINETO = new EMFRecordType(6L, "PolylineTo");
   public static final EMFRecordType EMR_POLYPOLYLINE = new EMFRecordType(7L, "PolyPolyline");
   public static final EMFRecordType EMR_POLYPOLYGON = new EMFRecordType(8L, "PolyPolygon");
   public static final EMFRecordType EMR_SETWINDOWEXTEX = new EMFRecordType(9L, "SetWindowExtEx");
   public static final EMFRecordType EMR_SETWINDOWORGEX = new EMFRecordType(10L, "SetWindowOrgEx");
   public static final EMFRecordType EMR_SETVIEWPORTEXTEX = new EMFRecordType(11L, "SetViewportExtEx");
   public static final EMFRecordType EMR_SETVIEWPORTORGEX = new EMFRecordType(12L, "SetViewportOrgEx");
   public static final EMFRecordType EMR_SETBRUSHORGEX = new EMFRecordType(13L, "SetBrushOrgEx");
   public static final EMFRecordType EMR_EOF = new EMFRecordType(14L, "EOF");
   public static final EMFRecordType EMR_SETPIXELV = new EMFRecordType(15L, "SetPixelV");
   public static final EMFRecordType EMR_SETMAPPERFLAGS = new EMFRecordType(16L, "SetMapperFlags");
   public static final EMFRecordType EMR_SETMAPMODE = new EMFRecordType(17L, "SetMapMode");
   public static final EMFRecordType EMR_SETBKMODE = new EMFRecordType(18L, "SetBkMode");
   public static final EMFRecordType EMR_SETPOLYFILLMODE = new EMFRecordType(19L, "SetPolyFillMode");
   public static final EMFRecordType EMR_SETROP2 = new EMFRecordType(20L, "SetROP2");
   public static final EMFRecordType EMR_SETSTRETCHBLTMODE = new EMFRecordType(21L, "SetStretchBltMode");
   public static final EMFRecordType EMR_SETTEXTALIGN = new EMFRecordType(22L, "SetTextAlign");
   public static final EMFRecordType EMR_SETCOLORADJUSTMENT = new EMFRecordType(23L, "SetColorAdjustment");
   public static final EMFRecordType EMR_SETTEXTCOLOR = new EMFRecordType(24L, "SetTextColor");
   public static final EMFRecordType EMR_SETBKCOLOR = new EMFRecordType(25L, "SetBkColor");
   public static final EMFRecordType EMR_OFFSETCLIPRGN = new EMFRecordType(26L, "OffsetClipRgn");
   public static final EMFRecordType EMR_MOVETOEX = new EMFRecordType(27L, "MoveToEx");
   public static final EMFRecordType EMR_SETMETARGN = new EMFRecordType(28L, "SetMetaRgn");
   public static final EMFRecordType EMR_EXCLUDECLIPRECT = new EMFRecordType(29L, "ExcludeClipRect");
   public static final EMFRecordType EMR_INTERSECTCLIPRECT = new EMFRecordType(30L, "IntersectClipRect");
   public static final EMFRecordType EMR_SCALEVIEWPORTEXTEX = new EMFRecordType(31L, "ScaleViewportExtEx");
   public static final EMFRecordType EMR_SCALEWINDOWEXTEX = new EMFRecordType(32L, "ScaleWindowExtEx");
   public static final EMFRecordType EMR_SAVEDC = new EMFRecordType(33L, "SaveDC");
   public static final EMFRecordType EMR_RESTOREDC = new EMFRecordType(34L, "RestoreDC");
   public static final EMFRecordType EMR_SETWORLDTRANSFORM = new EMFRecordType(35L, "SetWorldTransform");
   public static final EMFRecordType EMR_MODIFYWORLDTRANSFORM = new EMFRecordType(36L, "ModifyWorldTransform");
   public static final EMFRecordType EMR_SELECTOBJECT = new EMFRecordType(37L, "SelectObject");
   public static final EMFRecordType EMR_CREATEPEN = new EMFRecordType(38L, "CreatePen");
   public static final EMFRecordType EMR_CREATEBRUSHINDIRECT = new EMFRecordType(39L, "CreateBrushIndirect");
   public static final EMFRecordType EMR_DELETEOBJECT = new EMFRecordType(40L, "DeleteObject");
   public static final EMFRecordType EMR_ANGLEARC = new EMFRecordType(41L, "AngleArc");
   public static final EMFRecordType EMR_ELLIPSE = new EMFRecordType(42L, "Ellipse");
   public static final EMFRecordType EMR_RECTANGLE = new EMFRecordType(43L, "Rectangle");
   public static final EMFRecordType EMR_ROUNDRECT = new EMFRecordType(44L, "RoundRect");
   public static final EMFRecordType EMR_ARC = new EMFRecordType(45L, "Arc");
   public static final EMFRecordType EMR_CHORD = new EMFRecordType(46L, "Chord");
   public static final EMFRecordType EMR_PIE = new EMFRecordType(47L, "Pie");
   public static final EMFRecordType EMR_SELECTPALETTE = new EMFRecordType(48L, "SelectPalette");
   public static final EMFRecordType EMR_CREATEPALETTE = new EMFRecordType(49L, "CreatePalette");
   public static final EMFRecordType EMR_SETPALETTEENTRIES = new EMFRecordType(50L, "SetPaletteEntries");
   public static final EMFRecordType EMR_RESIZEPALETTE = new EMFRecordType(51L, "ResizePalette");
   public static final EMFRecordType EMR_REALIZEPALETTE = new EMFRecordType(52L, "RealizePalette");
   public static final EMFRecordType EMR_EXTFLOODFILL = new EMFRecordType(53L, "ExtFloodFill");
   public static final EMFRecordType EMR_LINETO = new EMFRecordType(54L, "LineTo");
   public static final EMFRecordType EMR_ARCTO = new EMFRecordType(55L, "ArcTo");
   public static final EMFRecordType EMR_POLYDRAW = new EMFRecordType(56L, "PolyDraw");
   public static final EMFRecordType EMR_SETARCDIRECTION = new EMFRecordType(57L, "SetArcDirection");
   public static final EMFRecordType EMR_SETMITERLIMIT = new EMFRecordType(58L, "SetMiterLimit");
   public static final EMFRecordType EMR_BEGINPATH = new EMFRecordType(59L, "BeginPath");
   public static final EMFRecordType EMR_ENDPATH = new EMFRecordType(60L, "EndPath");
   public static final EMFRecordType EMR_CLOSEFIGURE = new EMFRecordType(61L, "CloseFigure");
   public static final EMFRecordType EMR_FILLPATH = new EMFRecordType(62L, "FillPath");
   public static final EMFRecordType EMR_STROKEANDFILLPATH = new EMFRecordType(63L, "StrokeAndFillPath");
   public static final EMFRecordType EMR_STROKEPATH = new EMFRecordType(64L, "StrokePath");
   public static final EMFRecordType EMR_FLATTENPATH = new EMFRecordType(65L, "FlattenPath");
   public static final EMFRecordType EMR_WIDENPATH = new EMFRecordType(66L, "WidenPath");
   public static final EMFRecordType EMR_SELECTCLIPPATH = new EMFRecordType(67L, "SelectClipPath");
   public static final EMFRecordType EMR_ABORTPATH = new EMFRecordType(68L, "AbortPath");
   /**
    * Id 69 is skipped, so find(69) returns null and reading a record with that id throws an
    * IOException in EMFRecordConstructor.
    */
   public static final EMFRecordType EMR_COMMENT = new EMFRecordType(70L, "Comment");
   public static final EMFRecordType EMR_FILLRGN = new EMFRecordType(71L, "FillRgn");
   public static final EMFRecordType EMR_FRAMERGN = new EMFRecordType(72L, "FrameRgn");
   public static final EMFRecordType EMR_INVERTRGN = new EMFRecordType(73L, "InvertRgn");
   public static final EMFRecordType EMR_PAINTRGN = new EMFRecordType(74L, "PaintRgn");
   public static final EMFRecordType EMR_EXTSELECTCLIPRGN = new EMFRecordType(75L, "ExtSelectClipRgn");
   public static final EMFRecordType EMR_BITBLT = new EMFRecordType(76L, "BitBlt");
   public static final EMFRecordType EMR_STRETCHBLT = new EMFRecordType(77L, "StretchBlt");
   public static final EMFRecordType EMR_MASKBLT = new EMFRecordType(78L, "MaskBlt");
   public static final EMFRecordType EMR_PLGBLT = new EMFRecordType(79L, "PlgBlt");
   public static final EMFRecordType EMR_SETDIBITSTODEVICE = new EMFRecordType(80L, "SetDIBitsToDevice");
   public static final EMFRecordType EMR_STRETCHDIBITS = new EMFRecordType(81L, "StretchDIBits");
   public static final EMFRecordType EMR_EXTCREATEFONTINDIRECTW = new EMFRecordType(82L, "ExtCreateFontIndirectW");
   public static final EMFRecordType EMR_EXTTEXTOUTA = new EMFRecordType(83L, "ExtTextOutA");
   public static final EMFRecordType EMR_EXTTEXTOUTW = new EMFRecordType(84L, "ExtTextOutW");
   /**
    * Ids 70 through 106 continue with no gaps.
    */
   public static final EMFRecordType EMR_POLYBEZIER16 = new EMFRecordType(85L, "Polybezier16");
   public static final EMFRecordType EMR_POLYGON16 = new EMFRecordType(86L, "Polygon16");
   public static final EMFRecordType EMR_POLYLINE16 = new EMFRecordType(87L, "Polyline16");
   public static final EMFRecordType EMR_POLYBEZIERTO16 = new EMFRecordType(88L, "PolybezierTo16");
   public static final EMFRecordType EMR_POLYLINETO16 = new EMFRecordType(89L, "PolylineTo16");
   public static final EMFRecordType EMR_POLYPOLYLINE16 = new EMFRecordType(90L, "PolyPolyline16");
   public static final EMFRecordType EMR_POLYPOLYGON16 = new EMFRecordType(91L, "PolyPolygon16");
   public static final EMFRecordType EMR_POLYDRAW16 = new EMFRecordType(92L, "PolyDraw16");
   public static final EMFRecordType EMR_CREATEMONOBRUSH = new EMFRecordType(93L, "CreateMonoBrush");
   public static final EMFRecordType EMR_CREATEDIBPATTERNBRUSHPT = new EMFRecordType(94L, "CreateDIBPatternBrushPt");
   public static final EMFRecordType EMR_EXTCREATEPEN = new EMFRecordType(95L, "ExtCreatePen");
   public static final EMFRecordType EMR_POLYTEXTOUTA = new EMFRecordType(96L, "PolyTextOutA");
   public static final EMFRecordType EMR_POLYTEXTOUTW = new EMFRecordType(97L, "PolyTextOutW");
   public static final EMFRecordType EMR_SETICMMODE = new EMFRecordType(98L, "SetICMMode");
   public static final EMFRecordType EMR_CREATECOLORSPACE = new EMFRecordType(99L, "CreateColorSpace");
   public static final EMFRecordType EMR_SETCOLORSPACE = new EMFRecordType(100L, "SetColorSpace");
   public static final EMFRecordType EMR_DELETECOLORSPACE = new EMFRecordType(101L, "DeleteColorSpace");
   public static final EMFRecordType EMR_GLSRECORD = new EMFRecordType(102L, "GLSRecord");
   public static final EMFRecordType EMR_GLSBOUNDEDRECORD = new EMFRecordType(103L, "GLSBoundedRecord");
   public static final EMFRecordType EMR_PIXELFORMAT = new EMFRecordType(104L, "PixelFormat");
   public static final EMFRecordType EMR_DRAWESCAPE = new EMFRecordType(105L, "DrawEscape");
   public static final EMFRecordType EMR_EXTESCAPE = new EMFRecordType(106L, "ExtEscape");
   /**
    * Ids 107 and 117 also have no entry.
    */
   public static final EMFRecordType EMR_SMALLTEXTOUT = new EMFRecordType(108L, "SmallTextOut");
   /**
    * Ids 108 through 116 follow here.
    */
   public static final EMFRecordType EMR_FORCEUFIMAPPING = new EMFRecordType(109L, "ForceUFIMapping");
   public static final EMFRecordType EMR_NAMEDESCAPE = new EMFRecordType(110L, "NamedEscape");
   public static final EMFRecordType EMR_COLORCORRECTPALETTE = new EMFRecordType(111L, "ColorCorrectPalette");
   public static final EMFRecordType EMR_SETICMPROFILEA = new EMFRecordType(112L, "SetICMProfileA");
   public static final EMFRecordType EMR_SETICMPROFILEW = new EMFRecordType(113L, "SetICMProfileW");
   public static final EMFRecordType EMR_ALPHABLEND = new EMFRecordType(114L, "AlphaBlend");
   public static final EMFRecordType EMR_SETLAYOUT = new EMFRecordType(115L, "SetLayout");
   public static final EMFRecordType EMR_TRANSPARENTBLT = new EMFRecordType(116L, "TransparentBlt");
   /**
    * The numbering resumes at 118 and runs to 122.
    */
   public static final EMFRecordType EMR_GRADIENTFILL = new EMFRecordType(118L, "GradientFill");
   public static final EMFRecordType EMR_SETLINKEDUFIS = new EMFRecordType(119L, "SetLinkedUFIs");
   public static final EMFRecordType EMR_SETTEXTJUSTIFICATION = new EMFRecordType(120L, "SetTextJustification");
   public static final EMFRecordType EMR_COLORMATCHTOTARGETW = new EMFRecordType(121L, "ColorMatchToTargetW");
   /**
    * 122 is the highest id listed; find returns null for any larger id, including values that only
    * fit because the id is a long.
    */
   public static final EMFRecordType EMR_CREATECOLORSPACEW = new EMFRecordType(122L, "CreateColorSpaceW");
   /**
    * Compared directly by find; the ids in this class are all distinct, so each id has at most one
    * match.
    */
   private long id;
   /**
    * Returned by toString and used in EMFRecordConstructor's debug log line, e.g. "Found EMF
    * Polygon Record".
    */
   private String name;
   /**
    * Instantiated reflectively for every record of this type, so it needs an accessible
    * no-argument constructor.
    */
   private Class<? extends DataRecord> recordClass;

   private EMFRecordType(long id, String name) {
      // Types with no special class default to DataRecord.
      this(id, name, DataRecord.class);
   }

   private EMFRecordType(long id, String name, Class<? extends DataRecord> recordClass) {
      this.id = id;
      this.name = name;
      this.recordClass = recordClass;
      // Every instance registers itself, and the constructors are private, so the list holds
      // exactly the constants declared in this class, in the order they are declared.
      all.add(this);
   }

   public final long getId() {
      return this.id;
   }

   public final String getName() {
      return this.name;
   }

   public final Class<? extends DataRecord> getRecordClass() {
      return this.recordClass;
   }

   @Override
   public String toString() {
      // For example, EMR_POLYGON prints as Polygon, not as its constant name.
      return this.name;
   }

   /**
    * A linear scan that returns the first entry whose id equals uid, or null when none does. For
    * example, find(70) returns EMR_COMMENT, and find(117) returns null. Because the ids are
    * distinct, the order of the list does not change the result.
    */
   public static EMFRecordType find(long uid) {
      for (EMFRecordType compare : all) {
         if (compare.id == uid) {
            return compare;
         }
      }

      return null;
   }
}
