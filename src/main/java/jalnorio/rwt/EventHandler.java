package jalnorio.rwt;

import java.awt.Event;

/**
 * The EventHandler makes programming easier.
 *     By implementing this interface, framework can dispatch event
 * to your application object automatically.
 *     The framework of countdown timer is built upon this interface.
 *     For saving constructing cost of regular AWT Event
 * object, MuscatEvent is better for creating user-defined event
 * object rather than using the AWT Event object.
 *
 * Note: java.awt.Event and its extensive classes.
 */

abstract public interface EventHandler {

    /**
     * Receives AWT events or MuscatEvent objects dispatched by a parent.
     */
    abstract boolean handleEvent(Event e);

    /**
     * A lighter form of dispatch. Implementations wrap the arguments in a MuscatEvent; timer ticks
     * arrive here with a null event and a null argument.
     */
    abstract boolean handleEvent(short eventID, Event event, Object argument);
}
