package com.valvizo.dispatch.action;

import com.valvizo.acl.PrintQueueACLManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.QRuleDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PrintQueueStatus;
import com.valvizo.printing.PrintQueueManager;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.QueueType;
import com.valvizo.validator.Validator;
import com.valvizo.value.LoadBalanceGroup;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.QRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the load balancing edit page for one print server. It loads its queues, balancer groups
 * and queue rules, keeps only the queues the user may administer, and removes queues already used
 * by a group.
 */
public class LoadBalanceEditAction extends LoadBalanceBaseAction
{

	/** key value for retrieving the selected Print Server key */
	public static final String ACTION_KEY_SELECT_SERVER = "selectServer";
	public static final String PRINT_SERVER_KEY = "printServerKey";
	public static final String LOAD_BALANCED_QUEUE_NO = "loadBalancedQueueNo";
	public static final String LOAD_BALANCER_QUEUE_NO = "loadBalancerQueueNo";

	// Instance variables used for the Print Server that has been selected
	private String printServerKey = null;
	private PrintServer printServer = null;

	/** List of PrintQueue objects from which the user can select */
	private List<PrintQueue> availablePrintQueueList = null;

	private Map<Integer, PrintQueue> printQueueNoToPrintQueueMap = null;
	private Map<PrintQueue, List<LoadBalanceGroup>> loadBalancerPrintQueueToLoadBalanceGroupListMap = null;

	private Map<Integer, PrintQueueStatus> printQueueNoToQueueStatusMap = null;

	/** List of QRule objects to use as the rule to apply to any LoadBalancer print jobs */
	private List<QRule> qruleList = null;

	private Map<Integer, QRule> qruleKeyToQRuleMap = null;

	private List<PrintQueue> sortedLoadBalancerPrintQueueList = null;

	private Integer loadBalancedQueueCount = null;



	@Override
	public Boolean getAllowSave()
	{
		// Saving is offered only when at least one queue is load balanced. Before execute has
		// counted, the count reads 0, so saving is off.
		return super.getAllowSave() && (getLoadBalancedQueueCount().intValue() > 0);
	}


	/**
	 * Stores into the instance variable the key of the Print Server selected.
	 *
	 * @param printServerKey			The key of the Print Server selected
	 */
	public void setPrintServerKey(String printServerKey)
	{
		this.printServerKey = printServerKey;
	}


	/**
	 * Returns the key of the Print Server selected.
	 *
	 * @return							The key of the Print Server selected
	 */
	public String getPrintServerKey()
	{
		return this.printServerKey;
	}

	/**
	 * Returns the PrintServer selected.
	 *
	 * @return                                                     The PrintServer
	 */
	public PrintServer getPrintServer() 
	{
		return printServer;
	}

	/**
	 * Returns the list of Print Queue objects available from which a user can select.
	 * Note that this list is a trimmed down subset of the active Print Queues the user
	 * may administer, based on whether or not a given Print Queue is already used by a
	 * Load Balance Group.
	 *
	 * @return						List of Print Queue objects
	 */
	public List<PrintQueue> getAvailablePrintQueueList() 
	{
		return availablePrintQueueList;
	}

	/**
	 * Returns a Map with Integer queue numbers as the keys and PrintQueue objects as the values
	 * for the selected Print Server.
	 */
	public Map<Integer, PrintQueue> getPrintQueueNoToPrintQueueMap() 
	{
		return printQueueNoToPrintQueueMap;
	}


	/**
	 * Returns a Map of the saved load balancing configuration for the selected Print Server.
	 * The key is a PrintQueue object representing a load balancer Print Queue and the value
	 * is a List of LoadBalanceGroup objects representing the load balanced Print Queues
	 * served by that load balancer.
	 *
	 * @return					Map of saved load balancing Print Queue information.
	 */
	public Map<PrintQueue, List<LoadBalanceGroup>> getLoadBalancerPrintQueueToLoadBalanceGroupListMap()
	{
		return loadBalancerPrintQueueToLoadBalanceGroupListMap;
	}

	/**
	 * Returns the Map of PrintQueueStatus objects keyed by their Print Queue number.
	 */
	public Map<Integer, PrintQueueStatus> getPrintQueueNoToQueueStatusMap() 
	{
		return printQueueNoToQueueStatusMap;
	}

