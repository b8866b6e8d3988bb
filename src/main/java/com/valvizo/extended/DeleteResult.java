package com.valvizo.extended;

import java.io.Serializable;

/**
 * Data about the results of an object deletion attempt.
 * 
 */
public class DeleteResult implements Serializable {

  private static final long serialVersionUID = -3283331135873247524L;
  
  /** Result message (null if no message) */
  private String message = null;
  /** Deleted object (null if no deletion was performed) */
  private Object deletedObject = null;
  /** Flag indicating whether object was deleted or not (remains 'false' if no deletion occurred)*/
  private boolean deleted = false;
  /** Flag indicating whether a deletion can be forced, if desired. */
  private boolean forceDeleteAllowed = false;
  
  /**
   * Creates a new instance of this class that indicates a successful deletion.
   * 
   * @param message Success message.
   * @param deletedObject Deleted object instance.
   * 
   * @return New instance of this class for delete transaction success.
   */
  public static DeleteResult getYesDeletedResult(String message, Object deletedObject) {
    // The message, the deleted object and the true flag are set together so the three fields
    // agree.
    return new DeleteResult(message, deletedObject, true);
  }
  
  /**
   * Creates a new instance of this class that indicates an object was NOT deleted.
   * 
   * @param message Result message (failure reason, etc.).
   * 
   * @return New instance of this class for delete result of object not being deleted.
   */
  public static DeleteResult getNotDeletedResult(String message) {
    // Deleted object is null and the flag is false, so hasDeletedObject and isDeleted both report
    // false.
    return new DeleteResult(message, null, false);
  }
  
  /**
   * Leaves every field at its default: not deleted, no message, force delete not allowed.
   */
  public DeleteResult() {
    
  }
  
  /**
   * @param message Result message.
   * @param deletedObject Deleted object (null if no object deleted).
   * @param deleted Flag indicating whether object was deleted or not.
   */
  public DeleteResult(String message, Object deletedObject, boolean deleted) {
    this.message = message;
    this.deletedObject = deletedObject;
    this.deleted = deleted;
  }

  public boolean hasMessage() {
    // A message of only whitespace counts as no message.
    return this.message != null && this.message.trim().length() > 0;
  }
  
  /**
   * @return the message
   */
  public String getMessage() {
    return message;
  }

  /**
   * @param message the message to set
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * @return <code>true</code> if a deleted object is set and is not <code>null</code>; <code>false</code>
   * if a deleted object has not been set or it is null. 
   */
  public boolean hasDeletedObject() {
    // Separate from isDeleted; the setters can leave the two out of step.
    return this.deletedObject != null;
  }

  /**
   * @return the deletedObject
   */
  public Object getDeletedObject() {
    return deletedObject;
  }

  /**
   * @param deletedObject the deletedObject to set
   */
  public void setDeletedObject(Object deletedObject) {
    this.deletedObject = deletedObject;
  }

  /**
   * @return the deleted
   */
  public boolean isDeleted() {
    return deleted;
  }

  /**
   * @param deleted the deleted to set
   */
  public void setDeleted(boolean deleted) {
    // Does not clear or check the deleted object, so callers must keep the two in step.
    this.deleted = deleted;
  }
  
  /**
   * @return <code>true</code> if force-delete is allowed; <code>false</code> if not allowed.
   */
  public boolean isForceDeleteAllowed() {
    return this.forceDeleteAllowed;
  }
  
  /**
   * @param forceDeleteAllowed a boolean value to specify whether a force-delete is allowed (<code>true</code>)
   * or not (<code>false</code>).
   */
  public void setForceDeleteAllowed(boolean forceDeleteAllowed) {
    this.forceDeleteAllowed = forceDeleteAllowed;
  }

}
