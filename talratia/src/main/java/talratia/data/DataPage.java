/*
 * Builds and holds the single data page, where the user imports SAS or text data sets, keeps a
 * list of imported sets on disk, and chooses which set acts as population and which as sample,
 * along with design weights and a sampling design. The page's widgets are built lazily on the
 * first call to gui(), and that build also registers a listener on the current sample role. When a
 * new sample is chosen, that listener swaps the weights row in the grid and attaches a listener to
 * the new weights that passes each weight vector on to the design selection. Questions about
 * population and sample go to CurrentData, and data-set lookups go to the on-disk list.
 */
package talratia.data;

import talratia.book.AbstractPageClass;
import talratia.book.HelpAction;
import talratia.book.Helper;
import talratia.book.Link;
import talratia.data.imported.DataImporter;
import talratia.data.imported.ImportLauncher;
import talratia.data.imported.SasImport;
import talratia.data.imported.TextImport;
import talratia.data.role.CurrentData;
import talratia.data.role.Population;
import talratia.data.role.Sample;
import talratia.data.role.Weight;
import talratia.design.DesignSelection;
import talratia.design.SamplingDesign;
import talratia.directory.Home;
import talratia.exception.ErrorLogger;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;
import talratia.transformations.TransformationPage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import matrix.BaseVec;

import util.concurrent.Background;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.gui.ButtonIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.lists.AliasedList;
import util.patterns.Singleton;

// Main page on data.  Selection of possibly imported data sets as population or
// sample is done here.
public class DataPage extends AbstractPageClass implements DataDefiner {
	/**
	 * The constructor is private, so create() goes through this holder to get the one instance.
	 */
	private static final Singleton<DataPage> singleton = new Singleton<DataPage>(DataPage.class);
	private final ImportLauncher importer; 
	private final DataListOnDisk list;
	private final DesignSelection designChoice;
	
	/**
	 * Current weights row in the grid, or null while no such row exists; addWeightGui replaces
	 * whatever this refers to. Annotated as confined to the event thread.
	 */
	@ThreadConfined("EDT")
	private GridBag weightGui;
	/**
	 * Set once the grid has been filled, so later calls to gui() return the same grid without
	 * adding its rows a second time.
	 */
	private final AtomicBoolean guiInitialized = new AtomicBoolean(false);
	
	private DataPage() {
		// The launcher receives this page as its DataDefiner, along with one DataImporter wrapping
		// a SAS import and one wrapping a text import.
		importer = new ImportLauncher(this, new DataImporter(new SasImport()), new DataImporter(new TextImport()));
		list = new DataListOnDisk(this);
		designChoice = new DesignSelection();
	}
	
	/**
	 * Returns the instance if it was already created and creates it otherwise, so repeated calls
	 * give the same page.
	 */
	public static DataPage create() {
		if (singleton.isCreated()) {
			return singleton.get();
		}
		return singleton.create();
	}
	
	public static DataPage get() {
		return singleton.get();
	}
	
	public DesignSelection designChoice() {
		return designChoice;
	}
	
	/**
	 * Fills the grid handed over by gui(); it is run directly on the caller's thread inside the
	 * synchronized gui(), not queued as a task.
	 */
	private class CreateGui implements Runnable {
		private final GridBag grid;
		
		public CreateGui(GridBag grid) {
			this.grid = grid;
		}

		public void run() {
			// The weight gui is replaced whenever a new sample is selected.
			CurrentData.sample().listeners().add(new SampleListener());
			// Import controls and the help button share the first row; each addNextRow after that
			// appends below the previous one, so call order fixes the top-to-bottom order of the
			// page.
			grid.add(importer.gui(), 1, 0);
			ButtonIF help = grid.create(new HelpAction(new DataHelp()));
			grid.add(help, new Rendering(2, 0));
			grid.addNextRow(list.gui(), 0);
			grid.addNextRow(CurrentData.population().gui(), 1);
			grid.addNextRow(CurrentData.sample().gui(), 1);
			grid.addNextRow(CurrentData.population().cellSize().gui(), 1);
			// The weights row is added only when the sample's weight is a Weight. Otherwise
			// weightGui stays null, and a later new sample makes addWeightGui append the row
			// instead of replacing one, which places it below the design and transformation rows.
			if (Weight.class.isInstance(CurrentData.sample().weight())) {
				weightGui = Weight.class.cast(CurrentData.sample().weight()).gui();
				grid.addNextRow(weightGui, 1);
			}
			grid.addNextRow(designChoice.gui(), 1);
			grid.addNextRow(new Link(TransformationPage.class), 2);
			// Lays the grid out once every row is in place.
			grid.pack();			
		}
	}
	
