/*
 * Shows a dialog that stacks each random effect's own correlation-model gui above an Accept
 * button, built once into a grid and then reused. show() denies the model's fit permission and
 * disables the random-part gui before making the dialog visible. After that, it passes each
 * effect's correlation-selection gui, and then the dialog's grid, to the targeted commands under
 * their target states. OkAction hides the dialog and restores both permission and gui, so it needs
 * show() to have stored the dialog first.
 */
package talratia.mixed;

import components.buttons.ButtonAction;

import talratia.mixed.effects.RandomEffectVec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import util.command.Command;
import util.command.Task;
import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.concurrent.ToInvokeLater;
import util.exceptions.InternalException;
import util.gui.ButtonIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * dialog for insertion of correlation model of random effect
 * can be empty if no effects are modelled (logistic regression, lognormal)
 *
 */
public class EffectModelDialog implements Gui, Commandable, Serializable
{
  /**
   * Copied into an unmodifiable list, so later changes to the caller's list do not change which
   * effects the dialog shows.
   */
  @Immutable private final List<RandomEffectVec> effects;
  /**
   * Transient, so it is not serialized; set by show() and read by OkAction, which would fail on an
   * empty reference if Accept ran before show().
   */
  private final transient AtomicReference<DialogIF> dialog;
  @GuardedBy("this") private GridBag grid;
  private final TargetedCommands commands;
  private final Expectations expectations;
  
  public static final TargetState 
    effectDialogShowing      = new TargetState("Effect Model Dialog Open"),
    correlationModelShowing = new TargetState("Correlation Model Gui Open");
  private final MixedModel model;
  
  public static final long serialVersionUID = 190308L; 

  public EffectModelDialog(MixedModel model, List<RandomEffectVec> effects) 
  {
    this.model = model;
    this.effects = Collections.unmodifiableList(new ArrayList<RandomEffectVec>(effects));
    
    dialog = new AtomicReference<DialogIF>();
    commands = new TargetedCommands();
    expectations = new Expectations();
  }
  
  public synchronized GridBag gui()
  {
    // Built only on the first call; show() calls gui() twice and relies on getting the same grid
    // both times.
    if (grid == null)
      grid = new GridFactory(new GuiBuilder()).create();
    
    return grid;
  }

  private class GuiBuilder implements GridBuilder
  {
    public void build(GridBag grid)
    {
      ButtonAction ok = new ButtonAction("Accept", "Accept current choices",Task.create(new OkAction()));
      
      ok.setEnabled(true);
      
      /*
       * adds gui for all effects
       */
      for (RandomEffectVec effect: effects)
      {
        // Each row is placed relative to grid.lastRow(), so effects appear in list order, one
        // below the other.
        grid.add(effect.gui(), 0, grid.lastRow()+2);
      }
      
      try
      {
        ButtonIF button = grid.create(ButtonIF.class, ok);
        button.setEnabled(true);
        grid.addNextRow(ok, 3);
      }
      catch (RuntimeException exr) 
      { 
        // Unchecked exceptions pass through unchanged; only checked ones from grid.create are
        // wrapped.
        throw exr; 
      }
      catch (Exception ex)  
      { 
        throw new InternalException("Correlation dialog not created", ex); 
      } 
    } 
  }
  
  public void show()
  {
    // Fit permission stays withdrawn until OkAction gives it back.
    model.denyFitPermission();
    
    String title = "Talratia - Models of Random Effects";
    
    for (RandomEffectVec effect: effects) {
      effect.initGui();
    }
    
    DialogModel dmodel = new DialogModel(null, title, gui());
    
    dialog.set(gui().create(dmodel));
    
    model.randomPart().disableGui();
    
    dialog.get().setVisible(true);
    
    for (RandomEffectVec effect: effects)
    {
      // Guis are initialized again after the dialog is visible, before the correlation-model
      // commands run on them.
      effect.initGui();
      effect.commands().execute(correlationModelShowing, effect.correlationSelection().gui());
    }
      
    commands.execute(effectDialogShowing, gui());
  }
  private class OkAction implements Command
  {
    @ToInvokeLater 
    public void execute() 
    {
      // Closing here is the only place that gives fit permission back and enables the random
      // part again; closing by other means leaves both as show() left them.
      dialog.get().setVisible(false);
      model.giveFitPermission();
      model.randomPart().enableGui();
    } 
  }

  public void add(TargetedCommand command) 
  {
    commands.add(command); 
  }

  public void add(Expectation expectation) 
  {
    expectations.add(expectation);   
  }
}
