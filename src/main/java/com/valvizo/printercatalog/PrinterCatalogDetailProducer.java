package com.valvizo.printercatalog;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.InstructionsDataBean;
import com.valvizo.databean.LocationDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PriceSheetEntryDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.QRuleDataBean;
import com.valvizo.databean.ResourceLinkDataBean;
import com.valvizo.databean.ResourceLinksDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrinterCatalogData;
import com.valvizo.extended.PrinterCatalogDataExtended;
import com.valvizo.types.PriceMethodType;
import com.valvizo.util.FundFormatter;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Location;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PriceSheetEntry;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrinterCatalog;
import com.valvizo.value.QRule;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Producer of {@link com.valvizo.extended.PrinterCatalogData}
 */
public class PrinterCatalogDetailProducer
{

	/**
	 * Generate a native language text describing the configure price line sheet for a printer.
	 *
	 * @param priceSheetKey PriceLineSheet key
	 * @param fundFormatter Formatter used for the currency values
	 * @return HTML text of the price information, each entry ending with a &lt;br&gt;
	 * @throws DataAccessException if any data cannot be loaded
	 */
	private String generatePriceSheetDisplay(int priceSheetKey, FundFormatter fundFormatter) throws DataAccessException
	{
		StringBuilder priceSheetDisplay = new StringBuilder();
		QRuleDataBean qRuleDataBean = new QRuleDataBean();
		List<PriceSheetEntry> priceSheetEntries = new PriceSheetEntryDataBean().getPriceSheetEntries(priceSheetKey);
		for (PriceSheetEntry priceSheetEntry : priceSheetEntries)
		{
			// Entries with neither an initial nor a per-unit cost are omitted entirely, so free
			// entries only show when one cost is non-zero.
			if (priceSheetEntry.getPageCost().equals(Price.Zero) && priceSheetEntry.getInitialPageCost().equals(Price.Zero)) continue;
			if (priceSheetEntry.getPriceMethod().equals(PriceMethodType.Free))
			{
				priceSheetDisplay.append("Free");
			}
			else
			{
				if (priceSheetEntry.getInitialPages() != 0)
				{
					// Adjust prices are shown relative to a base price, so positive amounts get an
					// explicit '+'; negative amounts carry their own sign.
					if (priceSheetEntry.getPriceMethod().equals(PriceMethodType.Adjust) && priceSheetEntry.getInitialPageCost().greaterThan(Price.Zero))
					{
						priceSheetDisplay.append('+');
					}
					priceSheetDisplay.append(fundFormatter.formatForDisplay(priceSheetEntry.getInitialPageCost()));
					priceSheetDisplay.append(" for the first ");
					priceSheetDisplay.append(priceSheetEntry.getInitialPages());
					priceSheetDisplay.append(' ');
					// Pluralizes the unit except when exactly one, e.g. "$1.00 for the first 10
					// pages then" versus "for the first 1 page".
					if (priceSheetEntry.getInitialPages() != 1)
					{
						priceSheetDisplay.append(StrUtil.pluralize(priceSheetEntry.getPriceBasis().getUnits()));
					}
					else
					{
						priceSheetDisplay.append(priceSheetEntry.getPriceBasis().getUnits());
					}
					// Always true here since the Free method took the other branch, so " then" is
					// always appended.
					if (!priceSheetEntry.getPriceMethod().equals(PriceMethodType.Free)) 	priceSheetDisplay.append(" then");
					priceSheetDisplay.append("<br>");
				}
				if (!priceSheetEntry.getPageCost().equals(Price.Zero))
				{
					if (priceSheetEntry.getPriceMethod().equals(PriceMethodType.Adjust) && priceSheetEntry.getPageCost().greaterThan(Price.Zero))
					{
						priceSheetDisplay.append('+');
					}
					priceSheetDisplay.append(fundFormatter.formatForDisplay(priceSheetEntry.getPageCost()));
					priceSheetDisplay.append(" per ");
					priceSheetDisplay.append(priceSheetEntry.getPriceBasis().getUnits());
				}
			}
			priceSheetDisplay.append(' ');
			if (priceSheetEntry.isUsingTimeFilter())
			{
				/* Days of the week, then the time range as HH:mm-HH:mm */
				if (!priceSheetEntry.getDayOfWeekData().isFullWeek())
				{
					priceSheetDisplay.append(priceSheetEntry.getDayOfWeekData().getFormattedDays());
				}
				// The time range is omitted when it spans the whole day, 00:00 to 23:59.
				if (priceSheetEntry.getHourStart() != 0 || priceSheetEntry.getHourEnd() != 23
						|| priceSheetEntry.getMinuteStart() != 0 || priceSheetEntry.getMinuteEnd() != 59)
				{
					NumberFormat timeFormat = NumberFormat.getIntegerInstance();
					// Zero-pads to two digits, e.g. hour 8 and minute 5 give "08:05".
					timeFormat.setMinimumIntegerDigits(2);
					priceSheetDisplay.append(timeFormat.format(priceSheetEntry.getHourStart()));
					priceSheetDisplay.append(':');
					priceSheetDisplay.append(timeFormat.format(priceSheetEntry.getMinuteStart()));
					priceSheetDisplay.append('-');
					priceSheetDisplay.append(timeFormat.format(priceSheetEntry.getHourEnd()));
					priceSheetDisplay.append(':');
					priceSheetDisplay.append(timeFormat.format(priceSheetEntry.getMinuteEnd()));
				}
			}
			if (priceSheetEntry.getRuleID() != null)
			{
				QRule priceSheetRule = qRuleDataBean.getQRuleByKey(priceSheetEntry.getRuleID());
				priceSheetDisplay.append(' ');
				priceSheetDisplay.append(priceSheetRule.getFormattedRule());
			}
			// Each entry ends with <br>, including skipped-display parts, so callers may rely on
			// one line per entry.
			priceSheetDisplay.append("<br>");
		}
		return priceSheetDisplay.toString();
	}

