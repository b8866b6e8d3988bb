/*
 * Defines the Blackboard message types, each keyed by an integer code. Each constant registers
 * itself in a shared map from its constructor, so find can turn a code read off the wire back into
 * its constant. Equality and hashing depend only on the code.
 */
package messages.blackboard;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Represents the types of messages that can be sent using Blackboard protocol
 */
public class BlackboardMessageType {
    
   /**
    * This map must be declared above the constants, because static initializers run in textual
    * order and each constructor calls put on it. A duplicate code would replace the earlier entry
    * for that code.
    */
   protected static final Map<Integer, BlackboardMessageType> htAll = new HashMap<Integer, BlackboardMessageType>();
    
    public static final BlackboardMessageType Debit                 = new BlackboardMessageType(1);
    public static final BlackboardMessageType Balance_Inquiry       = new BlackboardMessageType(2);
    public static final BlackboardMessageType Count                 = new BlackboardMessageType(3);
    public static final BlackboardMessageType Activity              = new BlackboardMessageType(4);
    public static final BlackboardMessageType Refund                = new BlackboardMessageType(5);
    public static final BlackboardMessageType Deposit               = new BlackboardMessageType(6);
    public static final BlackboardMessageType Authorization_Limit   = new BlackboardMessageType(7);
    public static final BlackboardMessageType Cash_Equivalency      = new BlackboardMessageType(8);
    
    private final int code;
    
    private BlackboardMessageType(int code) {
        this.code = code;
        htAll.put(code, this);
    }
    
    public int getCode() {
        return code;
    }
    
    /**
     * Returns null for any code that no constant registered, for example find(9). Callers that
     * dereference the result need a known code.
     */
    public static final BlackboardMessageType find(int id) {
        return htAll.get(id);
    }
    
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        
        if (that instanceof BlackboardMessageType) {
            return this.code == ((BlackboardMessageType) that).code;
        }
        
        return false;
    }
    
    @Override
    public int hashCode() {
        return this.code;
    }
    
}
