/*
 * Loads, saves and picks the configuration for nine payment gateway types, each kept in its own
 * table. makeDTO fills a gateway object from the current ResultSet row by choosing the branch for
 * its runtime type and RC4-decoding the credential columns that are stored encoded. When the
 * object is also an Account, makeDTO then loads its account fields. Each persist method runs
 * between begin() and end(): an AccountDataBean step, a one-table UpdateDef write through
 * persistDTO, and an active-gateway cache refresh. The account step comes before the gateway write
 * for a live gateway and after it for a deleted one. The query methods build a QueryDef over one
 * table, filtered by nothing, by Key or by Active, and pass its SQL to getList or getDTO;
 * getActiveGateway tries the per-type active queries in a fixed order and keeps the first hit.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.security.crypto.RC4;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AuthNetSIMGatewayTable;
import com.valvizo.table.CashNetGatewayTable;
import com.valvizo.table.OfficialPaymentsGatewayTable;
import com.valvizo.table.PayPalProGatewayTable;
import com.valvizo.table.PayPalStandardGatewayTable;
import com.valvizo.table.PayflowLinkGatewayTable;
import com.valvizo.table.PayflowProGatewayTable;
import com.valvizo.table.QuikPAYGatewayTable;
import com.valvizo.table.PelmeLinGatewayTable;
import com.valvizo.types.AuthNetEnvironmentType;
import com.valvizo.types.OfficialPaymentsEnvironmentType;
import com.valvizo.types.PayPalAuthenticationType;
import com.valvizo.types.PayPalEnvironmentType;
import com.valvizo.types.PayflowLinkEnvironmentType;
import com.valvizo.types.PayflowProEnvironmentType;
import com.valvizo.value.Account;
import com.valvizo.value.AuthNetSIMGateway;
import com.valvizo.value.CashNetGateway;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.OfficialPaymentsGateway;
import com.valvizo.value.PayPalProGateway;
import com.valvizo.value.PayPalStandardGateway;
import com.valvizo.value.PayflowLinkGateway;
import com.valvizo.value.PayflowProGateway;
import com.valvizo.value.QuikPAYGateway;
import com.valvizo.value.PelmeLinGateway;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on the inherited begin(), end(), getDbDriver(), persistDTO, getList, getDTO and the typed
 * column getters (getInt, getBoolean, getPrice, getFloat, getString, getByte). This class maps
 * columns to and from the nine gateway types and sets the order of the steps around them.
 */
public class CreditCardGatewayDataBean extends DataBean
{
    private static final Logger log = LoggerFactory.getLogger(CreditCardGatewayDataBean.class);


	/**
	 * Leaves all setup to DataBean's no-argument constructor. makeDTO builds its AccountDataBean
	 * this way and then calls link(this) before using it.
	 */
	public CreditCardGatewayDataBean()
	{
	}

	/**
	 * Hands the given SqlWorkUnit to DataBean unchanged, so the queries and writes of this bean go
	 * through that unit.
	 */
	public CreditCardGatewayDataBean(SqlWorkUnit work)
	{
	    // Must be the first statement; the SqlWorkUnit has to reach DataBean before any begin() or
	    // query method is called.
	    super(work);
	}