	/**
	 * Get the extended data for the specified printer catalog.
	 *
	 * @param printerCatalog Printer catalog to load the data for.
	 * @param payPointKey Paypoint of the calling user.  This is used to format any currency values associated
	 * with the printer.
	 * @return PrinterCatalogDataExtended for the printer catalog, or null if no printer catalog was given
	 * @throws DataAccessException  if an error occurred retrieving data
	 */
	public PrinterCatalogDataExtended getPrinterCatalogDataExtended(PrinterCatalog printerCatalog, int payPointKey) throws DataAccessException
	{
		if (printerCatalog == null)
		{
			return null;
		}
		PrinterCatalogDataExtended printerData = new PrinterCatalogDataExtended();

		printerData.setPrinterCatalog(printerCatalog);
		if (printerCatalog.getLocationKey() != null)
		{
			printerData.setLocation(new LocationDataBean().getLocationByKey(printerCatalog.getLocationKey()));
		}
		printerData.setServerQueue(new ServerQueueDataBean().getServerQueueByKeys(printerCatalog.getPrintServerKey(), printerCatalog.getQueueNo()));
		if (printerCatalog.getResourceLinksKey() != null)
		{
			printerData.setResourceLinks(new ResourceLinksDataBean().getResourceLinksByKey(printerCatalog.getResourceLinksKey()));
			if (printerData.getResourceLinks() != null)
			{
				printerData.setResourceLinksList(new ResourceLinkDataBean().getResourseLinkListByResourceLinksKey(printerData.getResourceLinks().getKey()));
			}
		}

		printerData.setInstructionsList(new InstructionsDataBean().getAllPrinterInstructionsByKey(printerCatalog.getKey()));

		PrintQueue printQueue = new PrintQueueDataBean().getPrintQueue(printerCatalog.getPrintServerKey(), printerCatalog.getQueueNo());
		// printQueue is dereferenced without a null check, so a catalog must have a matching print
		// queue.
		if (printQueue.getAutoDeleteQRuleKey() != null)
		{
			QRule autoDeleteRule = new QRuleDataBean().getQRuleByKey(printQueue.getAutoDeleteQRuleKey());
			printerData.setAutoDeleteRule(autoDeleteRule);
		}
		
		FundFormatter fundFormatter = null;
		PayPoint payPoint = new PayPointDataBean().getPayPointByKey(payPointKey);
		// An unknown paypoint falls back to a default formatter instead of failing.
		if (payPoint == null)
		{
			fundFormatter = new FundFormatter();
		}
		else
		{
			fundFormatter = payPoint.getFundFormatter();
		}

		/* Load Price line sheet pricing */
		if (printQueue.getPriceSheetID() != null)
		{
			printerData.setPriceSheetPricing(generatePriceSheetDisplay(printQueue.getPriceSheetID(), fundFormatter));
		}

		/* Get list of class names that are allowed to print to the printer */
		Set<Integer> allowedUserSet = CacheManager.getPrintQueueACLCache().getPrintQueueACLSet(
			QueueKeyUtil.getQueueKey(printQueue.getPrintServerKey(), printQueue.getQueueNo()));
		List<String> allowedUserClassNames = new ArrayList<String>();
		// Each allowed key is unboxed to int, so a null key in the ACL set would throw.
		for (int allowedUserKey : allowedUserSet)
		{
			allowedUserClassNames.add(CacheManager.getValviZoClassNameCache().getClassName(allowedUserKey));
		}
		printerData.setAllowUserClasses(allowedUserClassNames);


		return printerData;
	}

	/**
	 * Get data about a list of PrinterCatalog records.
	 *
	 *
	 * @param printerCatalogs List of PrinterCatalog records to convert to PrinterCatalogData.
	 * @return List of PrinterCatalogData
	 * @throws DataAccessException if any data cannot be loaded
	 */
	public List<PrinterCatalogData> getPrinterCatalogData(List<PrinterCatalog> printerCatalogs) throws DataAccessException
	{
		List<PrinterCatalogData> printerDataList = new ArrayList<PrinterCatalogData>();
		// Locations are loaded once into a map rather than per catalog; a missing key just leaves
		// the location null.
		Map<Integer, Location> locationKeyToLocationMap = new LocationDataBean().getLocationKeyToLocationMap();
		for (PrinterCatalog printerCatalog : printerCatalogs)
		{
			PrinterCatalogData printerData = new PrinterCatalogData();
			printerData.setPrinterCatalog(printerCatalog);
			if (printerCatalog.getLocationKey() != null)
			{
				printerData.setLocation(locationKeyToLocationMap.get(printerCatalog.getLocationKey()));
			}
			// Server queues are still looked up once per catalog.
			printerData.setServerQueue(new ServerQueueDataBean().getServerQueueByKeys(printerCatalog.getPrintServerKey(), printerCatalog.getQueueNo()));
			printerDataList.add(printerData);
		}
		return printerDataList;
	}
}
