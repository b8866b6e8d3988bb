package com.valvizo.dispatch;

/**
 * Interface indicating that an object can handle a request received by a server
 * of some kind.
 *
 */
public interface Dispatchable 
{
   
   /**
    * This interface defines no methods.  Instead, it indicates that it is
    * possible to determine what dispatching action should be taken when a
    * request is received, based upon properly detecting what object
    * implements Dispatchable.
    */
   
}
