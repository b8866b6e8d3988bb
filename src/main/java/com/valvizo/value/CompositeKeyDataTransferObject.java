/*
 * Base for transfer objects identified by several values instead of one int key: the single-key
 * getter and setter always throw, and subclasses supply getKeys. For two non-transient objects of
 * the same class, equals compares the comma-joined key strings.
 */
package com.valvizo.value;

import java.util.List;

public abstract class CompositeKeyDataTransferObject extends DataTransferObject {
    private static final long serialVersionUID = -4315180726142327046L;
	
    @Override
    public final int getKey(){
        throw new IllegalArgumentException("Attempt to get single-value key from a composite-key instance");
    }
    
    public final void setKey(Integer value){
        throw new IllegalArgumentException("Attempt to set single-value key on a composite-key instance");
    }
    
    public abstract java.util.List<Object> getKeys();
    
    public String getKeyString(){
        StringBuilder sb = new StringBuilder();
        for(Object key : getKeys()){
            if(sb.length() > 0)
                sb.append(',');
            // Keys [7, null, "A"] give "7,null,A", so a null key is written as the text null.
            if(key != null)
                sb.append(key.toString());
            else
                sb.append("null");
        }
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if(this == obj)
            return true;
        if((obj instanceof CompositeKeyDataTransferObject) && getClass().equals(obj.getClass())){
            if(!isTransient() && !((CompositeKeyDataTransferObject)obj).isTransient())
                return getKeyString().equals(((CompositeKeyDataTransferObject)obj).getKeyString());
            // Two transient instances are equal only if they are the same object, which the check
            // above has already ruled out; the mixed case falls through to the superclass.
            if(isTransient() && ((CompositeKeyDataTransferObject)obj).isTransient())
                return this == obj;
        }
        return super.equals(obj);
    }
    
}
