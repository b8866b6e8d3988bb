/*
 * Handles the save, delete and copy buttons of the client branding edit page. validate checks the
 * inherited brandingKey and the submitted name. execute loads the stored branding for that key, or
 * starts a new one when the key is empty or -1, and then branches on whichever button the request
 * reports as pressed. Save and copy write the form fields onto a branding through the static
 * fillFromPage, adjust its name through BaseBrandingManager, persist it and return to the edit
 * action with the resulting key. Delete flags the record deleted and goes back to the list.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.CssBgRepeatType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ClientBranding;
import com.valvizo.webtags.CopyButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Save/delete/copy the current client branding.
 */
public class ClientBrandingSaveAction extends ClientBrandingBaseAction
{
	public ClientBrandingSaveAction()
	{
		super();
	}

	@Override
	public boolean authorize()
	{
		return performStandardSaveAuthorization();
	}

	@Override
	public boolean validate()
	{
		WebRequestData webRequestData = getWebRequestData();
		Validator v = new Validator();

		// This check runs for every button; the key "-1" passes it because it names an unsaved
		// branding that a save can still create.
		v.check(!StrUtil.isEmpty(brandingKey), "No branding has been specified");

		if (DeleteButtonTag.isPressed(webRequestData))
		{
			// The key -1 marks a branding that was never stored, so there is no record to delete;
			// isAllowDelete is the inherited delete permission.
			v.check(!String.valueOf(-1).equals(brandingKey), "Cannot delete an unsaved branding");
			v.check(isAllowDelete(), "You may not delete this branding");
		}
		else if (SaveButtonTag.isPressed(webRequestData) || CopyButtonTag.isPressed(webRequestData))
		{
			// Save and copy both write the submitted name onto a branding, so it is required for
			// either button.
			v.checkRequired(webRequestData.getParameter("name"), "Name", " must be given.");
		}

		if (DeleteButtonTag.isPressed(webRequestData))
		{
			v.check(!String.valueOf(-1).equals(brandingKey), "Cannot delete an unsaved branding");
			v.check(isAllowDelete(), "You may not delete this branding");
		}
		else if (SaveButtonTag.isPressed(webRequestData) || CopyButtonTag.isPressed(webRequestData))
		{
			v.check(webRequestData.hasParameter("name"), "Name must be given.");
		}

		// Each check above is recorded in v, and checkValidator turns the collected results into
		// the single answer.
		return checkValidator(v);
	}

