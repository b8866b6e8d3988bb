package com.valvizo.dispatch.subsystem;

import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The subsystem represents a key grouping of related {@link Action}s and a single entry {@link View} for the group.
 * 
 * <p>
 * A template implementation might look like this:
 * </p>
 * 
 * <pre>
 * public class ExampleSubSystem extends SubSystem {
 *     &#064;Override
 *     public void registerActions() {
 *         registerAction(ExampleTableAction.class);
 *     }
 * 
 *     &#064;Override
 *     public View getEntryView() {
 *         return TxtView.write(&quot;login&quot;);
 *     }
 * }
 * </pre>
 */
public abstract class SubSystem {

    /** The {@link Action}s registered to be allowed to run by the subsystem. */
    private final List<Class<? extends Action>> actionClasses = new ArrayList<Class<? extends Action>>();

    /**
     * Instantiates a new {@link SubSystem}.
     */
    public SubSystem() {
        // register the actions defined by the subclass
        registerActions();
    }

    /**
     * Register the {@link Action}s that this subsystem will dispatch.
     */
    public abstract void registerActions();

    /**
     * Register a specific action to be dispatched by the subsystem.
     * 
     * @param actionClass the action class
     */
    public void registerAction(final Class<? extends Action> actionClass) {
        // Duplicates are not filtered, so registering the same class twice leaves two entries in
        // the list.
        actionClasses.add(actionClass);
    }

    /**
     * Return the name of the subsystem.
     *
     * @return the subsystem name
     */
    public String getName() {
        // The fully qualified class name is used, so two instances of the same subclass share one
        // name and one session slot.
        return getClass().getName();
    }

    /**
     * Get the view that the subsystem will display to gain entry.
     * 
     * @return the entry point view
     */
    public abstract View getEntryView();

    /**
     * Get the list of {@link Action}s dispatched by the subsystem.
     * 
     * @return the action classes
     */
    public List<Class<? extends Action>> getActionClasses() {
        // The live list is returned, so callers that modify it change which actions this subsystem
        // dispatches.
        return actionClasses;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hash and equality both derive from the class name, keeping equal subsystems in the same
        // hash bucket.
        return getName().hashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        // Two different names with colliding string hashes would compare equal here, because only
        // the hash values are compared.
        if (this == obj) {
            return true;
        }
        else if (obj instanceof SubSystem) {
            // Equality is determined by whether the hashes of the subsystem names match
            return hashCode() == obj.hashCode();
        }
        else {
            return false;
        }
    }
}
