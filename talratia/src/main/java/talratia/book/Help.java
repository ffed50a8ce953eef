/*
 * Builds the help view for the page that is current when it is made, and lets that help be saved
 * and printed. The constructor runs GuiCreation through Background.invokeAndWait. GuiCreation puts
 * the Helper's introduction and theory (each a File or HtmlCode) into two tabs and turns each of
 * the Helper's three maps into a list-and-panel tab. It also appends the introduction, the theory
 * and the maps' HtmlCode values to the shared field all. print() later runs PrintAction in the
 * background, which loads all into helpToPrint, writes it to an HTML file named after the page and
 * opens the print dialog. The printing system then calls print(Graphics, ...), which paints
 * helpToPrint.
 */
package talratia.book;

import talratia.Main;
import talratia.directory.Output;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import swinggui.text.SwingEditorPane;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.ThreadConfined;
import util.gui.EditorPaneIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.GuiResources;
import util.gui.LabelIF;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.ListModelImpl;
import util.gui.ScrollPaneIF;
import util.gui.TabbedPaneIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

public class Help implements Serializable, Printable {

    private final Helper contents;
    private transient GridBag grid;
    /**
     * Subtracted from the book's preferred output width when sizing the tabs; with a preferred
     * size of 1000x800 the tabs get 950 pixels wide and, after MARGIN_HEIGHT, 600 high.
     */
    private static final int MARGIN = 50;
    private static final int MARGIN_HEIGHT = 200;
    @ThreadConfined("EDT")
    private transient TabbedPaneIF combined;
    @ThreadConfined("EDT")
    private final HtmlCode all;
    @ThreadConfined("EDT")
    private transient EditorPaneIF helpToPrint;
    /** The page whose Help button made this help; the printed file is named after it. */
    private String page;
    private static final long serialVersionUID = 301107L;

    /**
     * The helper is kept so that GuiCreation can read it; gui() returns the grid that GuiCreation
     * stores, so the GUI work has to be done before the constructor returns.
     */
    public Help(Helper contents) {
        this.contents = contents;
        this.all = new HtmlCode();
        
        Background.invokeAndWait(new GuiCreation());
        
        
    }

    public GridBag gui() {
        return grid;
    }

    private class GuiCreation implements Runnable {
        @Override
        public void run() {
            grid = new GridBag();
            // Taken from whichever page is current while the help is built, so the saved file is
            // named after that page even if the user has moved on when printing.
            page = Main.book().currentPage().name();
            LabelIF header = grid.createLabel("Help                                                 ", GuiResources.font().smallBoldTitle());
            grid.add(header, new Rendering(0, 0).setSize(1, 1).setFill("BOTH"));
            EditorPaneIF intro = new SwingEditorPane("text/html", "");
            intro.setEditable(false);
            String text = "";
            try {
                Object introduction = contents.introduction();
                // A File introduction is read as HTML text; anything else is cast to HtmlCode. On
                // a read failure helpError is called and text keeps its earlier value.
                if (introduction instanceof File){
                    text = readFile(introduction);
                }
                else {
                    text = ((HtmlCode)contents.introduction()).toString();                };
                }
            catch (IOException | DontContinueException ex) {
                helpError();
            }
            intro.setText(text);
            // The text shown in the tab is also appended to all, so the printout holds the same
            // introduction as the screen.
            all.text(text).p().p();
            ScrollPaneIF iscroller = grid.create(ScrollPaneIF.class);
            iscroller.setViewportView(intro);
            EditorPaneIF theory = new SwingEditorPane("text/html", "");
            theory.setEditable(false);
            try {
                if(contents.theory() instanceof File){
                    text = readFile(contents.theory());
                }
                else {
                    text = ((HtmlCode)contents.theory()).toString();
                }
            }
            catch (IOException | DontContinueException ex) {
                helpError();
            }
            theory.setText(text);
            all.text(text).p().p();
            ScrollPaneIF tscroller = grid.create(ScrollPaneIF.class);
            tscroller.setViewportView(theory);
            combined = grid.create(TabbedPaneIF.class);
            combined.addTab("Introduction", iscroller);
            combined.addTab("Theory", tscroller);
            grid.add(combined, new Rendering(0, 3).setSize(3, 3));
            ListWithPanel howTo;
            try {
                // The three map tabs each follow the same pattern: the helper is asked for the map
                // twice, once for the list tab and once for the printable copy. An IOException
                // leaves that tab out while the later tabs are still added, giving at most the
                // order Introduction, Theory, How To..., Explain GUI, Explain Term.
                howTo = new ListWithPanel(contents.howTo());
                appendToCode(all, "Instructions for common tasks", "How To ", contents.howTo());
                combined.addTab("How To...", howTo.gui().container());
            }
            catch (IOException ex) {
                helpError();
            }

            ListWithPanel explainGui;
            try {
                explainGui = new ListWithPanel(contents.explainGui());
                appendToCode(all, "Graphical components", "", contents.explainGui());
                combined.addTab("Explain GUI", explainGui.gui().container());
            }
            catch (IOException ex) {
                helpError();
            }

            ListWithPanel explain;
            try {
                explain = new ListWithPanel(contents.explain());
                appendToCode(all, "Key concepts", "", contents.explain());
                combined.addTab("Explain Term", explain.gui().container());
            }
            catch (IOException ex) {
                helpError();
            }

            Dimension preferred = Main.book().preferredOutputSize();
            // Every tab area gets the same minimum size: the preferred output size less MARGIN in
            // width and less MARGIN_HEIGHT in height.
            Dimension dim = new Dimension((int) preferred.getWidth() - MARGIN, (int) preferred.getHeight() - MARGIN_HEIGHT);
            iscroller.setMinimumSize(dim);
            tscroller.setMinimumSize(dim);
            combined.setMinimumSize(dim);
            grid.pack();
        }

