/*
 * Mutable holder for a packet sent to a NuVision reader. It carries an address, packet type,
 * sub-type, status, card number, amount, display message and a control number. Sub-type and status
 * default to a regular transaction, and card and message default to empty strings. validate
 * rejects the default address, type and card, so setAddress, setType and setCard must be called
 * before it passes.
 */
package messages.nuvision;

import com.valvizo.extended.Price;
import com.valvizo.types.NuVisionPacketType;

/**
 * Represents a POJO message to be sent to a NuVision reader
 */
public class NuVisionPacket {
    
    private int address = 0;
    private NuVisionPacketType type = null;
    private NuVisionPacketSubType subType = NuVisionPacketSubType.Transaction;
    private NuVisionPacketStatus status = NuVisionPacketStatus.RegularTransaction;
    private String card = "";
    private Price amount = new Price();
   
    private String message = "";	// Message to be displayed
    private int ctlNo = 0;

    /**
     * Throws on the first failing rule, in the order shown. The amount and the control number are
     * not checked, and a null message is accepted.
     */
    public void validate() throws Exception {
        if(address <= 0) throw new Exception("Device address must be > 0");
        if(type == null) throw new Exception("Packet type must be specified");
        if(subType == null) throw new Exception("Packet sub-type must be specified");
        if(status == null) throw new Exception("Packet status must be specified");
        // The card must be 1 to 20 characters, so the empty default fails until setCard supplies
        // one.
        if(card == null || card.length() < 1 || card.length() > 20) throw new Exception("Card number must be length 1-20");
        if(message != null && message.length() > 24) throw new Exception("Message cannot be longer than 24 characters");
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }
    
    /**
     * Only type is null-checked here. If a caller sets sub-type or status to null, this throws
     * NullPointerException.
     */
    public String getTypeDescription() {
        if(type == null) return "Invalid packet";
        else return type.getDescription() + '/' + subType.getDescription() + '/' + status.getDescription();
    }

    public NuVisionPacketType getType() {
        return type;
    }

    public void setType(NuVisionPacketType type) {
        this.type = type;
    }

    public NuVisionPacketSubType getSubType() {
        return subType;
    }

    public void setSubType(NuVisionPacketSubType subType) {
        this.subType = subType;
    }

    public NuVisionPacketStatus getStatus() {
        return status;
    }

    public void setStatus(NuVisionPacketStatus status) {
        this.status = status;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public Price getAmount() {
        return amount;
    }

    public void setAmount(Price amount) {
        this.amount = amount;
    }
    
    /**
     * Wraps the double in a new Price, replacing the previous instance.
     */
    public void setAmount(double amount) {
        this.amount = new Price(amount);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCtlNo() {
        return ctlNo;
    }

    public void setCtlNo(int ctlNo) {
        this.ctlNo = ctlNo;
    }
    
}
