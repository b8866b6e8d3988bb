package com.valvizo.dispatch.action.importusers;

import com.valvizo.value.ValviZoUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serialized object which will store the result from the user import.
 */
public class ImportUsersResult implements Serializable {

    private static final long serialVersionUID = -72010361654425922L;

    // the list of new users
    private List<ValviZoUser> newUserList = new ArrayList<ValviZoUser>();
    // the list of updated users
    private List<Boolean> updatedUserCheckList = new ArrayList<Boolean>();

    // set if there is an exception
    private Exception importException = null;

    // positive or negative result
    private boolean resultFlag = false;

    // result message
    private String msg = null;

    /**
     * The getters return the live internal lists, so callers can change the result's contents.
     */
    public List<Boolean> getUpdatedUserCheckList() {
        return updatedUserCheckList;
    }

    public Exception getImportException() {
        return importException;
    }

    public List<ValviZoUser> getNewUserList() {
        return newUserList;
    }

    /**
     * This appends to the existing list rather than replacing it, so calling it twice accumulates
     * both lists. Passing null throws.
     */
    public void setNewUserList(List<ValviZoUser> value) {
        this.newUserList.addAll(value);
    }

    /**
     * This appends as well. A caller should keep it aligned with the new user list if entries are
     * read side by side.
     */
    public void setUpdatedUserCheckList(List<Boolean> value) {
        this.updatedUserCheckList.addAll(value);
    }

    public void setImportException(Exception ex) {
        this.importException = ex;
    }

    public boolean isResultFlag() {
        return resultFlag;
    }

    public String getMsg() {
        return msg;
    }

    public void setResultFlag(boolean value) {
        this.resultFlag = value;
    }

    public void setMsg(String value) {
        this.msg = value;
    }
}
