/*
 * Holds the server's caches behind one instance created when the class loads, and exposes each
 * cache through a static getter that reads that instance's fields. The fields stay null until
 * initialize() runs. It builds the Ehcache manager from the classpath resource
 * com/valvizo/server-cache.xml, looks up the named Ehcache regions, then creates each custom
 * cache, passing the repository region into the print queue cache. Callers therefore need
 * initialize() to have run before using any getter, or they receive null.
 */
package com.valvizo.cache;

import com.valvizo.vendorlogo.BaseVendorInfo;

import net.sf.ehcache.Ehcache;

/**
 * The cache manager for the server.
 */
public class CacheManager {
    
    // =========
    // SINGLETON
    // =========
    
    // SINGLETON OF THE CACHE MANAGER
    private static final CacheManager instance;
    
    static { // INITIALIZE THE STATIC INSTANCE
        
        // Created in a static initializer, so the instance exists before any caller can reach
        // getInstance() or a static getter. Its caches stay null until initialize() is called on
        // it.
        instance = new CacheManager();
    }
    
    /**
     * Returns the singleton instance of this CacheManager class.
     */
    public static final CacheManager getInstance() {
        
        // Returns the same object on every call; the static cache getters below read the field
        // directly rather than calling this method.
        return instance;
    }
    
    // THE EHCACHE CACHE-MANAGER
    private net.sf.ehcache.CacheManager ehCacheManager;
    
    // =================
    // EHCACHE INSTANCES
    // =================
    
    private Ehcache repositoryCache;
    
    /**
     * Ehcache regions are filled by name in initialize(). They stay null if the Ehcache manager is
     * still null after the creation step.
     */
    private Ehcache securityCache;

    private Ehcache systemMetricsCache;
    private Ehcache printerQueueSummaryCache;
    
    // =================================================================
    // CUSTOM CACHES FOR CACHING THNGS THAT ARE NOT BEST SUITED IN EHCACHE
    // =================================================================
    
    private SubSystemCache subSystemCache;
    /**
     * Classes shown here with protected constructors can still be built by initialize(), because
     * this class shares their package.
     */
    private ClientSettingsCache clientSettingsCache;
    private ControlCenterBrandingCache controlCenterBrandingCache;
    private SystemPolicyCache systemPolicyCache;
	private PrintServerCache printServerCache;
	private PrintQueueCache printQueueCache;
	private IPNameDataCache ipNameDataCache;
	private ImageRendererCache imageRendererCache;
	private ImageCache imageCache;
	private PrintQueueStatusCache printQueueStatusCache;
	private NetLinkCache netLinkCache;
    private ObvarenCache obvarenCache;
    private NetZcomCache netzcomCache;
    private CPadTouchscreenCache cpadCache;
    private LicenseDataCache licenseDataCache;
	private VendorLogoInfo vendorLogoInfo;
	private XmlRpcCache xmlRpcCache;
	private KeyCounterCache keyCounterCache;
	private CreditCardGatewayCache creditCardGatewayCache;
	private CreditCardDepositCache creditCardDepositCache;
	private MessageQueueCache messageQueueCache;
	private XmlRpcServerBeanCache xmlRpcServerBeanCache;
	private RegisteredWebClientCache registeredWebClientCache;
	private PrintQueueACLCache printQueueACLCache;
	private ValviZoClassNameCache valviZoClassNameCache;
	private SystemStatsCollector systemStatsCollector;
	private PrintJobDiscountCache printJobDiscountCache;
    
    /**
     * Initializes the cache manager.
     */
    public void initialize() {
        
        // INITIALIZE EHCACHE
        
        if (this.ehCacheManager == null) { // INSTANTIATE EHCACHE CACHE-MANAGER
        
            // CREATE EHCACHE CACHE-MANAGER
            
            this.ehCacheManager = net.sf.ehcache.CacheManager.create(getClass()
                    .getClassLoader().getResourceAsStream("com/valvizo/server-cache.xml"));
        }
        
        // Guards the lookups so the region fields are only assigned when a manager exists;
        // otherwise they keep their previous values, which are null on the first call.
        if (this.ehCacheManager != null) {
            
            // Each region is looked up by the name configured in the XML resource, so these names
            // must match caches defined there.
            this.repositoryCache = this.ehCacheManager.getEhcache("repositoryCache");
            this.securityCache = this.ehCacheManager.getEhcache("securityCache");
            this.systemMetricsCache = this.ehCacheManager.getCache("systemMetricsCache");
            this.printerQueueSummaryCache = this.ehCacheManager.getCache("systemMetricsCache");
        }
        
        // INITIALIZE CUSTOM CACHES
        
        this.subSystemCache = new SubSystemCache();
        // Each call replaces every custom cache with a new empty instance, so a second
        // initialize() discards their cached data. Code that kept a reference from an earlier
        // getter goes on using the old object.
        this.clientSettingsCache = new ClientSettingsCache();
        this.controlCenterBrandingCache = new ControlCenterBrandingCache();
        this.systemPolicyCache = new SystemPolicyCache();
        this.printServerCache = new PrintServerCache();
        // Must run after the Ehcache lookups above, because the print queue cache receives the
        // repository region when it is constructed; moving this earlier would pass null.
        this.printQueueCache = new PrintQueueCache(this.repositoryCache);
        this.ipNameDataCache = new IPNameDataCache();
        this.imageRendererCache = new ImageRendererCache();
        this.imageCache = new ImageCache();
        this.printQueueStatusCache = new PrintQueueStatusCache();
        this.netLinkCache = new NetLinkCache();
        this.obvarenCache = new ObvarenCache();
        this.netzcomCache = new NetZcomCache();
        this.cpadCache = new CPadTouchscreenCache();
        this.licenseDataCache = new LicenseDataCache();
        this.vendorLogoInfo = new VendorLogoInfo();
        this.xmlRpcCache = new XmlRpcCache();
        this.keyCounterCache = new KeyCounterCache();
        this.creditCardGatewayCache = new CreditCardGatewayCache();
        this.creditCardDepositCache = new CreditCardDepositCache();
        this.messageQueueCache = new MessageQueueCache();
        this.xmlRpcServerBeanCache = new XmlRpcServerBeanCache();
        this.registeredWebClientCache = new RegisteredWebClientCache();
        this.printQueueACLCache = new PrintQueueACLCache();
        this.valviZoClassNameCache = new ValviZoClassNameCache();
        this.systemStatsCollector = new SystemStatsCollector();
        this.printJobDiscountCache = new PrintJobDiscountCache();
    }
    
