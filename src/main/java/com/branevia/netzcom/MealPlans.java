package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfMealPlan complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfMealPlan", propOrder = {"mealPlan"})
public class MealPlans {

    // Because nillable is true, a null MealPlan in the list is sent as an xsi:nil element. Readers
    // of an unmarshalled list must therefore allow for null entries.
    @XmlElement(name = "MealPlan", nillable = true)
    protected List<MealPlan> mealPlan;

    /**
     * Gets the value of the mealPlan property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the mealPlan property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getMealPlan().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link MealPlan }
     *
     *
     */
    public List<MealPlan> getMealPlan() {
        // The list is initialised on first call, so an empty ArrayOfMealPlan and a missing one
        // both produce an empty list here.
        if (mealPlan == null) {
            mealPlan = new ArrayList<MealPlan>();
        }
        return this.mealPlan;
    }

}