	/**
	 * Sets the Map of PrintQueueStatus objects keyed by their Print Queue number.
	 *
	 * @param printQueueNoToQueueStatusMap
	 */
	public void setPrintQueueNoToQueueStatusMap(Map<Integer, PrintQueueStatus> printQueueNoToQueueStatusMap) 
	{
		this.printQueueNoToQueueStatusMap = printQueueNoToQueueStatusMap;
	}


	public List<QRule> getQruleList() 
	{
		return qruleList;
	}


	public Map<Integer, QRule> getQruleKeyToQRuleMap() 
	{
		return qruleKeyToQRuleMap;
	}


	public List<PrintQueue> getSortedLoadBalancerPrintQueueList() 
	{
		return sortedLoadBalancerPrintQueueList;
	}


	public Integer getLoadBalancedQueueCount() 
	{
		// The count is null until generateDataAndPerformSorts runs, and also when execute failed
		// earlier; both cases report 0.
		return loadBalancedQueueCount == null ? new Integer(0) : loadBalancedQueueCount;
	}


	/* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.WebAction#authorize()
	 */
	@Override
	public boolean authorize()
	{
		return performStandardEditAuthorization();
	}


	/* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.WebAction#validate()
	 */
	@Override
	public boolean validate()
	{
		Validator v = new Validator();

		// A key of "-1" is refused the same way as a missing key.
		v.check(printServerKey != null && !printServerKey.equals(String.valueOf(-1)), "A valid print server must be specified");

		return this.checkValidator(v);
	}


	/* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.WebAction#execute()
	 */
	@Override
	public Dispatchable execute() 
	{
		try
		{
			PrintServerDataBean printServerDataBean = new PrintServerDataBean();
			PrintQueueManager printQueueManager = new PrintQueueManager();
			PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
			QRuleDataBean qRuleDataBean = new QRuleDataBean();

			// Validation did not check that the key is numeric. A non-numeric key throws here, is
			// caught below, and the view renders with whatever fields were set.
			int printServerKeyInt = Integer.parseInt(this.printServerKey);

			this.printServer = printServerDataBean.getPrintServerByKey(printServerKeyInt);

			this.printQueueNoToPrintQueueMap = printQueueManager.getQueueNoToPrintQueueMap(printServerKeyInt);
			this.loadBalancerPrintQueueToLoadBalanceGroupListMap = printQueueManager.getLoadBalancerPrintQueueToLoadBalanceGroupListMap(printServerKeyInt);
			this.qruleList = qRuleDataBean.getAllQRules();

			this.availablePrintQueueList = printQueueDataBean.getPrintQueues(printServerKeyInt, QueueType.RealPrinter, PrintQueueState.ACTIVE);

			// logged-in user token used for the ACL filtering below
			ValviZoUserToken token = this.getWebContext().getLoggedInUserToken();

			List<PrintQueue> allowedPrintQueueList = new ArrayList<PrintQueue>();
			Map<Integer, PrintQueue> allowedPrintQueueNoToPrintQueueMap = this.printQueueNoToPrintQueueMap;
			Map<PrintQueue, List<LoadBalanceGroup>> allowedLoadBalancerPrintQueueToLoadBalanceGroupListMap = this.loadBalancerPrintQueueToLoadBalanceGroupListMap;
			PrintQueueACLManager pqAclManager = new PrintQueueACLManager();

			// filter queues by PrintQueue ACLs
			for (PrintQueue printQueue : this.availablePrintQueueList)
			{
				// A failed permission check hides only that queue. The loop goes on with the rest.
				try
				{
					if (pqAclManager.hasAdminAccess(this.printServer.getKey(), printQueue.getQueueNo(), token))
					{
						allowedPrintQueueList.add(printQueue);
					}
				}
				catch (Exception ex)
				{
					this.log.info("Failed to check permission for printQueue: "+printQueue.getQueueName(), ex);
				}

			}
			
			// ACL filtering runs before trimming, so in-use queues are removed from the
			// already-filtered list.
			this.availablePrintQueueList = allowedPrintQueueList;

			// The trim must come before the sorts. It shrinks availablePrintQueueList, and the
			// sorted result is what the view shows.
			this.trimDownToAvailableQueues();
			this.generateDataAndPerformSorts();

			// The view is remembered only when everything above succeeded. Any exception skips
			// this step.
			this.getWebContext().getSession().rememberView(this.getActionURI(LoadBalanceEditAction.class, "printServerKey="+this.printServer.getKey())
			, "Load Balancing: "+this.printServer.getPrintServerName());

		}
		catch (Exception ex)
		{
			this.getActionMessage().addToNegativeContent("Error retrieving print queue data.", ex);
		}

		// This view is returned even after an error, so the view must cope with fields that are
		// still null.
		return WebView.loadBalanceServerView;
	}

