package util.name;

import java.io.Serializable;

import util.concurrent.GuardedBy;
import util.exceptions.InternalException;
import util.html.HtmlCode;
import util.listeners.ListenerContainer;
import util.listeners.ListenerSet;

/**
 * Delegate class for a named object, taking care of listeners. The name is represented by an
 * HTML code (rich text), which is normally transformed to a plain text string. Therefore, active
 * objects (like images) are not supported in the name.<p>
 *
 * Objects with the need for a MutableName normally implement MutablyNamed, which allows
 * for listeners to catch name changes. This class maintains the list and provides administration
 * queries.
 *
 */

public class MutableName implements Serializable {
    @SuppressWarnings({"unchecked"})
    private NameListener listeners;
    @GuardedBy("this")
    private HtmlCode code;

    /**
     * The no-argument constructor leaves both fields null; code() and listeners() create them
     * lazily on first use.
     */
    public MutableName(){
        super();
    }
    
    public MutableName(String string) {
        this();
        listeners = new ListenerSet<NameListener>(this).proxy(NameListener.class);
        code = new HtmlCode();
        code.text(string);
    }

    public MutableName(HtmlCode contents) {
        this();
        listeners = new ListenerSet<NameListener>(this).proxy(NameListener.class);
        code = new HtmlCode();
        try {
            // A clone keeps later edits to the caller's code out of this name; the HtmlCode
            // created just above is always replaced.
            code = contents.clone();
        } catch (CloneNotSupportedException ex) {
            code = contents;  // safe for immutable fields
        }
    }

    /**
     * Every read of the name goes through here, so a name built by the no-argument constructor
     * reads as empty HTML code instead of failing on null.
     */
    private synchronized HtmlCode code() {
        if (code == null) {
            code = new HtmlCode();
        }
        return code;
    }

    /**
     * Returns html code string of name
     */
    public synchronized String toString() {
        return code().toString();
    }


    /**
     * Returns plain text string of name, without any HTML codes
     */
    public synchronized String toShortString() {
        return code().textOnly();
    }

    /*@
     @ signals_only InternalException;
     @*/
    /**
     * Returns HTML code of name
     */
    public synchronized HtmlCode toCode() {
        // A clone is handed out so callers cannot change the name without listeners being
        // notified.
        try {
            return code().clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalException("Name not cloned");
        }
    }

    /**
     * Replaces this code with the provided MutableName
     */
    public void set(MutableName newName) {
        // toCode() copies newName's code under newName's lock and releases it before this
        // name's own lock is taken by set(HtmlCode).
        set(newName.toCode());
    }

    /**
     * Replaces this code with the provided STRING.
     */
    public synchronized void set(String newName) {
        // Unlike append, this discards the previous code before adding the text.
        code = new HtmlCode().text(newName);
        notifyListeners();
    }

    /**
     * Replaces this code with the provided html code. Listeners are notified.
     *
     * @param newName
     */
    public synchronized void set(HtmlCode newName) {
        // Cloning keeps this name independent of later changes to newName.
        try {
            code = newName.clone();
        } catch (CloneNotSupportedException ex) {
            code = newName;  // safe for immutable fields
        }
        notifyListeners();
    }

    /**
     * Extends the name with the provided suffix. ** appends the string to the HTML code, not to the
     * underlying string of the code **
     *
     * @param suffix to append to the string
     */
    public synchronized void append(String suffix) {
        // Listeners are not notified here, unlike the set methods.
        code().text(suffix);
    }

    /*@
     @ ensures listeners != null;
     @*/
    /**
     * Notifies all listeners that the name changed.
     */
    private void notifyListeners() {
        synchronized (this) {
            if (listeners == null) {
                listeners = new ListenerSet<NameListener>(this).proxy(NameListener.class);
            }
            // Listeners receive null, which by the NameListener rule signals a replacement rather
            // than naming an element.
            listeners.nameChanged(null);
        }
    }

    /**
     * Adds a name listener to this name.
     *
     * @param listener
     */
    public void add(NameListener listener) {
        // Goes through listeners() so that adding works even when the no-argument constructor left
        // the set uncreated.
        listeners().add(listener);
    }

    /**
     * Removes name listener from this name
     *
     * @param listener
     */
    public void remove(NameListener listener) {
        listeners().remove(listener);
    }

    /*@
     ensures \result != null;
     @*/
    /**
     * Retrieves the listeners for changes to the name
     * @return listeners
     */
    @SuppressWarnings({"unchecked"})
    public ListenerContainer<NameListener> listeners() {
        synchronized (this) {
            if (listeners == null) {
                listeners = new ListenerSet<NameListener>(this).proxy(NameListener.class);
            }
            // The cast relies on the proxy built from ListenerSet also implementing
            // ListenerContainer.
            return (ListenerContainer<NameListener>)listeners;
        }
    }

    /**
     * Reports the enclosing name as its string, while name() returns its own separate MutableName.
     */
    private class Replacement implements MutablyNamed,Serializable{
        private final MutableName name = new MutableName("<replacement>");

        public Replacement() {
        }

        public String nameString() {
            return MutableName.this.toString();
        }

        public MutableName name() {
            return name;
        }
    }
    
    public boolean equals(Object arg){
        boolean equals = this == arg;
        if(!equals){
            // Exact class match, so a subclass instance never equals a plain MutableName.
            if(arg != null && arg.getClass() == getClass()){
                MutableName argv = (MutableName)arg;
                // Compares the HTML strings, so two names with equal plain text but different
                // markup are unequal.
                equals = argv.toString().equals(toString());
            }
            else{
                equals = false;
            }
        }
        return equals;
    }
    
    /**
     * Returns an integer consistent with the equals method.
     * @return A hashcode of the string returned by toString().
     */
    public int hashCode(){
        // Uses the same HTML string as equals, keeping equal names at equal hash codes.
        return toString().hashCode();
    }
}