	/**
	 * Builds the grid on the first call only. The method is synchronized, so two threads calling
	 * at once cannot both see the flag unset and fill the grid twice. The flag is set after the
	 * build, so a build that throws leaves it unset, and the next call tries again.
	 */
	@Override
	public synchronized GridBag gui() {
		GridBag grid = super.gui();
		if (!guiInitialized.get()) {
			new CreateGui(grid).run();
			guiInitialized.set(true);
		}
		return grid;
	}
	
	/**
	 * Hands the name straight to the design selection, which decides what an unknown name does.
	 */
	public void useDesign(String name) {
		designChoice.use(name);
	}
	
	/**
	 * Runs for each new sample. It registers a WeightListener on the given weight and creates a
	 * SmallGuiTask that puts that weight's widgets into the grid.
	 */
	private void addWeightGui(final Weight weight) {
		weight.listeners().add(new WeightListener());
		new SmallGuiTask() {
			public void run() {
				// Replaces whatever row weightGui referred to, or adds a row if there was none;
				// weightGui is then reassigned so later replacements target the current weight row.
				GridBag newWeightGui = weight.gui();
				if (weightGui == null) {
					gui().addNextRow(newWeightGui, 1);
				} else {
					gui().replace(weightGui, newWeightGui);
				}
				weightGui = newWeightGui;
				// Lays the grid out again so the swapped or added row gets its size.
				gui().packWithoutClearingContainer();
			}
		};
	}
	
	/**
	 * Passes each new weight vector chosen for the sample on to the design selection.
	 */
	private class WeightListener implements RoleListener<BaseVec> {
		public void newActor(RoleIF<BaseVec> role) {
			designChoice.newWeights(role.actor());
		}
	}
	
	/**
	 * Registered on the sample role during the grid build. Each new sample leads to a weights-row
	 * update.
	 */
	private class SampleListener implements RoleListener<DatasetIF> {		
		public void newActor(RoleIF<DatasetIF> role) {
			// Background.invokeAndWait does not return until the update has run. The cast inside
			// requires the new sample's weight to be a Weight; any other type throws
			// ClassCastException.
			Background.invokeAndWait(new Runnable() {
				public void run() {
					addWeightGui(Weight.class.cast(CurrentData.sample().weight()));					
				}
			});
		}
	}
	
	/**
	 * Duplicates are ignored. A data set that the list already reports as contained is not added
	 * again.
	 */
	public void add(DatasetIF data) {
		if (!this.contains(data)) {
			list.add(data);
		}
	}
	
	public boolean contains(String name) {
		return list.contains(name);
	}

	public boolean contains(DatasetIF data) {
		return list.contains(data);
	}
	
	public ImportLauncher importer() {
		return importer;
	}
	
	/**
	 * Same call as dataSetList(), seen here as a plain List.
	 */
	public List<DatasetIF> dataSets() {
		return list.dataSets();
	}
	
	/**
	 * Returns the result of the same list.dataSets() call as dataSets(), typed as an AliasedList.
	 */
	public AliasedList<DatasetIF> dataSetList() {
		return list.dataSets();
	}
	
	@Override 
	public Population population() {
		return CurrentData.population();
	}
	
	@Override 
	public Sample sample() {
		return CurrentData.sample();
	}
	
	public DatasetIF sampleData() {
		return sample().actor();
	}
	
	public DatasetIF populationData() {
		return population().actor();
	}
	
	/**
	 * Chooses by hasRealData(). When it is true for the population set, the population set is
	 * returned. When it is false, the sample set is returned.
	 */
	public DatasetIF primaryData() {
		return populationData().hasRealData() ? populationData() : sampleData();
	}
	
	public String title() {
		return "Data";
	}
	
	/**
	 * Uses the same "Data" string that title() and name() give.
	 */
	@Override
	public void describe() {
		addTitle(title());
	}
	
	public DataListOnDisk datalist() {
		return list;
	}
	
	public void clearDatas() {
		list.clear();
	}
	
	@Override
	public String name() {
		return title();
	}
	
	public DatasetIF get(String dataName) {
		return list.get(dataName);
	}
	
	public SamplingDesign design() {
		return designChoice.selected();
	}
	
