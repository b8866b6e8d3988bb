/*
 * Grants access under the system policy ACL through the standard save check, accepts every request
 * without further validation, and always dispatches to the scheduled device status notification
 * view.
 */
package com.valvizo.dispatch.action.schedulejobs;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;

public class ScheduleNetZcomStatusNotifyAction extends BaseEditSaveAction {

    @Override
    protected ACLCode getACLCode()
    {
        return ACLCode.SYSTEM_POLICY;
    }

    @Override
    public boolean authorize()
    {
            return performStandardSaveAuthorization();
    }

    @Override
    public boolean validate()
    {
            return true;
    }

    @Override
    public Dispatchable execute()
    {
            return WebView.scheduleZDeviceStatusNotifyView;
    }

}
