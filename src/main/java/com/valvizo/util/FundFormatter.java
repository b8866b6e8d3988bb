package com.valvizo.util;

import com.valvizo.extended.Price;
import com.valvizo.value.PayPoint;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Holds the formatting settings used to display fund amounts.
 */
public class FundFormatter implements Serializable {
   private static final long serialVersionUID = -6362152024533718159L;
   private String fundPrefix = "";
   private String fundSuffix = "";
   private Price unitConversion = null;

   /**
    *  Take in a timestamp and return the time as a user friendly string
    */
  public String formatPopupTime(Timestamp timestamp) {
      return DateUtil.formatPopupTime(timestamp);
  }


   /**
    * Take the prefix, suffix and unit conversion from the given pay point.
    */
   public void configure(PayPoint payPoint) {
      // Values come from the pay point as-is. A null suffix would make formatForDisplay throw a
      // NullPointerException.
      this.fundPrefix = payPoint.getBalancePrefix();
      this.fundSuffix = payPoint.getBalanceSuffix();
      this.unitConversion = payPoint.getUnitConversion();
   }

   public void setFundPrefix(String fundPrefix) {
      this.fundPrefix = fundPrefix;
   }

   public String getFundPrefix() {
      return fundPrefix;
   }

   public void setFundSuffix(String fundSuffix) {
      this.fundSuffix = fundSuffix;
   }

   public String getFundSuffix() {
      return fundSuffix;
   }

   public void setUnitConversion(Price unitConversion) {
      this.unitConversion = unitConversion;
   }

   public Price getUnitConversion() {
      return unitConversion;
   }


   /**
    * Format a value with sign, prefix and (pluralized) suffix, converted to units when a conversion is set.
    */
   public String formatForDisplay(Price value) {
      StringBuilder valueString = new StringBuilder();
      // The sign goes before the prefix, e.g. "-$5.00" rather than "$-5.00", and the value is
      // inverted so the rest of the method formats a positive amount.
      if (value.lessThan(Price.Zero)) {
         valueString.append('-');
         value = value.invert();
      }

      valueString.append(fundPrefix);
      boolean plural = false;

      if ((unitConversion != null) && unitConversion.greaterThan(Price.Zero)) {
         // Converts money to whole units, e.g. 1.50 with a conversion of 0.10 gives 15 units.
         // Halves round up.
         long units = Math.round(value.toDouble() / unitConversion.toDouble());
         // Only exactly one unit or 1.0 keeps the suffix singular; zero is treated as plural.
         if (units != 1) plural = true;
         valueString.append(units);
      } else {
         if(value.toDouble() != 1.0)
            plural = true;
         valueString.append(value.formatCurrency());
      }

      if (fundSuffix.length() > 0) {

         valueString.append(' ');
         if (plural) {
            valueString.append(StrUtil.pluralize(fundSuffix));
         } else {
            valueString.append(fundSuffix);
         }
      }

      return valueString.toString();
   }
}
