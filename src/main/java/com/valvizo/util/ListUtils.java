package com.valvizo.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility methods for lists.
 */
public class ListUtils {


	/**
	 * Removes duplicate entries from a list of objects. The original List is left
	 * unchanged and a new list representing non-duplicate entries is returned.
	 * The resulting list retains its original ordering. Example call:
	 * 
	 * list = removeDuplicates(list);
	 * @param <T> Generic Type
	 * @param originalList List that may or may not contain duplicates
	 * @return List with duplicates removed
	 */
	public static final <T> List<T> removeDuplicates(List<T> originalList) {
		// A null list is returned as null; the list must not contain null elements, since
		// nextObject.equals would throw.
		if(originalList == null) {
			return originalList;
		}
		List<T> filteredList = new ArrayList<T>(originalList.size());
		//step through items in list and add them to filteredList if they are not 
		//already added
		for(T nextObject : originalList) {
			// A linear scan keeps the first occurrence and its order, using only equals, not
			// hashCode; the cost is quadratic in the list size.
			Iterator<T> filteredListIterator = filteredList.iterator();
			boolean alreadyExistsInFiltered = false;
			while(filteredListIterator.hasNext()) {
				if(nextObject.equals(filteredListIterator.next())) {
					alreadyExistsInFiltered = true;
					break;
				}
			}
			if(!alreadyExistsInFiltered) {
				filteredList.add(nextObject);
			}
		}		
		return filteredList;
	}

}
