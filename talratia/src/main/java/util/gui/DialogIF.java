/*
 * Adds dialog operations to a container: packing, showing, disposing, modality, close behavior,
 * bringing to front, and access to its DialogModel, title and closing Action.
 */
package util.gui;

import javax.swing.Action;

public interface DialogIF extends ContainerIF {

    public void pack();

    public void setVisible(boolean b);

    public void dispose();

    public void setResizable(boolean resizable);

    public void setModal(boolean modal);

    public void setDefaultCloseOperation(int operation);

    public DialogModel model();

    public void toFront();

    public String title();

    public Action closer();
}
