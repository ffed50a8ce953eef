/*
 * Builds the opening page of the application: the constructor wraps its widget layout in a small
 * GUI task, and describe() fills the page body with a title, an introduction, conditions of use
 * and release notes. The inner BaseHelp class supplies the help content that the page's HelpAction
 * receives, built as HTML fragments by chaining HtmlCode calls. Its explain, explainGui and howTo
 * methods return topic-to-content maps; explain sorts its topics by key, while the other two keep
 * the order in which topics are put. The page and its helper share no fields.
 */
package talratia.book;

import talratia.data.DataPage;
import talratia.directory.Home;
import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import util.concurrent.SmallGuiTask;
import util.html.HtmlCode;

/**
 * Front page: one spread's left side gets a help button and a link onward, and the page text is
 * supplied through the inherited add* helpers.
 */
public class FrontPage extends AbstractPageClass {

    /**
     * The constructor builds nothing directly. All widget calls sit inside the task's run method,
     * so when and on which thread they execute is governed by SmallGuiTask.
     */
    public FrontPage() {
      // Creating the anonymous task is the only statement here; nothing after it depends on the
      // widgets already existing.
      new SmallGuiTask() { public void run() {
        // Three blank labels are added before the rows, pushing the help button and the link down
        // from the top edge.
        gui().addLabel(" ");
        gui().addLabel(" ");
        gui().addLabel(" ");
        // The help button is bound to a fresh BaseHelp. All the help topics shown for this page
        // come from that helper's methods.
        gui().addNextRow(new HelpAction(new BaseHelp()),0);
        // The link is built from the DataPage class rather than an instance, so the target page is
        // identified by type.
        gui().addNextRow(new Link(DataPage.class),0);
        // The panel is enabled only after both rows exist, so it is never enabled while half
        // built.
        gui().setEnabled(true);
        // pack is the last step so that its sizing covers every label and row added above. Moving
        // it earlier would size the panel without the later components.
        gui().pack();
      }};
    }

    /**
     * The returned string is the page's display name and matches the 'Introduction' tab named in
     * the Navigate how-to text.
     */
    @Override
    public String name() { return "Introduction"; }
  
    /**
     * Fills the page body through inherited helpers; the text appears in the order of these calls.
     */
    @Override
    public void describe() {
      // The front title comes first, so it heads the page above every section.
      addFrontTitle("Talratia");
      addSectionTitle("Introduction");
      // The introduction paragraph is assembled from two sentences in a StringBuilder and added as
      // one paragraph, so the two sentences are not split apart.
      StringBuilder p1 = new StringBuilder();
      p1.append("Talratia (DOMain ESTimation) is an interactive application for domain estimation with methods such as GREG and EBLUP.  ");
      p1.append("Introduction to Talratia and theoretical background is found by pushing 'Help'.");
      addParagraph(p1.toString());
      // The section title carries inline HTML (bold and a line break), passed through unchanged.
      addSectionTitle("<b>Conditions of use</b><br>");
      addParagraph("This is free software.  No guarantees are made of its applicability or correctness. By using this software in any fashion, you are agreeing to be bound by the terms of these conditions of use:");
      addParagraph("Copyright (c) 2008-2009 Alex Example, Example Agency. All rights reserved.<br>");
      addParagraph("THIS SOFTWARE IS PROVIDED BY THE AUTHOR \"AS IS\" AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL THE AUTHOR BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OFTHE POSSIBILITY OF SUCH DAMAGE. ");
      // The release notes are added last and sit below the disclaimer paragraphs.
      addParagraph("<b>Release Notes</b>: It is advisable to launch Talratia again, if you want to change population or sample. In Windows, it might be helpful to have Task Manager (launch by Ctrl-Alt-Delete) open while running Talratia. If Talratia seems to freeze, the task manager can end processes named java.exe. "); 
    }

    /**
     * Implements Helper for this page only. As an inner class it is created by the enclosing
     * page's constructor and holds no fields of its own.
     */
    private class BaseHelp implements Helper {

