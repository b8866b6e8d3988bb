/*
 * Dispatchable that carries only an Action class, returned by Action.getDispatchable and read back
 * through getDelegate.
 */
package com.valvizo.dispatch;

import com.valvizo.dispatch.action.Action;

public class ChainedAction implements Dispatchable
{
   private final Class<? extends Action> actionClass;

   public ChainedAction( Class<? extends Action> actionClass )
   {
      this.actionClass = actionClass;
   }

   public final Class<? extends Action> getDelegate()
   {
      return actionClass;
   }

}
