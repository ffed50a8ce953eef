/*
 * Dataset role for population data that owns a CellSize role and caches the population size as the
 * sum of the cell-size vector. init computes that sum and attaches a SizeUpdater to the CellSize
 * role, which recomputes it whenever the cell-size actor changes. The size and cellSize fields are
 * guarded by the instance lock. subset wraps this role in a SubPopulation over the given record
 * indices.
 */
package talratia.data.role;

import talratia.data.Dataset;
import talratia.data.DatasetIF;
import talratia.data.IntegerVariablesInData;
import talratia.data.NullData;
import talratia.roles.DataRole;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import matrix.BaseVec;
import matrix.IVec;

import util.concurrent.GuardedBy;
import util.lists.AliasedList;

//============================================================
//  КЛАСС
//============================================================
public class Population extends DataRole implements PopulationIF, Cloneable, Serializable{
//  ДАННЫЕ
//--------------------------------------
  @GuardedBy ("this") private  CellSize cellSize;
                                    @GuardedBy ("this") private int size;
  public static final long serialVersionUID = 190308L;

//  КОНСТРУИРОВАНИЕ
//--------------------------------------
    public Population(DatasetIF data) {
        super(data);
        // The CellSize gets this role as its dataset role, so it reacts to dataset changes here
        // and offers integer variables drawn from this role.
        cellSize = new CellSize(this, new IntegerVariablesInData(20, this).list());
        init();
    }
    /** Конструирует роль для заданного датасета. */
    public  static  Population create(DatasetIF data){
        return  new  Population(data);
    }
    public Population(AliasedList<DatasetIF> list) {
        super(list);
        cellSize = new CellSize(this, new IntegerVariablesInData(20, this).list());
      init();
    }
    /** См. {@link #create(talratia.data.DatasetIF) create}. */
 public  static  Population create(AliasedList<DatasetIF> list){
       return  new  Population(list);
 }
/*
Инициализирует размер генеральной совокупности: подсчитывает его как сумму элементов вектора
размеров ячеек, а затем заводит слушателя, который будет следить за изменением размеров ячеек.
*/
 private void init(){
       // init must run after cellSize is assigned, since calculateSize reads it. With cell sizes
       // 3, 1, 4 the initial size is 8.
       size = calculateSize();
      RoleListener<BaseVec> sizeUpdater = new SizeUpdater();
      cellSize().listeners().add(sizeUpdater);
 }
    
  public synchronized CellSize cellSize(){
      return cellSize;}

  @Override
  public String nameString() {
      return  "Population Data";
  }
  
  @Override
  public String tooltip(){
      return  "Contains information about population (such as domain sums of x variables)";
  }
  @Override
  public char mnemonic() {
      return 'P';
  }

 /** Возвращает истинное значение. */
 public boolean accept(DatasetIF actor) {
      return true;
  }

 public  Color color() {return Dataset.color();}
 public  String requirements(){return  "";}

/** Возвращает "пустые" данные Talratia. */
  public DatasetIF nullActor() {
      // A new NullData object is returned on each call.
      return new NullData();
   }
 
/**
Возвращает объект SubPopulation, созданный на базе текущей
генеральной совокупности и введённого списка индексов.
*/
public PopulationIF subset(List<Integer> sub) {
      return  new SubPopulation(this, sub);
  }
  
  /** Создаёт клон этой генеральной совокупности. */
  @Override
  public  Population clone() throws CloneNotSupportedException{
      // The copy's cellSize is replaced by a clone so the two populations do not share one
      // CellSize. This lock is taken first, then the copy's lock.
      Population retValue = (Population)  super.clone();
      synchronized (this){
      synchronized (retValue){
          retValue.cellSize = (CellSize)  this.cellSize.clone();
      }
      }
      return  retValue;
  }

    /** Пересчитывает размер, если он равен 0 или 1; иначе возвращает сохранённый. */
    @Override
    public synchronized int size(){
        if (size == 0 || size == 1){
            size = calculateSize();
        }
        return  size;
    }


private class  SizeUpdater  implements RoleListener<BaseVec>{

    @Override
    public void newActor(RoleIF<BaseVec> role) {
     synchronized (Population.this){
        // Locks the outer Population, matching the guard on size.
        Population.this.size = calculateSize();
     }
    }
}

private synchronized  int calculateSize(){
    // When no size variable is chosen, asVec gives ones, so the size equals the record count; for
    // example, 5 records give 5.
    return  cellSize.asVec().sum();
}

@Override
public int size(Collection<Integer>  subset){
  // Computed anew on each call from the current cell-size vector, without using or updating the
  // cached total.
  IVec cellSize = this.cellSize().asVec();
  return cellSize.sum(subset);
}

}