	/**
	 * Builds this bean from another DataBean. This is the same form the persist methods use when
	 * they create an AccountDataBean from this bean.
	 */
	public CreditCardGatewayDataBean(DataBean accessor)
	{
	    // Passes the accessor bean to DataBean; what is shared between the two beans is decided
	    // there, not here.
	    super(accessor);
	}

/**
* Populates the DataTransferObject with the data pointed to by the
* passed ResultSet's current row value.
*
* @param dto DataTransferObject to be populated from the ResultSet.
* @param rs ResultSet containing the data to retrieve
* @throws SQLException when reading from the ResultSet fails
*/
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs)
		throws SQLException
	{
	    //--- data specific to the gateway
	    if (dto instanceof QuikPAYGateway)
	    {
		    // Only the first matching instanceof branch runs, in the order written, so if one
		    // gateway type ever extends another, the subtype's branch must come first. A DTO that
		    // matches none of the nine types gets no gateway columns and only the Account step
		    // below.
		    QuikPAYGateway quikPAYGateway = (QuikPAYGateway)dto;

		    // Every branch repeats the same shared columns: Key, Active, both flat and percentage
		    // fee pairs, the deposit limits, the agreement URL, the Irreconcilable flag and
		    // CardsAccepted. A new shared column therefore has to be added to all nine branches
		    // and all nine persist methods.
		    quikPAYGateway.setKey( getInt(rs, QuikPAYGatewayTable.Key) );
		    quikPAYGateway.setActive( getBoolean(rs, QuikPAYGatewayTable.Active) );
		    // Flat fees are read with getPrice and percentage fees with getFloat, so the two kinds
		    // of fee reach the DTO as different types. Every persist method writes them back from
		    // the matching getters.
		    quikPAYGateway.setGatewayFlatFee( getPrice(rs, QuikPAYGatewayTable.GatewayFlatFee) );
		    quikPAYGateway.setGatewayPercentageFee( getFloat(rs, QuikPAYGatewayTable.GatewayPercentFee) );
		    // Server is specific to this type. persistQuikPAYGateway writes it back right after
		    // the Active flag.
		    quikPAYGateway.setServer( getString(rs, QuikPAYGatewayTable.Server) );
		    // The stored secret key is RC4-encoded text. It is decoded with the same key constant
		    // that persistQuikPAYGateway passes to RC4.encode, so the two constants must stay
		    // identical or every saved key reads back wrong.
		    quikPAYGateway.setSecretKey( RC4.decode(getString(rs, QuikPAYGatewayTable.SecretKey), "<QUIKPAY_RC4_KEY>") );
		    // The minimum and maximum deposit amounts are read independently; nothing here checks
		    // that the minimum is below the maximum.
		    quikPAYGateway.setMinimumDepositAmount( getPrice(rs, QuikPAYGatewayTable.MinDeposit) );
		    quikPAYGateway.setMaximumDepositAmount( getPrice(rs, QuikPAYGatewayTable.MaxDeposit) );
		    quikPAYGateway.setUserFlatFee( getPrice(rs,QuikPAYGatewayTable.UserFlatFee) );
		    quikPAYGateway.setUserPercentageFee( getFloat(rs, QuikPAYGatewayTable.UserPercentFee));
		    quikPAYGateway.setOrderType( getString(rs,QuikPAYGatewayTable.OrderType) );
		    quikPAYGateway.setOrderDescription( getString(rs,QuikPAYGatewayTable.OrderDescription) );
		    // RetriesAllowed is read as an int here and written back from getRetriesAllowed().
		    // Only this branch and the CashNet branch carry a retry count.
		    quikPAYGateway.setRetriesAllowed( getInt(rs,QuikPAYGatewayTable.RetriesAllowed) );
		    quikPAYGateway.setUserAgreementURL( getString(rs, QuikPAYGatewayTable.UserAgreementURL) );
		    quikPAYGateway.setIrreconcilable( getBoolean(rs, QuikPAYGatewayTable.Irreconcilable) );
		    // CardsAccepted is read with getByte, so the accepted-card setting has to fit in one
		    // byte value. Every persist method writes it back from getCardsAccepted().
		    quikPAYGateway.setCardsAccepted( getByte(rs, QuikPAYGatewayTable.CardsAccepted) );
	    }
	    else if ( dto instanceof PayPalProGateway )
	    {
	        // Maps the shared columns first, then the API username, three RC4-decoded secrets, the
	        // certificate file path, and the two lookup-type settings.
	        PayPalProGateway payPalGateway = (PayPalProGateway) dto;

	        payPalGateway.setKey( getInt(rs, PayPalProGatewayTable.Key) );
	        payPalGateway.setActive( getBoolean(rs, PayPalProGatewayTable.Active) );
	        payPalGateway.setGatewayFlatFee( getPrice(rs, PayPalProGatewayTable.GatewayFlatFee) );
	        payPalGateway.setGatewayPercentageFee( getFloat(rs, PayPalProGatewayTable.GatewayPercentFee) );
	        payPalGateway.setMinimumDepositAmount( getPrice(rs, PayPalProGatewayTable.MinDeposit) );
	        payPalGateway.setMaximumDepositAmount( getPrice(rs,PayPalProGatewayTable.MaxDeposit) );
	        payPalGateway.setUserFlatFee( getPrice(rs, PayPalProGatewayTable.UserFlatFee) );
	        payPalGateway.setUserPercentageFee( getFloat(rs, PayPalProGatewayTable.UserPercentFee) );

	        payPalGateway.setApiUsername (getString(rs, PayPalProGatewayTable.ApiUsername) );
	        // The API password, the API signature and the private-key password are each decoded
	        // with one PayPal key constant. That constant matches the three RC4.encode calls in
	        // persistPayPalProGateway. The API username and certificate file path are read as
	        // plain text.
	        payPalGateway.setApiPassword( RC4.decode(getString(rs, PayPalProGatewayTable.ApiPassword), "<PAYPAL_RC4_KEY>") );
	        payPalGateway.setApiSignature( RC4.decode(getString(rs, PayPalProGatewayTable.ApiSignature), "<PAYPAL_RC4_KEY>") );

	        payPalGateway.setCertificateFile( getString(rs,PayPalProGatewayTable.CertificateFile) );
	        payPalGateway.setPrivateKeyPassword( RC4.decode(getString(rs,PayPalProGatewayTable.PrivateKeyPassword), "<PAYPAL_RC4_KEY>") );

	        // Environment and authentication type are stored as integer keys and turned back into
	        // their types with findByKey. The persist method stores getKey() of each, so the round
	        // trip depends on findByKey and getKey agreeing for every value.
	        payPalGateway.setEnvironment(PayPalEnvironmentType.findByKey( getInt(rs, PayPalProGatewayTable.Environment)));
	        payPalGateway.setAuthenticationType(PayPalAuthenticationType.findByKey( getInt(rs, PayPalProGatewayTable.AuthenticationType)));

	        payPalGateway.setUserAgreementURL ( getString(rs, PayPalProGatewayTable.UserAgreementURL) );
	        payPalGateway.setIrreconcilable( getBoolean(rs,PayPalProGatewayTable.Irreconcilable) );
	        payPalGateway.setCardsAccepted( getByte(rs, PayPalProGatewayTable.CardsAccepted) );
	    }
	    else if ( dto instanceof PayPalStandardGateway )
	    {
	        // Unlike the Pro branch, no column here is RC4-decoded. Item name, currency code,
	        // e-mail address, certificate id and public certificate path are all read as plain
	        // strings.
	        PayPalStandardGateway payPalWSGateway = (PayPalStandardGateway) dto;

	        payPalWSGateway.setKey( getInt(rs, PayPalStandardGatewayTable.Key) );
	        payPalWSGateway.setActive( getBoolean(rs, PayPalStandardGatewayTable.Active) );
	        payPalWSGateway.setGatewayFlatFee( getPrice(rs, PayPalStandardGatewayTable.GatewayFlatFee) );
	        payPalWSGateway.setGatewayPercentageFee( getFloat(rs, PayPalStandardGatewayTable.GatewayPercentFee) );
	        payPalWSGateway.setMinimumDepositAmount( getPrice(rs, PayPalStandardGatewayTable.MinDeposit) );
	        payPalWSGateway.setMaximumDepositAmount( getPrice(rs,PayPalStandardGatewayTable.MaxDeposit) );
	        payPalWSGateway.setUserFlatFee( getPrice(rs, PayPalStandardGatewayTable.UserFlatFee) );
	        payPalWSGateway.setUserPercentageFee( getFloat(rs, PayPalStandardGatewayTable.UserPercentFee) );

	        payPalWSGateway.setUserAgreementURL ( getString(rs, PayPalStandardGatewayTable.UserAgreementURL) );
	        // Irreconcilable and CardsAccepted are read in the same order as in the other
	        // branches. The persist method names each column in addField, so the read order here
	        // does not bind the write order.
	        payPalWSGateway.setIrreconcilable( getBoolean(rs,PayPalStandardGatewayTable.Irreconcilable) );

	        payPalWSGateway.setCardsAccepted( getByte(rs, PayPalStandardGatewayTable.CardsAccepted) );

	        payPalWSGateway.setItemName( getString(rs,PayPalStandardGatewayTable.ItemName) );
	        payPalWSGateway.setCurrencyCode( getString(rs,PayPalStandardGatewayTable.CurrencyCode) );
	        payPalWSGateway.setEmailAddress( getString(rs,PayPalStandardGatewayTable.EmailAddress) );
	        // Uses the same PayPalEnvironmentType lookup as the Pro branch, so both PayPal tables
	        // share one set of environment keys.
	        payPalWSGateway.setEnvironment(PayPalEnvironmentType.findByKey( getInt(rs, PayPalStandardGatewayTable.Environment)));

	        payPalWSGateway.setCertificateId( getString(rs,PayPalStandardGatewayTable.CertificateID) );
	        payPalWSGateway.setPaypalPublicCertPath( getString(rs, PayPalStandardGatewayTable.PayPalPublicKeyPath) );
	    }
	    else if( dto instanceof AuthNetSIMGateway )
	    {
	        // Beyond the shared columns, maps an item name, three connection credentials, an
	        // environment key and an external hostname.
	        AuthNetSIMGateway authNetGateway = (AuthNetSIMGateway) dto;

	        authNetGateway.setKey( getInt(rs, AuthNetSIMGatewayTable.Key) );
	        authNetGateway.setActive( getBoolean(rs, AuthNetSIMGatewayTable.Active) );
	        authNetGateway.setGatewayFlatFee( getPrice(rs, AuthNetSIMGatewayTable.GatewayFlatFee) );
	        authNetGateway.setGatewayPercentageFee( getFloat(rs, AuthNetSIMGatewayTable.GatewayPercentFee) );
	        authNetGateway.setMinimumDepositAmount( getPrice(rs, AuthNetSIMGatewayTable.MinDeposit) );
	        authNetGateway.setMaximumDepositAmount( getPrice(rs,AuthNetSIMGatewayTable.MaxDeposit) );
	        authNetGateway.setUserFlatFee( getPrice(rs, AuthNetSIMGatewayTable.UserFlatFee) );
	        authNetGateway.setUserPercentageFee( getFloat(rs, AuthNetSIMGatewayTable.UserPercentFee) );

	        authNetGateway.setUserAgreementURL ( getString(rs, AuthNetSIMGatewayTable.UserAgreementURL) );
	        authNetGateway.setIrreconcilable( getBoolean(rs,AuthNetSIMGatewayTable.Irreconcilable) );

	        authNetGateway.setCardsAccepted( getByte(rs, AuthNetSIMGatewayTable.CardsAccepted) );

	        authNetGateway.setItemName( getString(rs,AuthNetSIMGatewayTable.ItemName) );

	        // The API login id, transaction key and hash value are read as plain strings with no
	        // RC4 step. persistAuthNetGateway writes them back the same way, so the two sides
	        // agree.
	        authNetGateway.setAPILoginId( getString(rs,AuthNetSIMGatewayTable.APILoginId) );
	        authNetGateway.setTransKey( getString(rs,AuthNetSIMGatewayTable.TransKey) );
	        authNetGateway.setMD5HashValue( getString(rs,AuthNetSIMGatewayTable.MD5HashValue) );

	        // The environment integer is resolved through AuthNetEnvironmentType.findByKey, the
	        // inverse of the getEnvironment().getKey() call in persistAuthNetGateway.
	        authNetGateway.setEnvironment(AuthNetEnvironmentType.findByKey( getInt(rs, AuthNetSIMGatewayTable.Environment)));

	        authNetGateway.setExternalHostname( getString(rs, AuthNetSIMGatewayTable.ExternalHostname) );
	    }
	    else if ( dto instanceof PelmeLinGateway )
	    {
	        // Besides the shared columns, maps the web service URL, username and password, the
	        // uPay site URL and numeric site id, a timeout in seconds, three link captions and the
	        // mail-receipt flag.
	        PelmeLinGateway pelmeLinGateway = (PelmeLinGateway) dto;

	        pelmeLinGateway.setKey( getInt(rs, PelmeLinGatewayTable.Key) );
	        pelmeLinGateway.setActive( getBoolean(rs, PelmeLinGatewayTable.Active) );
	        pelmeLinGateway.setGatewayFlatFee( getPrice(rs, PelmeLinGatewayTable.GatewayFlatFee) );
	        pelmeLinGateway.setGatewayPercentageFee( getFloat(rs, PelmeLinGatewayTable.GatewayPercentFee) );
	        pelmeLinGateway.setMinimumDepositAmount( getPrice(rs, PelmeLinGatewayTable.MinDeposit) );
	        pelmeLinGateway.setMaximumDepositAmount( getPrice(rs,PelmeLinGatewayTable.MaxDeposit) );
	        pelmeLinGateway.setUserFlatFee( getPrice(rs, PelmeLinGatewayTable.UserFlatFee) );
	        pelmeLinGateway.setUserPercentageFee( getFloat(rs, PelmeLinGatewayTable.UserPercentFee) );
	        pelmeLinGateway.setUserAgreementURL( getString(rs, PelmeLinGatewayTable.UserAgreementURL) );
	        pelmeLinGateway.setIrreconcilable( getBoolean(rs, PelmeLinGatewayTable.Irreconcilable));
	        pelmeLinGateway.setCardsAccepted( getByte(rs, PelmeLinGatewayTable.CardsAccepted) );

	        pelmeLinGateway.setWebServiceUrl( getString(rs, PelmeLinGatewayTable.WebServiceUrl) );
	        pelmeLinGateway.setUsername( getString(rs, PelmeLinGatewayTable.Username) );
	        // The password is copied straight from the column. persistPelmeLinGateway writes
	        // getPassword() straight back, so this table has no encode/decode pair to keep in
	        // step.
	        pelmeLinGateway.setPassword( getString(rs, PelmeLinGatewayTable.Password) );
	        pelmeLinGateway.setUPaySiteUrl( getString(rs, PelmeLinGatewayTable.uPaySiteUrl) );
	        // The site id and the timeout are read with getInt, so both reach the DTO as whole
	        // numbers.
	        pelmeLinGateway.setUPaySiteId( getInt(rs, PelmeLinGatewayTable.uPaySiteId) );
	        pelmeLinGateway.setTimeoutSeconds( getInt(rs, PelmeLinGatewayTable.TimeoutSeconds) );
	        pelmeLinGateway.setSuccessLinkText( getString(rs, PelmeLinGatewayTable.SuccessLinkText) );
	        pelmeLinGateway.setErrorLinkText( getString(rs, PelmeLinGatewayTable.ErrorLinkText) );
	        pelmeLinGateway.setCancelLinkText( getString(rs, PelmeLinGatewayTable.CancelLinkText) );
	        // MailReceipt is the only boolean specific to this type. It is written back from
	        // isMailReceipt().
	        pelmeLinGateway.setMailReceipt( getBoolean(rs, PelmeLinGatewayTable.MailReceipt) );
	    }
		else if (dto instanceof PayflowProGateway)
		{
			// Maps the shared columns, an environment key, user, vendor and partner in plain text,
			// an RC4-decoded password, a timeout and four invoice or transaction text fields.
			PayflowProGateway pfpGateway = (PayflowProGateway)dto;

			pfpGateway.setKey( getInt(rs, PayflowProGatewayTable.Key) );
			pfpGateway.setActive( getBoolean(rs, PayflowProGatewayTable.Active) );
			pfpGateway.setGatewayFlatFee( getPrice(rs, PayflowProGatewayTable.GatewayFlatFee) );
			pfpGateway.setGatewayPercentageFee( getFloat(rs, PayflowProGatewayTable.GatewayPercentFee) );
			pfpGateway.setMinimumDepositAmount( getPrice(rs, PayflowProGatewayTable.MinDeposit) );
			pfpGateway.setMaximumDepositAmount(getPrice(rs, PayflowProGatewayTable.MaxDeposit));
			pfpGateway.setUserFlatFee( getPrice(rs, PayflowProGatewayTable.UserFlatFee) );
			pfpGateway.setUserPercentageFee( getFloat(rs, PayflowProGatewayTable.UserPercentFee) );
			pfpGateway.setUserAgreementURL( getString(rs, PayflowProGatewayTable.UserAgreementURL) );
			pfpGateway.setIrreconcilable( getBoolean(rs, PayflowProGatewayTable.Irreconcilable));
			pfpGateway.setCardsAccepted( getByte(rs, PayflowProGatewayTable.CardsAccepted) );

			pfpGateway.setEnvironment(PayflowProEnvironmentType.findByKey( getInt(rs, PayflowProGatewayTable.Environment)));

			// The User column goes into setClientUsername. On write, persistPayflowProGateway
			// reads it back through getClientUser, so a rename must keep those two accessors
			// pointing at the same value.
			pfpGateway.setClientUsername( getString(rs, PayflowProGatewayTable.User));
			pfpGateway.setClientVendor( getString(rs, PayflowProGatewayTable.Vendor) );
			pfpGateway.setPartner( getString(rs, PayflowProGatewayTable.Partner) );
			// Decoded with the Payflow key constant. persistPayflowProGateway encodes the Password
			// column with that same constant.
			pfpGateway.setClientPassword( RC4.decode(getString(rs, PayflowProGatewayTable.Password), "<PAYFLOW_RC4_KEY>") );
			// The timeout goes in through setTimeOutSeconds, spelled differently from the
			// setTimeoutSeconds used by the PelmeLin and OfficialPayments types.
			pfpGateway.setTimeOutSeconds( getInt(rs, PayflowProGatewayTable.TimeoutSeconds) );
			pfpGateway.setInvoiceMerchantName( getString(rs, PayflowProGatewayTable.InvoiceMerchantName) );
			pfpGateway.setInvoiceMerchantDescription( getString(rs, PayflowProGatewayTable.InvoiceMerchantDescription) );
			pfpGateway.setTransactionComment1(  getString(rs, PayflowProGatewayTable.TransactionComment1) );
			pfpGateway.setPurchaseOrderNumber(getString(rs, PayflowProGatewayTable.PurchaseOrderNumber) );
		}
		else if ( dto instanceof PayflowLinkGateway )
		{
		    // Shares the User, Vendor and Partner column names with the Payflow Pro layout but has
		    // no password, timeout or invoice fields, so nothing in this branch is RC4-decoded.
		    PayflowLinkGateway pflGateway = (PayflowLinkGateway) dto;

		    pflGateway.setKey( getInt(rs, PayflowLinkGatewayTable.Key) );
		    pflGateway.setActive( getBoolean(rs, PayflowLinkGatewayTable.Active) );
		    pflGateway.setGatewayFlatFee( getPrice(rs, PayflowLinkGatewayTable.GatewayFlatFee) );
		    pflGateway.setGatewayPercentageFee( getFloat(rs, PayflowLinkGatewayTable.GatewayPercentFee) );
		    pflGateway.setMinimumDepositAmount( getPrice(rs, PayflowLinkGatewayTable.MinDeposit) );
		    pflGateway.setMaximumDepositAmount( getPrice(rs, PayflowLinkGatewayTable.MaxDeposit) );
		    pflGateway.setUserFlatFee( getPrice(rs, PayflowLinkGatewayTable.UserFlatFee) );
		    pflGateway.setUserPercentageFee( getFloat(rs, PayflowLinkGatewayTable.UserPercentFee) );
		    pflGateway.setUserAgreementURL( getString(rs, PayflowLinkGatewayTable.UserAgreementURL) );
		    pflGateway.setIrreconcilable( getBoolean(rs, PayflowLinkGatewayTable.Irreconcilable));
		    pflGateway.setCardsAccepted( getByte(rs, PayflowLinkGatewayTable.CardsAccepted) );

		    // The environment is resolved through PayflowLinkEnvironmentType, its own lookup type,
		    // not the Payflow Pro one.
		    pflGateway.setEnvironment(PayflowLinkEnvironmentType.findByKey( getInt(rs, PayflowLinkGatewayTable.Environment)));

		    pflGateway.setClientUsername( getString(rs, PayflowLinkGatewayTable.User));
		    pflGateway.setClientVendor( getString(rs, PayflowLinkGatewayTable.Vendor) );
		    pflGateway.setPartner( getString(rs, PayflowLinkGatewayTable.Partner) );
		}
		else if ( dto instanceof CashNetGateway )
		{
			// Carries a site URL and a retry count next to the shared columns, plus
			// merchant-request and transaction-response settings that are all plain strings.
			CashNetGateway cashNetGateway = (CashNetGateway)dto;

			cashNetGateway.setKey( getInt(rs, CashNetGatewayTable.Key) );
			cashNetGateway.setActive( getBoolean(rs, CashNetGatewayTable.Active) );
			cashNetGateway.setGatewayFlatFee( getPrice(rs, CashNetGatewayTable.GatewayFlatFee) );
			cashNetGateway.setGatewayPercentageFee( getFloat(rs, CashNetGatewayTable.GatewayPercentFee) );
			// SiteUrl is read between the fee and deposit columns here. The persist method writes
			// it right after Active; since each addField names its column, the two orders need not
			// match.
			cashNetGateway.setSiteUrl( getString(rs, CashNetGatewayTable.SiteUrl) );
			cashNetGateway.setMinimumDepositAmount( getPrice(rs, CashNetGatewayTable.MinDeposit) );
			cashNetGateway.setMaximumDepositAmount( getPrice(rs, CashNetGatewayTable.MaxDeposit) );
			cashNetGateway.setUserFlatFee( getPrice(rs,CashNetGatewayTable.UserFlatFee) );
			cashNetGateway.setUserPercentageFee( getFloat(rs, CashNetGatewayTable.UserPercentFee));
			cashNetGateway.setIrreconcilable( getBoolean(rs, CashNetGatewayTable.Irreconcilable) );
			cashNetGateway.setCardsAccepted( getByte(rs,CashNetGatewayTable.CardsAccepted) );

		    // Merchant id, customer code and item code are copied as text and written back
		    // unchanged by persistCashNetGateway.
		    cashNetGateway.setMerchantID( getString(rs, CashNetGatewayTable.MerchantID) );
		    cashNetGateway.setCustCode( getString(rs, CashNetGatewayTable.CustCode) );
		    cashNetGateway.setItemCode( getString(rs, CashNetGatewayTable.ItemCode) );

			cashNetGateway.setRetriesAllowed( getInt(rs,CashNetGatewayTable.RetriesAllowed) );

			cashNetGateway.setUserAgreementURL( getString(rs, CashNetGatewayTable.UserAgreementURL) );

			cashNetGateway.setMerchantReqAuthKey( getString(rs, CashNetGatewayTable.MerchReqAuthKey) );
			cashNetGateway.setMerchantReqDigestParam( getString(rs, CashNetGatewayTable.MerchReqDigestParam) );

			// The response-digest, response-encryption and key-reference settings are copied as
			// text with no decoding, exactly as persistCashNetGateway writes them.
			cashNetGateway.setTranResponseDigestRefType( getString(rs, CashNetGatewayTable.TranResponseDigestRefType) );
			cashNetGateway.setTranResponseEncryptionKey( getString(rs, CashNetGatewayTable.TranResponseEncyptionKey) );
			cashNetGateway.setTranKeyRefType( getString(rs, CashNetGatewayTable.TranKeyRefType) );
		}
		else if ( dto instanceof OfficialPaymentsGateway )
		{
			// Adds an environment key, client and product ids, a timeout and a custom data name to
			// the shared columns.
			OfficialPaymentsGateway officialPaymentsGateway = (OfficialPaymentsGateway)dto;

			officialPaymentsGateway.setKey( getInt(rs, OfficialPaymentsGatewayTable.Key) );
			officialPaymentsGateway.setActive( getBoolean(rs, OfficialPaymentsGatewayTable.Active) );
			officialPaymentsGateway.setGatewayFlatFee( getPrice(rs, OfficialPaymentsGatewayTable.GatewayFlatFee) );
			officialPaymentsGateway.setGatewayPercentageFee( getFloat(rs, OfficialPaymentsGatewayTable.GatewayPercentFee) );
			officialPaymentsGateway.setMinimumDepositAmount( getPrice(rs, OfficialPaymentsGatewayTable.MinDeposit) );
			officialPaymentsGateway.setMaximumDepositAmount( getPrice(rs, OfficialPaymentsGatewayTable.MaxDeposit) );
			officialPaymentsGateway.setUserFlatFee( getPrice(rs,OfficialPaymentsGatewayTable.UserFlatFee) );
			officialPaymentsGateway.setUserPercentageFee( getFloat(rs, OfficialPaymentsGatewayTable.UserPercentFee));
			officialPaymentsGateway.setUserAgreementURL( getString(rs, OfficialPaymentsGatewayTable.UserAgreementURL) );
			officialPaymentsGateway.setIrreconcilable( getBoolean(rs, OfficialPaymentsGatewayTable.Irreconcilable));
			officialPaymentsGateway.setCardsAccepted( getByte(rs, OfficialPaymentsGatewayTable.CardsAccepted) );

			// The environment integer is resolved through
			// OfficialPaymentsEnvironmentType.findByKey, mirroring getEnvironment().getKey() on
			// write.
			officialPaymentsGateway.setEnvironment(OfficialPaymentsEnvironmentType.findByKey( getInt(rs, OfficialPaymentsGatewayTable.Environment)));

			officialPaymentsGateway.setClientID( getString(rs, OfficialPaymentsGatewayTable.ClientID) );
			officialPaymentsGateway.setProductID( getString(rs, OfficialPaymentsGatewayTable.ProductID));
			officialPaymentsGateway.setTimeoutSeconds( getInt(rs, OfficialPaymentsGatewayTable.TimeoutSeconds));
			officialPaymentsGateway.setCustomDataName(getString(rs, OfficialPaymentsGatewayTable.CustomDataName));
		}

		// This check sits outside the gateway chain, so it is made for every DTO, matched gateway
		// or not. When the object is also an Account, its account fields are loaded after the
		// gateway columns.
		if ( dto instanceof Account )
		{
		    Account account = (Account)dto;
		    // Built with the no-argument constructor and then linked to this bean before use,
		    // rather than through the DataBean constructor that the persist methods use.
		    AccountDataBean accountData = new AccountDataBean();
		    accountData.link(this);
		    // Fills the account fields on the same object that was just given its gateway columns,
		    // so the caller gets back one object carrying both.
		    accountData.populateAccountInfo( account );
		}
	}


	/*
	 * Stores all the QuikPAY gateway maintainable parameters to the database.
	 * The account information is persisted before the gateway record, or
	 * after it if the gateway is deleted. The active gateway cache is then
	 * updated with this gateway.
	 *
	 *  @param quikPAYGateway the gateway configuration to persist
	 *  @return the persisted gateway
	 *  @throws DataAccessException when database error occurs
	 */
	public QuikPAYGateway persistQuikPAYGateway( QuikPAYGateway quikPAYGateway )
	    throws DataAccessException
	{
	    // end() is in finally, so it runs after begin() whether the body finishes or throws. A
	    // DataAccessException from any step still reaches the caller.
	    try
		{
	        // Called before the account step, so the account write, the gateway write and the
	        // cache refresh all fall within one begin() and end() pair.
	        begin();

	        //--- save the account information if not deleted
	        //--- An inactivated gateway still has account info
	        //--- Rather than creating a new account, it is reused
		    if( !quikPAYGateway.isDeleted() )
		    {
		        // Built from this bean. For a gateway that is not deleted, its account is written
		        // first, ahead of the gateway row that the comment below says carries the account
		        // number when known.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(quikPAYGateway);
		    }

			//--- Store the Gateway + account number (if known)
			UpdateDef updateDef = new UpdateDef(QuikPAYGatewayTable.Table, getDbDriver());

			// Key is not added as a field; persistDTO receives the primary-key name separately.
			// Every other column that makeDTO reads for QuikPAYGateway is listed here, so a new
			// column needs both places.
			updateDef.addField(QuikPAYGatewayTable.Active, quikPAYGateway.isActive());
			updateDef.addField(QuikPAYGatewayTable.Server, quikPAYGateway.getServer());
			updateDef.addField(QuikPAYGatewayTable.GatewayFlatFee, quikPAYGateway.getGatewayFlatFee());
			updateDef.addField(QuikPAYGatewayTable.GatewayPercentFee, quikPAYGateway.getGatewayPercentageFee());
			// Encoded with the same key constant that makeDTO decodes with; changing one without
			// the other leaves stored keys unreadable.
			updateDef.addField(QuikPAYGatewayTable.SecretKey, RC4.encode(quikPAYGateway.getSecretKey(), "<QUIKPAY_RC4_KEY>") );
			updateDef.addField(QuikPAYGatewayTable.UserFlatFee, quikPAYGateway.getUserFlatFee());
			updateDef.addField(QuikPAYGatewayTable.UserPercentFee, quikPAYGateway.getUserPercentageFee());
			updateDef.addField(QuikPAYGatewayTable.MinDeposit, quikPAYGateway.getMinimumDepositAmount());
			updateDef.addField(QuikPAYGatewayTable.MaxDeposit, quikPAYGateway.getMaximumDepositAmount());
			updateDef.addField(QuikPAYGatewayTable.OrderType, quikPAYGateway.getOrderType());
			updateDef.addField(QuikPAYGatewayTable.OrderDescription, quikPAYGateway.getOrderDescription());
			// RetriesAllowed, UserAgreementURL, Irreconcilable and CardsAccepted close the list,
			// mirroring the last reads of the QuikPAY branch in makeDTO.
			updateDef.addField(QuikPAYGatewayTable.RetriesAllowed, quikPAYGateway.getRetriesAllowed() );
			updateDef.addField(QuikPAYGatewayTable.UserAgreementURL, quikPAYGateway.getUserAgreementURL() );
			updateDef.addField(QuikPAYGatewayTable.Irreconcilable, quikPAYGateway.isIrreconcilable() );
			updateDef.addField(QuikPAYGatewayTable.CardsAccepted, quikPAYGateway.getCardsAccepted() );

			// Writes the UpdateDef for this object keyed on PK_QUIKPAYGATEWAY. The cache refresh
			// follows only if this call returns without throwing, so a failed write leaves the
			// active-gateway cache untouched.
			persistDTO(quikPAYGateway, updateDef, QuikPAYGatewayTable.PK_QUIKPAYGATEWAY);

			//--- Update the active gateway cache
			CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(quikPAYGateway);

	        //--- Delete the account information if this gateway is deleted
		    if( quikPAYGateway.isDeleted() )
		    {
		        // For a deleted gateway the account step runs only after the gateway write and the
		        // cache refresh, the reverse of the live-gateway order above.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(quikPAYGateway);
		    }
		}
		finally
		{
			end();
		}

		// Returns the same object it was given, after persistDTO has run on it.
		return quikPAYGateway;
	}


	/**
	 * Follows the same sequence as persistQuikPAYGateway for the CashNet table: account step for
	 * live gateways, UpdateDef write keyed on PK_CASHNETGATEWAY, cache refresh, then the account
	 * step for deleted gateways, all between begin() and end().
	 */
	public CashNetGateway persistCashNetGateway( CashNetGateway cashNetGateway )
	    throws DataAccessException
	{
	    try
		{
	        // Must run before the first AccountDataBean is built from this bean, as in every
	        // persist method here.
	        begin();

	        //--- save the account information if not deleted
	        //--- An inactivated gateway still has account info
	        //--- Rather than creating a new account, it is reused
		    if( !cashNetGateway.isDeleted() )
		    {
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(cashNetGateway);
		    }

			//--- Store the Gateway + account number (if known)
			UpdateDef updateDef = new UpdateDef(CashNetGatewayTable.Table, getDbDriver());

			updateDef.addField(CashNetGatewayTable.Active, cashNetGateway.isActive());
			// No column in this table goes through RC4. The merchant request key and the response
			// encryption key below are stored exactly as the getters return them.
			updateDef.addField(CashNetGatewayTable.SiteUrl, cashNetGateway.getSiteUrl() );
			updateDef.addField(CashNetGatewayTable.GatewayFlatFee, cashNetGateway.getGatewayFlatFee());
			updateDef.addField(CashNetGatewayTable.GatewayPercentFee, cashNetGateway.getGatewayPercentageFee());
			updateDef.addField(CashNetGatewayTable.UserFlatFee, cashNetGateway.getUserFlatFee());
			updateDef.addField(CashNetGatewayTable.UserPercentFee, cashNetGateway.getUserPercentageFee());
			updateDef.addField(CashNetGatewayTable.MinDeposit, cashNetGateway.getMinimumDepositAmount());
			updateDef.addField(CashNetGatewayTable.MaxDeposit, cashNetGateway.getMaximumDepositAmount());
			// Merchant id, customer code and item code are written as given; makeDTO reads them
			// back without change.
			updateDef.addField(CashNetGatewayTable.MerchantID, cashNetGateway.getMerchantID() );
			updateDef.addField(CashNetGatewayTable.CustCode, cashNetGateway.getCustCode() );
			updateDef.addField(CashNetGatewayTable.ItemCode, cashNetGateway.getItemCode() );
			updateDef.addField(CashNetGatewayTable.RetriesAllowed, cashNetGateway.getRetriesAllowed());
			updateDef.addField(CashNetGatewayTable.UserAgreementURL, cashNetGateway.getUserAgreementURL());
			updateDef.addField(CashNetGatewayTable.Irreconcilable, cashNetGateway.isIrreconcilable());
			updateDef.addField(CashNetGatewayTable.CardsAccepted, cashNetGateway.getCardsAccepted());

			updateDef.addField(CashNetGatewayTable.MerchReqAuthKey, cashNetGateway.getMerchantReqAuthKey() );
			updateDef.addField(CashNetGatewayTable.MerchReqDigestParam, cashNetGateway.getMerchantReqDigestParam() );

			updateDef.addField(CashNetGatewayTable.TranResponseDigestRefType, cashNetGateway.getTranResponseDigestRefType() );
			updateDef.addField(CashNetGatewayTable.TranResponseEncyptionKey, cashNetGateway.getTranResponseEncryptionKey() );
			updateDef.addField(CashNetGatewayTable.TranKeyRefType, cashNetGateway.getTranKeyRefType() );

			// The primary-key constant names the row this UpdateDef updates or creates. It differs
			// per table, so copying this method for a new type means swapping it too.
			persistDTO(cashNetGateway, updateDef, CashNetGatewayTable.PK_CASHNETGATEWAY);

			//--- Update the active gateway cache
			CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(cashNetGateway);

	        //--- Delete the account information if this gateway is deleted
		    if( cashNetGateway.isDeleted() )
		    {
		        // Only reached for a deleted gateway, after its row and the cache have been
		        // updated.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(cashNetGateway);
		    }
		}
		finally
		{
			// Runs on both the normal and the exception path, closing what begin() opened.
			end();
		}

		return cashNetGateway;
	}


	/**
	 * Stores all the Paypal Pro gateway maintainable parameters to the database
	 * @param payPalGateway the gateway configuration to persist
	 * @throws DataAccessException when a database error is encountered
	 */
	public PayPalProGateway persistPayPalProGateway( PayPalProGateway payPalGateway )
	    throws DataAccessException
	{
	    // Same begin/account/write/cache/account/end sequence as the other persist methods, with
	    // three secrets encoded before they are written.
	    try
	    {
	        begin();

	        //--- save the account information if not deleted
	        //--- An inactivated gateway still has account info
	        //--- Rather than creating a new account, it is reused
		    if( !payPalGateway.isDeleted() )
		    {
		        // A live gateway's account is stored before its row, so an inactive but not
		        // deleted gateway keeps and reuses the same account.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(payPalGateway);
		    }

	        // The column list mirrors the PayPalProGateway branch of makeDTO. The three encoded
	        // values below must use the key constant that branch decodes with.
	        UpdateDef updateDef = new UpdateDef(PayPalProGatewayTable.Table, getDbDriver());
	        updateDef.addField(PayPalProGatewayTable.Active, payPalGateway.isActive());

	        updateDef.addField(PayPalProGatewayTable.GatewayFlatFee, payPalGateway.getGatewayFlatFee() );
	        updateDef.addField(PayPalProGatewayTable.GatewayPercentFee, payPalGateway.getGatewayPercentageFee() );

	        updateDef.addField(PayPalProGatewayTable.MinDeposit, payPalGateway.getMinimumDepositAmount() );
	        updateDef.addField(PayPalProGatewayTable.MaxDeposit, payPalGateway.getMaximumDepositAmount() );

	        updateDef.addField(PayPalProGatewayTable.UserFlatFee, payPalGateway.getUserFlatFee() );
	        updateDef.addField(PayPalProGatewayTable.UserPercentFee, payPalGateway.getUserPercentageFee() );

	        updateDef.addField(PayPalProGatewayTable.ApiUsername, payPalGateway.getApiUsername() );
	        // API password and API signature are RC4-encoded with the PayPal key constant; the API
	        // username just above is stored as given.
	        updateDef.addField(PayPalProGatewayTable.ApiPassword, RC4.encode( payPalGateway.getApiPassword(), "<PAYPAL_RC4_KEY>"));
	        updateDef.addField(PayPalProGatewayTable.ApiSignature, RC4.encode( payPalGateway.getApiSignature(), "<PAYPAL_RC4_KEY>") );
	        updateDef.addField(PayPalProGatewayTable.CertificateFile, payPalGateway.getCertificateFile() );

	        // The private-key password uses the same key constant as the other two PayPal secrets,
	        // so all three can be decoded by one constant in makeDTO.
	        updateDef.addField(PayPalProGatewayTable.PrivateKeyPassword, RC4.encode( payPalGateway.getPrivateKeyPassword() , "<PAYPAL_RC4_KEY>") );

	        // getEnvironment() and getAuthenticationType() must be non-null here. A null throws
	        // NullPointerException after the account step has run but before the gateway row is
	        // written.
	        updateDef.addField(PayPalProGatewayTable.Environment, payPalGateway.getEnvironment().getKey());
	        updateDef.addField(PayPalProGatewayTable.AuthenticationType, payPalGateway.getAuthenticationType().getKey());

	        updateDef.addField(PayPalProGatewayTable.UserAgreementURL, payPalGateway.getUserAgreementURL() );
	        updateDef.addField(PayPalProGatewayTable.Irreconcilable, payPalGateway.isIrreconcilable() );

	        updateDef.addField(PayPalProGatewayTable.CardsAccepted, payPalGateway.getCardsAccepted() );


	        //--- store the updated object
			persistDTO(payPalGateway, updateDef, PayPalProGatewayTable.PK_PAYPALGATEWAY);

			//--- Update the active gateway cache
			CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(payPalGateway);

	        //--- Delete the account information if this gateway is deleted
		    if( payPalGateway.isDeleted() )
		    {
		        // Deleted gateways reach their account step here, after the row and cache update.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(payPalGateway);
		    }
	    }
	    finally
	    {
	        // Closes the span opened by begin() even if an encode, the write or the account step
	        // throws.
	        end();
	    }

	    return payPalGateway;
	}