      /**
       * Returns the term explanations keyed by topic. Values are typed Object because the
       * References entry is a File while every other entry is an HtmlCode.
       */
      public Map<String,Object> explain() {
        // A TreeMap orders the topics by key, not by insertion. Comparing characters, the order
        // comes out as Domain, Error reporting, Output Table, References, Report, Requirements;
        // for instance 'Report' precedes 'Requirements' because 'p' sorts before 'q'.
        Map<String,Object> map = new TreeMap<String,Object>();
        // Each entry is a new HtmlCode built by one text call, so the value is plain text with no
        // extra formatting.
        map.put("Requirements" ,
        new HtmlCode().text("Talratia requires Java JRE version 6 or higher. It is freely obtained from java.sun.com.  "
        + "Other software is not required for running Talratia unless you want to import SAS files. In that case, SAS should be in the computer.  "
        + "Talratia often requires more than 500M of memory. Monitor resolution 1280x1024 or better is preferred. "));
        map.put("Domain" ,
        new HtmlCode().text("Domain is a subset of population, such as a region or a cell in cross tabulation of variables.  "
        + "Domains are assumed here exclusive and exhaustive, that is, the domains do not overlap and every observation "
        + "belongs to one domain. A sample domain is the intersection of sample and population domain. In Talratia, domains are defined "
        + "by classification of a variable in sample and in population. "));
        // This fragment is built into a local first and put into the map on the next line. The
        // result is the same as putting it inline.
        HtmlCode errors = new HtmlCode().text("Serious errors are written into folder '\\My Talratia\\errors' (under 'My Documents', for example).  "
        + "The HTML file contains information for debugging. ");
        map.put("Error reporting",errors);
        map.put("Output Table" ,
        new HtmlCode().text("An output table contains editable title, editable description, table columns with column headers and buttons for further output. "
        + "Menu showing 'three decimals' contains options for formatting the numbers.  By checking 'Scientific notation' you see the smallest numbers in notation containing "
        + " 'E' (such as 1E-6).  Button 'Report' adds the table to HTML report file, 'Print' initiates a printing job and 'Export' exports the table as a text data file."));
        map.put("Report" ,
        new HtmlCode().text("Report is an HTML file which contains output tables added by pressing 'Report'. "
        + "This appears in folder '\\My Talratia\\output' (under 'My Documents', for example) as 'report.htm'.  All output in a session go to same report. "
        + "When a new report is created, the previous report is copied to a backup file. As a HTML file the report can be read by browsers or Microsoft Word, for example.  "
        + "Menu Report | Show Report near left upper corner shows the current report in your default browser."));
        // Only the References entry is guarded. Every text entry above has already been put, so a
        // failure here leaves those five entries in the map.
        try {
          // The PDF path is resolved under the 'help' subdirectory from Home. new File only builds
          // a path and does not check that Help.pdf exists, so an IOException can come only from
          // the Home or subdir calls.
          map.put("References", new File(new Home().subdir("help"),"Help.pdf"));
        } catch (IOException ex) {ErrorLogger.get().info("Help not found"); }
        // If locating the help directory failed, the map is returned without References and the
        // failure appears only as an info-level log message.
        return map;
      }
      
      /**
       * Returns explanations of visible interface components. A LinkedHashMap keeps the twelve
       * entries in the order they are put, from GUI down to Menu Report | Show Report.
       */
      public Map<String,HtmlCode> explainGui() {
        // Insertion order matters here: the general entries (GUI, Resolution, Help, Layout) come
        // before the menu entries, unlike the sorted map in explain.
        Map<String,HtmlCode> map = new LinkedHashMap<String,HtmlCode>();
        map.put("GUI",new HtmlCode().text("Graphical User Interface with visible components. "
        +"Talratia is used mainly by mouse. If a button name contains underscored character, "
        +"a key with that character pressed with 'Alt' down may activate the button."));
        map.put("Resolution",new HtmlCode().text("Talratia works best with resolution 1280 x 1024 or better."));  
        // The Help entry chains text, bold and p calls on one HtmlCode, so the bold topic names
        // and the closing paragraph all land in a single value.
        map.put("Help",new HtmlCode().text("Help page is context-specific.  "
        +"General Help is found on this page.  ")
        .bold("Introduction").text(" contains general description of the contents of each page. ")
        .bold("Theory").text(" introduces theoretical concepts for the methods of the page. ")
        .bold("How To...").text(" gives practical examples of how to use the interface or how to accomplish some tasks. ")
        .bold("Explain GUI").text(" explains named components such as buttons of the interface. ")
        .bold("Explain Term").text(" explains important terms. ")
        .p().text("Using help may open your default browser to view a file.  You have to close the browser window after reading."));        
        // Layout is built into a local before being put. The literal joins two spaces between
        // 'that' and 'have' because both pieces carry one.
        HtmlCode layout = new HtmlCode().text("The interface is organized into spreads that "
          + " have left side for interactions and right side for output.  ");
        map.put("Layout",layout);
        // This entry refers the reader to the 'Output Table' topic returned by explain, so
        // renaming that key there would leave this text pointing at nothing.
        map.put("Right Page",new HtmlCode().text("The right page is initially empty.  Help and output tables are shown there. See 'Output Table' under 'Explain' for details. "));
        map.put("Report",new HtmlCode().text("A table button 'Report' adds current table to the end of the report file.  "
        +"(See 'Explain' Report)."));
        map.put("Menu File | Draw",new HtmlCode().text("Opens dialog for drawing the current page to a JPG graphics file. "));
        map.put("Menu File | Exit",new HtmlCode().text("Opens dialog for exiting Talratia. "));
        map.put("Menu Help | About",new HtmlCode().text("Shows some information about Talratia. "));
        map.put("Menu Help | Show Help",new HtmlCode().text("Shows help for current page. Some larger files are not shown here. "));
        map.put("Menu Help | Print Help",new HtmlCode().text("Prints most help items for current page.  "));
        map.put("Menu Report | Show Report",new HtmlCode().text("Shows the current report. "));
        return map;
      }

