/*
 * Accumulates values into a fixed-width row buffer and renders each full row as one line. The line
 * holds two-digit hex values with a space after every second one, optionally followed by padding
 * and a printable-character column. Every add path fills the same buffer and flushes when it is
 * full. getDump flushes any partial row, drops the final line separator and empties the text, so
 * the next dump starts fresh.
 */
package com.valvizo.util;

public class HexDumper {
   private StringBuilder sb = new StringBuilder();
   private final int width;
   private final boolean includeBinaryDump;
   /**
    * Row buffer of width slots, with offset counting the filled ones; a width of 0 makes the first
    * add throw ArrayIndexOutOfBoundsException.
    */
   private final int[] bytes;
   private int offset = 0;
   private String dumpLineSeparator = System.getProperty("line.separator");

   public HexDumper() {
      this(16,true);
   }

   public HexDumper(int width) {
      this(width,true);
   }

   public HexDumper(int width, boolean includeBinaryDump) {
         this.width = width;
         this.includeBinaryDump = includeBinaryDump;
         this.bytes = new int[width];
      }

   public void setDumpLineSeparator(String sep) {
      this.dumpLineSeparator = sep;
   }

   public void add(int b) {
      trackHex(b);
   }

   /**
    * A byte is sign-extended to int, so (byte)0xF0 is stored as -16; getHex and the character
    * column mask it back to the low 8 bits.
    */
   public void add(byte b) {
      trackHex(b);
   }

   public void add(int[] b) {
      add(b,0,b.length);
   }

   public void add(byte[] b) {
      add(b,0,b.length);
   }

   public void add(int[] b, int off, int len) {
      trackHex(b,off,len);
   }

   public void add(byte[] b, int off, int len) {
      trackHex(b,off,len);
   }

   public String getDump()
   {
      flushHexDump();

      // remove the last trailing line break
      if( sb.length()>1 && dumpLineSeparator.length()==1 && sb.charAt(sb.length()-1) == dumpLineSeparator.charAt(0) ) {
         sb.deleteCharAt(sb.length()-1);
      } else if( sb.length()>2 && dumpLineSeparator.length()==2
              && sb.charAt(sb.length()-2) == dumpLineSeparator.charAt(0)
              && sb.charAt(sb.length()-1) == dumpLineSeparator.charAt(1) ) {
         sb.delete(sb.length()-2, sb.length());

      }

      String s = sb.toString();
      sb.delete(0,sb.length());
      return s;
   }

   private void trackHex(int b)
   {
      bytes[offset++] = b;
      if( offset==width ) {
         flushHexDump();
      }
   }

   private void trackHex(int[] b,int off, int len)
   {
      for ( int i=0; i<len; i++) {
         bytes[offset++] = b[i+off];
         if( offset==width ) {
            flushHexDump();
         }
      }
   }

   private void trackHex(byte[] b,int off, int len)
   {
      for ( int i=0; i<len; i++) {
         bytes[offset++] = b[i+off];
         if( offset==width ) {
            flushHexDump();
         }
      }
   }

   private void flushHexDump() {
      if( offset==0 ) return;
      // output the HEX part
      for (int i=0;i<offset;i++)
         sb.append(getHex(bytes[i])).append(i%2==1?" ":"");

      if( includeBinaryDump ) {
         // padd missing space in the HEX section
         for ( int i=offset;i<width;i++)
            sb.append("  ").append( i%2==1 ? " " : "" );

         // output the Binary section HEX to Char
         sb.append("  ");
         for (int i=0;i<offset;i++) {
            char c = (char) (bytes[i] & 0xFF);
            // Control characters below 32 print as '.', while values of 127 and above are appended
            // as their Latin-1 characters.
            if( c < 32 )
               sb.append('.');
            else
               sb.append(c);
         }
      }

      sb.append(dumpLineSeparator);
      offset = 0;
   }


   private final static char[] hexSym = new char[] {
         '0', '1', '2', '3', '4', '5', '6', '7',
         '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
   };

   public final static String getHex(int b)
   {
      StringBuilder hexStr = new StringBuilder();
      // Emits the high nibble, then the low nibble, of the low byte, so 0x1F3 gives "F3" and -1
      // gives "FF".
      for (int i=1; i>=0; i--) {
         int shiftCnt= i*4;
         int v = (b>>shiftCnt) & 0xF;
         hexStr.append( hexSym[v] );
      }
      return hexStr.toString();
   }
}