	/**
	 * Goes through gui(), so enabling or disabling the page before it was ever shown builds the
	 * grid first.
	 */
	@Override
	public void setEnabled(boolean enable) {
		gui().setEnabled(enable);
	}	
	
	/**
	 * Help content for the page. Three insertion-ordered maps link a topic to its content, and
	 * introduction and theory texts are built on demand.
	 */
	private class DataHelp implements Helper {
		/**
		 * Step-by-step instructions by topic.
		 */
		private final Map<String, Object> howTo = new LinkedHashMap<String, Object>();
		/**
		 * Short descriptions of the page's controls by topic.
		 */
		private final Map<String, Object> explainGui = new LinkedHashMap<String, Object>();
		/**
		 * Longer background explanations by topic. One key can appear in several maps; "Import",
		 * for instance, is in all three.
		 */
		private final Map<String, Object> explain = new LinkedHashMap<String, Object>();
	
		public DataHelp() {
			// Every entry is added inside one try block. If an IOException is thrown part way, the
			// entries put before it stay, the rest are missing, and only an INFO-level message is
			// logged.
			try {
			explain.put("Import", new HtmlCode().text("Importing a data set created by SAS or a text file makes it usable by Talratia. Talratia creates its own data set containing the copies of variables in the original data.  The Talratia data sets are located in folder 'My Talratia\\data' (this directory is in 'My Documents', for example)."));	
				
			howTo.put("Import", new HtmlCode().text("Click 'Import'.  A dialog shows folders and either text files or SAS data files.  Select the correct type (menu near bottom) and navigate to the folder containing the data.  "
					+ "Select the data set and click OK.  The data file should contain only numerical data formatted using '.' as decimal separator. Missing values are not allowed. If the original data set is a SAS file, "
					        + "SAS is invoked and Talratia lets you choose the variables.  SAS is required for importing SAS files, and Talratia may ask for the location of the 'sas.exe' file. Talratia has been tested with SAS version 9.  "
							+ "Importable text file must have the list of names of variables as the first line in the file. The names can be in quotes. Each line must end with a line break. "
							+ "If importing succeeds, the name of the data set appears in the list 'Imported Data Sets'.  "));
			
			howTo.put("Inspect Data", new HtmlCode().text("Simple descriptive statistics of a data set are shown by 'Description'. The data set can be browsed, but not edited, by 'Display Data'."));			
			explainGui.put("Import", new HtmlCode().text("Imports a SAS data set or text file into Talratia.  See 'Import' under 'How To...'"));
			
			explain.put("Imported data sets", new HtmlCode().text("List of imported data sets shows data sets that have been previously imported to Talratia.  "
					         + "They can be selected as sample or population data.  "
					         + "The Talratia data sets are located in folder 'My Talratia\\data'  (this directory is under 'My Documents', for example).  "
	         				+ "The name may contain a number if some names would be otherwise identical. "));  
			explainGui.put("Description", new HtmlCode().text("Shows the list of variables and simple statistics.  "));		
			explainGui.put("Display Data", new HtmlCode().text("Displays the whole data set as a table.  Data cannot be edited."));
			explainGui.put("Delete", new HtmlCode().text("Deletes one or more data sets.  Their files are removed from the disk.  The data cannot be restored without new import."));
			
			howTo.put("Select Population", new HtmlCode().text("To select the population file, select a data set from the menu. If the population file contains sums of variables over subsets, "
	         		+ "you should select a variable  showing the size of each subset (menu 'Subpopulation size'). "));

			explain.put("Population", new HtmlCode().text("Population data set contains information about the auxiliary variables in the population.  "
					         + "This data is either unit-level data or sum-based data.  In unit-level data set each observation represents one unit.  "
	         				+ "Talratia accepts ").bold("sum-based").text(" population data set that contains sums of auxiliary variables over subsets of the population. "
	         				        + "See \"Sum-based population\" for details. The variables must have identical names in population and sample."
	        				        + "If you change the population when a model has already been fitted, please, fit the model again. "
	         						+ "It is preferable to restart Talratia with a new population."
	         						+ "Population is required even in HT in order to calculate the SRSWOR weights. "
	        						+ "In addition, the population data has to contain"
	         						+ "the domain variable. "));  
			explain.put("Sum-based Population", new HtmlCode().
						text("Sum-based  population data set contains sums of auxiliary variables over subsets. "
				         + "These subsets are here called subpopulations.  "
						 + "You must specify which variable holds the number of observations in each subset (Subpopulation Size)."
						 + "  This is used to calculate the population sizes of domains and strata. "
						+ "When Subpopulation Size is specified, Talratia treats the values of x variables in the population data as sums over subpopulations. "
						+ "Domain variable determining the domains must be defined in the same way as in the sample.  "
						+ "Naturally, its values are not sums over subpopulations. "
						+ "If the design is stratified and the strata are not identical with domains, the subpopulations must be cells in the crosstabulation of the "
						+ "stratum variable and the domain variable, and the stratum variable must be included in the data set. "
						+ "The values of variables used as x variables in the models are sums over subpopulations.  "
						+ "If random effects are associated with subsets different from domains, the variables defining those subsets must be included in the crosstabulation. "
						+ "Time variable for time effects requires similar approach. "
						+ "The crosstabulation may then become so large that a unit level population is  preferable. "
						+ "Crosstabulation is easy in the case of a hierarchy of classifications. "
						+ "For example, consider NUTS4 regions, each of which is always contained within one NUTS3 region. "
						+ "Suppose we use NUTS4 regions as domains. "
						+ "Then we can define a population data set consisting of (NUTS4 x strata) subpopulations  and still "
						+ "use random effects associated with NUTS3 regions, as Talratia is able to calculate the population size of each NUTS3 domain from the data. "
						+ "The NUTS3 identifier must then be in the population set.  "
						+ "This also implies that it is acceptable to use a finer classification than is needed, as long as each subpopulation is contained within one domain. "
						+ "For example, if domains are NUTS3 regions,  the population data set can be constructed using NUTS4 subsets. "
						+ "The opposite is not true: if domains are NUTS4 regions, NUTS3 regions are not proper subpopulations.")); 
			explainGui.put("Population", new HtmlCode().text("Select a data set from the menu.  "));		
			explainGui.put("Sample", new HtmlCode().text("Select a data set from the menu.  "));		
			
			explain.put("Sample", new HtmlCode().
					        text("In sample the study variable is known. "
					        + "Sampling design has determined the design weights.  "
					        + "The sampling design  is used in variance estimation, but "
					        + "only the weights are needed for estimation of domain totals and means. "
					        + "HT and GREG always use design weights, EBLUP may use weights when the mixed model is fitted to the sample."));
			
		    howTo.put("Select Sample", new HtmlCode().
		    			text("Select first the data set from the menu. "
		    					+ "You should select the design weight variable (menu 'Design Weights'). "
		    					+ "Sampling design (menu 'Sampling Design') is required for variance estimation.    "));
		    
		   howTo.put( "Specify Domains", new HtmlCode()
		    			.text("The sample and population data sets must have a common variable that is used to define the domains. "
		    					+ "The variable is classified on page 'Transformations' "
		    					+ "and the classification is chosen at page 'Domain Estimation'."));
	    	
		   explainGui.put("Subpopulation size", new HtmlCode().text("In sum-based population, this variable shows the size of each subset."));
		   explain.put("Subpopulation size", new HtmlCode().text("In sum-based population, this variable shows the size of each subset."));
		   // Some topics point to a PDF in the help subfolder of the Home directory instead of
		   // HTML text. So the values in these maps are either HtmlCode or File objects.
		   explain.put("Variables common to sample and population", new File(new Home().subdir("help"), "Help.pdf"));
		   explain.put("Design Weights", new HtmlCode().
		    		text("Inverses of inclusion probabilities in the sampling design (unit-level only). These are used in HT, GREG, and pseudo-EBLUP.  "
		    				+ "Weights are typically larger than one, but Talratia accepts all positive variables.  "
		    				+ "Default value is 'Calculated S(T)RSWOR'. "
		    				+ "This means that Talratia calculates the weights as sampling fractions using the population and sample sizes. "
		    				+ "Weight variable is ignored under S(T)RSWOR design. "
		    				+ "The weights are used in HT, GREG, and pseudo-EBLUP. "
		    				+ "Moreover, they are used in fitting the mixed model by REML-W or ML-W."
		    				));
		   explainGui.put("Design Weights", new HtmlCode().text("Variable determining the design weights.  It must be positive."));
			
		   explain.put("Strata", new HtmlCode().text("Subsets of population in stratified sampling. These can agree with the domains. "
					+ "Talratia interprets each distinct value of the strata variable as a stratum. "
					+ "If strata are defined, the sampling design is interpreted as stratified sampling with design applied independently in each stratum."));
			
		   explainGui.put("Strata", new HtmlCode().text("This variable defines the strata in stratified sampling.  Each distinct value is interpreted as a stratum. "));
		   explain.put("Sampling design", new HtmlCode().text("Specifies how the sample was drawn. Default is S(T)RSWOR. "
		            + "Under this design, ' Talratia calculates the design weights under SRSWOR and STRSWOR using population and sample sizes and ignoring the weight variable. "
		    		+ "If sampling is stratified, strata sizes are taken into account. "
		    		+ "The design weights are used in HT, GREG, and pseudo-EBLUP. "
		    		+ "Moreover, they are used in fitting the mixed model by REML-W or ML-W."
		    		+ "By defining the stratum variable you use a stratified version of the design. "
		    		+ "If your design is not included, variance estimator can perhaps be approximated by Hajek's variance estimator."));
		   
		   explain.put("Poisson sampling",  new File(new Home().subdir("help"), "Help.pdf"));
		   // The key is the string form of HtmlCode built from pi() followed by "-PS", so this
		   // topic's key is generated markup rather than literal text.
		   explain.put(new HtmlCode().pi().text("-PS").toString(),  new File(new Home().subdir("help"), "Help.pdf"));
		   explain.put("Numerical instability with large Y", new HtmlCode().text("If the range of Y is in tens of thousands, the mixed model fitting algorithm is not always numerically stable. "
		    		+ "Warning about singular matrix may be shown, but the calculations may also seemingly succeed. The Y variable should be scaled so that its values are smaller than 1000."));
		   
		   explainGui.put("Sampling design", new HtmlCode().text("Options for sampling design. "));
		   explainGui.put("To Transformations", new HtmlCode().text("Shows the next page."));
			} catch (IOException ex) { ErrorLogger.get().log(Level.INFO, "Help not found"); }
		}
		
