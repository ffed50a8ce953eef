/*
 * Dialog that keeps only a visibility flag and passes every container operation to the panel of
 * its DialogModel. Window operations such as pack, dispose, setModal, setResizable and toFront do
 * nothing here. The close action hides the dialog, so isShowing then reports false.
 */
package quaneria;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;

import util.gui.ComponentIF;
import util.gui.DialogIF;
import util.gui.DialogModel;

public class DialogImpl extends ComponentImpl implements DialogIF
{
private final DialogModel model;
/**
 * Atomic, so the flag can be set and read from any thread without locking.
 */
private final java.util.concurrent.atomic.AtomicBoolean visible = new java.util.concurrent.atomic.AtomicBoolean(false);

/**
 * The model is not checked for null, and every title and panel call goes through it, so callers
 * must pass a non-null model.
 */
public DialogImpl(DialogModel model)
   {
   this.model = model;
   }

@Override public void setVisible(boolean setVisible)
   {
   if(setVisible)visible.set(true); else
      visible.set(false);
   }

@Override public void dispose()
   {
   }

@Override public void pack()
   {
   }

/**
 * Reports only the last value given to setVisible, not any real on-screen state.
 */
@Override public boolean isShowing()
   {
   return visible.get();
   }

@Override public DialogModel model()
   {
   return model;
   }

@Override public void setResizable(boolean b)
   {
   }

@Override public void setModal(boolean b)
   {
   }

@Override public String toString()
   {
   return "A dialog";
   }

@Override public void toFront()
   {
   }

@Override public String title() { return model().title(); }

@Override public void setDefaultCloseOperation(int operation) { }

/**
 * Components are added to the model's panel, so the dialog itself holds no children.
 */
@Override public Component add(Component comp)
   {
   return model().panel().add(comp);
   }

@Override public ComponentIF add(ComponentIF comp)
   {
   return model().panel().add(comp);
   }

@Override public void remove(ComponentIF comp)
   {
   model().panel().remove(comp);
   }

@Override
public void remove(Component comp)
{
model().panel().remove(comp);
}

@Override
public boolean contains(ComponentIF comp)
{
return model().panel().contains(comp);
}

@Override
public List<ComponentIF> getGuiComponents()
{
return model().panel().getGuiComponents();
}

@Override
public void validate()
{
model().panel().validate();
}

@Override
public void removeAll()
{
model().panel().removeAll();
}

@Override
public void repaint()
{
model().panel().repaint();
}

/**
 * Each call builds a fresh Closer bound to this dialog.
 */
@Override public Action closer()
   {
   return new Closer();
   }

/**
 * Action labelled "Close" that closes its enclosing dialog.
 */
private class Closer extends AbstractAction
   {
   public Closer()
      {
      putValue(NAME, "Close");
      putValue(SHORT_DESCRIPTION, "Close this dialog");
      }

   @Override public void actionPerformed(ActionEvent e)
      {
      // Hiding comes first and clears the flag; dispose is empty here, so the visible effect is
      // that isShowing turns false.
      DialogImpl.this.setVisible(false);
      DialogImpl.this.dispose();
      }
   }
}