      /**
       * Returns the page's introduction as a single HtmlCode. The first font call styles the
       * heading, and the second switches to a smaller size for the body that follows.
       */
      public HtmlCode introduction() {
        // Each p() starts a new paragraph and each br() a line break, so the three modelling
        // alternatives appear on separate lines inside one paragraph.
        return new HtmlCode().font("Arial",18).text("Introduction").p()
        .font("Arial",12)
        .text("Talratia is an application for domain estimation from surveys with unit-level sampling. "
        +"Domains are regions in the population, for example.  Sample data can be imported from SAS "
        +"files or text files.  Importing SAS files requires SAS but in other respects Talratia is a "
        +"stand-alone application and requires only Java JRE, version 6 or higher. ").p()
        .text("All elements should have positive inclusion probability. "
        +"Talratia cannot handle cluster sampling. ")
        .text("Accordingly, every domain has non-zero probability of containing observations in the sample, "
        +"but in a random sample some domains may not be present. Empty domains get zero HT estimates, but a GREG estimate for an empty domain is the sum "
        +"of fitted values and in mixed models, a zero random effect is assigned to an empty domain. ")
        .text("Domain estimation by HT does not strictly require a statistical model, but usually "
        +"we assume that a model holds in population.  Talratia provides three alternatives for modeling:").br()
        .text("  Linear regression model common to all domains,").br()
        .text("  Linear regression models fitted separately in each domain, and ").br()
        .text("  Linear mixed model with domain-specific random effects.").p()
        .text("A population file is required.  It can be either unit-level data set with records for every unit "
        +"in the population or sum data with records containing the domain variable and sums of auxiliary variables over domains.").p()
        .text("Domain totals or means of a study variable are estimated by HT, Hajek estimator, GREG, two types of EBLUP estimators, pseudo-EBLUP, or synthetic estimator.  "
        +"The output tables can be exported as text files or added to HTML report. ").p()
        .text("Installation has created a folder 'My Talratia' under home directory you selected (such as 'My Documents').  "
        +"'My Talratia' contains subfolders for data, help, output, errors and temporary files.  "
        +"Data folder contains the data sets imported to Talratia.   "
        +"Help folder contains files shown by Talratia Help. "
        +"Output folder contains report (see 'Report' under 'Explain Term') and exported tables.  "
        +"Error folder contains a cumulative HTML file containing errors observed so far.  "
        +"Temporary files can be deleted when Talratia is not running, if Talratia has not already deleted them. ").p()
        .text("Help page is context-specific. General advice is found on this page. "
        +"Menu Help | Show Help in the upper left corner shows most help items. ")
        .bold("Introduction").text(" contains description of the contents of each page. ")
        .bold("Theory").text(" introduces theoretical concepts for the methods of the page. ")
        .bold("How To...").text(" gives practical examples of how to use the interface or how to accomplish some tasks. ")
        .bold("Explain GUI").text(" explains named visible components. ")
        .bold("Explain Term").text(" explains concepts used on the page.");
      }

      /**
       * This helper always reports false; it returns a constant and never checks the file
       * referenced in explain.
       */
      public boolean hasFiles() {
        return false;
      }
      