        private void helpError() {
            
        }

        /**
         * Adds a section heading and then, in the map's key order, each HtmlCode value under the
         * bold title followed by the bold key. For example, title "How To " and key "Import data"
         * give "How To Import data" above its text. File values are skipped, which is why the
         * printed header says separately distributed help files are left out.
         */
        private void appendToCode(HtmlCode code, String sectionTitle, String title, Map<String, ?> map) {
            code.p().p().h2(sectionTitle);
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value instanceof HtmlCode) {
                    code.p().bold(title).bold(key).br().append((HtmlCode) value);
                }
            }
        }

        /**
         * One help tab: a single-selection list of the map's keys beside an HTML pane that shows
         * the entry for the selected key. Its own grid field is built lazily under synchronization
         * on the first gui() call.
         */
        private class ListWithPanel implements Gui {

            private GridBag grid;
            private final Map<String, ?> map;
            @ThreadConfined("EDT")
            private ListIF<String> list;
            @ThreadConfined("EDT")
            private EditorPaneIF panel;

            public ListWithPanel(Map<String, ?> map) {
                this.map = map;
            }

            @Override
            public synchronized GridBag gui() {
                if (grid == null) {
                    grid = new GridFactory(new GuiBuilder()).create();
                }
                return grid;
            }

            private class GuiBuilder implements GridBuilder {

                @Override
                public void build(GridBag grid) {
                    ListModelIF<String> listModel = new ListModelImpl<>(map.keySet());
                    list = grid.create(listModel);
                    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    list.addListSelectionListener(new Listener());
                    ScrollPaneIF scroller = grid.create(ScrollPaneIF.class);
                    scroller.setViewportView(list);
                    grid.add(scroller, new Rendering(0, 0).setSize(2, 4));
                    panel = new SwingEditorPane("text/html", "");
                    grid.add(panel, new Rendering(2, 0).setSize(2, 4));
                    Dimension dim = Main.book().preferredOutputSize();
                    // List and pane each take half of the width left by MARGIN and 200 pixels less
                    // height than the tabs. With a preferred size of 1000x800 this is (1000 - 50)
                    // / 2 = 475 wide and 800 - 200 - 200 = 400 high.
                    dim = new Dimension((int) (dim.getWidth() - MARGIN) / 2, (int) dim.getHeight() - MARGIN_HEIGHT - 200);
                    panel.setPreferredSize(dim);
                    scroller.setPreferredSize(dim);
                    scroller.setMinimumSize(dim);
                    panel.setMinimumSize(dim);
                }
            }

            private class Listener implements ListSelectionListener {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Looks up the value for the selected key; an HtmlCode value is shown in the
                    // pane.
                    Object text = map.get(list.getSelectedValue());
                   if (text instanceof File){
                       System.out.println("try read " + text.toString());
                      readFile(text);
                       
                   }
                   else {
                    panel.setText(((HtmlCode) text).toString());
                   }
                }
            }
        }
    }

    /**
     * Saves the collected help as an HTML file and then prints it. helpToPrint is filled first
     * because print(Graphics, ...) paints that pane.
     */
    private class PrintAction implements Command {

        @Override
        public void execute() {

            FileWriter writer = null;
            try {
                helpToPrint = grid.create(EditorPaneIF.class);

                helpToPrint.setText(all.toString());
                // Written into the output directory as Help.<page>.htm, the same name HelpShower
                // opens.
                File file = new Output().file("Help." + page + ".htm");
                writer = new FileWriter(file);
                // Prepends a heading naming the page and a note in a smaller font, so the saved
                // file differs from the printed pane, which shows all alone.
                HtmlCode code = new HtmlCode().font("Arial", 18).text("Talratia help for page " + page);
                code.font("Arial", 12).text("(Help files distributed separately are not included here)").p().p();
               
                code.append(all);
                writer.write(code.toString());
               }
                
                
            catch (IOException exp) {
            }
            finally{
                try {
                    if (writer != null){
                        writer.close();
                    }
                }
                catch (IOException exp){
                    
                }
            }
    // Reached whether or not the file was written, since write errors are caught above; printing
    // starts only if the user confirms the print dialog, and print failures are logged.
    PrinterJob printJob = PrinterJob.getPrinterJob();
    printJob.setPrintable(Help.this);

    if (printJob.printDialog()) {

      try {

        printJob.print();

      }

      catch (Exception ex) {

       ErrorLogger.log("Table not printed", ex);

      }

    }

  }
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Only page index 0 exists, so the whole help is drawn on a single page; returning
        // NO_SUCH_PAGE for index 1 ends the job.
        int returnValue = Printable.NO_SUCH_PAGE ;

       if (pageIndex == 0){
            // Do the printing ...
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setPaint(Color.black);
            // The pane is in no window, so it is laid out on the printable area of the page.
            helpToPrint.setSize(new Dimension((int) pageFormat.getImageableWidth(),
                                              (int) pageFormat.getImageableHeight()));
            // Moves the origin to the printable area so the pane is not drawn into the paper
            // margins.
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            helpToPrint.paint(g2);
            returnValue = Printable.PAGE_EXISTS;
        }

        return returnValue;
  }

  /**
   * Runs PrintAction through Background.submit rather than on the caller's thread; the Print Help
   * menu item calls this on the most recent help.
   */
  public void print(){
      Background.submit(new Runnable(){
          @Override
          public void run() {
              new PrintAction().execute();
              
          }
          
      });
  }

  /**
   * Returns the text of a File. A non-File argument, or an IOException while opening or reading,
   * logs "No help found" at INFO level and throws DontContinueException instead of returning.
   */
  public static String readFile(Object object) {
        boolean error = false;
       StringBuilder content = new StringBuilder();
        if (!(object instanceof File)){
            error = true;
        }
        else {
            File file = (File) object;
            BufferedReader reader = null;
            URI uri = null;
            try {
                uri = file.toURI();
                // The file is also opened in the desktop browser before it is read, so each call
                // shows the file outside the application as well.
                Desktop.getDesktop().browse(uri);
                reader = new BufferedReader(new FileReader(file));
                String line;
                while (( line = reader.readLine()) != null) {
                    // Lines are joined without separators, so lines "a" and "b" become "ab"; for
                    // HTML this merges words split across lines.
                    content.append(line);
                }
            }
            catch (IOException ex) {
                error = true;
            }
            finally{
                if (reader != null){
                    try {
                        reader.close();
                    }
                    catch (IOException ex){
                        Logger.getLogger(Help.class.getName()).log(Level.SEVERE,null,ex);
                    }
                }
            }
        }
        if (error) {
            ErrorLogger.get().log(Level.INFO, "No help found");
            throw new DontContinueException();
        }
        return content.toString();
       
    }
}
