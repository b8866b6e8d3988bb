package com.valvizo.purse;

import com.valvizo.databean.PurseDataBean;
import com.valvizo.types.ClassType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service class, responsible for manipulating Purse objects in this application.
 */
public class PurseManager
{
    private static final Logger                    log                     = LoggerFactory.getLogger(PurseManager.class);

    /**
     * Retrieve all purses, sorted.
     * 
     * @return the purses sorted by class name and purse name, or an empty list on error
     */
    public List<Purse> getOrderedPurses()
    {
        PurseDataBean purseData = new PurseDataBean();
        try
        {
            List<Purse> purses = purseData.getAllPurses();
            ValviZoUserManager userService = new ValviZoUserManager();
            Map<Integer, ValviZoClass> classMap = userService.getClassKeyToClassMap(ClassType.USERS);

            // The list is sorted in place and returned; both overloads look up class names among
            // USERS classes only.
            return sortPurses(purses, classMap);
        }
        catch (Exception ex)
        {
            // Any failure, including one thrown while sorting, is logged and turned into an empty
            // list, so callers cannot tell an error from having no purses.
            log.error("Error getting ordered purses.", ex);
            return new ArrayList<Purse>();
        }
    }

    /**
     * Retrieve all purses filtered by active state, sorted.
     * 
     * @param active the active state passed to the purse lookup
     * @return the purses sorted by class name and purse name, or an empty list on error
     */
    public List<Purse> getOrderedPurses(boolean active)
    {
        PurseDataBean purseData = new PurseDataBean();
        try
        {
            List<Purse> purses = purseData.getAllPurses(active);
            ValviZoUserManager userService = new ValviZoUserManager();
            Map<Integer, ValviZoClass> classMap = userService.getClassKeyToClassMap(ClassType.USERS);

            // Same ordering as the no-argument overload; only the purse lookup is filtered by the
            // active flag.
            return sortPurses(purses, classMap);
        }
        catch (Exception ex)
        {
            log.error("Error getting ordered purses.", ex);
            return new ArrayList<Purse>();
        }
    }

    /**
     * Sort purses by "class name - purse name".
     * 
     * @param purses the purses to sort in place
     * @param classMap class key to class lookup
     * @return the sorted list
     */
    private List<Purse> sortPurses(List<Purse> purses, final Map<Integer, ValviZoClass> classMap) 
    {
        // The list passed in must be modifiable, because Collections.sort reorders it in place.
        Collections.sort(purses, new Comparator<Purse>()
        {
            @Override
            public int compare(Purse p1, Purse p2)
            {
                // Keys are compared as "class name - purse name" strings, so ordering is by class
                // name first, then purse name, using case-sensitive String ordering. Every purse's
                // class key must be present in classMap, or get() returns null and the sort
                // throws.
                return (
                    classMap.get(p1.getClassKey()).getClassName() + " - " + p1.getPurseName())
                        .compareTo(
                    classMap.get(p2.getClassKey()).getClassName() + " - " + p2.getPurseName());
            }
        });
        return purses;
    }
}