/**
 * Stores all the Paypal Standard gateway maintainable parameters to the database
 * @param paypalStandardGateway the gateway configuration to persist
 * @throws DataAccessException when a database error is encountered
 */
	public PayPalStandardGateway persistPayPalStandardGateway( PayPalStandardGateway paypalStandardGateway )
	    throws DataAccessException
	{
	    // The try starts before begin(), so end() in finally also runs if begin() itself throws.
	    try
	    {
	        begin();

	        //--- save the account information if not deleted
	        //--- An inactivated gateway still has account info
	        //--- Rather than creating a new account, it is reused
		    if( !paypalStandardGateway.isDeleted() )
		    {
		        // Stores the account of a live gateway before the gateway row, matching the order
		        // in the other persist methods.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(paypalStandardGateway);
		    }

	        // Writes the Standard table with no RC4 encoding. The e-mail address, certificate id
	        // and public certificate path go in as plain strings, matching the plain reads in
	        // makeDTO.
	        UpdateDef updateDef = new UpdateDef(PayPalStandardGatewayTable.Table, getDbDriver());
	        updateDef.addField(PayPalStandardGatewayTable.Active, paypalStandardGateway.isActive());

	        updateDef.addField(PayPalStandardGatewayTable.GatewayFlatFee, paypalStandardGateway.getGatewayFlatFee() );
	        updateDef.addField(PayPalStandardGatewayTable.GatewayPercentFee, paypalStandardGateway.getGatewayPercentageFee() );

	        updateDef.addField(PayPalStandardGatewayTable.MinDeposit, paypalStandardGateway.getMinimumDepositAmount() );
	        updateDef.addField(PayPalStandardGatewayTable.MaxDeposit, paypalStandardGateway.getMaximumDepositAmount() );

	        updateDef.addField(PayPalStandardGatewayTable.UserFlatFee, paypalStandardGateway.getUserFlatFee() );
	        updateDef.addField(PayPalStandardGatewayTable.UserPercentFee, paypalStandardGateway.getUserPercentageFee() );

	        updateDef.addField(PayPalStandardGatewayTable.UserAgreementURL, paypalStandardGateway.getUserAgreementURL() );
	        updateDef.addField(PayPalStandardGatewayTable.Irreconcilable, paypalStandardGateway.isIrreconcilable() );

	        updateDef.addField(PayPalStandardGatewayTable.CardsAccepted, paypalStandardGateway.getCardsAccepted() );

	        updateDef.addField(PayPalStandardGatewayTable.ItemName, paypalStandardGateway.getItemName() );
	        updateDef.addField(PayPalStandardGatewayTable.CurrencyCode, paypalStandardGateway.getCurrencyCode() );
	        updateDef.addField(PayPalStandardGatewayTable.EmailAddress, paypalStandardGateway.getEmailAddress() );
	        // The environment must be set, since its key is read directly with no null check.
	        updateDef.addField(PayPalStandardGatewayTable.Environment, paypalStandardGateway.getEnvironment().getKey() );

	        updateDef.addField(PayPalStandardGatewayTable.CertificateID, paypalStandardGateway.getCertificateId() );
	        updateDef.addField(PayPalStandardGatewayTable.PayPalPublicKeyPath, paypalStandardGateway.getPaypalPublicCertPath() );

	        //--- store the updated object
			persistDTO(paypalStandardGateway, updateDef, PayPalStandardGatewayTable.PK_PAYPALWSGATEWAY);

			//--- Update the active gateway cache
			CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(paypalStandardGateway);

	        //--- Delete the account information if this gateway is deleted
		    if( paypalStandardGateway.isDeleted() )
		    {
		        // Account step for a deleted gateway, run after the row write so the row is
		        // updated first.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(paypalStandardGateway);
		    }
	    }
	    finally
	    {
	        end();
	    }

	    return paypalStandardGateway;
	}


