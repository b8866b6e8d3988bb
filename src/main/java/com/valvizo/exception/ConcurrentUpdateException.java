package com.valvizo.exception;

import com.valvizo.value.DataTransferObject;

/**
 * Exception to be thrown when a concurrent update has occurred during a data modification operation.
 *
 */
public class ConcurrentUpdateException extends DataAccessException {

  private static final long serialVersionUID = 3053600169207521805L;
  
  /** DTO that is known to have been updated */
  private DataTransferObject latestDTO = null;
  
  public ConcurrentUpdateException() {
    super();
  }
  
  /**
   * aDTO is kept by reference so callers can reload from or show the newer state.
   */
  public ConcurrentUpdateException(final String aMessage, final DataTransferObject aDTO) {
    super(aMessage);
    latestDTO = aDTO;
  }

  public ConcurrentUpdateException(final String aMessage, final Throwable rootCause, final DataTransferObject aDTO) {
    super(aMessage, rootCause);
    latestDTO = aDTO;
  }

  public ConcurrentUpdateException(final Throwable rootCause, final DataTransferObject aDTO) {
    super(rootCause);
    latestDTO = aDTO;
  }
  
  public DataTransferObject getLatestDTO() {
    return latestDTO;
  }

}
