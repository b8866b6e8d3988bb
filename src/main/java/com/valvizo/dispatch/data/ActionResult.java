/*
 * Outcome of one ActionRunner.process call: the action instance, whether it was authorized and
 * validated, and the Dispatchable from execute. That Dispatchable stays null unless validation
 * passed, and setNextDispatchable lets a caller replace it afterwards.
 */
package com.valvizo.dispatch.data;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.Action;

public class ActionResult 
{

   private Dispatchable dispatchable  = null;
   private Action actionThatRan;
   private boolean validated          = false;
   private boolean authorized         = false;
   
   public ActionResult( Dispatchable dispatchable, Action actionThatRan, boolean validated, boolean authorized )
   {
      this.dispatchable  = dispatchable;
      this.actionThatRan = actionThatRan;
      this.validated     = validated;
      this.authorized    = authorized;
   }

   /**
    * Empty result with no action, both flags false and no next step.
    */
   public ActionResult()
   {
      dispatchable  = null;
      actionThatRan = null;
      validated     = false;
      authorized    = false;
   }
   
   public void setNextDispatchable( Dispatchable dispatchable )
   {
      this.dispatchable = dispatchable;
   }

   public Dispatchable getNextDispatchable()
   {
      return dispatchable;
   }
   
   public Action getActionThatRan()
   {
      return actionThatRan;
   }

   public boolean isValidated()
   {
      return validated;
   }
   
   public boolean isAuthorized()
   {
      return authorized;
   }
   
}
