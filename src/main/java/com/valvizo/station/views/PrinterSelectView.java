/*
 * Builds a selection screen that shows the pay station's attached colour print queues as buttons,
 * at most ten, so the user can pick a queue before payment. constructView fetches the queue list
 * once through the XML-RPC client bean, keyed by the pay station, and lays out the buttons.
 * refreshView shows the screen when that list has entries and otherwise submits straight to
 * "Payment". A printer button's action command is its list index, which actionPerformed turns back
 * into a queue, stores on the session as the redirected queue and then submits to "Payment".
 * Cancel, by button or by F2, trims the job selection to release codes that were entered and then
 * submits "SignOut".
 */
package com.valvizo.station.views;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.components.JStationScreenKeyboard;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PayStation;
import com.valvizo.value.PrintQueue;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A Panel that gives the user the ability to select a printer instead of letting GTX choose a default printer
 *  This only kicks in if the station has colour printers attached
 *  Otherwise this is skipped and we just take the default printer as usual
 */
public class PrinterSelectView extends UIViewSupport implements ActionListener,Serializable {

    private static final long serialVersionUID = -5207791251326127310L;

    private static final Logger log = LoggerFactory.getLogger(PrinterSelectView.class);


    private static final String OK_ACTION = "ok";
    private static final String CANCEL_ACTION = "cancel";


    
    /**
     * Holds, in one GridBag column, the instruction label in row 0, the printer buttons in row 1
     * and the result message in row 2.
     */
    private final JPanel topPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private JStationScreenKeyboard screenKeyboard;

    private JStationLabel informationalLabel = null;
    private JStationLabel resultMessage = null;

    private JStationButton okButton = null;
    private JStationButton cancelButton = null;
    /**
     * Has ten slots to match the loop cap and the ten-row grid; slots past the number of queues
     * stay null.
     */
    JStationButton[] printerButtons;
    
    /**
     * Starts empty, so a failed fetch in constructView leaves size 0, and refreshView then skips
     * this screen.
     */
    private List<PrintQueue> attachedColourQueueList=new ArrayList<PrintQueue>();

    private int printSelected = 0;
  

    @Override
    protected void constructView() {
        ComponentFactory componentFactory = new ComponentFactory();

        printerButtons = new JStationButton[10];
        PayStation payStation =  ApplicationState.getInstance().getPayStation();
        // A failure here is only logged at debug level, and the list keeps its empty initial
        // value.
        try {
            attachedColourQueueList =  StationToGTXClientBean.getInstance().getAttachedColourPrintQueueList(payStation.getKey()); 
        }catch (Exception ex){
            if (log.isDebugEnabled()) {
            log.debug("Exception: "+ex.toString());  
            }
        }

        topPanel.setOpaque(false);
        topPanel.setLayout( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(5,5,5,5);

        informationalLabel = componentFactory.createPaddedInfoLabel();
        gbc.gridx = 0;gbc.gridy = 0;

        JPanel printerPositionPanel = new JPanel();
        topPanel.add(informationalLabel, gbc);
       

        // Everything below is built only when at least one queue exists; with no queues the view
        // gets no children, because refreshView forwards to Payment anyway.
        if (attachedColourQueueList.size()>0){
        
        informationalLabel.setText("Please choose a printer to send the jobs to");

        JPanel printerPanel = new JPanel();
        // Ten rows in one column, so up to ten buttons stack vertically in list order.
        GridLayout gl = new GridLayout(10,1);
        printerPanel.setLayout(gl);
   
        ApplicationState.getInstance().getBranding();

        // Both bounds apply: with 12 queues only indexes 0 to 9 get buttons, and queues 10 and 11
        // cannot be chosen here.
        for (int i=0; i<attachedColourQueueList.size() && i<10; i++){
			printerButtons[i] = componentFactory.createNameSelectionButton();
			printerButtons[i].setDisplayName(attachedColourQueueList.get(i).getQueueName());
			printerButtons[i].getAccessibleContext().setAccessibleName(attachedColourQueueList.get(i).getQueueName());
			printerButtons[i].addActionListener(this);
			// The index as text, e.g. "3", is parsed in actionPerformed and maps back to
			// attachedColourQueueList.get(3).
			printerButtons[i].setActionCommand(String.valueOf(i));
            printerPanel.add(printerButtons[i]);
        }
		printerPositionPanel.add("Center",printerPanel); 
       
        printerPositionPanel.setOpaque(false);
		printerPositionPanel.setLayout(new FlowLayout());
        gbc.gridx=0;gbc.gridy=1;
        topPanel.add(printerPositionPanel,gbc);

        // Sits below the buttons; onViewNotify empties and hides it on every notification.
        resultMessage = componentFactory.createPaddedInfoLabel();
        gbc.gridx = 0;gbc.gridy = 2;
        topPanel.add(resultMessage, gbc);


        bottomPanel.setLayout( new BorderLayout() );
        bottomPanel.setOpaque(false);
        bottomPanel.setBorder( BorderFactory.createEmptyBorder(20,20,20,20) );
        okButton = componentFactory.createActionButton();
        okButton.setDisplayName("Ok");
                    okButton.getAccessibleContext().setAccessibleName("Ok");
        okButton.addActionListener(this);
        okButton.setActionCommand(OK_ACTION);
        
        
        cancelButton = componentFactory.createActionButton();
        cancelButton.setDisplayName("Cancel");
                    cancelButton.getAccessibleContext().setAccessibleName("Cancel"); 
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand(CANCEL_ACTION);

        // The prefixes advertise the Enter and F2 shortcuts that onKeyEvent handles.
        if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
            okButton.setDisplayNamePrefix("Press Enter");
            cancelButton.setDisplayNamePrefix("Press F2");
        }
        bottomPanel.add(cancelButton, BorderLayout.WEST);
        // Main Glass Panel
        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(bottomPanel, BorderLayout.SOUTH);
       
        } // if printerlist.size()>0
        
    }

    
    private void keyboardInput(String newInput) {
      
    }
    
