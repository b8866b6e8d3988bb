/*
 * Handles the submit of the region edit form. execute loads the region by key, or creates a new
 * one for key -1, and then does one of two things: it saves the clipped form fields through
 * fillFromPage and ZPayRegionDataBean.persist, or it runs the two-step delete in deleteZPay. A
 * successful save or a confirmed delete dispatches to ZPayRegionSearchAction, and every other
 * outcome, including errors, returns to ZPayRegionEditAction.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayRegionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ZPayRegion;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.sql.Timestamp;

public class ZPayRegionSaveAction extends BaseEditSaveAction
{
    /**
	 * Get the ACL code used for authorization 
	 * @return the ACLCode used for authorization checking
	 */
	protected ACLCode getACLCode()
    {
        return(ACLCode.SYSTEM_POLICY);
    }
	
    public boolean authorize()
    {
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		
		// && binds before ||, so this passes on the standard save check alone, or on a Save press
		// by a user with write access to SUPPORT_ADMIN; a Delete press must pass the standard
		// check.
		return(performStandardSaveAuthorization() ||
            SaveButtonTag.isPressed(getWebRequestData()) &&
            loggedInUserToken.getMembership().hasWriteAccess(
            		ACLCode.SUPPORT_ADMIN));
    }

    public boolean validate()
    {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();
     

        final String accountID = webRequestData.getParameter("accountID");

        // accountID is the only field checked here; the other fields are clipped in fillFromPage
        // instead of being rejected.
        v.check(!StrUtil.isEmpty(accountID), "A name needs to be specified.");

        // The length is measured only after the empty check has passed, so an empty ID is never
        // read; 30 characters pass and 31 fail.
        if (!v.hasErrors())
            v.check(accountID.length() < 31,
                "Region needs to be up to 30 characters long.");

        return(checkValidator(v));
    }

    public void fillFromPage(ZPayRegion zPay, WebRequestData webRequestData)

    {
        zPay.setAccountID(webRequestData.getParameter("accountID"));
        
        zPay.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
        
        // Lengths are tested on the trimmed text, but the untrimmed text is stored. A trimmed
        // length over 30 keeps only the first 29 characters, e.g. 40 characters become 29. An
        // absent parameter leaves the field unchanged, as it does for last name, email and notes.
        if (webRequestData.hasParameter(ZPayRegionEditAction.ZPAY_FIRST_NAME))
        {
               if (webRequestData.getParameter(ZPayRegionEditAction.ZPAY_FIRST_NAME).trim().length() < 31)
               {
                 zPay.setFirstName(
                    webRequestData.getParameter(ZPayRegionEditAction.ZPAY_FIRST_NAME));

               }
               else
               {
                  zPay.setFirstName(
                    webRequestData.getParameter(ZPayRegionEditAction.ZPAY_FIRST_NAME).substring(0, 29));
 
               }
        }
        // Same 30-character test and 29-character cut as the first name.
        if (webRequestData.hasParameter(ZPayRegionEditAction.ZPAY_LAST_NAME))
        {
            if (webRequestData.getParameter(ZPayRegionEditAction.ZPAY_LAST_NAME).trim().length() < 31)
               {
                 zPay.setLastName(
                    webRequestData.getParameter(ZPayRegionEditAction.ZPAY_LAST_NAME));

               }
               else
               {
                  zPay.setLastName(
                    webRequestData.getParameter(ZPayRegionEditAction.ZPAY_LAST_NAME).substring(0, 29));
 
               }
        }
        if (webRequestData.hasParameter(ZPayRegionEditAction.ZPAY_PHONE_NUMBER))
        {
            // The number is trimmed and then dashes and spaces are removed, e.g. '555-123 4567'
            // becomes '5551234567'. From 21 characters on, only the first 19 are kept before
            // stripping. An absent parameter sets null, as it does for the mobile number.
            String phone = webRequestData.getParameter(ZPayRegionEditAction.ZPAY_PHONE_NUMBER).trim();
            if (phone.length() < 21 )
            {
               zPay.setPhoneNumber(phone.replace("-", "").replace(" ", ""));
            }
            else
            {
               zPay.setPhoneNumber(
               	  phone.substring(0, 19).replace("-", "").replace(" ", ""));
 
            }
        }
        else
        {
            zPay.setPhoneNumber(null);
        }

        if (webRequestData.hasParameter(ZPayRegionEditAction.ZPAY_MOBILE_NUMBER))
        {
        	String phoneCell = webRequestData.getParameter(ZPayRegionEditAction.ZPAY_MOBILE_NUMBER).trim();
            if (phoneCell.length() < 21 )
            {
               zPay.setMobileNumber(phoneCell.replace("-", "").replace(" ", ""));
            }
            else
            {
               zPay.setMobileNumber(
               	  phoneCell.substring(0, 19).replace("-", "").replace(" ", ""));
 
            }
        }
        else
        {
            zPay.setMobileNumber(null);
        }
        if (webRequestData.hasParameter(ZPayRegionEditAction.ZPAY_EMAIL))
        {
            // Up to 65 trimmed characters are kept; longer values are cut to their first 64.
            if (webRequestData.getParameter(ZPayRegionEditAction.ZPAY_EMAIL).trim().length() < 66)
               {
                 zPay.setEmail(
                    webRequestData.getParameter(ZPayRegionEditAction.ZPAY_EMAIL));

               }
               else
               {
                  zPay.setEmail(
                    webRequestData.getParameter(ZPayRegionEditAction.ZPAY_EMAIL).substring(0, 64));
 
               }
        }
        // Up to 200 trimmed characters are kept; longer notes are cut to their first 199.
        if (webRequestData.hasParameter(ZPayRegionEditAction.ZPAY_NOTES))
        {
         if (webRequestData.getParameter(ZPayRegionEditAction.ZPAY_NOTES).trim().length() < 201)
            {
		        zPay.setNotes(
                       webRequestData.getParameter(ZPayRegionEditAction.ZPAY_NOTES));
            }
            else
            {
                zPay.setNotes(
                       webRequestData.getParameter(ZPayRegionEditAction.ZPAY_NOTES).substring(0, 199));

            }
        }
        // Only the parameter's presence is tested, not its value, so a request without it always
        // marks the region inactive.
        if (webRequestData.hasParameter(ZPayRegionEditAction.ZPAY_ACTIVE))
        {
        	zPay.setActive(true);
        }
        else
        {
        	zPay.setActive(false);
        }
        
        zPay.setUpdateDate(new Timestamp(System.currentTimeMillis()));

    }

    public Dispatchable execute()
    {
        WebRequestData webRequestData = getWebRequestData();
        // Stays the edit action when neither button is pressed, when a delete is not yet
        // confirmed, or when an exception occurs.
        Dispatchable result =
        getDispatchable(ZPayRegionEditAction.class);

        try
        {
            // A non-numeric key throws NumberFormatException, which the catch below handles; -1
            // stands for a region not yet stored.
            final int zpaykey =
                    Integer.parseInt(webRequestData.getParameter(
            ZPayRegionEditAction.ZPAY_KEY));

            ZPayRegion zPay;

            if(zpaykey == -1)
                zPay = new ZPayRegion();
            else
                zPay = (new ZPayRegionDataBean()).getZPayRegion(zpaykey);

            // The flag is set before deleteZPay so that its persist stores the region as deleted.
            // Delete is tested before Save, so Delete wins if both report pressed.
            if(DeleteButtonTag.isPressed(webRequestData))
            {
                zPay.setDeleted(true);
                DeleteResult deleteResult = deleteZPay(zPay);

                if(deleteResult.isDeleted())
                    zPay.setDeleted(true);

                result = getDispatchable(deleteResult.isDeleted() ? 
					ZPayRegionSearchAction.class : ZPayRegionEditAction.class);
            }
            else if(SaveButtonTag.isPressed(webRequestData))
            {
                fillFromPage(zPay, webRequestData);
                               
				(new ZPayRegionDataBean()).persist(zPay);
				
                result = getDispatchable(ZPayRegionSearchAction.class);
            }
        }
        catch(Exception ex)
        {
            // A failed parse, load or persist adds this message and leaves result as it was.
            getActionMessage().addToNegativeContent(
            "Failed to persist ZPayRegion" ,ex);
        }

        return result;
    }

    /**
     * On the first press this returns a not-deleted result, sets the secondDelete request
     * attribute to Y and shows a warning. Only a request whose secondDelete parameter is exactly Y
     * persists the region, which execute has already flagged deleted.
     */
    private DeleteResult deleteZPay(ZPayRegion zPay)
    {
        WebRequestData webRequestData = getWebRequestData();

        DeleteResult deleteResult = null;
        final boolean secondDelete = webRequestData
            .getParameter("secondDelete").equals("Y");

        if(secondDelete)
        {
            // The result and the success message are built before persisting, so if persist
            // throws, a negative message is added while the result still reports deleted.
            deleteResult = DeleteResult
                .getYesDeletedResult("Valvizo Cloud Region Setting: " +
                zPay.getAccountID() + " has been successfully removed", zPay);
            getActionMessage().addToPositiveContent("Valvizo Cloud Region: "+
            zPay.getAccountID() + " has been successfully removed");

            try
            {
	           zPay = new ZPayRegionDataBean().persist(zPay);
            }
            catch (Exception exe)
            {
                getActionMessage().addToNegativeContent(
                "Failed to delete ZPayRegion" ,exe);

            }
        }
        else
        {
            webRequestData.setAttribute("secondDelete", "Y");
            deleteResult = DeleteResult.getNotDeletedResult(
                "Pressing Delete again will delete the Valvizo Cloud Region.");
            getActionMessage().addToNegativeContent(
                "Pressing Delete again will delete the Valvizo Cloud Region.");
        }

        return deleteResult;
    }
}