/**
 * Stores all the Authorize.Net gateway maintainable parameters to the database
 * @param authNetGateway the gateway configuration to persist
 * @throws DataAccessException when a database error is encountered
 */
	public AuthNetSIMGateway persistAuthNetGateway( AuthNetSIMGateway authNetGateway )
	    throws DataAccessException
	{
	    // Same step sequence as the other persist methods, applied to the AuthNetSIMGateway table.
	    try
	    {
	        begin();

	        //--- save the account information if not deleted
	        //--- An inactivated gateway still has account info
	        //--- Rather than creating a new account, it is reused
		    if( !authNetGateway.isDeleted() )
		    {
		        // For a gateway that is not deleted, its account is persisted first, inside the
		        // begin()/end() span.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(authNetGateway);
		    }

	        // The API login id, transaction key and hash value are written as given, matching the
	        // plain read in makeDTO.
	        UpdateDef updateDef = new UpdateDef(AuthNetSIMGatewayTable.Table, getDbDriver());
	        updateDef.addField(AuthNetSIMGatewayTable.Active, authNetGateway.isActive());

	        updateDef.addField(AuthNetSIMGatewayTable.GatewayFlatFee, authNetGateway.getGatewayFlatFee() );
	        updateDef.addField(AuthNetSIMGatewayTable.GatewayPercentFee, authNetGateway.getGatewayPercentageFee() );

	        updateDef.addField(AuthNetSIMGatewayTable.MinDeposit, authNetGateway.getMinimumDepositAmount() );
	        updateDef.addField(AuthNetSIMGatewayTable.MaxDeposit, authNetGateway.getMaximumDepositAmount() );

	        updateDef.addField(AuthNetSIMGatewayTable.UserFlatFee, authNetGateway.getUserFlatFee() );
	        updateDef.addField(AuthNetSIMGatewayTable.UserPercentFee, authNetGateway.getUserPercentageFee() );

	        updateDef.addField(AuthNetSIMGatewayTable.UserAgreementURL, authNetGateway.getUserAgreementURL() );
	        updateDef.addField(AuthNetSIMGatewayTable.Irreconcilable, authNetGateway.isIrreconcilable() );

	        updateDef.addField(AuthNetSIMGatewayTable.CardsAccepted, authNetGateway.getCardsAccepted() );

	        updateDef.addField(AuthNetSIMGatewayTable.ItemName, authNetGateway.getItemName() );

	        updateDef.addField(AuthNetSIMGatewayTable.APILoginId, authNetGateway.getAPILoginId() );
	        updateDef.addField(AuthNetSIMGatewayTable.TransKey, authNetGateway.getTransKey() );
	        updateDef.addField(AuthNetSIMGatewayTable.MD5HashValue, authNetGateway.getMD5HashValue() );

	        // The Environment column takes getKey() of the AuthNetEnvironmentType, which makeDTO
	        // turns back with findByKey. A null environment throws NullPointerException at this
	        // point.
	        updateDef.addField(AuthNetSIMGatewayTable.Environment, authNetGateway.getEnvironment().getKey() );
	        updateDef.addField(AuthNetSIMGatewayTable.ExternalHostname, authNetGateway.getExternalHostname() );

	        //--- store the updated object
			persistDTO(authNetGateway, updateDef, AuthNetSIMGatewayTable.PK_AUTHNETSIMGATEWAY);

			//--- Update the active gateway cache
			CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(authNetGateway);

	        //--- Delete the account information if this gateway is deleted
		    if( authNetGateway.isDeleted() )
		    {
		        // Reached only when isDeleted() is true, after the write and cache refresh above.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(authNetGateway);
		    }
	    }
	    finally
	    {
	        end();
	    }

	    return authNetGateway;
	}


