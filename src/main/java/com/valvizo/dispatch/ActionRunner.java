/*
 * Runs one request's Action. The short name stored under Action.NAME_KEY is resolved to a class,
 * instantiated, bound to the ActionContext and filled from the request attributes. process then
 * calls authorize, validate and execute in that order, each only if the previous step passed.
 * After execute it writes the action's properties back to the request data and returns the outcome
 * as an ActionResult.
 */
package com.valvizo.dispatch;

import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.data.ActionContext;
import com.valvizo.dispatch.data.ActionResult;
import com.valvizo.util.BeanUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionRunner 
{
   private static final Logger log = LoggerFactory.getLogger( ActionRunner.class );

   private boolean requireAuthorization;

   public static final String[] AUTO_PROPERTIES_TO_EXCLUDE = new String[] {
      "context", "requestData", "webContext", "webRequestData", "actionMessage"
   };

   /**
    * Prefixes tried in order when resolving a short action name; Action.getActionName strips these
    * same prefixes.
    */
   public static final String[] DEFAULT_PACKAGE_NAMES = new String[] { 
      BeanUtils.getPackageName( Action.class ) + '.', "com.valvizo.webaction." 
   };

   public ActionRunner( boolean requireAuthorization )
   {
      this.requireAuthorization = requireAuthorization;
   }

   public ActionResult process( ActionContext actionContext ) throws DispatchException
   {
      Action action  = null;
      try {        
         action = loadAction( actionContext );
      } catch( DispatchException ex ) {
         log.info( "Action load failed: " + ex );
         throw ex;
      }        

      // Runs before authorize, so authorize and validate can see request values bound to the
      // action's properties.
      actionContext.getRequestData().loadProperties( action, AUTO_PROPERTIES_TO_EXCLUDE );

      Dispatchable dispatchable = null;
      boolean authorized        = false;
      boolean validated         = false;

      // authorize is called only when requireAuthorization is true; validate runs only if
      // authorized, and execute only if validate returns true, so any failed step leaves
      // dispatchable null.
      authorized = ( !requireAuthorization || action.authorize() );

      if( authorized ) {
         validated = action.validate();
      }

      if( validated ) {
         dispatchable = action.execute();
         // Reached only after execute, so property changes made by a rejected or unvalidated
         // action never reach the request data.
         actionContext.getRequestData().saveProperties( action, AUTO_PROPERTIES_TO_EXCLUDE );
      }

      ActionResult actionResult = new ActionResult( dispatchable, action, validated, authorized );

      return actionResult;
   }

   public Action loadAction( ActionContext actionContext ) throws DispatchException 
   {
      String shortActionName = getActionToInvoke( actionContext );
      if( shortActionName == null )
         throw new DispatchException( "Cannot proceed because no Action is specified" );

      Action action = instantiateActionClass( shortActionName );
      action.setContext( actionContext );

      return action;
   }

   protected String getActionToInvoke( ActionContext actionContext ) 
   {
      return ( String )actionContext.getAttribute( Action.NAME_KEY );
   }

   protected Action instantiateActionClass( String shortActionName ) throws DispatchException 
   {
      if( shortActionName == null )
         throw new DispatchException( "No action to run!" );

      Action action;
      // Any lookup or construction failure is rethrown as a DispatchException carrying the cause.
      // This includes a class that is not an Action, or one that newInstance cannot build without
      // arguments.
      try {
         Class<? extends Action> actionClass = findActionClass( shortActionName );
         action = actionClass.newInstance();

      } catch( Exception ex ) {
         throw new DispatchException( "Cannot proceed because failed to create Action " + shortActionName, ex );
      }

      return action;
   }

   /**
    * For "user.Edit", each prefix plus the name is tried, stopping at the first load that
    * succeeds. Only ClassNotFoundException moves on to the next prefix, so a ClassCastException
    * from a non-Action class leaves at once. If every prefix fails, the bare name is loaded, and
    * its ClassNotFoundException reaches the caller.
    */
   public Class<? extends Action> findActionClass( String shortActionName ) throws ClassNotFoundException {
      Class<? extends Action> actionClass = null;
      for( String packageName : DEFAULT_PACKAGE_NAMES ) {
         String fullActionName = packageName + shortActionName;

         try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            actionClass = loadActionClass( fullActionName, loader );
            break;

         } catch( ClassNotFoundException e ) {
         }
      }

      if( actionClass == null ) {
         ClassLoader loader = Thread.currentThread().getContextClassLoader();
         actionClass = loadActionClass( shortActionName, loader );
      }

      return actionClass;
   }

   /**
    * The first lookup skips static initialization, so the Action check comes before any
    * initializer runs; only a class that passes is loaded again with initialization.
    */
   private static Class<? extends Action> loadActionClass( String className, ClassLoader loader ) throws ClassNotFoundException {
      Class<? extends Action> candidate = Class.forName( className, false, loader ).asSubclass( Action.class );
      return Class.forName( candidate.getName(), true, loader ).asSubclass( Action.class );
   }

}
