package com.valvizo.dispatch;

/**
 * Thrown when the dispatcher cannot load, chain or render the next Action or view.
 */
public class DispatchException extends Exception
{
   /**
    * A fixed serialVersionUID keeps serialized instances readable across builds of this class.
    */
   private static final long serialVersionUID = 2318807340169127634L;

   public DispatchException( String message )
   {
      super( message );
   }

   /**
    * The cause is kept so the logged stack trace shows the underlying failure.
    */
   public DispatchException( String message, Throwable cause )
   {
      super( message, cause );
   }
}
