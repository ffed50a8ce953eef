/*
 * Base for combo-box selection handlers. On each SELECTED item event it marks the event's source
 * busy, casts the item to the expected type, passes it to the subclass's execute, and marks the
 * source idle in a finally block. Errors and runtime exceptions are logged as severe and rethrown;
 * checked ones are only logged as warnings. The last source seen is kept so subclasses can reach
 * it through source().
 */
package swinggui.list;

import talratia.exception.ErrorLogger;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.logging.Level;

import util.concurrent.Originator;
import util.exceptions.InternalException;
import util.gui.ComponentFactoryProxy;

public abstract class ComboBoxListener<T> implements ItemListener, Serializable {
    private final Class<T> type;
    private Originator source;

    public ComboBoxListener(Class<T> type) {
        this.type = type;
    }

    private String message(T item) {
        return "Error after selecting " + (item == null ? "empty item" : item.toString());
    }

    public void itemStateChanged(ItemEvent e) {
        ComponentFactoryProxy.checkThread();

        // Deselection events are ignored, so moving from one item to another runs execute once,
        // for the new item.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            source = Originator.class.cast(e.getSource());
            source.busy(this);

            T selected = null;

            try {
                // An item of the wrong type fails here with ClassCastException, which the runtime
                // branch logs and rethrows. Because selected is still null at that point, the
                // message reads "empty item".
                selected = type.cast(e.getItem());
                if (selected == null) throw new InternalException("null selected");
                execute(selected);

            } catch (final Error error) {
                ErrorLogger.get().log(Level.SEVERE, message(selected), error);
                throw error;

            } catch (final RuntimeException runtimeException) {
                ErrorLogger.get().log(Level.SEVERE, message(selected), runtimeException);
                throw runtimeException;

            } catch (final Exception exception) {
                // Checked exceptions are only logged.
                ErrorLogger.get().log(Level.WARNING, message(selected), exception);

            } finally {
                source.idle(this);
            }
        }
    }

    public abstract void execute(T selected) throws Exception;

    protected Originator source() {
        ComponentFactoryProxy.checkThread();
        return source;
    }
}
