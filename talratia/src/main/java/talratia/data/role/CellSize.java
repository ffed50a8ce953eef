/*
 * Role that chooses which integer variable of a dataset gives the number of unit observations
 * behind each population record. A built-in constant actor of ones stands for unit-level data. The
 * first constructor offers listed variables plus that constant in a combo box; the second wraps a
 * fixed vector without a GUI. A DataListener on the dataset role picks, on each dataset change,
 * the variable named like this role, falling back to the constant. asVec turns the chosen actor
 * into an IVec, which Population sums to get its size.
 */
package talratia.data.role;

import talratia.data.CompositeVariable;
import talratia.data.DatasetIF;
import talratia.data.DynamicConstantIVec;
import talratia.data.imported.VariableFileIF;
import talratia.roles.Role;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;
import talratia.roles.RoleWithComboBox;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import matrix.BVec;
import matrix.BaseVec;
import matrix.IVec;
import matrix.NumberSource;
import matrix.Statistics;

import util.contract.PreCondition;
import util.lists.AliasedList;
import util.name.MutablyNamed;
import util.name.NameListener;

public class CellSize extends RoleWithComboBox<BaseVec> implements NameListener, Serializable {

//  ДАННЫЕ
//--------------------------------------
    private  final Role<DatasetIF> data;
    /**
     * Constant vector of ones whose length follows the dataset role. It is used as the actor when
     * no size variable is chosen.
     */
    private final  BaseVec nullActor;
  public static final long serialVersionUID = 190308L;

//  КОНСТРУИРОВАНИЕ
//--------------------------------------
    public CellSize(Role<DatasetIF> data, AliasedList<BaseVec> list) {
        super(list, BaseVec.class);
        this.data = data;
        // The control is enabled only while the dataset role holds real data; DataListener keeps
        // this setting in step on later dataset changes.
        gui().setEnabled(data.actor().hasRealData());
        // Added at index 0 of the listener container, whereas the second constructor appends its
        // listener.
        data.listeners().add(0, new DataListener());
        nullActor = new NullActor();
        addOption(nullActor);
        // The constant starts out selected, so each record counts as size 1 until a variable is
        // picked.
        setActor(nullActor);
    }
    /** Конструирует роль без элемента управления для заданного вектора. */
    public  CellSize(Role<DatasetIF> data, IVec var){
        // The given vector becomes the actor; nullActor is created but is not added as an option.
        super(var, BaseVec.class, Role.Style.WITHOUT_GUI);
        this.data = data;
        data.listeners().add(new DataListener());
        nullActor = new NullActor();
    }

   /**
    Проверяет, может ли переменная определять размер ячейки.
    Ей должны быть присущи все следующие признаки: условие, введённое в метод
    {@code isNumerical}, принадлежность типу Integer, Byte, Short,
    отсутствие составного характера, минимальное значение, не меньшее единицы.
    */
    @Override
   public boolean accept(BaseVec var) {
        // The constant actor is accepted whatever its numeric flag. For other variables, a Short
        // variable with values 2, 5, 1 passes; the same variable containing a 0 fails the minimum
        // test, and a Long variable fails the type test whatever its values.
        boolean accept = var.isNumerical();
        if (var.equals(nullActor)){
            accept = true;
        } else {
            List<Class> list = new ArrayList<Class>();
            list.add(Integer.class);
            list.add(Byte.class);
            list.add(Short.class);
            accept &= list.contains(var.type());
            accept &= !(var instanceof CompositeVariable);
            accept &= new Statistics(var).min() >= 1;
        }
        return accept;
   }
   @Override
   public String requirements() {
      return "positive integer variable (values >=1 )in " + data.actor().nameString();
   }

   public  Color color(){return Color.blue;}

   @Override
   public String tooltip() {
      return "The number of observations in the sums of population records";
   }

   @Override
   public String nameString() {
      return "Subpopulation Size";
    }

   @Override
   public char mnemonic() {
      return 'R';
   }

   public String description(){
       StringBuilder builder = new StringBuilder();
       builder.append("<b> Subpopulation Size </b> defines the number of observations used to ");
       builder.append("calculate sums of each record in population data set.  ");
       builder.append("If there is only one record per domain, ");
       builder.append("the domain size is the product of Subpopulation Size and ");
       builder.append("the record's frequency.");
      return  builder.toString();
   }

    public CellSize subset(Role<DatasetIF> data, final List<Integer> subsetArg){
        // subsetArg must have one entry per record of the new dataset role. It is copied so that
        // later changes to the caller's list do not alter the indices the listener uses.
        PreCondition.checkR(data.actor().dim() ==subsetArg.size(),  "Dimensions");
        final List<Integer> subset = new ArrayList<Integer>(subsetArg);
        final CellSize sub = new CellSize(data, this.asVec().sub(subset));
        // On each later actor change of this role, the new actor is sliced again with the same
        // indices and set on the sub-role, so the subset follows the parent's choice.
        listeners().add(new RoleListener<BaseVec>(){
            @Override
            public void newActor(RoleIF<BaseVec> role){
                sub.setActor((CellSize.this.asVec().sub(subset)));

            }
        });
        return  sub;
    }

    @Override
        protected void update(BaseVec actor){
            BaseVec var;
            // An actor whose name exists in the dataset is replaced by the dataset's own variable
            // of that name before the base update; otherwise the actor is used as given.
            if (data.actor().contains(actor.nameString())){
                var = data.actor().variable(actor.nameString());
            } else {
                var = actor;
            }
            super.update(var);
        }
    @Override
    public final BaseVec nullActor() {
        return  nullActor;
    }

private class DataListener implements RoleListener<DatasetIF>{
    @Override public void newActor(RoleIF<DatasetIF> role){
        DatasetIF data = role.actor();
        // The check covers roles whose gui() returns null. Otherwise the dataset's real-data flag
        // enables or disables the control.
        if (gui() != null) {
        gui().setEnabled(data.hasRealData());
        }
        // A dataset holding a variable named like this role gets that variable as actor. Otherwise
        // the constant of ones is chosen, so a variable from the previous dataset does not stay
        // selected.
        if (data.contains(nameString())){
            setActor(data.variable(nameString()));
        } else {
            setActor(nullActor);
        }
    }
}

    /**
     Возвращает пересчёт актёра в целочисленный вид.
     Если актёр является пустым (null), возвращается вектор единиц.
     */
    public IVec asVec(){
        IVec created;
        // An IVec actor is returned as is. A null actor yields a fresh constant of ones, and any
        // other actor is cast to NumberSource and converted.
        if (actor() instanceof IVec) {
        created = (IVec) actor();
        } else if (actor() == null) {
           created =  new IVec(new NullActor());
        } else {
        created = new IVec((NumberSource) actor());
        }
        return  created;
    }

private class NullActor extends DynamicConstantIVec{
    private  static  final  String NAME = "Unit-level data";
    public NullActor() {super(NAME, 1);}
    @Override
    public String toString(){return  NAME;}

    /**
     * The dimension is read from the dataset role on each call, so the constant of ones matches
     * the record count of the current dataset; its missing mask is all false.
     */
    @Override public int dim(){return data.actor().dim();}
    @Override public BVec missing(){ return BVec.falsity(dim());}

    public VariableFileIF file() {return  null;}
    public void doubleClicked() {}

    @Override
    public  boolean delete(DatasetIF datasetIF){return  false;}
}

/**
 При переименовании поля Subpopulation Size, изменять соответствующее наименование
 в элементе управления.
 */
@Override
public void nameChanged(MutablyNamed named){
    updateGui();
}

}
