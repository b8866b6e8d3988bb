package com.valvizo.sql;

/**
 * A query parameter that contains a binary image.
 * 
 */
public class BinaryImageParameter extends QueryParameter
{

   public BinaryImageParameter()
   {
      super();
   }

   /**
    * Constructor.
    * 
    * @param fd
    *           field for which the parameter is defined
    * @param binaryImage
    *           the byte data making up the image
    */
   public BinaryImageParameter(FieldDescriptor fd, byte[] binaryImage)
   {
      super(fd);
      setRightValue(binaryImage);
   }

   @Override
   public boolean isDynamic()
   {
      // Always dynamic, because the image bytes are carried as a parameter value rather than
      // written into the SQL text.
      return true;
   }

   public byte[] getBytes()
   {
      // Throws ClassCastException if the right value was set to something other than a byte array.
      return (byte[]) getRightValue();
   }

}
