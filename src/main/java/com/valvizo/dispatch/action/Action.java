/*
 * Base class for the request handlers that ActionRunner loads by name. It holds the ActionContext
 * the runner sets after construction, reaches the request data and message through that context,
 * and declares the authorize, validate and execute steps the runner calls in that order. Static
 * helpers turn an action class into its short name, an "/action/..." URI or a ChainedAction.
 */
package com.valvizo.dispatch.action;

import com.valvizo.dispatch.ActionRunner;
import com.valvizo.dispatch.ChainedAction;
import com.valvizo.dispatch.DispatchConstants;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.ActionContext;
import com.valvizo.dispatch.data.ActionMessage;
import com.valvizo.dispatch.data.RequestData;
import com.valvizo.validator.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Action implements Dispatchable
{
   protected static final Logger log = LoggerFactory.getLogger( Action.class );

   public static final String NAME_KEY         = "_action";
   public static final String ORIGINAL_URI_KEY = "_original_uri";

   /**
    * Null until setContext is called; getRequestData and getActionMessage dereference it, so they
    * cannot be used from a constructor.
    */
   private ActionContext actionContext = null;

   protected Action()
   {
   }

   public ActionContext getContext()
   {
      return actionContext;
   }
   
   public void setContext( ActionContext actionContext )
   {
      this.actionContext = actionContext;
   }
   
   public RequestData getRequestData()
   {
      return actionContext.getRequestData();
   }

   public final ActionMessage getActionMessage()
   {
      return actionContext.getActionMessage();
   }

   public final String getActionName() 
   {
      return getActionName( getClass() );
   }

   @Override
   public String toString()
   {
      return getActionName();
   }
   
   /**
    * Strips the first matching default package prefix, so "com.valvizo.webaction.user.Edit" gives
    * "user.Edit"; classes outside those packages keep their full name.
    */
   public static final String getActionName( Class<?> actionClass )
   {
      String name = actionClass.getName();
      for( int i = 0; i < ActionRunner.DEFAULT_PACKAGE_NAMES.length; i++ ) {
         String packageName = ActionRunner.DEFAULT_PACKAGE_NAMES[ i ];
      
         if( name.startsWith( packageName ) ) {
            name = name.substring( packageName.length() );
            break;
         }
      }
      
      return name;
   }

   /**
    * Example: class com.valvizo.webaction.user.Edit gives "/action/user/Edit"; a class outside the
    * default packages keeps its full name with every dot turned into a slash.
    */
   public static final String getActionURI( Class<?> actionClass )
   {
      StringBuilder actionAsParam = new StringBuilder();
      actionAsParam.append( DispatchConstants.ACTION_URI );
      actionAsParam.append( '/' );
      actionAsParam.append( getActionName( actionClass ).replace( '.', '/' ) );

      return actionAsParam.toString();
   }

   public static final Dispatchable getDispatchable( Class<? extends Action> actionClass )
   {
      return new ChainedAction( actionClass );
   }
   
   /**
    * Appends the query string unchanged after '?', e.g. "/action/user/Edit?id=7".
    */
   public static final String getActionURI( Class<?> actionClass, String queryString )
   {
      StringBuilder uri = new StringBuilder( getActionURI( actionClass ) );
      uri.append( '?' );
      uri.append( queryString );

      return uri.toString();
   }

   /**
    * Joins the parameters with '&' after '?', e.g. {"a=1","b=2"} gives "...?a=1&b=2"; an empty
    * array leaves a trailing '?'.
    */
   public static final String getActionURI( Class<?> actionClass, String[] queryString )
   {
      StringBuilder uri = new StringBuilder( getActionURI( actionClass ) );
      uri.append( '?' );

      for( int i = 0; i < queryString.length; i++ ) {
         String param = queryString[ i ];
         if( i > 0 ) {
            uri.append( '&' );
         }
         uri.append( param );
      }

      return uri.toString();
   }

   /**
    * Subclasses of Action implement this method to check that this Action
    * may run.  If this method returns false, then Action execution will not
    * proceed.
    */
   abstract public boolean authorize();
   /**
    * Called only after authorize passes or is skipped; returning false keeps execute from running
    * and marks the result as not validated.
    */
   abstract public boolean validate();

   /**
    * Subclasses of Action must implement this method to indicate the action
    * they perform on a successful execution.
    *
    * @return the next dispatchable object
    */
   abstract public Dispatchable execute();

   /**
    * Signals that the Action was not used properly.
    */
   protected Dispatchable invalidUsage() throws IllegalArgumentException
   {
      throw new IllegalArgumentException( "Invalid usage of " + getActionName() );
   }
   
   /**
    * Copies the validator's error messages into the negative action message and returns false when
    * it has errors, otherwise true. The messages pass through ActionMessage's trimming,
    * trailing-period and duplicate rules.
    */
   public boolean checkValidator( Validator validator )
   {
      if( validator.hasErrors() ) {
         getActionMessage().addToNegativeContent( validator.getErrorMessageList() );
         return false;

      } else {
         return true;
      }
   }
   
}
