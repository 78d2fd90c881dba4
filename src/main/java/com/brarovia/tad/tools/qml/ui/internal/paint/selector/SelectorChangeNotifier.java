package com.brarovia.tad.tools.qml.ui.internal.paint.selector;

import com.brarovia.tad.tools.qml.ui.internal.paint.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Static registry that broadcasts paint selection changes to its listeners.
 */
public class SelectorChangeNotifier {
    
    /**
     * Selection Change Listener
     */
    public interface SelectorChangeListener {
        
        /**
         * Notifies the various components of the api when a change is made.
         * @param 
         * 
         * 		source: object which performed the change.
         * 		newSelection: New selection.
         */
        public void selectionChanged(Object source, Paint newSelection);
    }
    
    /**
     * One lock guards every operation on the list, and listeners run while it is held.
     */
    private static Object lock = new Object();
    private static final List<SelectorChangeListener> listeners = new ArrayList<SelectorChangeListener>();

    /**
     * Method to add the SelectorChangeListener to the internal maintained list.
     * @param listener
     */
    public static void addListener(SelectorChangeListener listener) {
        synchronized (lock) {
            // Duplicates are kept; a listener added twice is notified twice, and removeListener
            // drops one occurrence.
            listeners.add(listener);
        }
    }
    
    /**
     * Method to remove the SelectorChangeListener from the internal maintained list.
     * @param listener
     */

    public static void removeListener(SelectorChangeListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }
    /**
     * Method to clear listeners from the internal maintained list.
     */

    public static void clearListeners() {
        synchronized (lock) {
            listeners.clear();
        }
    }
    
    /**
     * Method to notify when the selection changed is made.
     * @param source
     * @param newSelection
     */

    public static void notifySelectionChanged(Object source, Paint newSelection) {
        // Listeners run in registration order on the caller's thread and must not add or remove
        // listeners from inside selectionChanged, since changing the list during this loop throws
        // ConcurrentModificationException.
        synchronized (lock) {
            for (SelectorChangeListener listener : listeners) {
                listener.selectionChanged(source, newSelection);
            }
        }
    }

    /**
     * Only static members; never instantiated.
     */
    private SelectorChangeNotifier() {
        super();
    }
}