/**
 * Stores all the PelmeLinUPay gateway maintainable parameters to the database
 * @param pelmeLinGateway the gateway configuration to persist
 * @throws DataAccessException when a database error is encountered
 */
	public PelmeLinGateway persistPelmeLinGateway( PelmeLinGateway pelmeLinGateway )
	    throws DataAccessException
	{
	    // Same step sequence as the other persist methods, for the PelmeLinGateway table.
	    try
	    {
	        begin();

	        //--- save the account information if not deleted
	        //--- An inactivated gateway still has account info
	        //--- Rather than creating a new account, it is reused
		    if( !pelmeLinGateway.isDeleted() )
		    {
		        // Live gateways have their account persisted before the gateway row.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(pelmeLinGateway);
		    }

	        // The password column is written straight from getPassword() and read straight back in
	        // makeDTO. There is no encode/decode pair like the ones in the QuikPAY, PayPalPro and
	        // PayflowPro persist methods.
	        UpdateDef updateDef = new UpdateDef(PelmeLinGatewayTable.Table, getDbDriver());
	        updateDef.addField(PelmeLinGatewayTable.Active, pelmeLinGateway.isActive());

	        updateDef.addField(PelmeLinGatewayTable.GatewayFlatFee, pelmeLinGateway.getGatewayFlatFee() );
	        updateDef.addField(PelmeLinGatewayTable.GatewayPercentFee, pelmeLinGateway.getGatewayPercentageFee() );

	        updateDef.addField(PelmeLinGatewayTable.MinDeposit, pelmeLinGateway.getMinimumDepositAmount() );
	        updateDef.addField(PelmeLinGatewayTable.MaxDeposit, pelmeLinGateway.getMaximumDepositAmount() );

	        updateDef.addField(PelmeLinGatewayTable.UserFlatFee, pelmeLinGateway.getUserFlatFee() );
	        updateDef.addField(PelmeLinGatewayTable.UserPercentFee, pelmeLinGateway.getUserPercentageFee() );

	        updateDef.addField(PelmeLinGatewayTable.UserAgreementURL, pelmeLinGateway.getUserAgreementURL() );
	        updateDef.addField(PelmeLinGatewayTable.Irreconcilable, pelmeLinGateway.isIrreconcilable() );

	        updateDef.addField(PelmeLinGatewayTable.CardsAccepted, pelmeLinGateway.getCardsAccepted() );

	        updateDef.addField(PelmeLinGatewayTable.WebServiceUrl, pelmeLinGateway.getWebServiceUrl() );
	        updateDef.addField(PelmeLinGatewayTable.Username, pelmeLinGateway.getUsername() );
	        updateDef.addField(PelmeLinGatewayTable.Password, pelmeLinGateway.getPassword() );

	        updateDef.addField(PelmeLinGatewayTable.uPaySiteUrl, pelmeLinGateway.getUPaySiteUrl() );
	        // The site id and the timeout below are ints, mirroring the getInt reads in makeDTO.
	        updateDef.addField(PelmeLinGatewayTable.uPaySiteId, pelmeLinGateway.getUPaySiteId() );

	        updateDef.addField(PelmeLinGatewayTable.TimeoutSeconds, pelmeLinGateway.getTimeoutSeconds() );
	        updateDef.addField(PelmeLinGatewayTable.SuccessLinkText, pelmeLinGateway.getSuccessLinkText() );
	        updateDef.addField(PelmeLinGatewayTable.ErrorLinkText, pelmeLinGateway.getErrorLinkText() );
	        updateDef.addField(PelmeLinGatewayTable.CancelLinkText, pelmeLinGateway.getCancelLinkText() );

	        // MailReceipt is the last field. The row is then keyed on PK_TOUCHNETGATEWAY of
	        // PelmeLinGatewayTable.
	        updateDef.addField(PelmeLinGatewayTable.MailReceipt, pelmeLinGateway.isMailReceipt() );

	        //--- store the updated object
			persistDTO(pelmeLinGateway, updateDef, PelmeLinGatewayTable.PK_TOUCHNETGATEWAY);

			//--- Update the active gateway cache
			CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(pelmeLinGateway);

	        //--- Delete the account information if this gateway is deleted
		    if( pelmeLinGateway.isDeleted() )
		    {
		        // Account step for a deleted gateway, after the row write and cache refresh.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(pelmeLinGateway);
		    }
	    }
	    finally
	    {
	        end();
	    }

	    return pelmeLinGateway;
	}


