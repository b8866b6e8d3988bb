/*
 * Fixed set of packet sub-types, each pairing a wire character with a description. Constructors
 * append each constant to a shared list that find scans to map a received character back to its
 * constant.
 */
package messages.nuvision;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the types of packet subtypes that are used in a NuVision affirmative request
 */
public class NuVisionPacketSubType {
    /**
     * Must stay above the constants, because static initialization runs top to bottom and each
     * constructor adds itself here.
     */
    private static final List<NuVisionPacketSubType> orderedList = new ArrayList<NuVisionPacketSubType>();
    
    private final char code;
    private final String description;
    
    private NuVisionPacketSubType(char code, String description) {
        this.code = code;
        this.description = description;
        
        orderedList.add(this);
    }
    
    public char getCode() {
        return code;
    }
    
    public String getDescription() {
        return description;
    }
    
    /**
     * Scans in declaration order and returns null for any unlisted character, such as 'X'. A space
     * character maps to FailWithMessage.
     */
    public static final NuVisionPacketSubType find(char code) {
        for(NuVisionPacketSubType pst : orderedList) {
            if(pst.code == code) return pst;
        }
        
        return null;
    }
    
    /**
     * Transaction is the default sub-type of a new NuVisionPacket.
     */
    public static final NuVisionPacketSubType Transaction = new NuVisionPacketSubType('T', "Transaction");
    public static final NuVisionPacketSubType FailWithMessage = new NuVisionPacketSubType(' ', "Fail");
    public static final NuVisionPacketSubType PassWithMessage = new NuVisionPacketSubType('!', "Pass");
}