	@Override
	public Dispatchable execute()
	{
		// Defaults to the list page. Only a successful save or copy switches it to the edit page,
		// so delete, the no-button case and any exception thrown before the switch all land on the
		// list.
		Class<? extends Action> destinationAction = ClientBrandingListAction.class;
		try
		{
			ClientBrandingDataBean brandingDataBean = new ClientBrandingDataBean();
			BaseBrandingManager brandingManager = new BaseBrandingManager();

			ClientBranding branding;
			// Example: the key "42" loads record 42 and raises DataAccessException if none exists;
			// an empty key or "-1" starts from a fresh, unsaved ClientBranding.
			if (!StrUtil.isEmpty(brandingKey) && !brandingKey.equals(Integer.toString(-1)))
			{
				branding = brandingDataBean.getClientBranding(Integer.parseInt(brandingKey));
				if (branding == null)
				{
					throw new DataAccessException("Web Client Branding " + brandingKey + " does not exist");
				}
			}
			else
			{
				branding = new ClientBranding();
			}

			if (SaveButtonTag.isPressed(getWebRequestData()))
			{
				fillFromPage(branding, getWebRequestData());

				// When isRequiredNewName says so for this branding, the submitted name is replaced
				// with the one determineNewName derives from it.
				if (brandingManager.isRequiredNewName(ClientBranding.class, branding))
				{
					String uniqueName = brandingManager.determineNewName(ClientBranding.class, branding.getName());
					branding.setName(uniqueName);
				}
				// The object returned by persist is kept and brandingKey is taken from it, so a
				// newly stored branding's key is what reaches the edit page as clientBrandingKey.
				branding = brandingDataBean.persist(branding);
				brandingKey = String.valueOf(branding.getKey());
				getActionMessage().addToPositiveContent("Successfully saved branding " + branding.getName());
				destinationAction = ClientBrandingEditAction.class;
			}
			else if (DeleteButtonTag.isPressed(getWebRequestData()))
			{
				// Delete only sets the deleted flag and persists the branding; the record itself
				// is kept.
				branding.setDeleted(true);
				brandingDataBean.persist(branding);
				getActionMessage().addToPositiveContent("Successfully deleted branding " + branding.getName());
			}
			else if (CopyButtonTag.isPressed(getWebRequestData()))
			{
				// A second instance is loaded so the copy takes the edited form values without
				// changing the branding loaded above. It is then marked unsaved (key -1, not
				// persistent) and non-stock before being persisted.
				ClientBranding copy = brandingDataBean.getClientBranding(Integer.parseInt(brandingKey));

				fillFromPage(copy, getWebRequestData());
				copy.setKey(-1);
				copy.setPersistent(false);
				copy.setStock(false);
				// Example: the form name " Blue " becomes "Blue Copy", which then passes through
				// determineNewName before it is set.
				String copyName = copy.getName().trim() + " Copy";
				copyName = brandingManager.determineNewName(ClientBranding.class, copyName);

				copy.setName(copyName);
				copy = brandingDataBean.persist(copy);

				brandingKey = String.valueOf(copy.getKey());

				getActionMessage().addToPositiveContent("Successfully copied branding " + branding.getName());
				destinationAction = ClientBrandingEditAction.class;
			}
			else
			{
				// No recognised button was pressed, so nothing is persisted and the user falls
				// through to the list page.
				getActionMessage().addToNegativeContent("Nothing specified to be done in " + getClass().getName());
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a missing record or a key that Integer.parseInt rejects, is
			// reported here. The user goes to destinationAction without the clientBrandingKey
			// parameter being set.
			getActionMessage().addToNegativeContent("Failed to save Web Client Branding " + brandingKey, ex);
			return getDispatchable(destinationAction);
		}
		// Passes the key, which may be newly assigned, to the next action under the
		// clientBrandingKey parameter.
		getWebRequestData().setParameter("clientBrandingKey", brandingKey);
		return getDispatchable(destinationAction);
	}

	/** Static means of filling in a {@link ClientBranding} from a web request. */
	public static void fillFromPage(ClientBranding branding, WebRequestData webRequestData) throws Exception
	{
		// Every field is overwritten from the request. The active flag comes from the mere
		// presence of its parameter, because a cleared checkbox sends nothing.
		branding.setName(webRequestData.getParameter("name"));
		// Boolean.valueOf yields true only for "true" in any letter case, so a missing or
		// different value gives false.
		branding.setUseVendorLogoForDarkBg(Boolean.valueOf(webRequestData.getParameter("useVendorLogoForDarkBg")));
		branding.setActive(webRequestData.hasParameter("active"));

		branding.setGlobalFg(webRequestData.getParameter("globalFg"));

		branding.setGlobalBg(webRequestData.getParameter("globalBg"));

		// The image option picks one of three paths. "replace" with an uploaded globalBgImage file
		// stores its bytes and the chosen repeat. "delete" clears the image and resets the repeat
		// to the stretch value. Anything else, including "replace" with no file, keeps the current
		// image and only updates the repeat. The option parameter must be present, since equals is
		// called on it.
		if (webRequestData.getParameter("globalBgImageOption").equals("replace") && webRequestData.hasFiles() && webRequestData.getFileNames().containsKey("globalBgImage"))
		{
			webRequestData.getFileName("globalBgImage");
			byte[] contents = webRequestData.getFileContentsAsBytes("globalBgImage");
			branding.setGlobalBgImage(contents);
			branding.setGlobalBgImageRepeat(webRequestData.getParameter("globalBgImageRepeat"));
		}
		else if (webRequestData.getParameter("globalBgImageOption").equals("delete"))
		{
			branding.setGlobalBgImage(null);
			branding.setGlobalBgImageRepeat(CssBgRepeatType.stretch.getCssValue());
		}
		else
		{
			branding.setGlobalBgImageRepeat(webRequestData.getParameter("globalBgImageRepeat"));
		}

		branding.setGlobalLinkFg(webRequestData.getParameter("globalLinkFg"));

		branding.setGlobalLinkOnHoverFg(webRequestData.getParameter("globalLinkOnHoverFg"));

		branding.setPageHeaderFg(webRequestData.getParameter("pageHeaderFg"));

		branding.setPageHeaderBg(webRequestData.getParameter("pageHeaderBg"));

		// Same choice for the page header image, except that the repeat is written after the
		// branch in every case, even when the image is deleted.
		if (webRequestData.getParameter("pageHeaderBgImageOption").equals("replace") && webRequestData.hasFiles() && webRequestData.getFileNames().containsKey("pageHeaderBgImage"))
		{
			webRequestData.getFileName("pageHeaderBgImage");
			byte[] contents = webRequestData.getFileContentsAsBytes("pageHeaderBgImage");
			branding.setPageHeaderBgImage(contents);
		}
		else if (webRequestData.getParameter("pageHeaderBgImageOption").equals("delete"))
		{
			branding.setPageHeaderBgImage(null);
		}
		branding.setPageHeaderBgImageRepeat(webRequestData.getParameter("pageHeaderBgImageRepeat"));

		branding.setHeaderLinkFg(webRequestData.getParameter("headerLinkFg"));

		branding.setHeaderLinkOnHoverFg(webRequestData.getParameter("headerLinkOnHoverFg"));

		branding.setButtonBorder(webRequestData.getParameter("buttonBorder"));

		branding.setButtonFace(webRequestData.getParameter("buttonFace"));

		branding.setButtonText(webRequestData.getParameter("buttonText"));

		branding.setMajorHeaderFg(webRequestData.getParameter("majorHeaderFg"));

		branding.setMajorHeaderBg(webRequestData.getParameter("majorHeaderBg"));

		branding.setMajorContentBg(webRequestData.getParameter("majorContentBg"));

		branding.setMajorFooterBg(webRequestData.getParameter("majorFooterBg"));

		branding.setMajorTabSeparatorFg(webRequestData.getParameter("majorTabSeparatorFg"));

		branding.setMinorHeaderFg(webRequestData.getParameter("minorHeaderFg"));

		branding.setMinorHeaderBg(webRequestData.getParameter("minorHeaderBg"));

		branding.setMinorContentFg(webRequestData.getParameter("minorContentFg"));

		branding.setMinorContentBg(webRequestData.getParameter("minorContentBg"));

		branding.setMinorTabSeparatorFg(webRequestData.getParameter("minorTabSeparatorFg"));

		branding.setTableHeaderFg(webRequestData.getParameter("tableHeaderFg"));

		branding.setTableHeaderBg(webRequestData.getParameter("tableHeaderBg"));

		branding.setCostSummaryFg(webRequestData.getParameter("costSummaryFg"));

	}

}