      /**
       * Returns the step-by-step guides in insertion order: Navigate, Do HT, Do GREG, Do EBLUP,
       * then the exit entry.
       */
      public Map<String,HtmlCode> howTo() {
        // LinkedHashMap is used so that the guides keep the order they are put in, from navigation
        // through HT, GREG and EBLUP to exiting.
        Map<String,HtmlCode> map = new LinkedHashMap<String,HtmlCode>();
        // The navigation guide names the tabs by their display names, which pages return from
        // name() as this class does.
        HtmlCode navigate = new HtmlCode().text("The interface is organized into spreads. "
        +"A spread is selected by clicking a tab above ('Introduction','Data',...,'Domain Estimation'). "
        +"Most pages also contain buttons for selecting the next page.");
        map.put("Navigate",navigate);
        // The HT guide inserts the pi() symbol between two text calls, so the phrase reads as a
        // PPS design prefixed by that symbol within one fragment.
        HtmlCode doHT = new HtmlCode().text("To create HT estimates you go to page 'Data' and (1) import, if necessary, sample and population "
        +"data sets from SAS file or text files, (2) select the data sets to be used as sample and population, respectively. "
        +"(3) If the design is SRSWOR or STRSWOR, you can choose 'S(T)RSWOR Calculated' as design weights. Then the population file is necessary "
        +"for the automatic calculation of design weights. If the design is a ")
        .pi().text("-PPS design, you have to specify the design weight variable "
        +"but you can specify the sample as population data set.  "
        +"Then on page 'Transformation' you (4) create a classification corresponding to the domains. "
        +"(5) Select the study variable (Y Variable) on page 'Fixed Effects Model'. "
        +"(6) Go to page 'Domain Estimation' and select the classification determining the domains,"
        +"(7) check 'Use Weights in Fitting', (8) select the name of the model shown beside 'Select Model' and click 'Add'.  "
        +"(9) Select required statistics, such as domain totals and means,  and (10) push 'Calculate'.  The domain statistics appear, and "
        +"the table can be exported as text files or added to the HTML report. ");
        map.put("Do HT",doHT);
        // The GREG steps are numbered inside the string itself. Inserting a step means renumbering
        // every later number by hand.
        HtmlCode doGREG = new HtmlCode().text("To create GREG estimates you first go to page 'Data' and (1) import, if necessary, sample and "
        +"population data from SAS or text files.  The population data may be unit-level data or it contains sums of necessary x variables over the domains.  " 
        +"The variables should have identical names in sample and in population. (2) Select the sample and population data from the list of data sets, (3) select design weight " 
        +"variable in the sample and choose the sampling design.  Then on page 'Transformation' you (4) create a classification corresponding to the domains. On page 'Fixed Effects Model' "
        +"you select response and auxiliary variables for a linear regression model. " 
        +"Go to 'Domain Estimation' and (5) select the classification determining the domains,"
        +"(6) check 'Use Weights in Fitting' and select the model shown ('Regression Model 2', for example).  (7) Select estimator GREG, "
        +"(8) push 'Add', (9) select required statistics, such as domain totals and means,  and (10) push 'Calculate'.  The table of domain statistics can be exported to a text file. ");
        map.put("Do GREG",doGREG); 
        // The EBLUP guide has twelve numbered steps and depends on the mixed model fitted on
        // another page before domain estimation.
        HtmlCode doEBLUP = new HtmlCode().text("To create EBLUP estimates you first go to page 'Data' and (1) import sample and "
        +"population data from SAS files or text files.  The population data may be unit-level data or it contains sums of necessary x variables over the domains.  " 
        +"The variables should have identical names in sample and in population. (2) Select the sample and population data from the list of data sets. (3) You may select design weight " 
        +"variable in the sample and the sampling design.  Then on page 'Transformation' you (4) create a classification corresponding to the domains. On page 'Fixed Effects Model' "
        +"you select auxiliary variables for a linear regression model. The fitted regression model determines the auxiliary variables of the linear mixed model.  "  
        +"On page 'Linear Mixed Model', (5) choose the random effects in the model.  It is simplest to select the random intercepts determined by the domain classification. "
        +"(6) Fit the mixed model after selecting method 'REML'. Go to 'Domain Estimation' and (7) select the classification determining the domains,"
        +"(8) select the model fitted ('Mixed Model 1', for example). (9) Select estimator EBLUP, (10) push 'Add', (11) select required statistics, such as domain totals and means,  and "
        +"(12) push 'Calculate'.  The table of domain statistics can be exported to a text file. ");
        map.put("Do EBLUP",doEBLUP); 
        // The key keeps its trailing space as written, so any lookup of this guide by name must
        // include it.
        map.put("Exit Talratia ",new HtmlCode().text("Select menu File | Exit in the upper left corner. A dialog opens."));
        return map;
      }
      
