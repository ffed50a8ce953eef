package talratia.transformations;

import javax.swing.table.DefaultTableModel;

import talratia.output.TableContainer;

/**An empty table without ornaments, closing the list of tables of the variable sheet. */
public class EmptyTabulation extends TableContainer
   {
    /**constructor */
    public EmptyTabulation()
      {super(new DefaultTableModel()); }
   }
