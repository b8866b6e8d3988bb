/*
 * Gathers the stored accounts of every payment connector type and places each list on the request
 * for the payment connectors view. Each type is loaded in its own try block, so a
 * DataAccessException for one type only adds an error message. The other types still load, and the
 * attribute for the failed type is simply not set. The view is returned in every case, and the
 * save actions forward here after they finish.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.BlackboardDataBean;
import com.valvizo.databean.CBORDCSGoldDataBean;
import com.valvizo.databean.CBORDCSXMLDataBean;
import com.valvizo.databean.CBORDOdysseyPCSDataBean;
import com.valvizo.databean.CardSmithDataBean;
import com.valvizo.databean.HeartlandDataBean;
import com.valvizo.databean.MultiplanDataBean;
import com.valvizo.databean.NuVisionDataBean;
import com.valvizo.databean.PelmeLinOneCardDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.value.Blackboard;
import com.valvizo.value.CBORDCSGold;
import com.valvizo.value.CBORDCSXML;
import com.valvizo.value.CBORDOdysseyPCS;
import com.valvizo.value.CardSmith;
import com.valvizo.value.Heartland;
import com.valvizo.value.Multiplan;
import com.valvizo.value.NuVision;
import com.valvizo.value.PelmeLinOneCard;

import java.util.List;

/**
 *  Retrieve all Payment Connectors.
 */
public class PaymentConnectorListAction extends BaseEditSaveAction
{
    /**
     * Listing connectors requires the same edit authorization as opening their edit forms, so users
     * who cannot edit cannot view the list either.
     */
    protected ACLCode getACLCode() { return ACLCode.PAYMENT_CONNECTOR; }
    
    public boolean authorize()
    {
        return performStandardEditAuthorization();
    }
    
    public boolean validate()
    {
        // No request parameters are read, so there is nothing to validate.
        return true;
    }
    
    public Dispatchable execute()
    {
        try
        {
            // Each connector type gets a new data bean of its own, and none of them share state.
            List<Blackboard> blackboardList = new BlackboardDataBean().getAllBlackboards();
            // The attribute names set in this method are the keys under which the view finds each
            // list.
            getWebRequestData().setAttribute( "blackboardList", blackboardList );
        }
        catch( DataAccessException ex )
        {
            // Only DataAccessException is caught, so any other exception from a data bean leaves
            // execute without loading the remaining types.
            getActionMessage().addToNegativeContent( "Error retrieving Blacboard list: " + ex.getMessage(), ex );
        }

        try
        {
            List<CardSmith> cardSmithList = new CardSmithDataBean().getAllCardSmiths();
            getWebRequestData().setAttribute( "cardSmithList", cardSmithList );
        }
        catch( DataAccessException ex )
        {
            getActionMessage().addToNegativeContent( "Error retrieving CardSmith list: " + ex.getMessage(), ex );
        }
        
        try
        {
            // CS Gold ETI accounts go under "csgoldList" and CS Gold XML accounts under
            // "csxmlList", so the view can tell the two kinds apart.
            List<CBORDCSGold> csgoldList = new CBORDCSGoldDataBean().getAllCSGolds();
            getWebRequestData().setAttribute( "csgoldList", csgoldList );
        }
        catch( DataAccessException ex )
        {
            getActionMessage().addToNegativeContent( "Error retrieving CBORD CS Gold ETI list: " + ex.getMessage(), ex );
        }

        try
        {
            List<CBORDCSXML> csxmlList = new CBORDCSXMLDataBean().getAllCSXmls();
            getWebRequestData().setAttribute( "csxmlList", csxmlList );
        }
        catch( DataAccessException ex )
        {
            getActionMessage().addToNegativeContent( "Error retrieving CBORD CS Gold XML list: " + ex.getMessage(), ex );
        }

        try
        {
            List<CBORDOdysseyPCS> cbordList = new CBORDOdysseyPCSDataBean().getAllCBords();
            // The local name and the attribute name differ here; the view reads this list as
            // "odysseypcsList".
            getWebRequestData().setAttribute( "odysseypcsList", cbordList );
        }
        catch( DataAccessException ex )
        {
            getActionMessage().addToNegativeContent( "Error retrieving CBORD Odyssey PCS list: " + ex.getMessage(), ex );
        }
        
        try
        {
            List<Heartland> heartlandList = new HeartlandDataBean().getAllHeartlands();
            getWebRequestData().setAttribute( "heartlandList", heartlandList );
        }
        catch( DataAccessException ex )
        {
            getActionMessage().addToNegativeContent( "Error retrieving Heartland list: " + ex.getMessage(), ex );
        }
        
        try
        {
            List<Multiplan> multiplanList = new MultiplanDataBean().getAllMultiplans();
            getWebRequestData().setAttribute( "multiplanList", multiplanList );
        }
        catch( DataAccessException ex )
        {
            // This message labels the list differently from the data bean's name, so search logs
            // by this text when tracing a failure.
            getActionMessage().addToNegativeContent( "Error retrieving ITC AVRO list: " + ex.getMessage(), ex );
        }
        
        
        try
        {
            List<NuVision> nuVisionList = new NuVisionDataBean().getAllNuVisions();
            // The NuVision save action forwards here, so this list shows any account just saved.
            getWebRequestData().setAttribute( "nuVisionList", nuVisionList );
        }
        catch( DataAccessException ex )
        {
            getActionMessage().addToNegativeContent( "Error retrieving NuVision list: " + ex.getMessage(), ex );
        }
        
        
        try
        {
            List<PelmeLinOneCard> pelmeLinOneCardList = new PelmeLinOneCardDataBean().getAllPelmeLinOneCards();
            // The PelmeLin OneCard save action forwards here as well.
            getWebRequestData().setAttribute( "pelmeLinOneCardList", pelmeLinOneCardList );
        }
        catch( DataAccessException ex )
        {
            getActionMessage().addToNegativeContent( "Error retrieving PelmeLin OneCard list: " + ex.getMessage(), ex );
        }
        
        // The same view is returned even if every load failed, and the messages then explain the
        // missing lists.
        return WebView.paymentConnectorsView;
    }
    
}
