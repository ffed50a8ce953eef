package components.edit;

import components.buttons.ButtonListener;
import components.buttons.EditableBoolean;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import matrix.Vec;

import util.command.ParameterizedCommand;
import util.command.UndoableCommand;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.ToInvokeLater;
import util.gui.ButtonIF;
import util.gui.CheckBoxIF;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.TextFieldIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.math.NullRange;
import util.math.PercentageRange;
import util.math.Range;

/**
 * Range selected by user
 */
public class EditableRange
        implements Gui, Serializable {

    private final String labelText;
    private final AtomicReference<LabelIF> messageLabel;
    private final ValidityCheck check;
    private final EditableDouble min;
    private final EditableBoolean leftClosed;
    private final EditableDouble max;
    private final EditableBoolean rightClosed;
    @GuardedBy("this")
    private GridBag grid;
    private final ParameterizedCommand<Range> okAction;
    /**
     * Width of regular fields
     */
    public static final int WIDTH = 85;
    public static final long serialVersionUID = 190308L;

    /**
     * Creation of the range selection
     * 
     * @param label label text
     * @param initial initial range
     * @param okAction action launched
     */
    public EditableRange(String label, Range initial,
            ParameterizedCommand<Range> okAction) {
        labelText = label;
        this.okAction = okAction;
        messageLabel = new AtomicReference<>(null);
        check = new ValidityCheck();
        // Each bound field is limited to the initial range, and both are given the initial bounds
        // as defaults, with no OK button or message of their own.
        min = new EditableDouble("Min:", initial.min(), EditableItem.Style.NO_OK_OR_MESSAGE);
        min.setMin(initial.min());
        min.setMax(initial.max());
        System.out.println("min.min=" + initial.min() + " min.max=" + initial.max());
        // The include check boxes take check as their command, so toggling one re-validates the
        // range.
        leftClosed = new EditableBoolean("Include", initial.containsMin(),
                "When checked, the minimum is included in the range", check);
        max = new EditableDouble("Max:", initial.max(), EditableItem.Style.NO_OK_OR_MESSAGE);
        max.setMin(initial.min());
        max.setMax(initial.max());
        rightClosed = new EditableBoolean(" ", initial.containsMax(),
                "When checked, the maximum is included in the range", check);
    }

    /**
     * Builds the interface
     */
    private class Builder
            implements GridBuilder {

        @Override
        public void build(GridBag grid) {
            grid.addLabel(labelText, new Rendering(0, 0).east());
            messageLabel.set(grid.createLabel("Range is invalid"));
            messageLabel.get().setForeground(min.INVALID);
            grid.add((ComponentIF) messageLabel.get(), new Rendering(0, 2).east());
            // The change listeners are registered only when the GUI is built, so validation tracks
            // edits only after gui() has run.
            min.addChangeListener(check);
            max.addChangeListener(check);
            ButtonIF ok = grid.create(ButtonIF.class, "OK");
            // OK starts disabled; only ValidityCheck enables it, when the range becomes valid.
            ok.setEnabled(false);
            ok.setToolTipText("Create the range");
            ok.addActionListener(new OkAction());
            grid.add(ok, new Rendering(2, 2).north().fillHorizontal());
            grid.add(min.gui(WIDTH), 1, 0);
            Rendering includeRenderer = new Rendering(0, 0).setAnchor("WEST");
            grid.add(leftClosed.gui().get(CheckBoxIF.class),
                    "leftClosed", includeRenderer, 4, 0);
            grid.add(max.gui(WIDTH), 1, 1);
            grid.add(rightClosed.gui().get(CheckBoxIF.class),
                    "rightClosed", includeRenderer, 4, 1);
        }
    }

    /**
     * Action when the "OK" button is pressed
     */
    private class OkAction
            extends ButtonListener {

        @ToInvokeLater
        @Override
        public void execute(ActionEvent evt) {
            okAction.execute(value());
        }
    }

    /**
     * Whether the values correspond to a range
     *
     * @return whether the range can be created
     */
    protected boolean valid() {
        boolean ok = false;
        if (min.isValid() && max.isValid()) {
            // min < max is always a valid range. Equal bounds form a valid range only if both ends
            // are closed, so [2,2] holds one point and (2,2] is rejected. The comparison unboxes
            // both values, so a null value throws.
            if (min.value() < max.value()) {
                ok = true;
            } else if (min.value().doubleValue() == max.value().doubleValue()) {
                ok = leftClosed.value() && rightClosed.value();
            }
        }
        return ok;
    }

    /**
     * Creates the range
     *
     * @return the range
     */
    protected Range createRange() {
        System.out.println("create Range: min=" + min.value());
        return new Range(min.value(), max.value(), leftClosed.value(), rightClosed.value());
    }

    /**
     * Creates a percentage-like range
     * 
     * @param sorted sorted values
     * @return the resulting percentage range
     */
    protected Range createPercentageRange(Vec sorted) {
        return new PercentageRange(sorted, min.value(), max.value(), leftClosed.value(),
                rightClosed.value());
    }

    /**
     * Sets the minimal value
     * 
     * @param min minimal value
     */
    public void setMin(double min) {
        // The text is set on the field built by min.gui(), which builds it if needed; caretUpdate
        // then checks and parses it.
        this.min.gui().get(TextFieldIF.class).setText("" + min);
    }

    /**
     * Sets the maximal value
     * 
     * @param max maximal value
     */
    public void setMax(double max) {
        this.max.gui().get(TextFieldIF.class).setText("" + max);
    }

    /**
     * Current range, a NullRange if some fields are invalid
     *
     * @return range if the fields show acceptable values
     */
    public Range value() {
        Range value;
        if (valid()) {
            value = createRange();
        } else {
            value = new NullRange();
        }
        return value;
    }

    /**
     * Checks that the range is allowed
     */
    private class ValidityCheck
            implements ChangeListener, UndoableCommand, Runnable {

        /**
         * check() can run from the constructor's callbacks before the final fields are assigned,
         * which is why they are tested for null.
         */
        private volatile boolean prevValid = false;
        private volatile boolean valid = false;

        @Override
        public void stateChanged(ChangeEvent e) {
            check();
        }

        @Override
        public void execute() {
            check();
        }

        @Override
        public void undo() {
            check();
        }

        private synchronized void check() {
            if (min != null && max != null && leftClosed != null
                    && rightClosed != null) {
                valid = valid();
            }
            // The GUI is refreshed only when validity changes, so repeated checks in the same
            // state cost nothing.
            if (valid != prevValid) {
                prevValid = valid;
                // run() calls gui(), which builds the grid if it does not exist yet.
                Background.invokeLater((Runnable) this);
            }
        }

        @Override
        public void run() {
            Color neutral = messageLabel.get().getBackground();
            messageLabel.get().setForeground(valid ? neutral : min.INVALID);
            gui().get(ButtonIF.class, "OK").setEnabled(valid);
        }
    }

    /**
     * Access to the interface
     *
     * @return interface
     */
    @Override
    public synchronized GridBag gui() {
        if (grid == null) {
            grid = new GridFactory(new Builder()).create();
        }
        return grid;
    }

    /**
     * Enables the contents of the panel
     * 
     * @param enable 
     */
    public void setEnabled(boolean enable) {
        gui().setEnabled(enable);
        // Enabling the panel would enable OK as well, so OK follows the validity last recorded by
        // the check instead.
        gui().get(ButtonIF.class, "OK").setEnabled(enable && check.valid);
    }

    /**
     * Minimal value
     * 
     * @return minimal value
     */
    public EditableDouble min() {
        return min;
    }

    /**
     * Whether minimum is included
     * 
     * @return left bound closed
     */
    public EditableBoolean leftClosed() {
        return leftClosed;
    }

    /**
     * Maximal value
     * 
     * @return maximal value
     */
    public EditableDouble max() {
        return max;
    }

    /**
     * Whether right bound is closed
     * 
     * @return right bound closed
     */
    public EditableBoolean rightClosed() {
        return rightClosed;
    }
}