	/**
	 * <p>Trims down the {@link #availablePrintQueueList} so only those
	 * Print Queue objects that are available to the user are present.
	 * This is done by building a list of all LoadBalanceGroup objects
	 * in {@link #loadBalancerPrintQueueToLoadBalanceGroupListMap}.
	 * Once this list has been created, the individual LoadBalanceGroup
	 * objects are used to retrieve their corresponding PrintQueue objects
	 * from {@link #printQueueNoToPrintQueueMap}. Those PrintQueue
	 * retrieved are then used as the list of Print Queue objects already
	 * in use and not available. The {@link #availablePrintQueueList} is
	 * then modified so that these (PrintQueues in use) are removed.</p>
	 *
	 * <p><b>Note:</b>The resulting {@link #printQueueNoToPrintQueueMap} will
	 * still have keys and values representing those PrintQueue objects that
	 * are in use even though they are not available for selection.</p>
	 */
	private void trimDownToAvailableQueues()
	{
		// get all currently in-use queues
		List<LoadBalanceGroup> loadBalanceGroupList = new ArrayList<LoadBalanceGroup>(availablePrintQueueList.size());

		// Balancers with a null or empty group list add nothing to the in-use set.
		for (Iterator<List<LoadBalanceGroup>> i = loadBalancerPrintQueueToLoadBalanceGroupListMap.values().iterator(); i.hasNext();)
		{
			List<LoadBalanceGroup> nextLoadBalancerList = i.next();

			if (nextLoadBalancerList != null && nextLoadBalancerList.size() > 0)
			{
				loadBalanceGroupList.addAll(nextLoadBalancerList);
			}
		}

		List<PrintQueue> takenPrintQueueList = new ArrayList<PrintQueue>(availablePrintQueueList.size());

		for (Iterator<LoadBalanceGroup> i = loadBalanceGroupList.iterator(); i.hasNext();)
		{
			LoadBalanceGroup nextLBG = i.next();
			// A group whose balanced queue number is not in the server's queue map is ignored and
			// removes nothing.
			PrintQueue nextPrintQueue = (printQueueNoToPrintQueueMap.get(nextLBG.getLoadBalancedQueueNo()));

			if (nextPrintQueue != null)
			{
				takenPrintQueueList.add(nextPrintQueue);
			}
		}

		// now remove all these PrintQueue objects from the list of available print queues
		availablePrintQueueList.removeAll(takenPrintQueueList);

	}


