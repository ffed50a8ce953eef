/*
 * Button action that selects one of the main pages of the book by its class. A static table gives
 * each supported page class its display name, which forms the button label and tooltip. Pressing
 * it runs a LinkCommand, wrapped in a GuiTask, that asks the book to select that class.
 */
package talratia.book;

import components.buttons.ButtonAction;

import talratia.Main;
import talratia.data.DataPage;
import talratia.estimation.MethodPage;
import talratia.mixed.MixedPage;
import talratia.regression.RegressionPage;
import talratia.regression.modelgroups.ModelGroupPage;
import talratia.transformations.TransformationPage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import util.command.Command;
import util.command.GuiTask;

/**
 * An action for getting to the most important pages.
 */
public class Link<T extends AbstractPageClass> extends ButtonAction {

    /**
     * Maps each page class to its display name; it is read-only after the static block, so new
     * pages must be added there.
     */
    private static final Map<Class<?>, String> names;

    static {
        HashMap<Class<?>, String> m = new HashMap<Class<?>, String>();
        m.put(FrontPage.class, "Introduction");
        m.put(DataPage.class, "Datasets");
        m.put(TransformationPage.class, "Transformations");
        m.put(RegressionPage.class, "Regression"); m.put(ModelGroupPage.class, "Model Groups"); m.put(MixedPage.class, "Mixed Models");
        m.put(MethodPage.class, "Domain Estimation");
        names = Collections.unmodifiableMap(m);
    }

    /**
     * For DataPage.class the label is "To Datasets" and the tooltip "Show page containing creation
     * of Datasets"; a class missing from names gives "To null".
     */
    public Link(Class<T> pageClass) {
        super("To " + names.get(pageClass), "Show page containing creation of " + names.get(pageClass),
                new GuiTask(new LinkCommand(pageClass)));
        setEnabled(true);
    }

    private static class LinkCommand<T extends AbstractPageClass> implements Command {

        private final Class<T> pageClass;

        public LinkCommand(Class<T> pageClass) {

            this.pageClass = pageClass;
        }

        @Override
        public void execute() {
            // Selection is by class, so it reaches whichever instance of that page the book holds.
            Main.book().setSelected(pageClass);
        }
    }
}
