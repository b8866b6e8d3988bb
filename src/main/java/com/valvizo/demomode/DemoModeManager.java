package com.valvizo.demomode;

import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.db.seed.Seeder;
import com.valvizo.demomode.demoseeds.BulletinBoardDemoSeed;
import com.valvizo.demomode.demoseeds.ClassMemberDemoSeed;
import com.valvizo.demomode.demoseeds.ClientSettingsDemoSeed;
import com.valvizo.demomode.demoseeds.ValviZoClassDemoSeed;
import com.valvizo.demomode.demoseeds.ValviZoUserDemoSeed;
import com.valvizo.demomode.demoseeds.LocationDemoSeed;
import com.valvizo.demomode.demoseeds.PayPointDemoSeed;
import com.valvizo.demomode.demoseeds.PayPointPurseDemoSeed;
import com.valvizo.demomode.demoseeds.PayStationQueuesDemoSeed;
import com.valvizo.demomode.demoseeds.PrintJobDemoSeed;
import com.valvizo.demomode.demoseeds.PrintQueueDemoSeed;
import com.valvizo.demomode.demoseeds.PrintServerDemoSeed;
import com.valvizo.demomode.demoseeds.PrinterCatalogDemoSeed;
import com.valvizo.demomode.demoseeds.PurseDemoSeed;
import com.valvizo.demomode.demoseeds.StationDemoSeed;
import com.valvizo.demomode.demoseeds.UserFundsDemoSeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Resets the demo mode data by running the demo seeds.
 */
public class DemoModeManager
{
	/**
	 * Seeds run in list order, so a parent table must come before the seeds that reference it. For
	 * example, PrintServerDemoSeed precedes PrintQueueDemoSeed, and ValviZoUserDemoSeed precedes
	 * ClassMemberDemoSeed and UserFundsDemoSeed.
	 */
	private static final List<Class<? extends IDataSeed>> demoSeedList = new ArrayList<Class<? extends IDataSeed>>();
	static {
		// NOTE: these must always be in the proper order, where higher-level data
		//       is added to the database seeder before any child relationships.
		//       Don't change the order. If you add a new one, make sure you put it
		//       in the proper order for this list.
	  demoSeedList.add(PayPointDemoSeed.class);
	  demoSeedList.add(StationDemoSeed.class);
	  demoSeedList.add(PrintServerDemoSeed.class);
	  demoSeedList.add(PrintQueueDemoSeed.class);
	  demoSeedList.add(PayStationQueuesDemoSeed.class);
	  demoSeedList.add(ValviZoClassDemoSeed.class);
	  demoSeedList.add(ValviZoUserDemoSeed.class);
	  demoSeedList.add(ClassMemberDemoSeed.class);
	  demoSeedList.add(PurseDemoSeed.class);
	  demoSeedList.add(UserFundsDemoSeed.class);
	  demoSeedList.add(PayPointPurseDemoSeed.class);
	  demoSeedList.add(PrintJobDemoSeed.class);
	  demoSeedList.add(ClientSettingsDemoSeed.class);
	  demoSeedList.add(BulletinBoardDemoSeed.class);
	  demoSeedList.add(LocationDemoSeed.class);
	  demoSeedList.add(PrinterCatalogDemoSeed.class);
	};
	
	/**
	 * Every call rebuilds the demo data through a fresh Seeder on the shared data source, using
	 * the same fixed seed order.
	 */
	public void resetDemoMode()
	{
		Seeder demoSeeder = new Seeder(ValviZoDataSource.getInstance(), demoSeedList);
		demoSeeder.runSeeder();
	}
}
