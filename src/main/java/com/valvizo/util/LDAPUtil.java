/*
 * Copies LDAP attribute values onto a user by matching each attribute name, ignoring case, against
 * the names configured in the LDAP settings. Card number and email accept a String or a String
 * array, taking its first element; the other fields are cast to String directly.
 */
package com.valvizo.util;

import com.valvizo.value.ValviZoUser;
import com.valvizo.value.LDAP;

import java.util.Map;

public class LDAPUtil{
   public void fillQuotaUserFromLDAPAttributes (ValviZoUser user, Map<String, Object> attributeMap, LDAP ldapSettings){
      if(attributeMap == null || attributeMap.size() == 0){
         return;
      }
      for (Map.Entry<String, Object> stringObjectEntry : attributeMap.entrySet()){

         Object attrValue = stringObjectEntry.getValue();
         // The checks are independent, so one attribute configured for several fields sets each of
         // them; a null configured name never matches.
         if (stringObjectEntry.getKey().equalsIgnoreCase(ldapSettings.getAttrAccountID())){
            user.setAccountID((String)attrValue);
         }

         if (stringObjectEntry.getKey().equalsIgnoreCase(ldapSettings.getAttrCardNo())){
            if (attrValue instanceof String){
               user.setCardNo((String)attrValue);
            }else{
               // Anything other than a String here must be a String[] with at least one element,
               // or the cast or the index throws.
               user.setCardNo(((String[])attrValue)[0]);
            }

         }

         if (stringObjectEntry.getKey().equalsIgnoreCase(ldapSettings.getAttrFirstName())){
            user.setFirstName((String)attrValue);
         }

         if (stringObjectEntry.getKey().equalsIgnoreCase(ldapSettings.getAttrLastName())){
            user.setLastName((String)attrValue);
         }

         if (stringObjectEntry.getKey().equalsIgnoreCase(ldapSettings.getAttrRefNum())){
            user.setRefNo((String)attrValue);
         }

         if (stringObjectEntry.getKey().equalsIgnoreCase(ldapSettings.getAttrEmail())){
            if (attrValue instanceof String){
               user.setEmail((String)attrValue);
            }else{
               user.setEmail(((String[])attrValue)[0]);
            }

         }
      }
   }
}
