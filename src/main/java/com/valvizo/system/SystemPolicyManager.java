package com.valvizo.system;

import com.valvizo.auth.LicenseData;
import com.valvizo.cache.CacheManager;
import com.valvizo.connector.device.obvaren.ObvarenClientListener;
import com.valvizo.connector.device.netlink.NetLinkClientListener;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.exception.DataAccessException;
import com.valvizo.nightlyprocess.NightlyProcessThread;
import com.valvizo.proxy.ProxyManager;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.types.BackupOptionType;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.SystemPolicy;
import com.valvizo.vendorlogo.BaseVendorInfo;
import com.valvizo.vendorlogo.VendorInfoManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for applying changes to the system policy.
 */
public class SystemPolicyManager {
	
	/** The log. */
	private static final Logger log = LoggerFactory
			.getLogger(SystemPolicyManager.class);

	/**
	 * Caches the given system policy and reconfigures the running services
	 * (license data, vendor info, nightly process, device listeners,
	 * branding, proxy settings) accordingly.
	 *
	 * @param systemPolicy the system policy
	 */
	public void onSystemPolicyChanged(SystemPolicy systemPolicy) {

		String oldLicenseKey = null;
		String oldSerialNo = null;
		
		// The old license key and serial are captured before the cache is overwritten, so the
		// comparison below can detect a change.
		if (CacheManager.getSystemPolicyCache().getSystemPolicy() != null ) {
			oldLicenseKey = CacheManager.getSystemPolicyCache().getSystemPolicy().getLicenseKey();
			oldSerialNo = CacheManager.getSystemPolicyCache().getSystemPolicy().getSerialNo();
		}
		
		// The new policy goes into the cache first, because the services reconfigured below read
		// it from the cache.
		CacheManager.getSystemPolicyCache().setSystemPolicy(systemPolicy);
		
		// License data and vendor info are rebuilt only on the first load or when the key or
		// serial changes. A null new key with a non-null old one counts as a change.
		if(	oldLicenseKey == null || !oldLicenseKey.equals(systemPolicy.getLicenseKey()) ||
			oldSerialNo == null || !oldSerialNo.equals(systemPolicy.getSerialNo())
		) {
			LicenseData licenseData = new LicenseData(systemPolicy.getLicenseKey(),
							systemPolicy.getSerialNo(), systemPolicy.getLicensedDate());
			CacheManager.getLicenseDataCache().setLicenseData(licenseData);
			// The license status is logged only when the license data is rebuilt.
			CacheManager.getLicenseDataCache().getLicenseData().logFullLicenseStatusMsg();
			
			BaseVendorInfo vendorInfo = new VendorInfoManager().determineVendorInfo();
			CacheManager.getVendorLogoCache().setVendorInfo(vendorInfo);
		}
		
		// Update NightlyProcessThread
		NightlyProcessThread.getInstance().reconfigureNightlyProcess();

		// Ensure the NetLink client is running
		boolean netlinkShouldBeRunning = true ; 
		try {
			// A NetLink failure is logged and swallowed so the remaining services are still
			// reconfigured.
			NetLinkClientListener.getInstance().ensureThreadStatus(netlinkShouldBeRunning);
		}
		catch(Exception ex) {
			log.info("Exception when trying to ensure that the netLink is running: " + ex.getMessage());
		}

		// The ObvarenClient is always just started
		boolean obvarenShouldBeRunning = true ; 
		// Not wrapped in try/catch, so an exception here stops the branding and proxy updates.
		ObvarenClientListener.getInstance().ensureThreadStatus(obvarenShouldBeRunning);
		
		try {
			// Update controlcenter branding
			ControlCenterBrandingDataBean brandingDataBean = new ControlCenterBrandingDataBean();
			ControlCenterBranding branding = brandingDataBean
					.getControlCenterBranding(systemPolicy.getControlCenterBrandingKey());
			CacheManager.getControlCenterBrandingCache().setControlCenterBranding(branding);
		} catch (DataAccessException e) {
			log.info("Error setting Control Center branding", e);
		}

		// Update Proxy Settings
		ProxyManager.getInstance().updateProxySettings(systemPolicy);

	}
	
	/**
	 * Fills in the database driver's default backup command and option, if it has one.
	 *
	 * @param systemPolicy the system policy
	 * @return true, if the backup fields were populated
	 */
	public boolean populateBackupFields(SystemPolicy systemPolicy) throws DataAccessException {
		DatabaseDriver dbdriver = ValviZoDataSource.getInstance().getDatabaseDriver();
		// The fields are filled only when a driver exists and has a default backup command.
		// Otherwise the policy is left unchanged.
		boolean populate = (dbdriver != null) && dbdriver.hasDefaultBackupCommand();
		if (populate) {
			systemPolicy.setBackupCommand(dbdriver.getDefaultBackupCommand());	
			// A driver whose default command is SQL maps to sqlBackup; any other default is
			// treated as a custom script.
			systemPolicy.setBackupOption(dbdriver.isDefaultBackupCommandSql() ? 
					BackupOptionType.sqlBackup : BackupOptionType.customScriptBackup);
		}
		return populate;
	}
	
}