	/**
	 * Performs sorting of various lists and Map required by the system.
	 */
	private void generateDataAndPerformSorts()
	{
		// Generate the Map of QRule keys to their QRule objects
		this.qruleKeyToQRuleMap = new HashMap<Integer, QRule>(this.qruleList.size());

		// If two rules share a key, the later one in qruleList replaces the earlier one in the
		// map.
		for (QRule nextQRule : this.qruleList)
		{
			this.qruleKeyToQRuleMap.put(nextQRule.getKey(), nextQRule);
		}

		PrintQueueComparator printQueueComparator = new PrintQueueComparator();
		LoadBalanceGroupComparator lbgComparator = new LoadBalanceGroupComparator(this.printQueueNoToPrintQueueMap);

		// sort the keys of this map
		this.sortedLoadBalancerPrintQueueList = new ArrayList<PrintQueue>(this.loadBalancerPrintQueueToLoadBalanceGroupListMap.keySet());
		// The balancer keys are copied into a list first, because map key order cannot be sorted
		// in place.
		Collections.sort(this.sortedLoadBalancerPrintQueueList, printQueueComparator);
		Collections.sort(this.availablePrintQueueList, printQueueComparator);

		int count = 0;
		// The loop sorts each group list in place inside the map and also counts them. For
		// example, balancers with 3 and 2 groups give a count of 5.
		for (List<LoadBalanceGroup> nextLBGList : this.loadBalancerPrintQueueToLoadBalanceGroupListMap.values())
		{
			count += nextLBGList.size();
			Collections.sort(nextLBGList, lbgComparator);
		}

		this.loadBalancedQueueCount = new Integer(count);

		// now populate the Map of PrintQueueNo to PrintQueueStatus which we will use in the view for displaying print queues
		this.printQueueNoToQueueStatusMap = new HashMap<Integer, PrintQueueStatus>();

		// Status is fetched for every queue of the server, including queues already in use, so the
		// view can show status for balanced queues too.
		for (Integer queueNo : this.printQueueNoToPrintQueueMap.keySet())
		{
			int printQueueNo = queueNo.intValue();

			PrintQueueStatus queueStatus = CacheManager.getPrintQueueStatusCache().getPrintQueueStatus(this.printServer.getKey(), printQueueNo);

			this.printQueueNoToQueueStatusMap.put(Integer.valueOf(printQueueNo), queueStatus);
		}

	}


	/**
	 * This Comparator will compare two PrintQueue objects by their
	 * queue name in alphabetical order.
	 */
	private static class PrintQueueComparator implements Comparator<PrintQueue>, Serializable
	{
		private static final long serialVersionUID = 729718445248954051L;

		/**
		 * Returns the comparison between two PrintQueue objects.
		 *
		 * @param q1			The first PrintQueue to compare
		 * @param q2			The second PrintQueue to compare
		 *
		 * @return				A negative integer if q1 preceeds q2 and a positive integer
		 * 						if q1 follows q2 or 0 if q1 and q2 are equal.
		 */
		@Override
		public int compare(PrintQueue q1, PrintQueue q2)
		{
			// The comparison ignores case, so "Lab" and "lab" compare equal. Collections.sort is
			// stable, so such queues keep their incoming order.
			return q1.getQueueName().compareToIgnoreCase(q2.getQueueName());
		}

	}



	/**
	 * A Comparator for LoadBalanceGroup objects. These will
	 * be compared based on the 'queue name' for the PrintQueue associated
	 * with their loadbalancedQueueNo, in alphabetical order
	 */
	private static class LoadBalanceGroupComparator implements Comparator<LoadBalanceGroup>, Serializable
	{
		private static final long serialVersionUID = -7085489196012407693L;
		Map<Integer, PrintQueue> printQueueNoToPrintQueueMap = null;


		/**
		 * Creates a new LoadBalanceGroupComparator with the specified map
		 */
		public LoadBalanceGroupComparator(Map<Integer, PrintQueue> printQueueNoToPrintQueueMap)
		{
			this.printQueueNoToPrintQueueMap = printQueueNoToPrintQueueMap;
		}

		/**
		 * Compares the name of two PrintQueue objects associated with their
		 * PrintQueue No. Because it is conceivably possible even if unlikely that
		 * the PrintQueue may not be present in the Map, code has been included
		 * to handle the case where one or both PrintQueue objects are not present.
		 * A negative integer is returned if lbg1 comes before lbg2, a positive integer
		 * is returned if lbg1 comes after lbg2, and zero is returned if lbg1
		 * and lbg2 are the same. In the scenario where a PrintQueue object
		 * is not located for lbg1 or lbg2, the name used for comparison is simply
		 * the empty String "".
		 */
		@Override
		public int compare(LoadBalanceGroup lbg1, LoadBalanceGroup lbg2)
		{
			PrintQueue printQueue1 = this.printQueueNoToPrintQueueMap.get(lbg1.getLoadBalancedQueueNo());
			PrintQueue printQueue2 = this.printQueueNoToPrintQueueMap.get(lbg2.getLoadBalancedQueueNo());

			String queueName1 = (printQueue1 != null ? printQueue1.getQueueName() : "");
			String queueName2 = (printQueue2 != null ? printQueue2.getQueueName() : "");

			// A group with no matching queue compares with "", so it sorts before every group that
			// has a named queue.
			return queueName1.compareToIgnoreCase(queueName2);
		}

	}



}