      /**
       * Returns the theory text typed as Object. The value is always an HtmlCode.
       */
      public Object theory() {
        // The chain starts with an empty text call and then sets the font, so the styling takes
        // effect before the bold heading and the paragraphs that follow.
        return new HtmlCode().text("").font("Arial",12).bold("Theory").p()
          .text("Consider a population divided into subsets that are called domains. "
          +"The sample  is divided into corresponding subsets. Our goal is to estimate the domain "
          +"totals or means of a study variable over each domain. Sampling design provides weights  for "
          +"estimation (designs are discussed on page Data). The weights are necessary for obtaining small design "
          +"bias. HT estimator of domain total is a weighted sums of observed values over the domain. "
          +"It is design-unbiased but not very efficient. Better estimators are obtained by incorporating a model to the method. ").p()
          .text("When a statistical model is imposed on the population, it is possible to use "
          +"available information about the population. Population information about the x variables "
          +"of the model is called auxiliary information. After fitting the model to the sample we can "
          +"calculate the sums of fitted values over the domains of population. These sums are domain "
          +"estimators in their own right, but most domain estimators also incorporate observed study "
          +"variable values in the sample. The GREG estimator contains the sum of fitted values over "
          +"the population domain and the weighted sum of residuals over the sample domain.  "
          +"EBLUP(Y) estimator contains the sample domain sum of observed values.").p()
          .text("The fitting of a model can incorporate the design weights.  This has been "
          +"commonly used in GREG estimation where a linear regression model is fitted by WLS. "
          +"Lehtonen et al. (2007) have used weights also when fitting a mixed linear model to the data.")
          .p().p().bold("References").p()
          .text("Hansen, M. H. and W. N. Hurvitz (1943). On the theory of sampling from finite "
          +"populations. Annals of Mathematical Statistics 14, 333-362.").p()
          .text("Lehtonen, R. and E. Pahkinen (2004). Practical methods for design and analysis of "
          +"complex surveys. Second Edition. Wiley, Chichester.").p()
          .text("Lehtonen, R., C.-E. S\u00ef\u00bf\u00bdrndal, and A. Veijanen (2003). The effect "
          +"of model choice in estimation for domains, including small domains. "
          +"Survey Methodology 29, 33-44.").p()
          .text("Lehtonen, R., C.-E. S\u00ef\u00bf\u00bdrndal, and A. Veijanen (2005). "
          +"Does the model matter? Comparing model-assisted and model-dependent estimators "
          +"of class frequencies for domains. Statistics in Transition 7, 649-673.").p()
          .text("Lehtonen, R., Myrskyl\u00ef\u00bf\u00bd, M., C.-E. S\u00ef\u00bf\u00bdrndal, and A. Veijanen "
          +"(2007).  Estimation for domains and small areas under unequal probability sampling. "
          +"Invited paper at SAE 2007 Conference, Pisa, Italy. ").p()
          .text("Lehtonen, R. and A. Veijanen (2008). Design-based methods for estimation for domains "
          +"and small areas.  In: Rao,C.R. and Pfefferman,D. (eds.), Handbook of statistics, "
          +"vol. 29, Sample surveys: Theory, Methods and Inference.  In print.").p()
          .text("Rao, J. N. K. (2003). Small area estimation. Wiley: New York.").p()
          .text("Saei, A. and R. Chambers (2004). Small area estimation under linear and "
          +"generalized linear mixed models with time and area effects. EURAREA Consortium 2004, "
          +"Project Reference Volume, www.statistics.gov.uk/eurarea.").p()
          .text("S\u00ef\u00bf\u00bdrndal, C.-E., B. Swensson, and J. Wretman (1992). "
          +"Model assisted survey sampling. Springer-Verlag, New York. ").p()
          .text("Wu, C. and R. R. Sitter (2001). A model-calibration approach to using complete "
          +"auxiliary information from survey data. Journal of the American Statistical Association 96, 185-193.");
      }
    }  
            
  }
