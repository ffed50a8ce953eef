/*
 * Provides the one Session page of the book. The page owns a single Session and, on the first gui
 * call, places that Session's Save and Restore panel next to a help button, with a link to the
 * data page below. SessionHelp supplies the texts passed to the help button. create and get share
 * one Singleton, and the page's GridBag comes from the base class.
 */
package talratia.session;

import talratia.book.AbstractPageClass;
import talratia.book.HelpAction;
import talratia.book.Helper;
import talratia.book.Link;
import talratia.data.DataPage;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import util.gui.ButtonIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.patterns.Singleton;

public class SessionPage extends AbstractPageClass {

    /**
     * The single instance shared by create and get; create builds it through this Singleton.
     */
    private static final Singleton<SessionPage> singleton
            = new Singleton<>(SessionPage.class);
    /**
     * One Session for the life of the page, so its models list and secondPhase flag carry over
     * between Save and Restore clicks.
     */
    private final Session session;
    private final AtomicBoolean guiInitialized = new AtomicBoolean(false);
    
    private SessionPage() {
        session = new Session();
    }
    
    public static SessionPage create() {
        // Returns the existing instance when there is one, so repeated create calls yield the same
        // page.
        if(singleton.isCreated()) return singleton.get();
        return singleton.create();
    }

    public static SessionPage get() { return singleton.get(); }

    /**
     * Lays out the page content in the GridBag from the base class. gui calls run directly, on the
     * calling thread.
     */
    private class CreateGui implements Runnable {
        private final GridBag grid;
        
        public CreateGui(GridBag grid) { this.grid = grid; }
        
        @Override
        public void run() {
            
            // Session's panel goes at (1, 0) and the help button at (2, 0), then the data page
            // link on the next row. pack runs after all three are added.
            grid.add(session.gui(), 1, 0);
            ButtonIF help = grid.create(new HelpAction(new SessionHelp()));
            grid.add(help, new Rendering(2, 0));
            grid.addNextRow(new Link(DataPage.class), 2);
            grid.pack();
        }
    }
    
    @Override
    public synchronized GridBag gui() {
        GridBag grid = super.gui();
        // The flag keeps the content from being added again on later calls. Because gui is
        // synchronized, two threads cannot both see it false and build the content twice.
        if(!guiInitialized.get())
        {
            new CreateGui(grid).run();
            guiInitialized.set(true);
        }
        return grid;
    }      
    
    /**
     * Both name and the page title come from here.
     */
    public String title() {
        return "Session";
    }

    @Override
    public void describe() {
        addTitle(title());
    }    

    @Override
    public String name() { return title(); }
    
    @Override
    public void setEnabled(boolean enable) {
        // Goes through gui, so enabling or disabling the page first builds its content if that has
        // not happened yet.
        gui().setEnabled(enable);
        
    }
    
    /**
     * Help content, built in the constructor into three insertion-ordered maps keyed by topic or
     * button label. howTo stays empty, and theory is empty text.
     */
    private class SessionHelp implements Helper {
        private final Map<String, Object> howTo
                = new LinkedHashMap<>(),
          explainGui = new LinkedHashMap<>(),
          explain = new LinkedHashMap<>();

        public SessionHelp() {
       
        explain.put("Session", new HtmlCode().text("A Talratia session is "
            + "the period of activity using Talratia, starting from launching "
            + "Talratia and ending with exiting "
            + "(cf. http://en.wikipedia.org/wiki/Login_session). "
            + "The currently chosen elements of Talratia, such as population, "
            + "sample and auxiliary variables in the regression model"
            + " can be considered the state of session.  Part of this state "
            + "can be stored in a file.  It is possible to restore the saved "
            + "state during current session or in a new session.  For "
            + "example, after restoration, population and sample are same "
            + "as in the saved session. The list of imported data sets is "
            + "already permanent, and it is automatically restored when "
            + "Talratia is launched."));
        
        // This list tells users what save stores, so it goes out of date whenever setModels gains
        // or loses a model.
        explain.put("Saved State", new HtmlCode().text("Part of the state of "
            + "current session can be saved in a file for later use:")
            .list(Arrays.asList(new String[]{"Name of population", "Name of sample",
            "Subpopulation size variable", "Weight variable", 
            "Stratum variable", "Design",
            "Classifications", "Y variable",
            "Using of weights in regression",
            "List of auxiliary variables in regression model"}))
            .p().br().text("Mixed models are not restored."
            + " Note that only the names of data sets and variables are saved. "
            + "If the set of imported data sets has changed, a data set with "
            + "identical name is chosen. "
            + "Then the variables of the regression model only have same names "
            + "but not same contents as in the saved session."));
        
        // The keys are the same texts as the Save and Restore button labels in Session.createGui.
        explainGui.put("Save",
            new HtmlCode().text("Saves partially the current state "
            + "of session. Previously saved state is overwritten."));

        explainGui.put("Restore", new HtmlCode().text("Restores the most "
            + "recently saved state from a file."));
        }
        
        @Override
        public HtmlCode introduction() {
            return new HtmlCode().text("It takes some time to describe "
                + "the design and to build classifications and regression "
                + "models in Talratia. It is inconvenient to repeat this in "
                + "the next session. Here you can save some "
                + "selections done during current session. For example, "
                + "it is possible to save the names of selected data sets "
                + "and other information shown on page 'Data'. Saved state "
                + "can be restored from a file in the next session. ");
        }

        @Override
        public HtmlCode theory() {
            return new HtmlCode().text("");
        }

        @Override
        public Map<String, Object> howTo() { return howTo;  }

        @Override
        public Map<String, Object> explainGui() { return explainGui; }

        @Override
        public Map<String, Object> explain() { return explain; }

        @Override
        public boolean hasFiles() { return false; }
    }
    
}
