/*
 * Keeps the class of the chosen estimation method and builds a small panel with a labelled combo
 * box of the provider's methods and a Fit button. The combo box listener stores the selected
 * item's class in an atomic reference, which starts as the class of the provider's default method.
 * Both start methods read that class, ask the provider for an algorithm, block in
 * waitForPermission and then start it. The panel is built on the first gui() call and reused after
 * that.
 */
package talratia.algorithms;

import components.buttons.ButtonAction;

import talratia.models.EstimationMethodIF;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import swinggui.list.ComboBoxListener;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.ToInvokeLater;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelImpl;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;

public class MethodChoice implements Gui, Serializable {

	/** Gui used to choose the method */
	@GuardedBy("this")
	private transient GridBag grid;
	/**
	 * Copy of the provider's method list, taken at construction; it backs the combo box model, and
	 * delete empties it.
	 */
	private final CopyOnWriteArrayList<EstimationMethodIF> methods;
	/** Class of currently selected method     */
	@GuardedBy("this")
	private final AtomicReference<Class<? extends EstimationMethodIF>> methodClass;
	private final AlgorithmProvider algorithmProvider;
	
	public static final long serialVersionUID = 190308L;
	
	
	/** Creates a new instance of MethodChoice */
	public MethodChoice(AlgorithmProvider algorithmProvider) {
		this.algorithmProvider = algorithmProvider;
		methods = new CopyOnWriteArrayList<EstimationMethodIF>(algorithmProvider.methods());        
		// Seeded from the default method, so start works even before any panel has been built or a
		// selection made.
		methodClass = new AtomicReference<Class<? extends EstimationMethodIF>> (algorithmProvider.defaultMethod().getClass());
	}
	
    public synchronized void delete(){
    	grid.setVisible(false);
    	grid.clear();
        methods.clear();
    }
	
    /**
     * Creates the Gui.Used alsto create a dialog. 
     */
    public synchronized GridBag gui(){
        // Creation happens under the object lock, so concurrent callers share one panel instead of
        // building two.
        if(grid == null){
			GridFactory factory = new GridFactory(new GuiCreation());
			grid = factory.create();
        }
        return grid;
    }
    
    private class GuiCreation implements GridBuilder {
		public void build(GridBag grid){
            grid.addLabel("Fit By:", new Rendering(0, 0).east(), 4);
            ComboBoxIF methodSelection = grid.create(new ComboBoxModelImpl(methods));
            grid.add(methodSelection, "selection", new Rendering(1, 0).west().fillHorizontal());
            methodSelection.setToolTipText("Method used to fit the model");
            methodSelection.addItemListener(new MethodSelector());
            // Shows the default method as selected, the same one methodClass was seeded with.
            methodSelection.setSelectedItem(algorithmProvider.defaultMethod());

			ButtonAction fitting = new Fitting();
            grid.addNextRow(fitting, 1);
		}
    }
    
    /**
     * Starts the estimation algorithm. Runs the algorithm in background when allowed. 
     */
    public Future<Boolean> start(){
		final EstimationAlgorithm algorithm = algorithmProvider.algorithm(methodClass.get());
		// The calling thread blocks here until the provider gives permission; the algorithm was
		// already looked up from the class read at call time.
		algorithmProvider.waitForPermission();
		Future<Boolean> solved = algorithm.start();
		algorithm.show();
		return solved;
    }
	
    /**
     * Starts the estimation algorithm. Runs the algorithm in background when allowed. The algorithm is shown later.
     */
    public Future<Boolean> startWithoutGui(){
		final EstimationAlgorithm algorithm = algorithmProvider.algorithm(methodClass.get());
		algorithmProvider.waitForPermission();
		Future<Boolean> solved = algorithm.startWithoutGui();
		// Unlike start, showing the algorithm is deferred through Background.invokeLater rather
		// than done inline.
		Runnable later = new Runnable(){
			public void run(){
				algorithm.show();
			}
		};
		Background.invokeLater(later);
		return solved;
    }
    
    /**
     * The button to fit the model
     */
    private class Fitting extends ButtonAction implements Command {
	    public Fitting(){
			super("Fit", "Fit the model");
			add(this);
	    }
		
		@ToInvokeLater public void execute(){
			start();
		}
		
    }
	
    /** Listener for method selector */
    private class MethodSelector extends ComboBoxListener<EstimationMethodIF>{
	    public MethodSelector(){
			super(EstimationMethodIF.class);
	    }
		
	    /**
	     * Only the class is kept, so later starts ask the provider for an algorithm of that class
	     * rather than reusing the selected instance.
	     */
	    public void execute(EstimationMethodIF selection){
			methodClass.set(selection.getClass());
	    }
    }   
	
}
