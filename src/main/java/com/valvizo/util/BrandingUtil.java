/*
 * Formats name/value pairs for CSS declarations and URL query parameters, with an optional prefix,
 * suffix and fallback value. Every public formatter funnels into one private builder, where the
 * separator picks the style. ": " gives a CSS declaration ending in ';', and "=" gives a URL pair
 * with any leading '#' removed. The brandButton overloads use the URL form to append button colors
 * to a link, and shadeColor scales a hex color.
 */
package com.valvizo.util;

import com.valvizo.value.ClientBranding;
import com.valvizo.value.ControlCenterBranding;

public class BrandingUtil {

   public static boolean hasValue(String cssAttrVal){
      // Null, empty or whitespace-only strings count as having no value.
      return cssAttrVal != null && cssAttrVal.trim().length() != 0;
   }

   public static String nameValueCss(String cssAttrName, String cssAttrVal){
      return nameSeperatorPrefixSuffixValueDefault(cssAttrName, ": ", null, null, cssAttrVal, null);
   }

   public static String nameValueUrl(String cssAttrName, String cssAttrVal){
      return nameSeperatorPrefixSuffixValueDefault(cssAttrName, "=", null, null, cssAttrVal, null);
   }

   public static String nameValueDefaultCss(String cssAttrName, String cssAttrVal, String defaultValue){
      return nameSeperatorPrefixSuffixValueDefault(cssAttrName, ": ", null, null, cssAttrVal, defaultValue);
   }

   public static String nameValueDefaultUrl(String cssAttrName, String cssAttrVal, String defaultValue){
      return nameSeperatorPrefixSuffixValueDefault(cssAttrName, "=", null, null, cssAttrVal, defaultValue);
   }

   public static String nameSuffixValueDefaultUrl(String cssAttrName, String optionalSuffix, String cssAttrVal, String defaultValue){
      return nameSeperatorPrefixSuffixValueDefault(cssAttrName, "=", null, optionalSuffix, cssAttrVal, defaultValue);
   }
   public static String namePrefixValueCss(String cssAttrName, String optionalPrefix, String cssAttrVal){
      return nameSeperatorPrefixSuffixValueDefault(cssAttrName, ": ", optionalPrefix, null, cssAttrVal, null);
   }

   public static String namePrefixValueDefaultCss(String cssAttrName, String optionalPrefix, String cssAttrVal, String defaultValue){
      return nameSeperatorPrefixSuffixValueDefault(cssAttrName, ": ", optionalPrefix, null, cssAttrVal, defaultValue);
   }

   private static String nameSeperatorPrefixSuffixValueDefault(String cssAttrName, String separator, String optionalPrefix, String optionalSuffix,String cssAttrVal, String defaultValue){
      String result = "";
      // Only a separator beginning with '=' selects URL style; anything else is treated as CSS.
      boolean isUrl = separator.startsWith("=");
      if(hasValue(cssAttrVal)){
         // Example: nameValueCss("color", "#fff") gives "color: #fff;" while nameValueUrl("color",
         // "#fff") gives "color=fff".
         cssAttrVal = isUrl && cssAttrVal.startsWith("#") ? cssAttrVal.substring(1, cssAttrVal.length()):cssAttrVal;
         // Prefix and suffix each gain a trailing space; the suffix touches the value directly, so
         // value "5" with suffix "px" becomes "5px " and the final trim removes the space.
         optionalPrefix = optionalPrefix!=null && optionalPrefix.trim().length()>0 ? optionalPrefix + ' ' : "";
         optionalSuffix = optionalSuffix != null && optionalSuffix.trim().length()>0 ? optionalSuffix + ' ' : "";
         result = cssAttrName + separator + optionalPrefix + cssAttrVal +  optionalSuffix + (isUrl? "" : ";");
      }else if (hasValue(defaultValue)){
         defaultValue = isUrl && defaultValue.startsWith("#") ? defaultValue.substring(1, defaultValue.length()):defaultValue;
         optionalPrefix = optionalPrefix!=null && optionalPrefix.trim().length()>0 ? optionalPrefix + ' ' : "";
         optionalSuffix = optionalSuffix != null && optionalSuffix.trim().length()>0 ? optionalSuffix + ' ' : "";
         result = cssAttrName + separator + optionalPrefix + defaultValue +  optionalSuffix + (isUrl? "" : ";");
      }
      return result.trim();
   }

   public static String brandButton(String url, ControlCenterBranding branding){
      StringBuilder brandedButton = new StringBuilder(url);
      // Each pair starts with '&'; a blank button text color yields "&textColor=000066".
      brandedButton.append(nameValueDefaultUrl("&textColor", branding.getButtonText(), "#000066"));
      brandedButton.append(nameValueDefaultUrl("&faceColor", branding.getButtonFace(), "#EEEECC"));
      brandedButton.append(nameValueDefaultUrl("&borderColor", branding.getButtonBorder(), "#888855"));
      return brandedButton.toString();
   }

   /**
    * Same three parameters and defaults as the ControlCenterBranding overload, read from a
    * ClientBranding.
    */
   public static String brandButton(String url, ClientBranding branding){
      StringBuilder brandedButton = new StringBuilder(url);
      brandedButton.append(nameValueDefaultUrl("&textColor", branding.getButtonText(), "#000066"));
      brandedButton.append(nameValueDefaultUrl("&faceColor", branding.getButtonFace(), "#EEEECC"));
      brandedButton.append(nameValueDefaultUrl("&borderColor", branding.getButtonBorder(), "#888855"));
      return brandedButton.toString();
   }

   /**
    * Lightens or darkens a "#RRGGBB" color by the given percentage, capping each channel at 255.
    */
   public static String shadeColor(String color, int percent){
      // Expects '#' followed by six hex digits; shorter input throws from substring, and non-hex
      // digits throw NumberFormatException.
      Integer R = Integer.parseInt(color.substring(1, 3), 16);
      Integer G = Integer.parseInt(color.substring(3, 5), 16);
      Integer B = Integer.parseInt(color.substring(5, 7), 16);
      // Integer arithmetic truncates before Math.round sees the value: 10 at +15% is 10*115/100 =
      // 11.
      R = Math.round(R*(100 + percent)/100);
      G = Math.round(G*(100 + percent)/100);
      B = Math.round(B*(100 + percent)/100);
      R = (R<255) ? R : 255;
      G = (G<255) ? G : 255;
      B = (B<255) ? B : 255;
      // Integer.toHexString gives lowercase digits with no leading zero, so single digits are
      // padded; "#804020" at 50% becomes "#c06030", and a channel of 200 at 50% is capped to ff.
      String RR = ((R.toHexString(R).length()==1) ? "0"+ R.toHexString(R) : R.toHexString(R));
      String GG = ((G.toHexString(G).length()==1) ? "0"+ G.toHexString(G) : G.toHexString(G));
      String BB = ((B.toHexString(B).length()==1) ? "0"+ B.toHexString(B) : B.toHexString(B));
      return "#" + RR + GG + BB;
   }
}
