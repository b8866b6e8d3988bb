/*
 * Fixed set of packet status codes, each pairing a wire character with a description. Each
 * constructor appends its constant to a shared list, so find can map a received character back to
 * its constant by linear scan.
 */
package messages.nuvision;

import java.util.ArrayList;
import java.util.List;

public class NuVisionPacketStatus {
	/**
	 * Declared above the constants so the list exists before their constructors add to it. Moving
	 * it below them would make class initialization throw NullPointerException.
	 */
	private static final List<NuVisionPacketStatus> orderedList = new ArrayList<NuVisionPacketStatus>();
	
	private final char code;
    private final String description;

    private NuVisionPacketStatus(char code, String description) {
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
	 * Returns the first match in declaration order, or null for an unlisted character.
	 */
	public static final NuVisionPacketStatus find(char code) {
        for(NuVisionPacketStatus ps : orderedList) {
            if(ps.code == code) return ps;
        }
        
        return null;
    }
    
    public static final NuVisionPacketStatus RegularTransaction = new NuVisionPacketStatus('0', "Regular Transaction");
    public static final NuVisionPacketStatus StoredTransaction = new NuVisionPacketStatus('S', "Stored Transaction");
}
