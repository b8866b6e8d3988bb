/*
 * Seeds a fixed list of eleven printer vendors into the vendor store, skipping any name that the
 * data bean can already find. runSeed creates the shared data bean, then for each name in turn
 * calls the lookup and, only when it returns null, calls that vendor's private create method. The
 * create methods read the bean that runSeed sets, so they work only after runSeed has assigned it.
 * A failure while creating one vendor is logged and the run moves on to the next name, while a
 * failure in a lookup ends the whole run.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.ZPayVendorDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.ZPayVendor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZPayVendorSeed implements IDataSeed {

	private static final Logger log = LoggerFactory
			.getLogger(ZPayVendorSeed.class);
	/**
	 * Stays null until runSeed assigns a fresh bean. If a create method ran before that, the
	 * persist call would throw a NullPointerException, which its own catch would only log at debug
	 * level.
	 */
	private ZPayVendorDataBean vendorDataBean;

	public ZPayVendorSeed() {
	}

	/**
	 * Each create method builds one active vendor whose account ID and notes are both the vendor
	 * name, and whose updater is UPDATEBY_SEEDER from IDataSeed. It then persists the vendor
	 * through the shared bean. Any exception, including one from persist, is swallowed here, so
	 * runSeed never sees a single vendor's failure.
	 */
	private void createVendorRicoh() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("Ricoh");
			
			vndr.setActive(true);
			vndr.setNotes("Ricoh");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			// The guard skips building the message string when debug logging is off. In that case
			// a failed insert leaves no trace at all.
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding Ricoh: " + ex.toString());
			}
		}
	}
	
	private void createVendorKonicaMinolta() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("Konica Minolta");
			
			vndr.setActive(true);
			vndr.setNotes("Konica Minolta");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding Konica Minolta: " + ex.toString());
			}
		}
	}
	/**
	 * Same steps as the Ricoh method. Only the name string used for the account ID, the notes and
	 * the log message changes.
	 */
	private void createVendorXerox() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("Xerox");
			
			vndr.setActive(true);
			vndr.setNotes("Xerox");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding Xerox: " + ex.toString());
			}
		}
	}

	private void createVendorCanon() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("Canon");
			
			vndr.setActive(true);
			vndr.setNotes("Canon");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding Canon: " + ex.toString());
			}
		}
	}

	private void createVendorBrother() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("Brother");
			
			vndr.setActive(true);
			vndr.setNotes("Brother");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding Brother: " + ex.toString());
			}
		}
	}

	/**
	 * The HP vendor is stored under the two-letter name exactly as written. The lookup in runSeed
	 * must use the same string, or each run would add another copy.
	 */
	private void createVendorHP() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("HP");
			
			vndr.setActive(true);
			vndr.setNotes("HP");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding HP: " + ex.toString());
			}
		}
	}

	private void createVendorLexmark() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("Lexmark");
			
			vndr.setActive(true);
			vndr.setNotes("Lexmark");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding Lexmark: " + ex.toString());
			}
		}
	}

	private void createVendorDell() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("Dell");
			
			vndr.setActive(true);
			vndr.setNotes("Dell");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding Dell: " + ex.toString());
			}
		}
	}

	private void createVendorEpson() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("Epson");
			
			vndr.setActive(true);
			vndr.setNotes("Epson");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding Epson: " + ex.toString());
			}
		}
	}

	private void createVendorKyocera() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("Kyocera");
			
			vndr.setActive(true);
			vndr.setNotes("Kyocera");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding Kyocera: " + ex.toString());
			}
		}
	}

	/**
	 * This is the last create method, and runSeed reaches it last. Its vendor is skipped if an
	 * earlier lookup threw.
	 */
	private void createVendorNEC() {
		try {
			ZPayVendor vndr = new ZPayVendor();
			vndr.setAccountID("NEC");
			
			vndr.setActive(true);
			vndr.setNotes("NEC");
			vndr.setUpdateByUserID(UPDATEBY_SEEDER);
			
			vendorDataBean.persist(vndr);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when seeding NEC: " + ex.toString());
			}
		}
	}

	@Override
	public void runSeed(SqlWorkUnit sqlWorkUnit) {
		// A later run persists only the vendors that the earlier run's lookups did not find. If a
		// lookup throws, the empty catch below ends the run, and the remaining names are neither
		// checked nor created.
		try {
			// A new bean is created on each call, and the create methods below reuse it through
			// the field.
			vendorDataBean = new ZPayVendorDataBean();
			// A null result is the only trigger for creating a vendor. Any non-null vendor with
			// this name, active or not, counts as already seeded.
			ZPayVendor existingVendor = vendorDataBean.getZPayVendorByName("Ricoh");
			if (existingVendor == null) {
				this.createVendorRicoh();
			}

			existingVendor = vendorDataBean.getZPayVendorByName("Konica Minolta");
			if (existingVendor == null) {
				this.createVendorKonicaMinolta();
			}
			
			existingVendor = vendorDataBean.getZPayVendorByName("Xerox");
			if (existingVendor == null) {
				this.createVendorXerox();
			}
			
			existingVendor = vendorDataBean.getZPayVendorByName("Canon");
			if (existingVendor == null) {
				this.createVendorCanon();
			}
			
			existingVendor = vendorDataBean.getZPayVendorByName("Brother");
			if (existingVendor == null) {
				this.createVendorBrother();
			}

			existingVendor = vendorDataBean.getZPayVendorByName("HP");
			if (existingVendor == null) {
				this.createVendorHP();
			}

			existingVendor = vendorDataBean.getZPayVendorByName("Lexmark");
			if (existingVendor == null) {
				this.createVendorLexmark();
			}

			existingVendor = vendorDataBean.getZPayVendorByName("Dell");
			if (existingVendor == null) {
				this.createVendorDell();
			}

			existingVendor = vendorDataBean.getZPayVendorByName("Epson");
			if (existingVendor == null) {
				this.createVendorEpson();
			}

			existingVendor = vendorDataBean.getZPayVendorByName("Kyocera");
			if (existingVendor == null) {
				this.createVendorKyocera();
			}

			existingVendor = vendorDataBean.getZPayVendorByName("NEC");
			if (existingVendor == null) {
				this.createVendorNEC();
			}
		} catch (Exception e) {
		}
	}
}