    private void keyboardBackspace() {
       
    }
    
    /**
     * Reached only from onKeyEvent when Enter is pressed.
     */
    private void keyboardReturn() {
       sendToPrinter();
    }

    /** Intercept keyboard events (mainly return) so user can cause buttons to get pushed without clicking */
    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {

        // Only KEY_PRESSED events are handled; typed and released events fall through and are
        // still consumed by the final return.
        if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {


            // Key presses with Alt or Control held do nothing, but they still return true, so they
            // are swallowed.
            if (keyEvent.isAltDown() || keyEvent.isControlDown()) { // ignore keyboard events with alt or
            // control modifiers

            } else if (keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE || keyEvent.getKeyCode() == KeyEvent.VK_DELETE) {
                keyboardBackspace();
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                keyboardReturn();
            } else if (keyEvent.isActionKey() || keyEvent.getKeyCode() == KeyEvent.VK_CONTROL
                || (keyEvent.getKeyCode() == KeyEvent.VK_ALT) || keyEvent.getKeyCode() == KeyEvent.VK_SHIFT
                || (keyEvent.getKeyCode() == KeyEvent.VK_UNDEFINED)) {

                // Of the action and modifier keys, only F2 acts, by clicking Cancel so that it
                // takes the same path as a touch on that button.
                if (keyEvent.getKeyCode() == KeyEvent.VK_F2) {
                    cancelButton.doClick();
                    return true;
                } 

            } else {
                // otherwise this should be similar to a keyboard event
                keyboardInput(Character.toString(keyEvent.getKeyChar()));
            }

        }  

        // don't pass this event up to the main control
        return true;
    }

    

    private void sendToPrinter(){
       
		StationSession session = ApplicationState.getInstance().getSession();

        List<PrintJobExtended> printJobList = session.getPrintJobList();
		List<PrintJobExtended> secureJobList = new ArrayList<PrintJobExtended>();
		boolean givenReleaseCodeUsed = false;
    

    }

    
    @Override
    public void onViewNotify(UIEvent event) {
        // Runs on any notification, so a stale message never survives into the next display.
        resultMessage.setText("");
        resultMessage.setVisible(false);
    }
    

    @Override
    protected void refreshView(String eventID, Map<String,Object> parameters) {
        
        // A station without colour queues passes its parameters straight on to Payment, so the
        // user never sees this screen.
        if (attachedColourQueueList.size()>0){
        
        } else {
            // nothing to select, go straight to payment screen
            submit("Payment",parameters);
        }
    }





    



    /**
     * Deselects any selected job whose release code was not entered this session. Example: a
     * selected job with password "x", where "x" has not been entered, becomes unselected. Jobs
     * with no password and unselected jobs are left as they are.
     */
    private void ensureProperPrintJobSelection() {
        StationSession session = ApplicationState.getInstance().getSession();
        List<PrintJobExtended> printJobList = session.getPrintJobList();


        for (PrintJobExtended printJob : printJobList) {
            if (printJob.isSelected()) {
                if (!StrUtil.isEmpty(printJob.getPasswd())) {
                    // We make sure that the only print jobs that had release code entered are selected!
                    if (!session.isReleaseCodeEntered(printJob.getPasswd())) {
                        printJob.setSelected(false);
                    }
                }
            }
        }
    }
    
   
    @Override
    public void actionPerformed(ActionEvent e) {
	    log.debug("action: "+e.getActionCommand());
        
        // OK goes to Payment without setting a redirected queue, so whatever queue the session
        // already holds is used.
        if (e.getActionCommand().equals(OK_ACTION)) {  
            submit("Payment");
	    } else if (e.getActionCommand().equals(CANCEL_ACTION)) {
	        // The selection is trimmed before sign-out so that only jobs whose release codes were
	        // entered stay selected.
	        ensureProperPrintJobSelection();
	        submit("SignOut");
	     } else {
            try {
                // Any command other than OK or Cancel is taken to be a printer button index.
                String printerID = e.getActionCommand();
                if (!StrUtil.isEmpty(printerID)){
                // A non-numeric or out-of-range command throws, is caught below and is logged at
                // debug level only, so the user stays on this screen.
                int printerIndex = Integer.parseInt(printerID);
                PrintQueue printQueue = attachedColourQueueList.get(printerIndex);
                //now go to payment screen
                ApplicationState.getInstance().getSession().setRedirectedQueue(printQueue);
                submit("Payment");
                }
                
                
            } catch  (Exception exP) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception: "+exP.getMessage());
                }
            }
        }
	}
    
    
    
    
    private void updatePrinter(PrintQueue printQueue) throws IOException, XmlRpcException{
        StationSession session = ApplicationState.getInstance().getSession();
        List<PrintJobExtended> printJobList = session.getPrintJobList();
        for (PrintJobExtended printJob : printJobList) {
        
        }
    }


    
   
}