/**
 * Stores all the Payflow Pro gateway maintainable parameters to the database
 * @param pfpGateway the gateway configuration to persist
 * @throws DataAccessException when a database error is encountered
 */
	public PayflowProGateway persistPayflowProGateway( PayflowProGateway pfpGateway )
	    throws DataAccessException
	{
	    // Same step sequence as the other persist methods, for the PayflowProGateway table, with
	    // one RC4-encoded column.
	    try
	    {
	        begin();

	        //--- save the account information if not deleted
	        //--- An inactivated gateway still has account info
	        //--- Rather than creating a new account, it is reused
		    if( !pfpGateway.isDeleted() )
		    {
		        // Live gateways store their account first, within the same begin()/end() span as
		        // the row write.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(pfpGateway);
		    }

	        // Columns are added in a different order from the reads in makeDTO, with password and
	        // environment last. The order does not matter because each addField names its column.
	        UpdateDef updateDef = new UpdateDef(PayflowProGatewayTable.Table, getDbDriver());
	        updateDef.addField(PayflowProGatewayTable.Active, pfpGateway.isActive());

	        updateDef.addField(PayflowProGatewayTable.GatewayFlatFee, pfpGateway.getGatewayFlatFee() );
	        updateDef.addField(PayflowProGatewayTable.GatewayPercentFee, pfpGateway.getGatewayPercentageFee() );

	        updateDef.addField(PayflowProGatewayTable.MinDeposit, pfpGateway.getMinimumDepositAmount() );
	        updateDef.addField(PayflowProGatewayTable.MaxDeposit, pfpGateway.getMaximumDepositAmount() );

	        updateDef.addField(PayflowProGatewayTable.UserFlatFee, pfpGateway.getUserFlatFee() );
	        updateDef.addField(PayflowProGatewayTable.UserPercentFee, pfpGateway.getUserPercentageFee() );

	        updateDef.addField(PayflowProGatewayTable.UserAgreementURL, pfpGateway.getUserAgreementURL() );
	        updateDef.addField(PayflowProGatewayTable.Irreconcilable, pfpGateway.isIrreconcilable() );
	        updateDef.addField(PayflowProGatewayTable.CardsAccepted, pfpGateway.getCardsAccepted() );

	        // Reads the user through getClientUser, while makeDTO sets it through
	        // setClientUsername; both have to refer to the same value for the User column to
	        // round-trip.
	        updateDef.addField(PayflowProGatewayTable.User, pfpGateway.getClientUser() );
	        updateDef.addField(PayflowProGatewayTable.Vendor, pfpGateway.getClientVendor() );
	        updateDef.addField(PayflowProGatewayTable.Partner, pfpGateway.getPartner() );

	        updateDef.addField(PayflowProGatewayTable.InvoiceMerchantName, pfpGateway.getInvoiceMerchantName() );
	        updateDef.addField(PayflowProGatewayTable.InvoiceMerchantDescription, pfpGateway.getInvoiceMerchantDescription() );

	        updateDef.addField(PayflowProGatewayTable.TransactionComment1, pfpGateway.getTransactionComment1() );
	        updateDef.addField(PayflowProGatewayTable.TimeoutSeconds, pfpGateway.getTimeOutSeconds() );
	        updateDef.addField(PayflowProGatewayTable.PurchaseOrderNumber, pfpGateway.getPurchaseOrderNumber() );

	        // The password is RC4-encoded with the Payflow key constant, the same one makeDTO
	        // decodes the Password column with.
	        updateDef.addField(PayflowProGatewayTable.Password, RC4.encode( pfpGateway.getClientPassword(), "<PAYFLOW_RC4_KEY>") );
	        // The environment must be non-null; its key is stored as the integer that
	        // PayflowProEnvironmentType.findByKey reads back.
	        updateDef.addField(PayflowProGatewayTable.Environment, pfpGateway.getEnvironment().getKey() );

	        //--- store the updated object
			persistDTO(pfpGateway, updateDef, PayflowProGatewayTable.PK_PAYFLOWPROGATEWAY);

			//--- Update the active gateway cache
			CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(pfpGateway);

	        //--- Delete the account information if this gateway is deleted
		    if( pfpGateway.isDeleted() )
		    {
		        // Deleted gateways reach the account step only after persistDTO and the cache
		        // refresh.
		        AccountDataBean accountData = new AccountDataBean(this);
		        accountData.persist(pfpGateway);
		    }
	    }
	    finally
	    {
	        end();
	    }

	    return pfpGateway;
	}


	/**
	 * Stores the PayflowLink configuration in the same begin/account/write/cache/account/end
	 * sequence. Its columns are the shared set plus User, Vendor, Partner and Environment, none of
	 * them encoded.
	 */
	public PayflowLinkGateway persistPayflowLinkGateway( PayflowLinkGateway pflGateway )
	    throws DataAccessException
	{
	    try
	    {
	        begin();

	        //--- save the account information if not deleted
	        //--- An inactivated gateway still has account info
	        //--- Rather than creating a new account, it is reused
		    if( !pflGateway.isDeleted() )
		    {
		        AccountDataBean accountData = new AccountDataBean(this);
		        // A gateway that is not deleted has its account stored before the row write.
		        accountData.persist(pflGateway);
		    }

	        UpdateDef updateDef = new UpdateDef(PayflowLinkGatewayTable.Table, getDbDriver());
	        updateDef.addField(PayflowLinkGatewayTable.Active, pflGateway.isActive());

	        updateDef.addField(PayflowLinkGatewayTable.GatewayFlatFee, pflGateway.getGatewayFlatFee() );
	        updateDef.addField(PayflowLinkGatewayTable.GatewayPercentFee, pflGateway.getGatewayPercentageFee() );

	        updateDef.addField(PayflowLinkGatewayTable.MinDeposit, pflGateway.getMinimumDepositAmount() );
	        updateDef.addField(PayflowLinkGatewayTable.MaxDeposit, pflGateway.getMaximumDepositAmount() );

	        updateDef.addField(PayflowLinkGatewayTable.UserFlatFee, pflGateway.getUserFlatFee() );
	        updateDef.addField(PayflowLinkGatewayTable.UserPercentFee, pflGateway.getUserPercentageFee() );

	        updateDef.addField(PayflowLinkGatewayTable.UserAgreementURL, pflGateway.getUserAgreementURL() );
	        updateDef.addField(PayflowLinkGatewayTable.Irreconcilable, pflGateway.isIrreconcilable() );
	        updateDef.addField(PayflowLinkGatewayTable.CardsAccepted, pflGateway.getCardsAccepted() );

	        updateDef.addField(PayflowLinkGatewayTable.User, pflGateway.getClientUser() );
	        updateDef.addField(PayflowLinkGatewayTable.Vendor, pflGateway.getClientVendor() );
	        updateDef.addField(PayflowLinkGatewayTable.Partner, pflGateway.getPartner() );

	        // Environment must be set; its getKey() is written and later resolved by
	        // PayflowLinkEnvironmentType.findByKey.
	        updateDef.addField(PayflowLinkGatewayTable.Environment, pflGateway.getEnvironment().getKey() );

	        //--- store the updated object
			persistDTO(pflGateway, updateDef, PayflowLinkGatewayTable.PK_PAYFLOWLINKGATEWAY);

			//--- Update the active gateway cache
			CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(pflGateway);

	        //--- Delete the account information if this gateway is deleted
		    if( pflGateway.isDeleted() )
		    {
		        AccountDataBean accountData = new AccountDataBean(this);
		        // Account step for a deleted gateway, after the row and cache are updated.
		        accountData.persist(pflGateway);
		    }
	    }
	    finally
	    {
	        end();
	    }

	    return pflGateway;
	}


	/**
	 * Stores all the Official Payments gateway maintainable parameters to the database
	 * @param gateway the gateway configuration to persist
	 * @throws DataAccessException when a database error is encountered
	 */
	public OfficialPaymentsGateway persistOfficialPaymentsGateway( OfficialPaymentsGateway gateway )
		throws DataAccessException
	{
		// Same step sequence as the other persist methods, for the OfficialPaymentsGateway table.
		try
		{
			begin();

	        //--- save the account information if not deleted
	        //--- An inactivated gateway still has account info
	        //--- Rather than creating a new account, it is reused
			if( !gateway.isDeleted() )
			{
				AccountDataBean accountData = new AccountDataBean(this);
				// The account of a live gateway is persisted before the gateway row.
				accountData.persist(gateway);
			}

			// Writes the same shared columns and environment key as the other types, plus client
			// id, product id, timeout and custom data name, all unencoded.
			UpdateDef updateDef = new UpdateDef(OfficialPaymentsGatewayTable.Table, getDbDriver());
			updateDef.addField(OfficialPaymentsGatewayTable.Active, gateway.isActive());

			updateDef.addField(OfficialPaymentsGatewayTable.GatewayFlatFee, gateway.getGatewayFlatFee() );
			updateDef.addField(OfficialPaymentsGatewayTable.GatewayPercentFee, gateway.getGatewayPercentageFee() );

			updateDef.addField(OfficialPaymentsGatewayTable.MinDeposit, gateway.getMinimumDepositAmount() );
			updateDef.addField(OfficialPaymentsGatewayTable.MaxDeposit, gateway.getMaximumDepositAmount() );

			updateDef.addField(OfficialPaymentsGatewayTable.UserFlatFee, gateway.getUserFlatFee() );
			updateDef.addField(OfficialPaymentsGatewayTable.UserPercentFee, gateway.getUserPercentageFee() );

			updateDef.addField(OfficialPaymentsGatewayTable.UserAgreementURL, gateway.getUserAgreementURL() );

			updateDef.addField(OfficialPaymentsGatewayTable.Irreconcilable, gateway.isIrreconcilable() );
			updateDef.addField(OfficialPaymentsGatewayTable.CardsAccepted, gateway.getCardsAccepted() );

			// A null environment throws NullPointerException here, after the account step but
			// before the row write.
			updateDef.addField(OfficialPaymentsGatewayTable.Environment, gateway.getEnvironment().getKey() );

			updateDef.addField(OfficialPaymentsGatewayTable.ClientID, gateway.getClientID() );
			updateDef.addField(OfficialPaymentsGatewayTable.ProductID, gateway.getProductID() );
			updateDef.addField(OfficialPaymentsGatewayTable.TimeoutSeconds, gateway.getTimeoutSeconds());
			updateDef.addField(OfficialPaymentsGatewayTable.CustomDataName, gateway.getCustomDataName());

			//--- store the updated object
			persistDTO(gateway, updateDef, OfficialPaymentsGatewayTable.PK_OFFICIALPAYMENTS);

			//--- Update the active gateway cache
			CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(gateway);

			//--- Delete the account information if this gateway is deleted
			if( gateway.isDeleted() )
			{
				AccountDataBean accountData = new AccountDataBean(this);
				// Only for deleted gateways, and only after the write and cache refresh succeeded.
				accountData.persist(gateway);
			}
		}
		finally
		{
			end();
		}

		return gateway;
	}


	/**
 	 * Gets all configured QuikPAY gateways
 	 * @return List of QuikPAYGateways
	 * @throws DataAccessException when a database error occurs
	 */
	public List<QuikPAYGateway> getAllQuikPAYGateways()
		throws DataAccessException
	{
		// A QueryDef with no parameter selects every row of the table, active or not, and getList
		// returns them as QuikPAYGateway objects.
		QueryDef queryDef = new QueryDef(QuikPAYGatewayTable.Table, getDbDriver());

		return getList(QuikPAYGateway.class, queryDef.getSelectSQL());
	}


	/**
	 * Gets a particular QuikPAY gateway given the gateway's key
 	 * @param quikPAYKey filter value
 	 * @return QuikPAYGateway the desired gateway configuration
	 * @throws DataAccessException when a database error occurs
	 */
	public QuikPAYGateway getQuikPAYGatewayByKey( int quikPAYKey )
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(QuikPAYGatewayTable.Table, getDbDriver());
		// Filters on the Key column; getDTO returns a single QuikPAYGateway for that key.
		queryDef.addParameter(QuikPAYGatewayTable.Key, quikPAYKey);

		return getDTO(QuikPAYGateway.class, queryDef.getSelectSQL());
	}



    /**
     * Unfiltered select over the CashNet table, returned as a list of every configured
     * CashNetGateway.
     */
    public List<CashNetGateway> getAllCashNetGateways()
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(CashNetGatewayTable.Table, getDbDriver());

        return getList(CashNetGateway.class, queryDef.getSelectSQL());
    }

    /**
     * Looks up one CashNet row by its Key column through getDTO.
     */
    public CashNetGateway getCashNetGatewayByKey( int cashNetKey )
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(CashNetGatewayTable.Table, getDbDriver());
        queryDef.addParameter(CashNetGatewayTable.Key, cashNetKey);

        return getDTO(CashNetGateway.class, queryDef.getSelectSQL());
    }

	/**
 	 * Gets all configured PayPal Pro gateways
 	 * @return List of PayPalProGateways
	 * @throws DataAccessException when a database error occurs
	 */
	public List<PayPalProGateway> getAllPayPalProGateways()
		throws DataAccessException
	{
		// Selects all PayPal Pro rows, active or not.
		QueryDef queryDef = new QueryDef(PayPalProGatewayTable.Table, getDbDriver());

		return getList(PayPalProGateway.class, queryDef.getSelectSQL());
	}

	/**
	 * Gets a particular PayPal Pro gateway given the gateway's key
 	 * @param paypalProKey filter value
 	 * @return PayPalProGateway the desired gateway configuration
	 * @throws DataAccessException when a database error occurs
	 */
	public PayPalProGateway getPayPalProGatewayByKey( int paypalProKey )
		throws DataAccessException
	{
		// One row by Key; its secrets come back decoded through makeDTO's PayPalProGateway branch.
		QueryDef queryDef = new QueryDef(PayPalProGatewayTable.Table, getDbDriver());
		queryDef.addParameter(PayPalProGatewayTable.Key, paypalProKey);

		return getDTO(PayPalProGateway.class, queryDef.getSelectSQL());
	}


