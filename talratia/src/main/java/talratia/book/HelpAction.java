/*
 * Makes the Help button for a page. Each press builds a new Help from the page's Helper, records
 * it as the application-wide current help, and puts its GUI into the current page's output area.
 * The Print Help menu prints whichever help was recorded last.
 */
package talratia.book;

import components.buttons.ButtonAction;

import talratia.Main;

import java.util.concurrent.atomic.AtomicReference;

import util.command.Command;

public class HelpAction extends ButtonAction{
    
    /**
     * Shared by all HelpAction instances; null until the first Help is shown, and each new Help
     * replaces the previous one.
     */
    private static final AtomicReference<Help> current = new AtomicReference<>();
    
    public HelpAction(Helper helper){
        super("Help","Show help on the right page", new HelpCommand(helper));
    }
    
    public static Help current(){
        return current.get();
    }
    
    private static class HelpCommand implements Command{
        private final Helper helper;
        
        public HelpCommand(Helper helper){
            this.helper = helper;
        }
        
        @Override
        public void execute(){
            Help help = new Help(helper);
            current.set(help);
            Main.book().currentPage().setOutput(help.gui().container());
        }
    }
}
