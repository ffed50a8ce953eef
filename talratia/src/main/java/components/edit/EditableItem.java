package components.edit;

import components.buttons.ButtonListener;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.ToInvokeAtOnce;
import util.concurrent.ToInvokeLater;
import util.gui.ButtonIF;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.TextFieldIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.listeners.ListenerContainer;
import util.listeners.ListenerSet;
import util.name.Named;

/**
 * Edition of an item
 *
 * @param <T> class on which the edition is done
 */
public abstract class EditableItem<T>
        implements CaretListener, Named, Serializable, Editor<T> {

    /**
     * Empty message: used to start with a constant width
     */
    public static final String EMPTY_MESSAGE = "                       ";

    /**
     * Width of input field
     */
    public static final int DEFAULT_WIDTH = 100;

    /**
     * Ways to construct the object
     */
    public enum Style {

        OK, NO_OK, NO_OK_OR_MESSAGE
    }
    // ==========================
    /**
     * Input field
     */

    private final AtomicReference<TextFieldIF> field;
    /**
     * Message when the value is rejected
     */
    private final AtomicReference<LabelIF> message;
    /**
     * OK button
     */
    private final AtomicReference<ButtonIF> okButton;
    /**
     * Tooltip of field
     */
    private final AtomicReference<String> tooltip;
    // ==========================
    private final String name;
    private final String shortName;

    /**
     * Graphical component
     */
    @GuardedBy("this")
    private GridBag grid;
    // ==============================
    public static final String INITIAL = "<Write value>";
    private final AtomicReference<String> initial = new AtomicReference<>(INITIAL);

    /**
     * Listeners on the edition
     */
    private final ActionListener listeners;
    private final List<ChangeListener> changeListeners;

    /**
     * Whether the field has a default value
     */
    private volatile boolean hasDefault;
    private final AtomicReference<T> defaultValue;

    /**
     * Colour of invalid contents
     */
    public final Color INVALID = Color.red;

    /**
     * Whether the field has valid contents
     */
    private volatile boolean isValid;

    // =============================
    /**
     * Value in the field
     */
    private final AtomicReference<T> value;

    /**
     * Whether the OK button shows
     */
    private volatile boolean showOk;
    /**
     * Whether the message shows
     */
    private volatile boolean showMessage;

    // =========================
    /**
     * Additional components
     */
    private final ConcurrentHashMap<Callable<ComponentIF>, Rendering> additionalComponents;

    private final AtomicBoolean edited;

    /**
     * Construction without default value
     *
     * @param name name of the field
     */
    public EditableItem(String name) {
        // A name that is already HTML is kept as is; plain text is wrapped as HTML text for the
        // label, while shortName keeps the raw form for component names.
        this.name = HtmlCode.isHtml(name) ? name : new HtmlCode().text(name).toString();
        shortName = name;
        hasDefault = false;
        field = new AtomicReference<>(null);
        message = new AtomicReference<>(null);
        okButton = new AtomicReference<>(null);
        value = new AtomicReference<>(null);
        defaultValue = new AtomicReference<>(null);
        isValid = false;
        this.tooltip = new AtomicReference<>("Write a value");
        showOk = true;
        additionalComponents = new ConcurrentHashMap<>();
        listeners = new ListenerSet<ActionListener>(this).proxy(ActionListener.class);
        changeListeners = new CopyOnWriteArrayList<>();
        // showOk is already set above; showMessage keeps its default false here, so the message
        // label appears only through a Style constructor.
        showOk = true;
        edited = new AtomicBoolean(false);
    }

    /**
     * Construction without default value
     *
     * @param name  name of the field
     * @param style presence of button, etc.
     */
    public EditableItem(String name, Style style) {
        this(name);
        // Style decides the layout: OK shows button and message, NO_OK shows only the message,
        // NO_OK_OR_MESSAGE shows neither.
        showOk = style == Style.OK;
        showMessage = style != Style.NO_OK_OR_MESSAGE;
    }

    /**
     * Construction with a default value
     *
     * @param name  name of the field
     * @param value default value
     */
    public EditableItem(String name, T value) {
        this(name);
        // The default becomes the current value and counts as valid before any text is typed, so
        // value() returns it even if the GUI is never built.
        this.value.set(value);
        isValid = true;
        showOk = true;
        hasDefault = true;
        defaultValue.set(value);
    }

    /**
     * Construction with a default value and options
     *
     * @param name  name of the field
     * @param value default value
     * @param style presence of button, message, etc.
     */
    public EditableItem(String name, T value, Style style) {
        this(name, value);
        showOk = style == Style.OK;
        showMessage = style != Style.NO_OK_OR_MESSAGE;
        hasDefault = true;
    }

    /**
     * Writes the initial text in the field. Does nothing once the
     * rendering has been called
     *
     * @param initial initial value
     */
    @Override
    public void setInitial(String initial) {
        // Builder reads the initial text only once, when gui() first runs, so a later call has no
        // visible effect.
        this.initial.set(initial);
    }

    /**
     * Sets a graphic component that will be added to the interface
     *
     * @param creator object that creates the component
     * @param x       x in grid
     * @param y       y in grid
     */
    public void addComponent(Callable<ComponentIF> creator, int x, int y) {
        Rendering renderer = new Rendering(x, y);
        renderer.setFill("HORIZONTAL");
        renderer.setInsets(new Insets(6, 6, 6, 6));
        // The creator is the map key, so adding the same creator twice keeps only the last
        // position. Creators run only when the grid is built, so components added after gui()
        // never appear.
        additionalComponents.put(creator, renderer);
    }

    // ================================
    /**
     * Construction of the component
     */
    private class Builder
            implements GridBuilder {

        private final int width;

        /**
         * Sets the size of the input field
         *
         * @param width size of the field
         */
        public Builder(int width) {
            this.width = width;
        }

        @Override
        public void build(GridBag grid)
                throws Exception {
            // Builds the whole editor: label, input, an optional Default button, OK button,
            // message label and extra components. It runs once, under the lock of gui(), and fills
            // the field, okButton and message references that checkField later reads.
            grid.addLabel(name,
                    new Rendering(0, 0).east(), 4);
            TextFieldIF input = grid.create(TextFieldIF.class);
            input.setToolTipText(tooltip.get());
            // Every caret move re-validates the text, so validity and the value follow each
            // keystroke.
            input.addCaretListener(EditableItem.this);
            input.setName(shortName);
            grid.add(input, "input",
                    new Rendering(1, 0).setFill("HORIZONTAL").setIpadx(width).setIpady(2));
            // Until this point field is null; set() checks for null because of this, but
            // checkField() and caretUpdate() assume the GUI exists.
            field.set(input);
            if (hasDefault) {
                ButtonIF def = grid.create(ButtonIF.class, "Default");
                def.addActionListener(new DefaultListener());
                def.setToolTipText("Set the value to its default");
                grid.add(def, "Default",
                        new Rendering(2, 0).setFill("HORIZONTAL"));
                def.setName("Default(" + shortName + ")");
            }
            ButtonIF ok = grid.create(ButtonIF.class, "OK");
            okButton.set(ok);
            ok.setText("OK");
            // OK starts disabled and is enabled only by checkField() when the text is valid, or
            // below when there is a default.
            ok.setEnabled(false);
            Rendering okRendering = new Rendering(1, 2).setFill("NONE").setAnchor("EAST");
            okRendering.disabled();
            if (showOk) {
                ok.setToolTipText("Accept the written value");
                grid.add(ok, "OK", new Rendering(1, 2).setFill("NONE").setAnchor("EAST"));
                ok.setName(shortName);
                ok.setToolTipText("Use the value above");
                ok.addActionListener(new OkListener());
                ok.requestFocusInWindow();
            }
            // The message label is always created, even when it is not shown, because checkField()
            // writes to it unconditionally.
            message.set(grid.create(LabelIF.class, EMPTY_MESSAGE));
            if (showMessage) {
                message.get().setToolTipText("Cause of rejection");
                Rendering renderer = new Rendering(0, 0);
                renderer.setFill("HORIZONTAL");
                renderer.setAnchor("EAST");
                renderer.setSize(2, 1);
                grid.add(message.get(), "Message", renderer, 1, 1);
            }
            for (Map.Entry<Callable<ComponentIF>, Rendering> creator : additionalComponents.entrySet()) {
                ComponentIF component = creator.getKey().call();
                Rendering renderer = creator.getValue();
                grid.add(component, component.getName(), renderer, 0, 0);
            }
            // ok is excluded from the grid's setEnabled so that enabling or disabling the panel
            // leaves OK's state to validation.
            grid.ignoreInSetEnabled(ok);
            if (hasDefault) {
                ok.setEnabled(true);
                okRendering.enabled();
                // The text is cleared before the default text is written, which makes the write a
                // change even when the field already holds the same text.
                input.setText("");
                input.setText(valueToString(defaultValue.get()));
                // Checking the default text sets isValid, the OK state and the colour at once, and
                // marks the item as edited.
                checkField();
            } else {
                ok.setEnabled(false);
                okRendering.disabled();
                // Without a default, the field shows the initial hint until the user types.
                input.setEphemeral(initial.get());
            }
            message.get().setForeground(INVALID);
        }
    }

    /**
     * Access to the graphical component, for a given width of fields
     *
     * @param width width of input field
     * @return graphical component
     */
    public synchronized GridBag gui(int width) {
        // The grid is built only on the first call; the width of later calls is ignored.
        if (grid == null) {
            grid = new GridFactory(new Builder(width)).create();
        }
        return grid;
    }

    /**
     * Access to the graphical component, with the default width of fields
     *
     * @return graphical component
     */
    @Override
    public synchronized GridBag gui() {
        return gui(DEFAULT_WIDTH);
    }

    /**
     * Default value, if any
     *
     * @return default value
     */
    @Override
    public T defaultValue() {
        return defaultValue.get();
    }

    /**
     * Sets the tooltip of the edition component
     *
     * @param tooltip tooltip text
     */
    public void setToolTipText(String tooltip) {
        this.tooltip.set(tooltip);
    }

    /**
     * Text form of the given value, as written in the field
     *
     * @param value value to show
     */
    protected abstract String valueToString(T value);

    /**
     * On a new value, does the subclass want to store something else in the value
     *
     * @param val new value
     */
    protected abstract T process(T val);

    /**
     * Sets the value
     *
     * @param val new value
     */
    @Override
    public void set(T val) {
        // The processed value is stored at once, so value() reflects it immediately, while the
        // field text is updated later on the GUI thread. If the GUI does not exist yet, only the
        // stored value changes.
        synchronized (value) {
            value.set(process(val));
        }
        Background.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (field.get() != null) {
                    // The text is shown and checked under the lock of the value, so a value set
                    // meanwhile by another thread is not replaced by the text of an older one.
                    synchronized (value) {
                        field.get().setText(valueToString(value.get()));
                        checkField();
                    }
                }
            }
        });
    }

    /**
     * Checks whether a text is acceptable for translation into an object
     *
     * @param text text of field
     * @return whether the text can be parsed
     */
    protected abstract boolean parseable(String text);

    /**
     * Does updating the value acceptable?
     *
     * @param value new value
     * @return whether it is acceptable
     */
    public abstract boolean accept(T value);

    /**
     * Translation from text to value
     *
     * @param value string of value
     * @return corresponding value
     */
    protected abstract T parse(String value);

    // ============================
    /**
     * Checks whether the current text corresponds to an value of T parseable
     * (that respects the conditions stated earlier)
     *
     * @param e event
     */
    @Override
    public void caretUpdate(CaretEvent e) {
        checkField();
        // Requires the GUI to be built, since field is dereferenced without a check.
        field.get().idle(this);
    }

    /**
     * Checks whether the contents of the field are acceptable
     */
    protected void checkField() {
        String text = field.get().getText();
        // isValid is false when the text is not parseable, when parse returns null, or when accept
        // rejects the value. The value is stored even when accept rejects it, so value() can
        // return a rejected value while isValid() is false.
        boolean parseable = parseable(text);
        isValid = parseable;
        if (parseable) {
            T read = parse(text);
            if (read == null) {
                isValid = false;
            }
            if (!accept(read)) {
                System.out.println("not accepted");
                isValid = false;
            }
            value.set(read);
            // Any parseable text marks the item as edited, whether or not it was accepted.
            edited.set(true);
        }
        // Valid text restores EMPTY_MESSAGE, so the label keeps its width instead of collapsing.
        message.get().setText(isValid ? EMPTY_MESSAGE : errorMessage(parseable, value.get()));
        okButton.get().setEnabled(isValid);
        Color validColor = Color.black;
        field.get().setForeground(isValid ? validColor : INVALID);
        // Listeners hear about every check, valid or not; a new event is made for each listener.
        for (ChangeListener listener : changeListeners) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Message explaining the rejection
     *
     * @param read value that is invalid
     * @return message
     */
    protected abstract String errorMessage(boolean parseable, T read);

    /**
     * Value in the field
     *
     * @return value
     */
    @Override
    public T value() {
        return value.get();
    }

    /**
     * Is the field valid?
     *
     * @return whether the text corresponds to a valid value
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * Change listeners
     *
     * @param listener
     */
    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);

    }

    /**
     * Change listeners
     *
     * @param listener
     */
    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);

    }

    /**
     * Access to action listeners if needed
     *
     * @return listeners
     */
    public ListenerContainer<ActionListener> actionListeners() {
        // The cast relies on ListenerSet's proxy also implementing ListenerContainer.
        return (ListenerContainer<ActionListener>) listeners;
    }

    public void addActionListener(ActionListener listener) {
        actionListeners().add(listener);
    }

    /**
     * Notifications to listeners
     *
     * @param e event that triggered the notification
     */
    protected void notifyListeners(ActionEvent e) {
        listeners.actionPerformed(e);
    }

    // ====================================
    /**
     * Listener for OK that triggers the registered listeners
     */
    private class OkListener
            extends ButtonListener {

        @ToInvokeAtOnce
        @Override
        public void execute(ActionEvent e) {
            notifyListeners(e);
        }
    }

    /**
     * Listener for setting the value to its default value
     */
    private class DefaultListener
            extends ButtonListener {

        @ToInvokeLater
        @Override
        public void execute(ActionEvent e) {
            // Restores the default both as value and as text, then re-validates, so the OK state
            // and colour follow.
            value.set(defaultValue.get());
            field.get().setText(valueToString(defaultValue.get()));
            checkField();
        }
    }

    @Override
    public final String nameString() {
        return name;
    }

    @Override
    public boolean hasBeenEdited() {
        // Reads and resets the flag, so a second call returns false until the text is checked
        // again. The get and set are separate, so an edit between them can be lost.
        boolean ret = edited.get();
        edited.set(false);
        return ret;

    }
}