/**
 	 * Gets all configured PayPal Standard gateways
 	 * @return List of PayPalStandardGateways
	 * @throws DataAccessException when a database error occurs
	 */
	public List<PayPalStandardGateway> getAllPayPalStandardGateways()
		throws DataAccessException
	{
		// Selects every PayPal Standard row with no filter.
		QueryDef queryDef = new QueryDef(PayPalStandardGatewayTable.Table, getDbDriver());

		return getList(PayPalStandardGateway.class, queryDef.getSelectSQL());
	}


/**
	 * Gets a particular PayPal Standard gateway given the gateway's key
 	 * @param paypalStandardKey filter value
 	 * @return PayPalStandardGateway the desired gateway configuration
	 * @throws DataAccessException when a database error occurs
	 */
	public PayPalStandardGateway getPayPalStandardGatewayByKey( int paypalStandardKey )
		throws DataAccessException
	{
		// Filters on the Key column and returns a single object through getDTO.
		QueryDef queryDef = new QueryDef(PayPalStandardGatewayTable.Table, getDbDriver());
		queryDef.addParameter(PayPalStandardGatewayTable.Key, paypalStandardKey);

		return getDTO(PayPalStandardGateway.class, queryDef.getSelectSQL());
	}


	/**
 	 * Gets all configured Authorize.Net Gateways
 	 * @return List of AuthNetSIMGateways
	 * @throws DataAccessException when a database error occurs
	 */
	public List<AuthNetSIMGateway> getAllAuthNetGateways()
		throws DataAccessException
	{
		// Selects every AuthNetSIMGateway row, active or not.
		QueryDef queryDef = new QueryDef(AuthNetSIMGatewayTable.Table, getDbDriver());

		return getList(AuthNetSIMGateway.class, queryDef.getSelectSQL());
	}


	/**
	 * Gets a particular Authorize.net gateway given the gateway's key
 	 * @param authNetKey filter value
 	 * @return AuthNetSIMGateway the desired gateway configuration
	 * @throws DataAccessException when a database error occurs
	 */
	public AuthNetSIMGateway getAuthNetGatewayByKey( int authNetKey )
		throws DataAccessException
	{
		// One row by Key through getDTO.
		QueryDef queryDef = new QueryDef(AuthNetSIMGatewayTable.Table, getDbDriver());
		queryDef.addParameter(AuthNetSIMGatewayTable.Key, authNetKey);

		return getDTO(AuthNetSIMGateway.class, queryDef.getSelectSQL());
	}


