/*
 * Loads the print jobs a user has chosen or may release and returns an outcome string that picks
 * the next screen. Jobs come from explicitly selected IDs or from a name-selection search filtered
 * by release code and station view, and AirPrint mode replaces both. Empty results, all-restricted
 * results and failures end in one of the error outcomes. On success the list is stored on the
 * session, except for a signed-in discard.
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.types.SearchNameType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignedInAndSelectedAction implements UIAction
{
	private static final Logger	log					= LoggerFactory.getLogger(SignedInAndSelectedAction.class);

	private String				errorMessage;

	public String getErrorMessage()
	{
		return errorMessage;
	}

	@Override
	public String execute() throws AppException
	{
		final ApplicationState applicationState = ApplicationState.getInstance();
		applicationState.getKeyboardWedgeHandler().clearBufferData();
		final StationSession session = applicationState.getSession();
		// Stays null for an anonymous user, and that null key is passed to the ID lookup as is.
		Integer userKey = null;
		if (session.isLoggedIn())
		{
			userKey = session.getValviZoUserToken().getValviZoUser().getKey();
		}

		try
		{
			final PayStation payStation = applicationState.getPayStation();
			final ListStringData selectedJobIDs = session.getSelectedJobIDs();
			List<PrintJobExtended> printJobList = null;

			final StationInitialViewType initialView = payStation.getInitialView();

			// Selected IDs take precedence; only when there are none (null or zero entries) are
			// jobs searched by the session's name selection and then filtered.
			if ((selectedJobIDs != null) && (selectedJobIDs.getEntryCount() > 0))
			{
				printJobList = StationToGTXClientBean.getInstance().getPrintJobsByIDForUser(selectedJobIDs, userKey);
			} else
			{
				printJobList = new ArrayList<PrintJobExtended>();
				final List<PrintJobExtended> possibleJobs = StationToGTXClientBean.getInstance().getPrintJobsForNameSelection(payStation.getKey(), session.getNameSelection());
				for (final PrintJobExtended printJob : possibleJobs)
				{
					// A job with a release code is kept only if that code was entered in this
					// session, so a job whose code was not entered is dropped on every station
					// type.
					if ((!StrUtil.isEmpty(printJob.getPasswd())) && session.isReleaseCodeEntered(printJob.getPasswd()))
					{
						printJobList.add(printJob);
					} else
					{
						if (StrUtil.isEmpty(printJob.getPasswd()))
						{
							// jobs without a release code are only offered on sign-in or restricted stations
							if (initialView.equals(StationInitialViewType.SignIn) || initialView.equals(StationInitialViewType.Restricted))
							{
								printJobList.add(printJob);
							}
						}
					}
				}
			}

			// with AirPrint enabled, the jobs are looked up by the AirPrint job user name instead
			if (session.isAirPrintEnabled())
			{
				printJobList = StationToGTXClientBean.getInstance().getPrintJobsForNameSelection(
						payStation.getKey(),
						new NameSelection(SearchNameType.AirPrint, applicationState.getAirPrintJobUserName(), ""),
						session.getAirPrintSessionStart()
				);
			}

			// Clearing the session list here keeps jobs from an earlier lookup from remaining in
			// the session.
			if ((printJobList == null) || printJobList.isEmpty())
			{
				session.getPrintJobList().clear();
				errorMessage = "Sorry, those print jobs are no longer around.";
				return "error";
			}

			// count the jobs the user has no access to
			int noAccessJobs = 0;
			for (final PrintJobExtended printJob : printJobList)
			{
				if (!printJob.isHasAccess())
				{
					noAccessJobs++;
				}
			}

			// Fails only when every job is blocked: with 3 jobs and 3 without access this returns
			// "error", but with 2 of 3 it goes on. The session list is left untouched in this
			// case.
			if (noAccessJobs == printJobList.size())
			{
				errorMessage = "All print jobs are in queues that restrict access.  You won't be able to print any of these documents unless you sign in to an authorized account.";
				return "error";
			}

			// A signed-in user skips the confirmation screen when it is turned off, and a discard
			// request returns before the list is stored.
			if (!applicationState.shouldConfirmationScreenShow() && session.isLoggedIn())
			{
				if (ApplicationState.getInstance().getSession().isDiscard())
				{
					return "success-discard";
				}

				session.setPrintJobList(printJobList);

				return "success-signedin-selected";
			}

			session.setPrintJobList(printJobList);

			return "success";
		} catch (final IOException e)
		{
			return "error-connection";
		} catch (final Exception e)
		{
			errorMessage = "Unable to load Print Jobs: " + e.getMessage();
			log.error(errorMessage, e);
		}

		return "error";
	}
}
