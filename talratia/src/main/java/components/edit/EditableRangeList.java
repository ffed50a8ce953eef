/*
 * Lets the user type a comma-separated list of ranges in a single string field; when that field
 * fires its action, the text is parsed on a background task and the resulting list is handed back
 * through Background.invokeLater to the command given at construction. The interface is built
 * once, on the first call to gui(), and the builder hooks the field's action listeners to
 * OkAction.
 */
package components.edit;

import components.buttons.ButtonListener;

import talratia.exception.ErrorLogger;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.command.ParameterizedCommand;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.ToInvokeLater;
import util.gui.ButtonIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.math.Range;

/**
 * Range selected by user
 */
public class EditableRangeList
        implements Gui, Serializable {

    private final String labelText;
    private final EditableString list;
    private final double min;
    private final double max;

    @GuardedBy("this")
    private GridBag grid;
    private final ParameterizedCommand<List<Range>> okAction;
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
    public EditableRangeList(String label, Range initial,
                             ParameterizedCommand<List<Range>> okAction) {
        this.labelText = label;
        this.okAction = okAction;
        list = new EditableString(" ");
        min = initial.min();
        // max becomes the upper bound of any range written as a single number, such as "4".
        max = initial.max();
    }

    /**
     * Builds the interface
     */
    private class Builder
            implements GridBuilder {

        @Override
        public void build(GridBag grid) {
            grid.addLabel(labelText, new Rendering(0, 0).east());
            list.setToolTipText("List of ranges (examples: '1..2' = [1,2]; '2...3' = [2,3)), "
                    + "separated by commas, no blanks");
            list.setInitial("<Example: -1..0,1..3,4..6>");
            grid.add(list.gui(), 1, 0);
            // The field's action listeners are fired by the field's own OK button, so pressing it
            // is what starts the parsing.
            list.addActionListener(new OkAction());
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
            // The text is read here, before the task is submitted, so the parsing uses the text
            // present at the moment of the click.
            String text = list.value();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    List<Range> value = value(text);
                    Background.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            okAction.execute(value);
                        }
                    });
                }
            };
            Background.submit(task);
        }
    }

    /**
     * List of ranges herein contained
     *
     * @param text range of text to convert
     * @return list of ranges; parsing stops at the first badly formed number
     */
    public List<Range> value(String text) {
        // Example: "-1..0,2...3,4" gives [-1,0], then [2,3) with the right end open, then [4,max],
        // since a part with no second number takes the stored max; empty parts, as in
        // "1..2,,3..4", are skipped.
        List<Range> value = new ArrayList<>();
        if (text == null) {
            return value;
        }
        try {
            for (String range_text : text.split(",")) {
                if (range_text == null || range_text.length() == 0) {
                    continue;
                }
                boolean rightClosed = true;
                String[] parts;
                // "..." has to be tested before "..", because splitting "2...3" on ".." would
                // leave ".3" as the second number.
                if (range_text.contains("...")) {
                    parts = range_text.split("\\.\\.\\.");
                    rightClosed = false;
                } else {
                    parts = range_text.split("\\.\\.");
                }
                double first = Double.parseDouble(parts[0]);
                double last = max;
                if (parts.length > 1) {
                    last = Double.parseDouble(parts[1]);
                }
                Range range = new Range(first, last, true, rightClosed);
                value.add(range);
            }
        } catch (NumberFormatException ex) {
            // Ranges parsed before the bad number are kept, so "1..2,x..3" returns only [1,2].
            ErrorLogger.log("Wrong format");
        }
        return value;
    }

    /**
     * Access to the interface
     *
     * @return interface
     */
    @Override
    public synchronized GridBag gui() {
        // Synchronized with the @GuardedBy("this") grid, so two threads cannot both build the
        // interface.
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
        // After the whole panel is enabled, OK is enabled only while the field holds valid text.
        gui().get(ButtonIF.class, "OK").setEnabled(enable && list.isValid());
    }

}
