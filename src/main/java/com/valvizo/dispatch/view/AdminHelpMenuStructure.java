/*
 * Builds the administrator help menu as a fixed tree of static HelpMenuItem objects hung off one
 * shared AdminHelpMenuStructure instance. Group entries take only a parent, title and tooltip.
 * Topic entries also name HelpViewAction and the WebView that renders them. Most entries are
 * anonymous subclasses with two overrides. Their isAvailableToUser applies a local gate first (ACL
 * read access, the SystemProperties super-admin flag, or numbered ValviZoKey checks) and only then
 * defers to the base class. Their buildRelatedTopics appends cross-links to whatever list the base
 * class builds. All of this is static state created during class initialization in textual order,
 * so the singleton must exist before any item that names it as a parent.
 */
package com.valvizo.dispatch.view;

import com.valvizo.dispatch.action.HelpViewAction;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.key.ValviZoKey;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.types.CreditCardGatewayType;

import java.util.List;

/**
 * Subclass of BaseHelpMenuStructure that answers the base class's configuration questions with
 * fixed values and owns the static admin topic tree. Other code reaches it through getInstance()
 * or through the public static item fields.
 */
public class AdminHelpMenuStructure extends BaseHelpMenuStructure {

	/**
	 * Public static final String constants are compile-time constants, so their text is copied
	 * into every class that reads them when that class is compiled. A change here only reaches
	 * those callers after they are recompiled.
	 */
	public static final String RELATED_TOPICS_NAME = "Related Topics";
	/**
	 * Subject to the same compile-time inlining as RELATED_TOPICS_NAME; neither constant is read
	 * inside this class.
	 */
	public static final String RELATED_TOPICS_TOOLTIP = "Help Topics Related to the Current Topic";

    @Override
    public String getActionParameterKey() {
        // Returns the same literal on every call. Renaming it changes the key that every caller of
        // this accessor sees for the admin help structure, so it has to match wherever that
        // parameter is produced or read.
        return "topicId";
    }

    /**
     * Paired with getActionParameterKey. It returns true unconditionally, so the answer never
     * varies by request or by user.
     */
    @Override
    public boolean isUseActionParameterKey() {
        return true;
    }

    /**
     * Both this flag and isRequiresAdmin are hard-coded true for the whole structure. They sit
     * apart from the per-item isAvailableToUser checks below, which add their own ACL and key
     * gates on top of them.
     */
    @Override
    public boolean isRequiresUser() {
        return true;
    }

    @Override
    public boolean isRequiresAdmin() {
        return true;
    }

    /**
     * Must stay above every HelpMenuItem field. Static fields initialize in textual order, so
     * moving this line below an item that passes instance as its parent would hand that item a
     * null parent.
     */
    private static final AdminHelpMenuStructure instance = new AdminHelpMenuStructure();

    /**
     * Returns the single eagerly created instance. No lazy creation or locking is needed, because
     * the JVM runs the static initializer once under class-initialization locking before any
     * thread can call this.
     */
    public static AdminHelpMenuStructure getInstance() {
        return instance;
    }

    /**
     * Top-level topic whose parent is the structure itself. Unlike the group nodes it carries
     * HelpViewAction and the index view. It has no availability override, so visibility rests
     * entirely on the base class's check.
     */
    public static HelpMenuItem TableOfContents = new HelpMenuItem(instance,"Table of Contents","Table of Contents", HelpViewAction.class, WebView.adminHelpIndexView);

    /**
     * Group node built with only parent, title and tooltip, with no action class or view. Unlike
     * most groups in the file it has no ADMIN_USERS gate of its own, so its visibility is whatever
     * the base class decides.
     */
    public static HelpMenuItem Overview = new HelpMenuItem(instance,"Overview","Overview topics");

    /**
     * Plain HelpMenuItem under Overview with no overrides. Later topics list it as a related
     * topic: ControlCenter, PrinterCatalogSubMenu, ClassDefinition, PayPointConfig and several
     * copier-device pages.
     */
    public static HelpMenuItem Vocabulary = new HelpMenuItem(Overview,"Vocabulary","Vocabulary terms and definitions to better understand the system", HelpViewAction.class, WebView.adminHelpVocabularyView);


    /**
     * SystemRequirements, TechnicalSupport and Acknowledgments are unmodified HelpMenuItem objects
     * under Overview. Their own visibility rests only on the base check, and they are frequent
     * related-topic targets for Getting Started and print-server pages.
     */
    public static HelpMenuItem SystemRequirements = new HelpMenuItem(Overview,"System Requirements","System Requirements", HelpViewAction.class, WebView.adminHelpSystemRequirementsView);


    public static HelpMenuItem TechnicalSupport = new HelpMenuItem(Overview,"Technical Support","Technical Support", HelpViewAction.class, WebView.adminHelpTechnicalSupportView);


    public static HelpMenuItem Acknowledgments = new HelpMenuItem(Overview,"Acknowledgments","Acknowledgments", HelpViewAction.class, WebView.adminHelpAcknowledgmentsView);

	/***** Getting Started ******/
    public static HelpMenuItem GettingStarted = new HelpMenuItem(instance,"Getting Started","Getting Started topics") {
    	// This is the gate most items in the file repeat. A member without ADMIN_USERS read access
    	// is rejected here, and only a member who has it reaches the base class's checks, so both
    	// must pass. A null membership throws NullPointerException at this call before the base
    	// check is reached.
    	@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

    /**
     * First topic under GettingStarted. Because it is an anonymous subclass, its parent
     * GettingStarted must already be assigned when this initializer runs; that holds because
     * GettingStarted is declared directly above.
     */
    public static HelpMenuItem RunningDemo = new HelpMenuItem(GettingStarted,"How To Run a Demo","How to run a demo of the system", HelpViewAction.class, WebView.adminHelpRunningDemoView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Starts from the list the base class returns and appends to it in place. The base
		    // must therefore return a mutable list, because an unmodifiable one would make add
		    // throw UnsupportedOperationException. The three Overview links follow the base
		    // entries in this order.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(SystemRequirements);
			relatedTopics.add(TechnicalSupport);
			relatedTopics.add(Acknowledgments);
		    return relatedTopics;
        }
	};