		@Override
		public boolean hasFiles() {
			return false;
		}
		
		/**
		 * Builds a new HtmlCode on every call.
		 */
		public HtmlCode introduction() {
		return new HtmlCode().
		text("Here you import SAS data sets and text data sets into Talratia.  "
		+ "Talratia stores imported data sets in folder 'My Talratia\\data' (under 'My Documents', for example). "
		+ "There each data set has its own folder containing text files of variables.  "
		+ "Data imported in previous sessions are shown in a list.  Simple statistics are available by 'Description' "
		+ "and data sets can be browsed by 'Display Data'. ");
		}
		
		/**
		 * Built anew on each call. Each p() closes one paragraph before the next text run starts.
		 */
		public HtmlCode theory() {
		return new HtmlCode().text("Effective domain estimation requires both sample and population information.  "
		+ "The sample contains the values of study variable y and design weights. If a statistical model is imposed on the data, "
		+ "then population data is used to calculate sums of fitted values over domains. The domain variable should be in the population "
		+ "data. It is straightforward to use a unit-level population data set. In the case of linear models, it suffices to know the domain sums of auxiliary "
		+ "(x) variables. The population data set may therefore contain sums over subsets of domains. Variables referring to identical concepts should have identical "
		+ "names in sample and population.").p()		
		.text("Sampling design options include SRSWOR,  STRSWOR, Poisson sampling and approximation of ").pi().text("-PS by Hajek's method. "
		+ "All of these are unit-level sampling designs. In Poisson sampling, the inclusion probabilities vary and sample size is random; in ").pi().text("-PS sampling the sample size is fixed. "
		+ "The second-order inclusion probabilities are calculated from the design weights, and their input is not possible. "
		+ "If the sampling design is PPS, then Hajek's").pi().text("-PS approximation may be good enough for variance estimation. ").p()
		.text("Hajek's approximation of the second-order inclusion probabilities is used with Hajek's variance estimator, "
		+ "which is given as an option for certain domain estimators. If design is S(T)RSWOR, Talratia calculates the weights as sampling fractions "
		+ "depending on sample and population sizes irrespective of the choice of design variable.  ").p()
		.text(" If you define the stratum variable, the sampling design S(T)SRSWOR is regarded as STRSWOR "
		+ "and samples in different strata are assumed independent. ");
		}
		
		/**
		 * Returns the map itself, not a copy, so changes made by a caller affect this help object.
		 */
		public Map<String, Object> howTo() {
		return howTo;
		}
		
		public Map<String, Object> explainGui() {
		return explainGui;
		}
			
		public Map<String, Object> explain() {
		return explain;
		}
}
}