/**
 	 * Gets all configured PelmeLin gateways
 	 * @return List of PelmeLinGateways
	 * @throws DataAccessException when a database error occurs
	 */
	public List<PelmeLinGateway> getAllPelmeLinGateways()
		throws DataAccessException
	{
		// No filter, so every PelmeLin row is returned in the list.
		QueryDef queryDef = new QueryDef(PelmeLinGatewayTable.Table, getDbDriver());
		return getList(PelmeLinGateway.class, queryDef.getSelectSQL());
	}


	/**
	 * Gets a particular PelmeLin gateway given the gateway's key
 	 * @param pelmeLinKey filter value
 	 * @return PelmeLinGateway the desired gateway configuration
	 * @throws DataAccessException when a database error occurs
	 */
	public PelmeLinGateway getPelmeLinGatewayByKey( int pelmeLinKey )
		throws DataAccessException
	{
		// Filters on the Key column and returns one PelmeLinGateway.
		QueryDef queryDef = new QueryDef(PelmeLinGatewayTable.Table, getDbDriver());
		queryDef.addParameter(PelmeLinGatewayTable.Key, pelmeLinKey);

		return getDTO( PelmeLinGateway.class, queryDef.getSelectSQL());
	}




	/**
	 * Filters on Active = true. getActiveGateway calls this first, so an active QuikPAY row takes
	 * precedence over active rows of every other type.
	 */
	private QuikPAYGateway getActiveQuikPAYGateway()
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(QuikPAYGatewayTable.Table, getDbDriver());
		queryDef.addParameter(QuikPAYGatewayTable.Active, true);

		return getDTO(QuikPAYGateway.class, queryDef.getSelectSQL());
	}



	/**
	 * Second probe in getActiveGateway; runs only when no active QuikPAY row was returned.
	 */
	private PayPalProGateway getActivePayPalProGateway()
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(PayPalProGatewayTable.Table, getDbDriver());
		queryDef.addParameter(PayPalProGatewayTable.Active, true);

		return getDTO(PayPalProGateway.class, queryDef.getSelectSQL());
	}


/**
	 * Gets the paypal standard active gateway
 	 *
 	 * @return PayPalStandardGateway active gateway; null, otherwise
	 * @throws DataAccessException on database error
	 */
	private PayPalStandardGateway getActivePayPalStandardGateway()
		throws DataAccessException
	{
		// Third probe in getActiveGateway, reached only when the QuikPAY and PayPal Pro probes
		// both returned null.
		QueryDef queryDef = new QueryDef(PayPalStandardGatewayTable.Table, getDbDriver());
		queryDef.addParameter(PayPalStandardGatewayTable.Active, true);

		return getDTO(PayPalStandardGateway.class, queryDef.getSelectSQL());
	}



/**
	 * Gets the active Authorize.Net gateway configuration
 	 *
 	 * @return AuthNetSIMGateway active gateway; null, otherwise
	 * @throws DataAccessException on database error
	 */
	private AuthNetSIMGateway getActiveAuthNetGateway()
		throws DataAccessException
	{
		// Fourth probe in getActiveGateway, after the QuikPAY and both PayPal tables.
		QueryDef queryDef = new QueryDef(AuthNetSIMGatewayTable.Table, getDbDriver());
		queryDef.addParameter(AuthNetSIMGatewayTable.Active, true);

		return getDTO(AuthNetSIMGateway.class, queryDef.getSelectSQL());
	}



	/**
	 * Gets the active PelmeLin UPay Configuration
     *
     * @return a PelmeLinGateway that is active (null, if not found)
     * @throws DataAccessException on database error
     */
    private PelmeLinGateway getActivePelmeLinGateway()
        throws DataAccessException
    {
        // Fifth probe in getActiveGateway, filtered on the Active column of the PelmeLin table.
        QueryDef queryDef = new QueryDef(PelmeLinGatewayTable.Table, getDbDriver());
        queryDef.addParameter(PelmeLinGatewayTable.Active, true);

        return getDTO( PelmeLinGateway.class, queryDef.getSelectSQL());
    }


  /**
   * Gets the payflow pro gateway if it is active
   *
   * @return PayflowProGateway the payflow pro gateway
   * @throws DataAccessException on database error
   */
    private PayflowProGateway getActivePayflowProGateway()
        throws DataAccessException
    {
        // Sixth probe in getActiveGateway, filtered on Active = true.
        QueryDef queryDef = new QueryDef(PayflowProGatewayTable.Table, getDbDriver());
        queryDef.addParameter(PayflowProGatewayTable.Active, true);

        return getDTO( PayflowProGateway.class, queryDef.getSelectSQL());
    }

  /**
   * Gets all configured payflow pro gateways
   * @return List of PayflowProGateways
   * @throws DataAccessException when a database exception occurs
   */
    public List<PayflowProGateway> getAllPayflowProGateways()
        throws DataAccessException
    {
        // Every Payflow Pro row, with passwords decoded by makeDTO.
        QueryDef queryDef = new QueryDef(PayflowProGatewayTable.Table, getDbDriver());

        return getList(PayflowProGateway.class, queryDef.getSelectSQL());
    }


/**
 	 * Gets a particular Payflow Link gateway given the gateway's key
 	 * @param paylinkKey filter value
 	 * @return PayflowLinkGateway the desired gateway configuration
	 * @throws DataAccessException when a data base error occurs
	 */
	public PayflowLinkGateway getPayflowLinkGatewayByKey( int paylinkKey )
		throws DataAccessException
	{
		// One Payflow Link row by its Key column.
		QueryDef queryDef = new QueryDef(PayflowLinkGatewayTable.Table, getDbDriver());
		queryDef.addParameter(PayflowLinkGatewayTable.Key, paylinkKey);

		return getDTO(PayflowLinkGateway.class, queryDef.getSelectSQL());
	}


	/**
	 * Seventh probe in getActiveGateway, after Payflow Pro.
	 */
	private PayflowLinkGateway getActivePayflowLinkGateway()
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(PayflowLinkGatewayTable.Table, getDbDriver());
		queryDef.addParameter(PayflowLinkGatewayTable.Active, true);

		return getDTO( PayflowLinkGateway.class, queryDef.getSelectSQL());
	}


	public List<PayflowLinkGateway> getAllPayflowLinkGateways()
		throws DataAccessException
	{
		// No filter, so every Payflow Link row is returned.
		QueryDef queryDef = new QueryDef(PayflowLinkGatewayTable.Table, getDbDriver());

		return getList(PayflowLinkGateway.class, queryDef.getSelectSQL());
	}


/**
 	 * Gets a particular payflow pro gateway given the gateway's key
 	 * @param payflowKey filter value
 	 * @return PayflowProGateway the desired gateway configuration
	 * @throws DataAccessException when a database error occurs
	 */
	public PayflowProGateway getPayflowProGatewayByKey( int payflowKey )
		throws DataAccessException
	{
		// One Payflow Pro row by Key, returned through getDTO.
		QueryDef queryDef = new QueryDef(PayflowProGatewayTable.Table, getDbDriver());
		queryDef.addParameter(PayflowProGatewayTable.Key, payflowKey);

		return getDTO(PayflowProGateway.class, queryDef.getSelectSQL());
	}


    /**
     * Eighth probe in getActiveGateway. Unlike the earlier probes it is public, so callers can ask
     * for the active CashNet gateway directly.
     */
    public CashNetGateway getActiveCashNetGateway()
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(CashNetGatewayTable.Table, getDbDriver());
        queryDef.addParameter(CashNetGatewayTable.Active, true);

        return getDTO(CashNetGateway.class, queryDef.getSelectSQL());
    }

	/**
	 * Ninth and last probe in getActiveGateway, also public.
	 */
	public OfficialPaymentsGateway getActiveOfficialPaymentsGateway()
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(OfficialPaymentsGatewayTable.Table, getDbDriver());
		queryDef.addParameter(OfficialPaymentsGatewayTable.Active, true);

		return getDTO(OfficialPaymentsGateway.class, queryDef.getSelectSQL());
	}

	public List<OfficialPaymentsGateway> getAllOfficialPaymentsGateways()
		throws DataAccessException
	{
		// Every Official Payments row, active or not.
		QueryDef queryDef = new QueryDef(OfficialPaymentsGatewayTable.Table, getDbDriver());

		return getList(OfficialPaymentsGateway.class, queryDef.getSelectSQL());
	}

	public OfficialPaymentsGateway getOfficialPaymentsGatewayByKey( int gatewayKey )
		throws DataAccessException
	{
		// One Official Payments row by Key.
		QueryDef queryDef = new QueryDef(OfficialPaymentsGatewayTable.Table, getDbDriver());
		queryDef.addParameter(OfficialPaymentsGatewayTable.Key, gatewayKey);

		return getDTO( OfficialPaymentsGateway.class, queryDef.getSelectSQL());
	}


/**
 	 * Retrieves the active gateway configuration, checking each gateway type in turn
 	 * @return CreditCardGateway the active gateway configuration (null, if none found)
	 * @throws DataAccessException when a data base error occurs
	 */
	public CreditCardGateway getActiveGateway()
		throws DataAccessException
	{
		// Starts at null; each later probe runs only while the result is still null.
		CreditCardGateway activeGateway = null;

        // Probe order is QuikPAY, PayPalPro, PayPalStandard, AuthNetSIM, PelmeLin, PayflowPro,
        // PayflowLink, CashNet, OfficialPayments. Example: with no active QuikPAY or PayPalPro row
        // but an active PayPalStandard row, the first two probes return null, the third returns
        // that gateway, and the other six queries never run.
        activeGateway = getActiveQuikPAYGateway();
        if ( activeGateway == null )
        {
            // Reached only when the QuikPAY probe returned null.
            activeGateway = this.getActivePayPalProGateway();
        }

    	if ( activeGateway == null )
    	{
        	activeGateway = this.getActivePayPalStandardGateway();
        }

        if ( activeGateway == null )
        {
            activeGateway = this.getActiveAuthNetGateway();
        }

        if ( activeGateway == null )
        {
            activeGateway = this.getActivePelmeLinGateway();
        }

        if ( activeGateway == null )
        {
            activeGateway = this.getActivePayflowProGateway();
        }

        if ( activeGateway == null )
        {
            activeGateway = this.getActivePayflowLinkGateway();
        }
        
        // Eighth check; by now seven tables have been queried without finding an active row.
        if ( activeGateway == null )
        {
            activeGateway = this.getActiveCashNetGateway();
        }
        
		if ( activeGateway == null )
		{
			activeGateway = getActiveOfficialPaymentsGateway();
		}

        // Null here means all nine probes returned null.
        return activeGateway;
	}

}
