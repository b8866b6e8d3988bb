/*
 * Collects the bytes of one ESC/P2 command in a growable array. append adds one byte at a time,
 * isCommand checks which command the collected bytes begin with, and reset rewinds the buffer so
 * the same instance can collect the next command. toString renders the current bytes readably for
 * logging.
 */
package com.valvizo.pagecount.escp2;

public class ESCP2CommandBuffer {
   /**
    * Starts at 8192 bytes and grows by 1024 each time it fills, so a long command costs one copy
    * per extra 1024 bytes.
    */
   private byte[] buffer = new byte[8192];
   private int length = 0;

   /**
    * Only rewinds the count; the old bytes stay in the array but sit past length, where isCommand
    * and toString never read.
    */
   public final void reset() {
      this.length = 0;
   }

   public final void append(int b) {
      // Grows one slot early: with capacity 8192 the resize happens when length is 8191, before
      // index 8191 is written.
      if (this.length + 1 >= this.buffer.length) {
         this.resizeBuffer(this.buffer.length + 1024);
      }

      // Keeps only the low 8 bits, so append(0x1B3) stores 0xB3.
      this.buffer[this.length] = (byte)(b & 255);
      ++this.length;
   }

   public final int length() {
      return this.length;
   }

   // Compares against the bytes following the leading escape byte.
   public final boolean isCommand(String command) {
      // A prefix match: extra bytes after the command are ignored, e.g. Esc '(' 'G' 0x01 matches
      // "(G". An empty command matches even an empty buffer.
      for(int i = 0; i < command.length(); ++i) {
         // A buffer shorter than 1 + command.length() cannot match.
         if (i + 1 >= this.length) {
            return false;
         }

         // Masking turns bytes 128–255 into chars 128–255 instead of negative values before
         // comparing.
         if ((char)(this.buffer[i + 1] & 255) != command.charAt(i)) {
            return false;
         }
      }

      return true;
   }

   private void resizeBuffer(int newLength) {
      byte[] newBuffer = new byte[newLength];
      // Copies the whole old array; the only caller always passes a larger size.
      System.arraycopy(this.buffer, 0, newBuffer, 0, this.buffer.length);
      this.buffer = newBuffer;
   }

   @Override
   public String toString() {
      if (this.length == 0) {
         return "empty";
      } else {
         StringBuilder hex = new StringBuilder();

         for(int i = 0; i < this.length; ++i) {
            char c = (char)(this.buffer[i] & 255);
            // Escape, space and NUL get names, other control bytes show only their hex value, and
            // printable bytes show the character followed by its hex.
            if (c == 27) {
               hex.append("Esc[\\x1b] ");
            } else if (c == ' ') {
               hex.append("' '[\\x20] ");
            } else if (c == 0) {
               hex.append("NUL[\\x00] ");
            } else if (c < ' ') {
               hex.append("\\x").append(Integer.toHexString(this.buffer[i])).append(' ');
            } else {
               hex.append(c).append("[\\x").append(Integer.toHexString(this.buffer[i])).append("] ");
            }
         }

         // trim drops the separator space left after the last entry.
         return hex.toString().trim();
      }
   }
}