    /**
     * Static getters read the singleton's fields at call time, so they return null when called
     * before initialize().
     */
    public static Ehcache getRepositoryCache() {
        
        return instance.repositoryCache;
    }
    
    public static Ehcache getSecurityCache() {
        
        return instance.securityCache;
    }
    
    public static Ehcache getSystemMetricsCache() {
        
        return instance.systemMetricsCache;
    }

    public static Ehcache getPrinterQueueSummaryCache() {
        
        return instance.printerQueueSummaryCache;
    }
    
    /**
     * Instance value rather than static, read and written through getInstance(). Unlike the
     * caches, initialize() does not reset it.
     */
    private String adminAccountID = "";
    
    public String getAdminAccountID() {
        
        return this.adminAccountID;
    }
    
    public void setAdminAccountID(String adminAccountID) {
        
        this.adminAccountID = adminAccountID;
    }
    
    public static SubSystemCache getSubSystemCache() {
    	
    	return instance.subSystemCache;
    }
    
    public static ClientSettingsCache getClientSettingsCache() {
    	
    	return instance.clientSettingsCache;
    }
    
    public static ControlCenterBrandingCache getControlCenterBrandingCache() {
    	
    	return instance.controlCenterBrandingCache;
    }
    
    public static SystemPolicyCache getSystemPolicyCache() {
    	
    	return instance.systemPolicyCache;
    }
    
    public static PrintServerCache getPrintServerCache() {
    	
    	return instance.printServerCache;
    }
    
    public static PrintQueueCache getPrintQueueCache() {
    	
    	return instance.printQueueCache;
    }
    
    public static IPNameDataCache getIPNameDataCache() {
    	
    	return instance.ipNameDataCache;
    }
    
    public static ImageRendererCache getImageRendererCache() {
    	
    	return instance.imageRendererCache;
    }
    
    public static ImageCache getImageCache() {
    	
    	return instance.imageCache;
    }
    
    public static PrintQueueStatusCache getPrintQueueStatusCache() {
    	
    	return instance.printQueueStatusCache;
    }
    
    public static NetLinkCache getNetLinkCache() {
    	
    	return instance.netLinkCache;
    }
    
    public static ObvarenCache getObvarenCache() {
    	
    	return instance.obvarenCache;
    }
    
    public static NetZcomCache getNetZcomCache() {
    	
    	return instance.netzcomCache;
    }
    
    public static CPadTouchscreenCache getCPadTouchscreenCache() {
    	
    	return instance.cpadCache;
    }
    
    public static LicenseDataCache getLicenseDataCache() {
    	
    	return instance.licenseDataCache;
    }
    
    /**
     * Dereferences the vendor logo cache, so unlike the other getters it throws
     * NullPointerException instead of returning null when called before initialize().
     */
    public static BaseVendorInfo getVendor() {
    	
    	return instance.vendorLogoInfo.getVendorInfo();
    }
    
    public static VendorLogoInfo getVendorLogoCache() {
    	
    	return instance.vendorLogoInfo;
    }
    
    public static XmlRpcCache getXmlRpcCache() {
    	
    	return instance.xmlRpcCache;
    }
    
    public static KeyCounterCache getKeyCounterCache() {
    	
    	return instance.keyCounterCache;
    }
    
    public static CreditCardGatewayCache getCreditCardGatewayCache() {
    	
    	return instance.creditCardGatewayCache;
    }
    
    public static CreditCardDepositCache getCreditCardDepositCache() {
    	
    	return instance.creditCardDepositCache;
    }
    
    public static MessageQueueCache getMessageQueueCache() {
    	
    	return instance.messageQueueCache;
    }
    
    public static XmlRpcServerBeanCache getXmlRpcServerBeanCache() {
    	
    	return instance.xmlRpcServerBeanCache;
    }
    
    public static RegisteredWebClientCache getRegisteredWebClientCache() {
    	
    	return instance.registeredWebClientCache;
    }
    
    public static PrintQueueACLCache getPrintQueueACLCache() {
    	
    	return instance.printQueueACLCache;
    }
    
    public static ValviZoClassNameCache getValviZoClassNameCache() {
    	
    	return instance.valviZoClassNameCache;
    }
    
    public static SystemStatsCollector getSystemStatsCollector() {
    	
    	return instance.systemStatsCollector;
    }
    
    public static PrintJobDiscountCache getPrintJobDiscountCache() {
    	
    	return instance.printJobDiscountCache;
    }
}