    public static HelpMenuItem ControlCenter = new HelpMenuItem(GettingStarted,"${Control Center} Home","Help on using the ${Control Center} home page", HelpViewAction.class, WebView.adminHelpControlCenterView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // PrintQueueSetup, PayPointConfig and PayStationConfig are declared much later in the
		    // file. The references work because the fields are read when this method runs, not
		    // when ControlCenter is initialized. A call made before class initialization finished
		    // would append null for any field not yet assigned.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(Vocabulary);
			relatedTopics.add(PrintQueueSetup);
			relatedTopics.add(PayPointConfig);
			relatedTopics.add(PayStationConfig);
		    return relatedTopics;
        }
	};

    public static HelpMenuItem SystemPolicy = new HelpMenuItem(GettingStarted,"System Policy","Global system settings", HelpViewAction.class, WebView.adminHelpSystemPolicyView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		// Adds nothing to the base result, so the related topics are exactly what the base class
		// builds. The gate above still limits the page to ADMIN_USERS readers.
		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};

    public static HelpMenuItem AboutYourSystem = new HelpMenuItem(GettingStarted,"About Your System","Information you can find on the About page", HelpViewAction.class, WebView.adminHelpAboutView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Appends five entries: the three Overview topics, then ServerLogViewer and
		    // ViewingActiveUsers from Advanced Topics, both declared near the end of the file.
		    // Both of those topics link back here, so the pages point at each other.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(SystemRequirements);
			relatedTopics.add(TechnicalSupport);
			relatedTopics.add(Acknowledgments);
			relatedTopics.add(ServerLogViewer);
            relatedTopics.add(ViewingActiveUsers);
		    return relatedTopics;
        }
	};

    public static HelpMenuItem SoftwareUpdate = new HelpMenuItem(GettingStarted,"Software Updates","How to update the system software", HelpViewAction.class, WebView.adminHelpSoftwareUpdateView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Builds the same three Overview links as RunningDemo, in the same order. Each
		    // anonymous class builds its own list, so editing one does not change the other.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(SystemRequirements);
			relatedTopics.add(TechnicalSupport);
			relatedTopics.add(Acknowledgments);
		    return relatedTopics;
        }
	};

	/***** Managing Printers ******/
	public static HelpMenuItem ManagingPrintersSubMenu = new HelpMenuItem(instance,"Managing Printers","Managing printing in the system") {
		// Root-level group for printing topics. Like the other group nodes it takes no action or
		// view, but unlike Overview it applies the ADMIN_USERS gate before deferring to the base.
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};


    /**
     * Nested group whose parent is ManagingPrintersSubMenu. That field must already be assigned
     * when this initializer runs, which is why it is declared directly below its parent.
     */
    public static HelpMenuItem PrintServerSubMenu = new HelpMenuItem(ManagingPrintersSubMenu,"Print Servers","Print Server topics") {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

    /**
     * Has an availability gate but no buildRelatedTopics override, so its related topics come
     * wholly from the base class.
     */
    public static HelpMenuItem PrintServerInstall = new HelpMenuItem(PrintServerSubMenu,"Print Server Installation","How to install ${Agent} software on a print server", HelpViewAction.class, WebView.adminHelpPrintServerInstallView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

	};

	public static HelpMenuItem PrintServerSetup = new HelpMenuItem(PrintServerSubMenu,"Print Server Setup","Help setting up print server properties", HelpViewAction.class, WebView.adminHelpPrintServerSetupView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to PrintQueueSetup, which is declared later and sits directly under
		    // ManagingPrintersSubMenu. It also links to PrintQueueHiding and PrintServerConfigure,
		    // which are siblings under PrintServerSubMenu.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrintQueueSetup);
			relatedTopics.add(PrintQueueHiding);
			relatedTopics.add(PrintServerConfigure);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PrintServerConfigure = new HelpMenuItem(PrintServerSubMenu,"Print Server Configuration","Help configuring the print server", HelpViewAction.class, WebView.adminHelpPrintServerConfigurationView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // PrintServerSetup links here and this page links back. Each list is built by a
		    // separate call that only reads the other field, so the two-way reference causes no
		    // recursion.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrintServerSetup);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PrintQueueHiding = new HelpMenuItem(PrintServerSubMenu,"Hiding Print Queues","Help on hiding Print Queues", HelpViewAction.class, WebView.adminHelpPrintQueueHidingView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Both links point outward from the hiding topic: PrintServerSetup is declared above
		    // it and PrintQueueSetup much further down. Of the two, only PrintServerSetup links
		    // back.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrintServerSetup);
			relatedTopics.add(PrintQueueSetup);
		    return relatedTopics;
        }
	};

    /**
     * Has no related-topics override of its own. PrinterCatalogSubMenu and PrinterCatalogList add
     * it to their lists, so it appears as a link from those pages.
     */
    public static HelpMenuItem PrintServerQueueRename = new HelpMenuItem(PrintServerSubMenu,"Renaming a Print Server or Queue","Special instructions for renaming a Print Server or Queue", HelpViewAction.class, WebView.adminHelpPrintServerRenameView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

    public static HelpMenuItem PrintServerIntegrationLPR = new HelpMenuItem(PrintServerSubMenu,"LPRng Spooler Integration","Help integrating with LPRng", HelpViewAction.class, WebView.adminHelpPrintServerIntegrationLPRView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Appends the general Overview trio rather than other printer topics, in the same
		    // order as RunningDemo and SoftwareUpdate.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(SystemRequirements);
			relatedTopics.add(TechnicalSupport);
			relatedTopics.add(Acknowledgments);
		    return relatedTopics;
        }
	};


	public static HelpMenuItem PrintServerIntegrationCUPS = new HelpMenuItem(PrintServerSubMenu,"CUPS Spooler Integration","Help integrating with CUPS", HelpViewAction.class, WebView.adminHelpPrintServerIntegrationCUPSView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // RubyInstall is declared near the end of the file under AdvancedTopics. Its field is
		    // read only when this method runs, so its position in the file does not matter here.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(RubyInstall);
			relatedTopics.add(SystemRequirements);
			relatedTopics.add(TechnicalSupport);
		    return relatedTopics;
        }
	};

	/**
	 * Third-level group under ManagingPrintersSubMenu. The pricing topics below name it as their
	 * parent.
	 */
	public static HelpMenuItem PricingTopics = new HelpMenuItem(ManagingPrintersSubMenu,"Pricing","Pricing topics") {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

	public static HelpMenuItem RuleList = new HelpMenuItem(PricingTopics,"Rule List","Description of the Rule List screen", HelpViewAction.class, WebView.adminHelpRuleListView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Four links. All except PrintServerSetup are declared after this item, and
		    // PrintServerSetup is the only one outside PricingTopics.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(RuleSetup);
			relatedTopics.add(PriceSheetList);
			relatedTopics.add(PriceSheetSetup);
			relatedTopics.add(PrintServerSetup);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem RuleSetup = new HelpMenuItem(PricingTopics,"Rule Setup","Help configuring rules for pricing and auto-deletion", HelpViewAction.class, WebView.adminHelpRuleSetupView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Mixes pricing and authentication topics. AuthLdapADConfig and LdapQuickStart live
		    // under IntegratedAuthentication, several hundred lines below, and LdapQuickStart
		    // links back to this page.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PriceSheetSetup);
			relatedTopics.add(RuleIntegrationLdap);
			relatedTopics.add(AuthLdapADConfig);
			relatedTopics.add(LdapQuickStart);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PriceSheetList = new HelpMenuItem(PricingTopics,"Price Sheet List","Description of the price sheet listing screen", HelpViewAction.class, WebView.adminHelpPriceSheetListView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // A single link to the price sheet configuration page, which is declared directly
		    // below.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PriceSheetSetup);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PriceSheetSetup = new HelpMenuItem(PricingTopics,"Price Sheet Configuration","Configuring properties on a price sheet", HelpViewAction.class, WebView.adminHelpPriceSheetSetupView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links back to RuleSetup, and RuleSetup lists this page first, so the two link each
		    // other.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(RuleSetup);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PriceSheetEntry = new HelpMenuItem(PricingTopics,"Price Sheet Entry Setup","Help on creating a price sheet", HelpViewAction.class, WebView.adminHelpPriceSheetEntryView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Also links only to RuleSetup, but RuleSetup's list does not include this entry, so
		    // the link runs one way.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(RuleSetup);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem RuleIntegrationLdap = new HelpMenuItem(PricingTopics,"LDAP Integration for Rules","Help with integrating LDAP for rules", HelpViewAction.class, WebView.adminHelpRuleIntegrationLdapView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Five links in this order: the sheet list, the rule list, rule setup, the LDAP
		    // connector page and TechnicalSupport. TechnicalSupport is the only Overview topic
		    // among them.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PriceSheetList);
			relatedTopics.add(RuleList);
			relatedTopics.add(RuleSetup);
			relatedTopics.add(AuthLdapADConfig);
			relatedTopics.add(TechnicalSupport);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PriceLineSheetList = new HelpMenuItem(PricingTopics,"Price Line Sheet List","Description of the price list sheet listing screen", HelpViewAction.class, WebView.adminHelpPriceLineSheetListView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to PriceLineSheetSetup, whose own override adds nothing back, so the link runs
		    // one way.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PriceLineSheetSetup);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PriceLineSheetSetup = new HelpMenuItem(PricingTopics,"Price Line Sheet Configuration","Configuring properties on a price line sheet", HelpViewAction.class, WebView.adminHelpPriceLineSheetSetupView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		// Unlike PriceSheetSetup, this line-sheet page appends no links, so it shows exactly the
		// base list.
		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};

	public static HelpMenuItem PriceLineSheetEntry = new HelpMenuItem(PricingTopics,"Price Line Sheet Entry Setup","Help on creating a price Line sheet", HelpViewAction.class, WebView.adminHelpPriceLineSheetEntryView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Returns the base list unchanged, matching PriceLineSheetSetup.
		    return super.buildRelatedTopics();
        }
	};

	/**
	 * Sits directly under ManagingPrintersSubMenu rather than under PrintServerSubMenu. Six other
	 * topics add it as a related link: ControlCenter, PrintServerSetup, PrintQueueHiding,
	 * PrinterCatalogSubMenu, PrinterCatalogList and PrinterCatalogEntry.
	 */
	public static HelpMenuItem PrintQueueSetup = new HelpMenuItem(ManagingPrintersSubMenu,"Print Queue Configuration","Help on configuring Print Queues", HelpViewAction.class, WebView.adminHelpPrintQueueEditView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links forward to PrintJobList and back to PriceSheetSetup, which is declared above
		    // under PricingTopics.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrintJobList);
			relatedTopics.add(PriceSheetSetup);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem MobileServiceConfig = new HelpMenuItem(ManagingPrintersSubMenu,"Cloud Printing Services","Help on integrating GTX with a Cloud Printing Service", HelpViewAction.class, WebView.adminHelpMobileServiceConfig) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Returns the base list unchanged; no other topic in the file adds this page as a
		    // related link.
		    return super.buildRelatedTopics();
        }
	};

	public static HelpMenuItem PrintLoadBalancing = new HelpMenuItem(ManagingPrintersSubMenu,"Printer Load Balancing","Help on configuring printer Load Balancing", HelpViewAction.class, WebView.adminHelpPrinterLoadBalancingView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Adds no links of its own. The Printing Usage Report topic lists this page, so it
		    // appears only as a link from that report.
		    return super.buildRelatedTopics();
        }
	};

	public static HelpMenuItem PrintJobList = new HelpMenuItem(ManagingPrintersSubMenu,"Viewing Print Jobs","Viewing active, dequeued, and archived print jobs", HelpViewAction.class, WebView.adminHelpPrintJobListView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // PrintJobReprint links back to this page, making that pair two-way. The
		    // PrintQueueHiding link runs one way.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrintQueueHiding);
			relatedTopics.add(PrintJobReprint);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PrintJobReprint = new HelpMenuItem(ManagingPrintersSubMenu,"Reprinting Jobs","Help on reprinting archived print jobs", HelpViewAction.class, WebView.adminHelpPrintJobReprintView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrintJobList);
		    // Single link back to the job list. It is declared directly above, so it is already
		    // assigned by the time any related list is built.
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PrintHammerUsage = new HelpMenuItem(ManagingPrintersSubMenu,"Using Print Hammer","Using the Print Hammer tool", HelpViewAction.class, WebView.adminHelpPrintHammerUsageView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // This page and ReverseDnsUsage below build identical one-entry lists made up of
		    // SystemRequirements after the base entries.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(SystemRequirements);
		    return relatedTopics;
        }
	};

    public static HelpMenuItem ReverseDnsUsage = new HelpMenuItem(ManagingPrintersSubMenu,"Using Custom Reverse DNS","Help on the custom reverse DNS feature", HelpViewAction.class, WebView.adminHelpReverseDNSView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(SystemRequirements);
		    // Same single SystemRequirements link as PrintHammerUsage. The two lists are separate,
		    // so a change to one does not carry over.
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PrinterCatalogSubMenu = new HelpMenuItem(ManagingPrintersSubMenu,"Printer Catalog","Printer catalog topics") {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		// PrinterCatalogSubMenu is the only group node in the file that overrides
		// buildRelatedTopics. It has no view of its own, and it still appends Vocabulary,
		// PrintQueueSetup and PrintServerQueueRename.
		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(Vocabulary);
			relatedTopics.add(PrintQueueSetup);
			relatedTopics.add(PrintServerQueueRename);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PrinterCatalogList = new HelpMenuItem(PrinterCatalogSubMenu,"Printer Catalog List","Maintaining the Printer Catalog for ${Web Client} users", HelpViewAction.class, WebView.adminHelpCatalogListView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Shares two of its parent group's three links but leaves out Vocabulary.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrintQueueSetup);
			relatedTopics.add(PrintServerQueueRename);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PrinterCatalogEntry = new HelpMenuItem(PrinterCatalogSubMenu,"Printer Catalog Entries","Help on editing Printer Catalog entries", HelpViewAction.class, WebView.adminHelpPrinterCatalogEntryView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links back to PrinterCatalogList, whose own list does not include this entry.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrintQueueSetup);
			relatedTopics.add(PrinterCatalogList);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PrinterCatalogLocations = new HelpMenuItem(PrinterCatalogSubMenu,"Location Entries","Help on Printer Catalog Location entries", HelpViewAction.class, WebView.adminHelpLocationEntryView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // PrinterCatalogDriverDownloads adds this page to its list in turn, so the locations
		    // and downloads pages link each other.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrinterCatalogList);
			relatedTopics.add(PrinterCatalogDriverDownloads);
		    return relatedTopics;
        }
	};

	/**
	 * No related-topics override. The page is listed only by PrinterCatalogDriverDownloads.
	 */
	public static HelpMenuItem PrinterCatalogDriverInstr = new HelpMenuItem(PrinterCatalogSubMenu,"Driver Installation Instruction Entries","Help on Driver Installation Instruction entries", HelpViewAction.class, WebView.adminHelpDriverInstallInstructionsView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PrinterCatalogDriverDownloads = new HelpMenuItem(PrinterCatalogSubMenu,"Driver Download Link Entries","Help on Driver Download Link entries", HelpViewAction.class, WebView.adminHelpDriverDownloadLinkView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to the installation-instructions entry declared above and to the locations
		    // entry. Only the locations entry links back.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrinterCatalogDriverInstr);
			relatedTopics.add(PrinterCatalogLocations);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem NetZcorePRINTCloud = new HelpMenuItem(instance,"ValviZo Cloud","ValviZo Cloud") {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// A stricter gate than the rest of the file. If SystemProperties reports super admin
			// disabled, the first clause is true and the item is hidden without consulting the
			// membership at all. With the flag on, read access to any one of ADMIN_USERS,
			// SUPPORT_ADMIN or SITE_ADMIN is enough. Example: a member with only SITE_ADMIN gives
			// !(false||false||true) = false, so it moves on to the base check.
			if (!(SystemProperties.getInstance().isSuperAdminEnabled()) ||
					!(membership.hasReadAccess(ACLCode.ADMIN_USERS) ||
							membership.hasReadAccess(ACLCode.SUPPORT_ADMIN) ||
							membership.hasReadAccess(ACLCode.SITE_ADMIN))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

	/***** Managing Users ******/
    public static HelpMenuItem ManagingUsers = new HelpMenuItem(instance,"Managing Users","Managing users in the system") {
    	@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            // Either ADMIN_USERS or SITE_ADMIN read access passes. The && returns false only when
            // both are missing, and SITE_ADMIN is checked only when ADMIN_USERS is absent. Most
            // children still require ADMIN_USERS, so for a SITE_ADMIN-only member these local
            // gates admit just this group plus AccountSearch and AccountEdit.
            if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !membership.hasReadAccess(ACLCode.SITE_ADMIN)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

	public static HelpMenuItem ClassDefinition = new HelpMenuItem(ManagingUsers,"Class Definitions","Help on configuring Classes for permissions and purses", HelpViewAction.class, WebView.adminHelpClassDefinitionView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to Vocabulary first, then to the two class setup topics declared immediately
		    // after this item.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(Vocabulary);
			relatedTopics.add(AdminClassSetup);
            relatedTopics.add(UserClassSetup);
		    return relatedTopics;
        }
	};

    public static HelpMenuItem AdminClassSetup = new HelpMenuItem(ManagingUsers,"Admin Class Setup","Help on configuring Admin Classes for permissions", HelpViewAction.class, WebView.adminHelpAdminClassSetupView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to its sibling UserClassSetup and to two IntegratedAuthentication topics.
		    // LdapQuickStart lists this page back.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(UserClassSetup);
			relatedTopics.add(AuthLdapADConfig);
            relatedTopics.add(LdapQuickStart);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem UserClassSetup = new HelpMenuItem(ManagingUsers,"User Class Setup","Help on configuring User Classes for payment methods (purses)", HelpViewAction.class, WebView.adminHelpUserClassSetupView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Both conditions must hold: ADMIN_USERS read access and valvizoKey.isAvailable(3).
			// With read access but check 3 false, the inner && is false, the negation is true, and
			// the item is hidden. The key is only asked when read access is present, because &&
			// stops at the first false.
			if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// Links back to AdminClassSetup, which lists this page too, and to the same two LDAP
			// topics that AdminClassSetup uses.
			relatedTopics.add(AdminClassSetup);
			relatedTopics.add(AuthLdapADConfig);
            relatedTopics.add(LdapQuickStart);
		    return relatedTopics;
        }
	};

	/**
	 * TransactionInquiry and PaymentJournal below gate on ADMIN_USERS only and keep the base
	 * related topics unchanged.
	 */
	public static HelpMenuItem TransactionInquiry = new HelpMenuItem(ManagingUsers,"Transaction Inquiry","Help on using the Transaction Inquiry screen", HelpViewAction.class, WebView.adminHelpTransactionInquiryView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

	public static HelpMenuItem PaymentJournal = new HelpMenuItem(ManagingUsers,"Payment Journal","Help on using the Payment Journal screen", HelpViewAction.class, WebView.adminHelpPaymentJournalView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

	public static HelpMenuItem AccountSearch = new HelpMenuItem(ManagingUsers,"Account Search","How to use the Account Search screen to administer user accounts", HelpViewAction.class, WebView.adminHelpAccountSearchView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Uses the same either-or rule as ManagingUsers. This page and AccountEdit are the
			// only ManagingUsers children whose local gate admits a SITE_ADMIN reader without
			// ADMIN_USERS.
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !membership.hasReadAccess(ACLCode.SITE_ADMIN)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // AccountSearch is the most common link target in the Managing Users area. Nine other
		    // topics add it, including the creation, editing, import and transaction-note pages
		    // and ViewingActiveUsers.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AccountCreate);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem AccountCreate = new HelpMenuItem(ManagingUsers,"Account Creation","Help on creating new accounts", HelpViewAction.class, WebView.adminHelpAccountCreateView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // AccountSearch lists this page and this page lists it back, so the pair link each
		    // other.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AccountSearch);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem AccountEdit = new HelpMenuItem(ManagingUsers,"Account Editing","Help on editing individual account properties", HelpViewAction.class, WebView.adminHelpAccountEditView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Uses the same ADMIN_USERS-or-SITE_ADMIN test as AccountSearch. AccountBulkEdit,
			// which it links to, accepts only ADMIN_USERS.
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !membership.hasReadAccess(ACLCode.SITE_ADMIN)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// Adds the bulk-edit topic first and the search topic second, so they appear in that
			// order after the base entries.
			relatedTopics.add(AccountBulkEdit);
			relatedTopics.add(AccountSearch);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem AccountBulkEdit = new HelpMenuItem(ManagingUsers,"Bulk Account Editing","Help on performing bulk edit operations on accounts", HelpViewAction.class, WebView.adminHelpAccountBulkEditView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// Single link back to AccountSearch; AccountSearch itself lists only AccountCreate.
			relatedTopics.add(AccountSearch);
		    return relatedTopics;
        }
	};

	/**
	 * Has a gate but no related-topics override, so the base list is used as is.
	 */
	public static HelpMenuItem CashierOversight = new HelpMenuItem(ManagingUsers,"Cashier Oversight","Help on cashier oversight", HelpViewAction.class, WebView.adminHelpCashierOversightView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

	};

	public static HelpMenuItem AccountImport = new HelpMenuItem(ManagingUsers,"Importing Accounts","Help on importing accounts from data files", HelpViewAction.class, WebView.adminHelpAccountImportView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Same two-condition gate as UserClassSetup. A member who has ADMIN_USERS but fails
			// key check 3 does not see the import topic.
			if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AccountSearch);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem ScheduleAccountImport = new HelpMenuItem(ManagingUsers,"Schedule Importing Accounts","Help on scheduling with importing accounts from a directory", HelpViewAction.class, WebView.adminHelpScheduleAccountImportView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Like AccountImport, this page is held back by key check 3 and links only to
		    // AccountSearch.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AccountSearch);
		    return relatedTopics;
        }
	};


	public static HelpMenuItem ScheduleZPayStationStatusNotification = new HelpMenuItem(ManagingUsers,"Schedule netZcom PayStation Status","Help on scheduling netZcom ReleaseStation Status", HelpViewAction.class, WebView.adminHelpScheduleNetZcomPayStationStatus) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Hidden unless ADMIN_USERS read access and key check 3 both pass. Its title and
			// tooltip are stored exactly as written.
			if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
			List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AccountSearch);
			return relatedTopics;
		}
	};

	public static HelpMenuItem ScheduledQuotaOverview = new HelpMenuItem(ManagingUsers,"Scheduled Quota Overview","About the scheduled quota allocations feature", HelpViewAction.class, WebView.adminHelpScheduledQuotaOverviewView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// Links to the configuration topic declared next, which links back here.
			relatedTopics.add(ScheduledQuotaConfig);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem ScheduledQuotaConfig = new HelpMenuItem(ManagingUsers,"Scheduled Quota Configuration","Help on configuring scheduled quota allocations", HelpViewAction.class, WebView.adminHelpScheduledQuotaConfigView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// Reverse half of the overview/configuration pair. The ScheduledQuotaOverview field is
			// read at call time, long after both fields are assigned.
			relatedTopics.add(ScheduledQuotaOverview);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem TransactionNoteList = new HelpMenuItem(ManagingUsers,"Adding Transaction Notes","Help on adding transaction notes", HelpViewAction.class, WebView.adminHelpTranNoteListView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // The two transaction-note topics share the key-3 gate and each link only to
		    // AccountSearch.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AccountSearch);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem TransactionNoteEdit = new HelpMenuItem(ManagingUsers,"Editing Transaction Notes","Help on editing transaction notes", HelpViewAction.class, WebView.adminHelpTranNoteEditView) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AccountSearch);
		    return relatedTopics;
        }
	};

	/**
	 * Nested group under ManagingUsers. Its gate requires ADMIN_USERS, so the parent's SITE_ADMIN
	 * allowance does not carry down to the authentication connector pages.
	 */
	public static HelpMenuItem IntegratedAuthentication = new HelpMenuItem(ManagingUsers,"Integrated Authentication","Integrating with external systems for user authentication") {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

	public static HelpMenuItem AuthConnList = new HelpMenuItem(IntegratedAuthentication,"Authentication Connector List","Description of the Authentication Connector List screen", HelpViewAction.class, WebView.adminHelpAuthConnListView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// AuthConnCreate is declared directly below and lists this page back, forming a
			// two-way link.
			relatedTopics.add(AuthConnCreate);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem AuthConnCreate = new HelpMenuItem(IntegratedAuthentication,"Adding an Authentication Connector","Help on how to add an Authentication Connector", HelpViewAction.class, WebView.adminHelpAuthConnCreateView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// The reverse link to the connector list. AuthConnCreate is also the target most often
			// added by the connector-specific pages that follow.
			relatedTopics.add(AuthConnList);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem AuthLdapADConfig = new HelpMenuItem(IntegratedAuthentication,"LDAP and Active Directory Configuration","Help on configuring the LDAP and Active Directory Connector", HelpViewAction.class, WebView.adminHelpAuthLdapADConfigView) {
        	@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        	}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Three links in order: the connector list, the add-connector page and LdapQuickStart.
		    // LdapQuickStart lists this page first in its own list.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AuthConnList);
			relatedTopics.add(AuthConnCreate);
		    relatedTopics.add(LdapQuickStart);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem LdapQuickStart = new HelpMenuItem(IntegratedAuthentication,"LDAP Quick Start","Help on creating LDAP and Active Directory Filters", HelpViewAction.class, WebView.adminHelpLdapQuickStartView) {
        	@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        	}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Five links that cross into ManagingUsers (the two class setup pages) and
		    // PricingTopics (RuleSetup and RuleIntegrationLdap). All of them are declared above
		    // this item.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AuthLdapADConfig);
			relatedTopics.add(AdminClassSetup);
	        relatedTopics.add(UserClassSetup);
	        relatedTopics.add(RuleSetup);
	        relatedTopics.add(RuleIntegrationLdap);
            return relatedTopics;
        }
	};

public static HelpMenuItem AuthNovellConfig = new HelpMenuItem(IntegratedAuthentication,"Novell Directory Services Configuration","Help on configuring the Novell Directory Services Connector", HelpViewAction.class, WebView.adminHelpAuthNovellConfigView) {
        @Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
		if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
			return false;
		}
		return super.isAvailableToUser(membership, valvizoKey, context);
        }

	@Override
	protected List<HelpMenuItem> buildRelatedTopics(){
	    // Links to the connector list and then the add page. AuthNetZCoreConfig below builds the
	    // same list in the same order.
	    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
		relatedTopics.add(AuthConnList);
		relatedTopics.add(AuthConnCreate);
	    return relatedTopics;
	}
};

		public static HelpMenuItem AuthNetZCoreConfig = new HelpMenuItem(IntegratedAuthentication,"NetZCom Authentication Configuration","Help on configuring the NetZCom Authentication Connector", HelpViewAction.class, WebView.adminHelpAuthNetZCoreConfigView) {
				@Override
				public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
						if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
								return false;
						}
						return super.isAvailableToUser(membership, valvizoKey, context);
				}

				@Override
				protected List<HelpMenuItem> buildRelatedTopics(){
						// Same two links as AuthNovellConfig, appended after the base entries.
						List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
						relatedTopics.add(AuthConnList);
						relatedTopics.add(AuthConnCreate);
						return relatedTopics;
				}
		};

    public static HelpMenuItem AuthExternalConfig = new HelpMenuItem(IntegratedAuthentication,"External Command Configuration","Help on configuring External Command Authentication", HelpViewAction.class, WebView.adminHelpAuthExternalConfigView) {
        @Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Same two targets as the Novell and NetZCom pages but in reverse order, with the add
		    // page first.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AuthConnCreate);
			relatedTopics.add(AuthConnList);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem AuthDBConnConfig = new HelpMenuItem(IntegratedAuthentication,"Database Connect Configuration","Help on configuring Database Connect Authentication", HelpViewAction.class, WebView.adminHelpAuthDBConnConfigView) {
        	@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        	}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // The only connector-specific page here that appends nothing to the base list.
		    return super.buildRelatedTopics();
        }
	};

	public static HelpMenuItem AuthDBQueryConfig = new HelpMenuItem(IntegratedAuthentication,"Database Query Configuration","Help on configuring Database Query Authentication", HelpViewAction.class, WebView.adminHelpAuthDBQueryConfigView) {
        	@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        	}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links only to the add-connector page. AuthSSHConfig below does the same.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AuthConnCreate);
		    return relatedTopics;
        }
	};

    	public static HelpMenuItem AuthSSHConfig = new HelpMenuItem(IntegratedAuthentication,"SSH Configuration","Help on configuring Secure Shell (SSH) Authentication", HelpViewAction.class, WebView.adminHelpAuthSecureShellConfigView) {
        	@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        	}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Single link to AuthConnCreate, like the database query page.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AuthConnCreate);
		    return relatedTopics;
        }
	};


	/***** Managing Payment ******/
    public static HelpMenuItem ManagingPayments = new HelpMenuItem(instance,"Managing Payments","Managing payments in the system") {
    // Root-level group for payment topics. The other Managing Payment entries name it as their
    // parent, apart from IntegratedPayments, which hangs directly off the structure.
    @Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
                return false;
            }
            return super.isAvailableToUser(membership, valvizoKey, context);
        }
    };

    public static HelpMenuItem PayPointConfig = new HelpMenuItem(ManagingPayments,"Site Configuration","Help on configuring Sites", HelpViewAction.class, WebView.adminHelpPayPointConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to Vocabulary. ControlCenter and SelfServeUsage both list this page, so it is
		    // reached from Getting Started as well.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(Vocabulary);
		    return relatedTopics;
        }
	};

    public static HelpMenuItem PayStationConfig = new HelpMenuItem(ManagingPayments,"${ReleaseStation} Configuration","Help on configuring a ${ReleaseStation}", HelpViewAction.class, WebView.adminHelpPayStationConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Adds no links, though ControlCenter lists this page among its related topics.
		    return super.buildRelatedTopics();
        }
	};

	public static HelpMenuItem WebClientConfig = new HelpMenuItem(ManagingPayments,"${Web Client} Configuration","Help on configuring ${Web Client} settings", HelpViewAction.class, WebView.adminHelpWebClientConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Returns the base list unchanged.
		    return super.buildRelatedTopics();
        }
	};

	/**
	 * Group node under ManagingPayments for the copier-device topics. It has the ADMIN_USERS gate
	 * but no view of its own.
	 */
	public static HelpMenuItem CopierDevices = new HelpMenuItem(ManagingPayments,"Copier Devices","Copier Devices") {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

	public static HelpMenuItem NetLinkDeviceOverview = new HelpMenuItem(CopierDevices,"NetLink Devices Overview","NetLink Devices Overview", HelpViewAction.class, WebView.adminHelpNetLinkDeviceOverviewView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to Vocabulary and to the loader and terminal pages, which are declared after
		    // this item and read only when the method runs.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(Vocabulary);
			relatedTopics.add(NetLinkLoaderConfig);
			relatedTopics.add(NetLinkTerminalConfig);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem NetLinkTerminalConfig = new HelpMenuItem(CopierDevices,"NetLink Terminal Configuration","Help on configuring NetLink Terminal devices", HelpViewAction.class, WebView.adminHelpNetLinkTerminalConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to Vocabulary, back to the device overview, and to the loader page, which
		    // lists this page in return.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(Vocabulary);
			relatedTopics.add(NetLinkDeviceOverview);
			relatedTopics.add(NetLinkLoaderConfig);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem NetLinkLoaderConfig = new HelpMenuItem(CopierDevices,"NetLink Loader Configuration","Help on configuring NetLink Loader devices", HelpViewAction.class, WebView.adminHelpNetLinkLoaderConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Only one link, back to the terminal page.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(NetLinkTerminalConfig);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem CopicodeConfig = new HelpMenuItem(CopierDevices,"Copicode-IP Configuration","Help on configuring Obvaren Copicode-IP devices", HelpViewAction.class, WebView.adminHelpCopicodeConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// A single Vocabulary link; no other topic adds this page to its list.
			relatedTopics.add(Vocabulary);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem NetZcomOverview = new HelpMenuItem(CopierDevices,"device Overview","device Overview", HelpViewAction.class, WebView.adminHelpNetZcomOverviewView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Builds the same three links, in the same order, as NetLinkDeviceOverview and
		    // CPadTouchscreenOverview.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(Vocabulary);
			relatedTopics.add(NetLinkLoaderConfig);
			relatedTopics.add(NetLinkTerminalConfig);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem CPadTouchscreenOverview = new HelpMenuItem(CopierDevices,"cPad Touchscreen Overview","cPad Touchscreen Overview", HelpViewAction.class, WebView.adminHelpCPadOverviewView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Copy of the NetZcomOverview list: Vocabulary, then the loader and terminal pages.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(Vocabulary);
			relatedTopics.add(NetLinkLoaderConfig);
			relatedTopics.add(NetLinkTerminalConfig);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem SelfServeUsage = new HelpMenuItem(ManagingPayments,"Using Self-Serve Features","Help on using the Self-Serve Features", HelpViewAction.class, WebView.adminHelpSelfServeUsageView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Requires ADMIN_USERS read access and key check 3 together. It is the only Managing
			// Payments topic that asks the key.
			if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // The last link is ManagingPayments, which is this topic's own parent group and has no
		    // view.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(NetLinkLoaderConfig);
			relatedTopics.add(PayPointConfig);
			relatedTopics.add(ManagingPayments);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem BulletinList = new HelpMenuItem(ManagingPayments,"Bulletin Board List","Help on the Bulletin Board List screen", HelpViewAction.class, WebView.adminHelpBulletinListView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // BulletinList and BulletinSetup below both return the base list unchanged and do not
		    // reference each other.
		    return super.buildRelatedTopics();
        }
	};

	public static HelpMenuItem BulletinSetup = new HelpMenuItem(ManagingPayments,"Bulletin Board Setup","Help on setting up a Bulletin Board", HelpViewAction.class, WebView.adminHelpBulletinSetupView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};

	/**
	 * Its parent is instance, so it is a root-level group even though it appears in the Managing
	 * Payment section.
	 */
	public static HelpMenuItem IntegratedPayments = new HelpMenuItem(instance, "Integrated Payments", "Integrating with external systems for payment") {
        @Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)) {
                return false;
            }
            return super.isAvailableToUser(membership, valvizoKey, context);
        }
    };

	/**
	 * Group under IntegratedPayments for non-card payment connectors. IntegratedPayments_CBORD and
	 * the connector configuration pages name it as their parent.
	 */
	public static HelpMenuItem PaymentConnectors = new HelpMenuItem(IntegratedPayments, "Payment Connectors", "Help on Payment Connectors") {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

    public static HelpMenuItem PaymentConnList = new HelpMenuItem(PaymentConnectors,"Payment Connector List","Help on the Payment Connector List screen", HelpViewAction.class, WebView.adminHelpPaymentConnListView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// PaymentConnCreate is declared directly below and links back here. Several connector
			// pages also link to this list.
			relatedTopics.add(PaymentConnCreate);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PaymentConnCreate = new HelpMenuItem(PaymentConnectors,"Adding a Payment Connector","Help on how to add an Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentConnCreateView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// Reverse half of the connector list and create pair.
			relatedTopics.add(PaymentConnList);
		    return relatedTopics;
        }
	};

	/***** Managing Payment -> Integrated Payments ******/
	public static HelpMenuItem IntegratedPayments_CBORD = new HelpMenuItem(PaymentConnectors, "CBORD Products", "Integrating with external CBORD systems for payment") {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            // The gate has a different shape from the two-condition && items. Here both negations
            // must be true to hide the item, so ADMIN_USERS read access alone, or key check 10
            // alone, lets the member through. Trace: no read access and check 10 true gives !false
            // && !true = true && false = false, so it continues to the base check. isAvailable(10)
            // is only asked when read access is missing.
            if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !valvizoKey.isAvailable(10)) {
                return false;
            }
            return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

    public static HelpMenuItem PaymentOdysseyPCSConfig = new HelpMenuItem(IntegratedPayments_CBORD,"CBORD Odyssey PCS Configuration","Help on configuring the CBORD Odyssey PCS Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentOdysseyPCSConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Same either-or shape as the CBORD group but with key check 6. ADMIN_USERS read
			// access or check 6 admits the member.
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !valvizoKey.isAvailable(6)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentConnList);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PaymentCSGoldConfig = new HelpMenuItem(IntegratedPayments_CBORD,"CBORD CS Gold ETI Configuration","Help on configuring the CBORD CS Gold ETI Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentCSGoldConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Either-or gate using key check 10, the same number as its parent group.
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !valvizoKey.isAvailable(10)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentConnList);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PaymentMultiplanConfig = new HelpMenuItem(PaymentConnectors,"Multiplan Configuration","Help on configuring the ITC netZcom Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentMultiplanConfigView) {
    		@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(7)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
       		}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};

    	public static HelpMenuItem PaymentNuVisionConfig = new HelpMenuItem(PaymentConnectors,"NuVision Heartland Configuration","Help on configuring the NuVision Heartland Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentNuVisionConfigView) {
        	@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(11)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        	}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};

        public static HelpMenuItem PaymentPelmeLinOnecardConfig = new HelpMenuItem(PaymentConnectors,"PelmeLin OneCard Configuration","Help on configuring the PelmeLin OneCard Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentPelmeLinOneCardConfigView) {
        	@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
		// Either-or gate with key check 15: read access or that check is enough to reach the base
		// class.
		if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !valvizoKey.isAvailable(15)){
				return false;
			}
		return super.isAvailableToUser(membership, valvizoKey, context);
        	}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};

	public static HelpMenuItem PaymentCardSmithConfig = new HelpMenuItem(PaymentConnectors,"CardSmith One Card Configuration","Help on configuring the CardSmith One Card Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentCardSmithConfigView) {
        	@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            // Either-or gate with key check 12. PaymentHeartlandConfig below uses the same check.
            if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !valvizoKey.isAvailable(12)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        	}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};

	public static HelpMenuItem PaymentHeartlandConfig = new HelpMenuItem(PaymentConnectors,"CardSmith Heartland Configuration","Help on configuring the Heartland Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentCardSmithConfigView) {
        	@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            // Same key check 12 as the CardSmith page, combined with ADMIN_USERS in the either-or
            // form.
            if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !valvizoKey.isAvailable(12)){
								return false;
						}
						return super.isAvailableToUser(membership, valvizoKey, context);
        	}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};

	public static HelpMenuItem PaymentBlackBoardConfig = new HelpMenuItem(PaymentConnectors,"Blackboard Configuration","Help on configuring the Blackboard Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentBlackboardConfigView) {
        	@Override
        	public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Either-or gate with key check 5. Unlike most connector pages in this block, it also
			// links to the connector list.
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !valvizoKey.isAvailable(5)){
				return false;
			}
		return super.isAvailableToUser(membership, valvizoKey, context);
        	}

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentConnList);
		    return relatedTopics;
        }
	};

    public static HelpMenuItem PaymentCSXMLConfig = new HelpMenuItem(IntegratedPayments_CBORD,"CBORD CS Gold XML Configuration","Help on configuring the CBORD CS Gold XML Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentCSXMLConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Its parent argument places it under IntegratedPayments_CBORD even though it is
			// declared after the non-CBORD connectors. The either-or gate uses key check 13.
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) && !valvizoKey.isAvailable(13)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentConnList);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem CreditCardGateways = new HelpMenuItem(IntegratedPayments, "Credit Card Gateways", "Help on Credit Card Gateways") {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Any single failing condition hides the item: ADMIN_USERS read access, key check 3
			// and key check 9 must all hold. Evaluation stops at the first failure, so a member
			// without read access never triggers either key check. Every child below repeats this
			// three-part gate, so loosening it here alone does not change the children's local
			// result.
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentCreditCardConfig = new HelpMenuItem(CreditCardGateways,"Credit Card Gateway Configuration","Help on configuring the Credit Card Gateway Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentCreditCardConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to the troubleshooting page and the PayPal Pro instructions, both declared
		    // later and read only when this method runs.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentCreditCardTroubleshooting);
			relatedTopics.add(PaymentPayPalProInstructions);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PaymentQuikPAYInstructions = new HelpMenuItem(CreditCardGateways, "QuikPAY Credit card Gateway Configuration","Help on configuring the QuikPAY Credit Card Gateway Payment Connector", HelpViewAction.class, WebView.adminHelpPaymentCCQuikPayConfigView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Builds the same two links as PaymentCreditCardConfig, in the same order.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentCreditCardTroubleshooting);
			relatedTopics.add(PaymentPayPalProInstructions);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem PaymentCreditCardTroubleshooting = new HelpMenuItem(CreditCardGateways, "Credit Card Transaction Troubleshooting","What to do when a transaction could not complete", HelpViewAction.class, WebView.adminHelpPaymentCreditCardTroubleshooting) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Points back to the generic gateway configuration and to the PayPal Pro configuration
		    // page declared directly below.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentCreditCardConfig);
			relatedTopics.add(PaymentCreditCardPayPalConfig);
		    return relatedTopics;
        }
	};

	/**
	 * The title and tooltip are built once, by concatenating getLongName() when this field
	 * initializes. For example, a long name of X yields the title "X Credit Card Configuration".
	 * CreditCardGatewayType must be usable during this class's static initialization, and the
	 * finished strings do not follow later changes to the long name.
	 */
	public static HelpMenuItem PaymentCreditCardPayPalConfig = new HelpMenuItem(CreditCardGateways, CreditCardGatewayType.PayPalProGateway.getLongName() + " Credit Card Configuration","Help on configuring the Credit Card Gateway Payment Connector for "+CreditCardGatewayType.PayPalProGateway.getLongName(), HelpViewAction.class, WebView.adminHelpPaymentCCPayPalConfigView) {
		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to the instructions page and then troubleshooting. The instructions page links
		    // back to the generic configuration page rather than to this one.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentPayPalProInstructions);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentPayPalProInstructions = new HelpMenuItem(CreditCardGateways, CreditCardGatewayType.PayPalProGateway.getLongName() + " Instructions","Assistance on setting up the " + CreditCardGatewayType.PayPalProGateway.getLongName() +" Account for Credit Card Connection", HelpViewAction.class, WebView.adminHelpPaymentCCPayPalInstructionsView) {
		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    // Three links: the generic configuration, the PayPal testing page declared further
		    // down, and troubleshooting.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentCreditCardConfig);
			relatedTopics.add(PaymentPayPalTesting);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	/**
	 * The title is derived from PayPalStandardGateway in the same way as the Pro entry above. The
	 * instructions page it links to is declared next.
	 */
	public static HelpMenuItem PaymentPayPalStandardConfig = new HelpMenuItem(CreditCardGateways, CreditCardGatewayType.PayPalStandardGateway.getLongName() + " Credit Card Configuration","Help on configuring the Credit Card Gateway Payment Connector for "+CreditCardGatewayType.PayPalStandardGateway.getLongName(), HelpViewAction.class, WebView.adminHelpPaymentCCPayPalWebsiteStandardConfigView) {
		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentPayPalWebsiteStandardInstructions);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentPayPalWebsiteStandardInstructions = new HelpMenuItem(CreditCardGateways, CreditCardGatewayType.PayPalStandardGateway.getLongName() + " Instructions","Assistance on setting up the " + CreditCardGatewayType.PayPalStandardGateway.getLongName() +" Account for Credit Card Connection", HelpViewAction.class, WebView.adminHelpPaymentCCPayPalWebsiteStandardInstructionsView) {
		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links back to the Standard configuration page, which lists this page, making that
		    // pair two-way. It also links to testing and troubleshooting.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentPayPalStandardConfig);
			relatedTopics.add(PaymentPayPalTesting);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	/**
	 * Unlike its PayPal neighbours, the title here is a fixed literal rather than one built from a
	 * gateway long name.
	 */
	public static HelpMenuItem PaymentPayPalTesting = new HelpMenuItem(CreditCardGateways, "PayPal Testing","Help with setting up and using PayPal's Sandbox feature to test", HelpViewAction.class, WebView.adminHelpPaymentCCPayPalTestingView) {
		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to the generic gateway configuration and troubleshooting. Both PayPal
		    // instructions pages list this topic.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentCreditCardConfig);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentCreditCardAuthNetSIMConfig = new HelpMenuItem(CreditCardGateways, CreditCardGatewayType.AuthNetSIMGateway.getLongName() + " Credit Card Configuration","Help on configuring the Credit Card Gateway Payment Connector for "+CreditCardGatewayType.AuthNetSIMGateway.getLongName(), HelpViewAction.class, WebView.adminHelpPaymentCCAuthNetSIMConfigView) {
		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    // The title comes from AuthNetSIMGateway. It links to the matching instructions and
		    // testing pages, both declared after it.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentAuthNetSIMInstructions);
			relatedTopics.add(PaymentAuthNetSIMTesting);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentAuthNetSIMInstructions = new HelpMenuItem(CreditCardGateways, CreditCardGatewayType.AuthNetSIMGateway.getLongName() + " Instructions","Assistance on setting up the " + CreditCardGatewayType.AuthNetSIMGateway.getLongName() +" Account for Credit Card Connection", HelpViewAction.class, WebView.adminHelpPaymentCCAuthNetSIMInstructionsView) {
		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
			// Links back to the AuthNetSIM configuration page, then to testing and
			// troubleshooting.
			List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentCreditCardAuthNetSIMConfig);
			relatedTopics.add(PaymentAuthNetSIMTesting);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentAuthNetSIMTesting = new HelpMenuItem(CreditCardGateways, "Authorize.Net Testing","Help with setting up and using Authorize.Net.", HelpViewAction.class, WebView.adminHelpPaymentCCAuthNetSIMTestingView) {
		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    // The longest related list among the gateway topics: four links covering both
		    // AuthNetSIM pages, the generic configuration and troubleshooting.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentAuthNetSIMInstructions);
			relatedTopics.add(PaymentCreditCardAuthNetSIMConfig);
			relatedTopics.add(PaymentCreditCardConfig);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentCreditCardQuikPayConfig = new HelpMenuItem(CreditCardGateways,"QuikPay Configuration","Help with setting up and using a QuikPay credit card gateway", HelpViewAction.class, WebView.adminHelpPaymentCCQuikPayConfigView) {
		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    // A fixed literal title. The two links it appends are the ones most credit card topics
		    // share.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentCreditCardConfig);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentCreditCardOfficialPaymentConfig = new HelpMenuItem(CreditCardGateways,"Official Payments Configuration","Help with setting up and using a Official Payment credit card gateway", HelpViewAction.class, WebView.adminHelpPaymentCCOfficialPaymentsConfigView) {
		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    // Same two links as the QuikPay page above, in the same order.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentCreditCardConfig);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	/**
	 * The title is derived from the PelmeLin gateway type.
	 */
	public static HelpMenuItem PaymentCreditCardPelmeLinConfig = new HelpMenuItem(CreditCardGateways, CreditCardGatewayType.PelmeLinGateway.getLongName() + " Credit Card Configuration","Help on configuring the Credit Card Gateway Payment Connector for "+CreditCardGatewayType.PelmeLinGateway.getLongName(), HelpViewAction.class, WebView.adminHelpPaymentCCPelmeLinConfigView) {
		// Uses the same three-part gate and troubleshooting link as the other gateway pages, plus
		// the PelmeLin instructions declared next.
		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentPelmeLinInstructions);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentPelmeLinInstructions = new HelpMenuItem(CreditCardGateways, CreditCardGatewayType.PelmeLinGateway.getLongName() + " Instructions","Assistance on setting up the " + CreditCardGatewayType.PelmeLinGateway.getLongName() +" Account for Credit Card Connection", HelpViewAction.class, WebView.adminHelpPaymentCCPelmeLinInstructionsView) {

		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			// Links back to the PelmeLin configuration page, which lists this page, so the pair
			// point at each other.
			relatedTopics.add(PaymentCreditCardPelmeLinConfig);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentPayflowLinkInstructions = new HelpMenuItem(CreditCardGateways, CreditCardGatewayType.PayflowLinkGateway.getLongName() + " Instructions","Assistance on setting up the " + CreditCardGatewayType.PayflowLinkGateway.getLongName() +" Account for Credit Card Connection", HelpViewAction.class, WebView.adminHelpPaymentCCPayflowLinkInstructionsView) {

		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    // The title is built from PayflowLinkGateway, but the configuration link goes to the
		    // generic gateway page.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentCreditCardConfig);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	public static HelpMenuItem PaymentCashNetInstructions = new HelpMenuItem(CreditCardGateways, CreditCardGatewayType.CashNetGateway.getLongName() + " Instructions","Assistance on setting up the " + CreditCardGatewayType.CashNetGateway.getLongName() +" Account for Credit Card Connection", HelpViewAction.class, WebView.adminHelpPaymentCCCashNetInstructionsView) {

		@Override
        protected List<HelpMenuItem> buildRelatedTopics(){
		    // Same pattern as the PayflowLink entry: a derived title, the generic configuration
		    // link and troubleshooting.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PaymentCreditCardConfig);
			relatedTopics.add(PaymentCreditCardTroubleshooting);
		    return relatedTopics;
        }

		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS) || !valvizoKey.isAvailable(3) || !valvizoKey.isAvailable(9)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	/***** Reporting Categories ******/
	public static HelpMenuItem ReportTopics = new HelpMenuItem(instance,"Report Categories","Reporting topics") {
		// Root-level group for report topics. It has the ADMIN_USERS gate but no view of its own.
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }
	};

	public static HelpMenuItem HelpReportPrintingUsage = new HelpMenuItem(ReportTopics,"Printing Usage Report","Help on the Printing Usage Report", HelpViewAction.class, WebView.adminHelpReportPrintingUsageView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to two printer topics: the job list and load balancing. Load balancing adds
		    // nothing of its own.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrintJobList);
			relatedTopics.add(PrintLoadBalancing);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem HelpReportPrintJobListing = new HelpMenuItem(ReportTopics,"Print Job Listing Report","Help on the Print Job Listing Report", HelpViewAction.class, WebView.adminHelpReportPrintJobListingView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // A single link to the print job list, which does not link back to the report.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(PrintJobList);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem HelpReportCashier = new HelpMenuItem(ReportTopics,"Cashier Closing Report","Help on the Cashier Closing Report", HelpViewAction.class, WebView.adminHelpReportCashierClosingView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            // Requires ADMIN_USERS read access together with key check 3. The journal report below
            // uses the same gate and the same links.
            if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(ClassDefinition);
			relatedTopics.add(AdminClassSetup);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem HelpReportCashierJournal = new HelpMenuItem(ReportTopics,"Cashier Journal Report","Help on the Cashier Journal Report", HelpViewAction.class, WebView.adminHelpReportCashierJournalView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to the two class-definition topics under ManagingUsers, exactly as the closing
		    // report does.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(ClassDefinition);
			relatedTopics.add(AdminClassSetup);
		    return relatedTopics;
        }
	};


	public static HelpMenuItem HelpReportCreditCardTranSearch = new HelpMenuItem(ReportTopics,"Credit Card Transactions Report","Help with searching for credit card transactions.", HelpViewAction.class, WebView.adminHelpReportCreditCardTranSearchView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            // Written as !(A && B && C), whereas the gateway items use !A || !B || !C. By De
            // Morgan's law the two forms give the same result for every input, and both stop at
            // the first missing condition.
            if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) && valvizoKey.isAvailable(3) && valvizoKey.isAvailable(9))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(ClassDefinition);
			relatedTopics.add(AdminClassSetup);
		    return relatedTopics;
        }
	};

	/***** Advanced Topics ******/
    public static HelpMenuItem AdvancedTopics = new HelpMenuItem(instance,"Advanced Topics","Advanced Topics") {
    // Root-level group for advanced topics; its children all keep the plain ADMIN_USERS gate.
    @Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
            if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
                return false;
            }
            return super.isAvailableToUser(membership, valvizoKey, context);
        }
    };


    public static HelpMenuItem ServerLogViewer = new HelpMenuItem(AdvancedTopics,"Viewing Server Logs","Viewing server activity logs", HelpViewAction.class, WebView.adminHelpServerLogView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links back to AboutYourSystem, which lists this page, giving a two-way link.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AboutYourSystem);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem ViewingActiveUsers = new HelpMenuItem(AdvancedTopics,"Viewing Active Users","Viewing active web user sessions", HelpViewAction.class, WebView.adminHelpActiveUserView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(AboutYourSystem);
			// Qualified with the class name; it reads the static AccountSearch field declared
			// under ManagingUsers.
			relatedTopics.add(AdminHelpMenuStructure.AccountSearch);
		    return relatedTopics;
        }
	};

	/**
	 * Has a gate only, with no related-topics override.
	 */
	public static HelpMenuItem FirewallPolicy = new HelpMenuItem(AdvancedTopics,"Firewall Policy","Technical details on setting up firewall policies", HelpViewAction.class, WebView.adminHelpFirewallPolicyView) {
        @Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }


	};

    public static HelpMenuItem PurgingData = new HelpMenuItem(AdvancedTopics,"Purging Data","Help with Purging Data", HelpViewAction.class, WebView.adminHelpPurgingDataView) {
        @Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // PurgingData and the three branding pages below all return the base list unchanged.
		    return super.buildRelatedTopics();
        }
	};

    public static HelpMenuItem BrandingControlCenter = new HelpMenuItem(AdvancedTopics,"Branding the ${Control Center}","Help on branding the ${Control Center} interface", HelpViewAction.class, WebView.adminHelpBrandingControlCenterView) {
        @Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};


    public static HelpMenuItem BrandingWebClient = new HelpMenuItem(AdvancedTopics,"Branding the ${Web Client}","Help on branding the ${Web Client} interface", HelpViewAction.class, WebView.adminHelpBrandingWebClientView) {
        @Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};


	public static HelpMenuItem BrandingPayStation = new HelpMenuItem(AdvancedTopics,"Branding the ${ReleaseStation}","Help on branding the ${ReleaseStation} interface", HelpViewAction.class, WebView.adminHelpBrandingPayStationView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};


	public static HelpMenuItem DataDictionary = new HelpMenuItem(AdvancedTopics,"Data Dictionary","About the Data Dictionary", HelpViewAction.class, WebView.adminHelpDataDictionaryView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Returns the base list unchanged, like the branding pages.
		    return super.buildRelatedTopics();
        }
	};


	public static HelpMenuItem CATLSCertInstall = new HelpMenuItem(AdvancedTopics,"Creating a Certificate Authority Signed TLS Certificate for your ValviZo server","Technical details on creating an TLS certificate for your ValviZo server that is signed by a Certificate Authority", HelpViewAction.class, WebView.adminHelpCATLSCertInstallView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Links to the LDAP certificate page declared next, which links back here.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(LDAPTLSCertInstall);
		    return relatedTopics;
        }
	};

	public static HelpMenuItem LDAPTLSCertInstall = new HelpMenuItem(AdvancedTopics,"Importing a LDAP over TLS Certificate","Technical details on importing your LDAP server's TLS certificate to the ValviZo server", HelpViewAction.class, WebView.adminHelpLDAPTLSCertInstallView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Reverse half of the certificate pair. CATLSCertInstall is read at call time, after
		    // both fields are assigned.
		    List<HelpMenuItem> relatedTopics = super.buildRelatedTopics();
			relatedTopics.add(CATLSCertInstall);
		    return relatedTopics;
        }
	};


	public static HelpMenuItem RubyInstall = new HelpMenuItem(AdvancedTopics,"Installing Ruby","Installing Ruby on Linux", HelpViewAction.class, WebView.adminHelpInstallRuby) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			if (!membership.hasReadAccess(ACLCode.ADMIN_USERS)){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    // Adds nothing; the CUPS integration page is the one topic that lists this page.
		    return super.buildRelatedTopics();
        }
	};

    public static HelpMenuItem SiteSearch = new HelpMenuItem(NetZcorePRINTCloud,"Site Search","How to use the Site Search screen to administer user accounts", HelpViewAction.class, WebView.adminHelpSiteSearchView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
				// SiteSearch and the three items after it are children of NetZcorePRINTCloud
				// declared at the end of the file. Each repeats the parent's super-admin flag and
				// three-role test locally rather than relying on the parent's result.
				if (!(SystemProperties.getInstance().isSuperAdminEnabled()) ||
							!(membership.hasReadAccess(ACLCode.ADMIN_USERS) ||
								membership.hasReadAccess(ACLCode.SUPPORT_ADMIN) ||
								membership.hasReadAccess(ACLCode.SITE_ADMIN))){
					return false;
				}
				return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};

    public static HelpMenuItem SiteEdit = new HelpMenuItem(NetZcorePRINTCloud,"Site Edit","How to use the Site Edit screen to administer user accounts", HelpViewAction.class, WebView.adminHelpSiteEditView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Same gate as SiteSearch: with super admin disabled it returns false before any role
			// is checked.
			if (!(SystemProperties.getInstance().isSuperAdminEnabled()) ||
						!(membership.hasReadAccess(ACLCode.ADMIN_USERS) ||
								membership.hasReadAccess(ACLCode.SUPPORT_ADMIN) ||
								membership.hasReadAccess(ACLCode.SITE_ADMIN))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

	@Override
	protected List<HelpMenuItem> buildRelatedTopics(){
	    return super.buildRelatedTopics();
        }
	};

    public static HelpMenuItem PrinterSearch = new HelpMenuItem(NetZcorePRINTCloud,"Printer Search","How to use the Printer Search screen to administer user accounts", HelpViewAction.class, WebView.adminHelpPrinterSearchView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
				// Same super-admin and role test as the other NetZcorePRINTCloud children. Its
				// related topics come only from the base class.
				if (!(SystemProperties.getInstance().isSuperAdminEnabled()) ||
							!(membership.hasReadAccess(ACLCode.ADMIN_USERS) ||
								membership.hasReadAccess(ACLCode.SUPPORT_ADMIN) ||
								membership.hasReadAccess(ACLCode.SITE_ADMIN))){
					return false;
				}
				return super.isAvailableToUser(membership, valvizoKey, context);
        }

		@Override
		protected List<HelpMenuItem> buildRelatedTopics(){
		    return super.buildRelatedTopics();
        }
	};

    public static HelpMenuItem PrinterEdit = new HelpMenuItem(NetZcorePRINTCloud,"Printer Edit","How to use the Printer Edit screen to administer user accounts", HelpViewAction.class, WebView.adminHelpPrinterEditView) {
		@Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey, WebActionContext context) {
			// Last item in the tree. It uses the same gate and empty related-topics override as
			// its siblings under NetZcorePRINTCloud.
			if (!(SystemProperties.getInstance().isSuperAdminEnabled()) ||
						!(membership.hasReadAccess(ACLCode.ADMIN_USERS) ||
								membership.hasReadAccess(ACLCode.SUPPORT_ADMIN) ||
								membership.hasReadAccess(ACLCode.SITE_ADMIN))){
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);
        }

	@Override
	protected List<HelpMenuItem> buildRelatedTopics(){
	    return super.buildRelatedTopics();
        }
	};

}
