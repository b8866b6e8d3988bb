/*
 * Turns the setup form into a PrintHammerConfiguration and starts the hammer through the shared
 * PrintHammerManager. Each selected queue arrives as a comma-separated pair of integers and is
 * looked up through PrintQueueDataBean. Duration type, job duration type, duration, pause and
 * spool file type come from their own parameters. Whether start succeeds or fails, control returns
 * to PrintHammerAction, which shows status if the thread runs and setup otherwise.
 */
package com.valvizo.dispatch.action.printhammer;

import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.printhammer.PrintHammerConfiguration;
import com.valvizo.printhammer.PrintHammerManager;
import com.valvizo.types.PrintHammerDurationType;
import com.valvizo.types.PrintHammerPrintJobDurationType;
import com.valvizo.types.PrintHammerSpoolFileType;
import com.valvizo.types.RegExPattern;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrintQueue;

import java.util.ArrayList;
import java.util.List;

public class PrintHammerStartAction extends BasePrintHammerAction {

	public final static String START_BUTTON = "startPrintHammer";

	public boolean validate() {
		Validator validator = new Validator();
		// Both numbers must parse as integers above zero, so the parses in execute succeed for
		// them.
		validator.check(InputCheck.isIntGreaterThanZero(this.getWebRequestData().getParameter("hammerDuration")), "The duration must be a positive whole number.");
		validator.check(InputCheck.isIntGreaterThanZero(this.getWebRequestData().getParameter("pauseBetweenJobs")), "The pause between print jobs must be a positive whole number.");
		// Only the presence of a selection is checked here; the format of each value is checked
		// when it is parsed in execute.
		validator.check(this.getWebRequestData().getParameterArray("selectedPrintQueues") != null, "One or more Print Queues must be selected to Hammer.");
		validator.check(InputCheck.isNotEmpty(this.getWebRequestData().getParameter("spoolFileType")), "A Spool File must be selected to Hammer with.");
		return this.checkValidator(validator);
	}

	public Dispatchable execute() {
		try {
			PrintHammerManager printHammerManager = PrintHammerManager.getInstance();

			String[] selectedPrintQueues = this.getWebRequestData().getParameterArray("selectedPrintQueues");
			List<PrintQueue> printQueues = new ArrayList<PrintQueue>();
			PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
			for (String selectedPrintQueue : selectedPrintQueues) {
				// For example, "12,3" splits into "12" and "3", which become the two integer
				// arguments to getPrintQueue. A value without a comma makes index 1 out of range,
				// and the catch reports it.
				String[] printQueueValue = RegExPattern.PATTERN_COMMA.split(selectedPrintQueue);
				PrintQueue printQueue = printQueueDataBean.getPrintQueue(Integer.parseInt(printQueueValue[0]), Integer.parseInt(printQueueValue[1]));
				printQueues.add(printQueue);
			}

			// The duration type and job duration type are not checked in validate, so find
			// receives the raw parameter.
			PrintHammerDurationType durationType = PrintHammerDurationType.find(this.getWebRequestData().getParameter("printDurationType"));
			PrintHammerPrintJobDurationType printJobDurationType = PrintHammerPrintJobDurationType.find(this.getWebRequestData().getParameter("jobNumberType"));
			int duration = Integer.parseInt(this.getWebRequestData().getParameter("hammerDuration"));
			int pauseBetweenJobs = Integer.parseInt(this.getWebRequestData().getParameter("pauseBetweenJobs"));
			PrintHammerSpoolFileType spoolFileType = PrintHammerSpoolFileType.find(this.getWebRequestData().getParameter("spoolFileType"));

			// Set up configuration.
			PrintHammerConfiguration printHammerConfig = new PrintHammerConfiguration();
			printHammerConfig.setPrintQueues(printQueues);
			printHammerConfig.setDurationType(durationType);
			printHammerConfig.setPrintJobDurationType(printJobDurationType);
			printHammerConfig.setDuration(duration);
			printHammerConfig.setPauseBetweenJobs(pauseBetweenJobs);
			printHammerConfig.setSpoolFileType(spoolFileType);

			// Any exception while building or starting is reported as a negative message.
			printHammerManager.startPrintHammer(printHammerConfig);
		} catch (Exception ex) {
			this.getActionMessage().addToNegativeContent("Unable to start Print Hammer: " + ex.getMessage(), ex);
		}
		return this.getDispatchable(PrintHammerAction.class);
	}

}
