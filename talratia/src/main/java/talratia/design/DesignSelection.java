/*
 * Lets the user pick a sampling design from a combo box and keeps track of which one is active.
 * Three designs are built once from the current sample, population, weights and stratum variable
 * and cached: SrsWor as the default, PoissonSampling and Berger. The GUI grid is created lazily on
 * the first gui() call. Choosing an item clears the in-use flag of every design and then sets it
 * on the chosen one, and selected() reports the combo box's current item.
 */
package talratia.design;

import talratia.data.role.CurrentData;
import talratia.session.SessionStateful;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import matrix.BaseVec;

import util.concurrent.SmallGuiTask;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelImpl;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.patterns.HolderProxy;

/** The user can select one implementor of SamplingDesign.
  * 
  */
public class DesignSelection implements Serializable,SessionStateful
  {
    protected static final long serialVersionUID=71207L;
    
    private GridBag grid;
    /**
     * Filled only when the grid is built, so sessionModel() and newWeights() need gui() to have
     * run first.
     */
    private final AtomicReference<ComboBoxIF> box;
    private final DesignClass defaultDesign;
    private final StratumVariable strata;
    /**
     * Cache of the design list, filled by the constructor's call to implementors().
     */
    private List<DesignClass> designs;
    
    public DesignSelection() 
      { strata=StratumVariable.get();
        defaultDesign=new SrsWor(
          CurrentData.sample().actor(),
          CurrentData.population().actor(),
          CurrentData.sample().weight(),
          StratumVariable.get().actor()
        );
        box=new AtomicReference();
        implementors();
      }


    /**
     * Synchronized so concurrent callers share one grid; the builder runs only on the first call.
     */
    synchronized public GridBag gui()
      { if (grid==null)
          { grid=new GridFactory(new GuiBuilder()).create(); }
        return grid;
      }


    /**
     * The Poisson and Berger objects are built once and kept, so every design keeps its state
     * between calls.
     */
    private List<DesignClass> implementors()
      { if (designs!=null)
          { return designs; }
        // The insertion order fixes the indexes used by use(int): 0 is the default SrsWor, 1
        // Poisson and 2 Berger.
        List<DesignClass> list=new ArrayList();
        list.add(defaultDesign);
        list.add(new PoissonSampling(
          CurrentData.sample().actor(),
          CurrentData.population().actor(),
          CurrentData.sample().weight(),
          StratumVariable.get().actor()
        ));
        list.add(new Berger(
          CurrentData.sample().actor(),
          CurrentData.population().actor(),
          CurrentData.sample().weight(),
          StratumVariable.get().actor()
        ));
        designs=list;
        return list;
      }

      
    public Object sessionModel()
      { return box.get().getModel(); }
      
    
    private class GuiBuilder implements GridBuilder
      { 
        public void build(GridBag grid)
          { grid.add(strata.gui(),0,0);
            grid.addLabel(
              new HtmlCode().font("Arial",14).text("Sampling Design:").toString(),
              new Rendering(0,1).east(),
              4);
            // The model lists the cached design objects, so flags set through the box reach the
            // same instances that use(int) and use(String) change.
            ComboBoxModelImpl<SamplingDesign> model=new ComboBoxModelImpl(implementors());
            box.set((ComboBoxIF)grid.create(model));
            grid.add(
              (ComponentIF)box.get(),
              "selectionBox",
              new Rendering(1,1).setFill("HORIZONTAL"));
            // The default is selected before the listener is attached, so no item event handles it
            // and use() is called directly instead.
            box.get().setSelectedItem(defaultDesign);
            defaultDesign.use();
            box.get().addItemListener(new Listener());
          }
      }
          
    
    /**
     * An index outside the list leaves every design unused.
     */
    public void use(int index)
      { int k=0;
        for (DesignClass choice : implementors())
          { if (k==index) 
              { choice.use(); }        
            else 
              { choice.dontUse(); }
            k++;
          }
      }

    
    /**
     * Matches on name(); if several designs shared a name, each of them would be marked in use.
     */
    public void use(String name)
      { for (DesignClass choice : implementors())
          { if (choice.name().equals(name))
              { choice.use(); }        
            else 
              { choice.dontUse(); }
          }
      }

    
    private class Listener implements ItemListener
      { public void itemStateChanged(ItemEvent e)
          { if (e.getStateChange()==e.SELECTED)
              { DesignClass design=(DesignClass)box.get().getSelectedItem();
                // Clearing every flag first and setting the chosen design afterwards matters: in
                // the reverse order the loop would clear the new choice too.
                for (DesignClass choice : implementors()) 
                  { choice.dontUse(); }
                design.use();
              }
          }
      }      
      

    /**
     * The argument is not read; the method fetches the selected design inside a SmallGuiTask and
     * marks it in use again.
     */
    public void newWeights(BaseVec actor)
      { final HolderProxy<DesignClass> proxy=
          new HolderProxy<DesignClass>(null);
        new SmallGuiTask()
          { public void run() 
              { proxy.set((DesignClass)box.get().getSelectedItem()); }
          };
        proxy.get().use();      
      }


    public StratumVariable strata() { return strata; }
    
      
    /**
     * Starts from the default design, which is returned while no combo box exists; otherwise the
     * holder takes the box's current item.
     */
    public SamplingDesign selected()
      { final HolderProxy<SamplingDesign> selected=
          new HolderProxy(defaultDesign,SamplingDesign.class);
        new SmallGuiTask()
          { public void run()
              { if (box.get()!=null)
                  { selected.set(
                      (SamplingDesign)box.get().getSelectedItem()); 
                  }
              }
          };
        return selected.get();
      }

      
  }
