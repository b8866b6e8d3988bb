/*
 * Holds the mutable state of one ESC/P2 print stream: print mode, quality, character style,
 * densities, raster resolution and page geometry. Page length and width are stored in units of
 * 1/pageUnits inch. setPageUnits rescales both dimensions, so a length set before a unit change
 * keeps its physical size.
 */
package com.valvizo.pagecount.escp2;

public class ESCP2Model {
   public static final int MODE_TEXT = 0;
   public static final int MODE_GRAPHICS = 1;
   public static final int MODE_GRAPHICS_RLE = 2;
   public static final int MODE_TIFF = 3;
   public static final int MODE_MICROWEAVE = 4;
   /**
    * Takes one of the MODE_ values; the field is public and nothing checks what is assigned.
    */
   public int mode = MODE_TEXT;
   public static final int PQ_DRAFT = 0;
   public static final int PQ_LQ = 1;
   public int printQuality = PQ_DRAFT;
   public static final int PC_NORMAL = 0;
   public static final int PC_SUBSCRIPT = 1;
   public int printCharacters = PC_NORMAL;
   public int densityHorizontal = 300;
   public int densityVertical = 300;
   public int paperType;
   public int rasterResolution = 0;
   public int rasterVertRes = 0;
   public int rasterHorizRes = 0;
   /**
    * Units per inch. With the default 360, the default length 3960 is 11 inches and the width 3060
    * is 8.5 inches.
    */
   private int pageUnits = 360;
   private int pageLength = 3960;
   private int pageWidth = 3060;
   /**
    * Package-visible counters that start at 0 and are not changed in this class.
    */
   int numCopies = 0;
   int pageCount = 0;

   public int getPageUnits() {
      return this.pageUnits;
   }

   // Rescales the page dimensions into the new unit.
   public void setPageUnits(int pageUnits) {
      if (this.pageUnits != pageUnits) {
         // Example: going from 360 to 720 gives a factor of 2.0, so the width becomes 6120. The
         // casts truncate: 360→7 turns the width 3060 into 59, and going back to 360 gives 3034,
         // not 3060.
         double conversionFactor = (double)pageUnits / (double)this.pageUnits;
         this.pageWidth = (int)((double)this.pageWidth * conversionFactor);
         this.pageLength = (int)((double)this.pageLength * conversionFactor);
         this.pageUnits = pageUnits;
      }

   }

   /**
    * A value in inches times pageUnits gives units, e.g. 2 × 360 = 720.
    */
   public double getInchesToUnitsConversionFactor() {
      return (double)this.pageUnits;
   }

   /**
    * A value in units times this gives inches, e.g. 720 × (1/360) = 2.
    */
   public double getUnitsToInchesConversionFactor() {
      return 1.0 / (double)this.pageUnits;
   }

   public int getPageLength() {
      return this.pageLength;
   }

   /**
    * Stored as given in the current units, with no rescaling.
    */
   public void setPageLength(int pageLength) {
      this.pageLength = pageLength;
   }

   public int getPageWidth() {
      return this.pageWidth;
   }

   public void setPageWidth(int pageWidth) {
      this.pageWidth = pageWidth;
   }
}
