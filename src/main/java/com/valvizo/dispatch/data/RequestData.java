/*
 * Serializable map of named request values plus a session id, used to move values in and out of an
 * Action. loadProperties pushes each non-excluded attribute into an object through
 * BeanUtils.setProperty. saveProperties reads the object's values back through BeanUtils.getValues
 * and stores each non-excluded one as an attribute.
 */
package com.valvizo.dispatch.data;

import com.valvizo.util.BeanUtils;
import com.valvizo.validator.StringRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestData implements Serializable 
{
   private static final long serialVersionUID = -5657911102908879533L;

   public static final String INITIAL_SESSION_ID = "ID 0";

   private String sessionID                  = INITIAL_SESSION_ID;
   private Map<String, Object> attributes    = new HashMap<>();

   public RequestData()
   {
   }

   public RequestData( List<Attribute> attributeList )
   {
      addAttributes( attributeList );
   }

   public void addAttributes( List<Attribute> attributeList )
   {
      // Later entries with a repeated key overwrite earlier ones, since the map keeps one value
      // per key.
      for (Attribute attribute : attributeList) {
         String key = attribute.getKey();
         Object val = attribute.getValue();
         attributes.put(  key, val );
      }
   }

   public void setAttributes( List<Attribute> attributeList )
   {
      attributes.clear();
      addAttributes( attributeList );
   }

   /**
    * Overwrites the session id and replaces all attributes with the source's; attributes present
    * only here are removed.
    */
   public void replaceWithDataFrom( RequestData sourceData )
   {
      this.sessionID = sourceData.sessionID;
      this.setAttributes( sourceData.getAttributes() );
   }

   /**
    * Builds a new list on each call, in HashMap iteration order, which is not defined; adding to
    * the list does not change this object.
    */
   public List<Attribute> getAttributes()
   {
      List<Attribute> attrList = new ArrayList<>();

      for( Map.Entry<String, Object> entry : attributes.entrySet() ) {
         Object val = entry.getValue();
         attrList.add( new Attribute( entry.getKey(), val ) );
      }

      return attrList;
   }

   public void loadProperties( Object actionInstance, String[] excludeAttributeNames )
   {
      for( Map.Entry<String, Object> entry : attributes.entrySet() ) {
         Object val = entry.getValue();
         // Excluded keys are skipped before any property is set, so names such as "context" never
         // reach the action.
         if( StringRange.isInList( excludeAttributeNames, entry.getKey() ) )
            continue;

         BeanUtils.setProperty( actionInstance, entry.getKey(), val );
      }
   }

   public void saveProperties( Object actionInstance, String[] excludeAttributeNames )
   {
      Map<String, Object> updates = BeanUtils.getValues( actionInstance, null, null );

      for(String updateKey : updates.keySet()) {
         String key = updateKey;
         Object val = updates.get( key );

         if( StringRange.isInList( excludeAttributeNames, key ) ) {
            continue;
         }

         setAttribute( key, val );
      }
   }

   public Object getAttribute( String key )
   {
      return attributes.get( key );
   }

   public void setAttribute( String key, Object value )
   {
      attributes.put( key, value );
   }
   
   public void removeAttribute( String key )
   {
      attributes.remove( key );
   }
   
   public void clearAttributes()
   {
      attributes.clear();
   }

   public void setAttributeObject( Attribute attribute )
   {
      setAttribute( attribute.getKey(), attribute.getValue() );
   }

   public String getSessionID()
   {
      return sessionID;
   }

   public void setSessionID( String sessionID )
   {
      this.sessionID = sessionID;
   }
   
   /**
    * False for a missing key, a null value or a value whose toString is empty. For example, ""
    * gives false, but the number 0 gives true because "0" is not empty.
    */
   public boolean hasAttribute( String attributeKey )
   {
      boolean has = true;
      Object attr = attributes.get( attributeKey );
      
      if ( attr == null || attr.toString().length() == 0 ) {
         has = false;
      }
      
      return has;
   }

}
