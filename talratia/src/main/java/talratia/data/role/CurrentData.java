package talratia.data.role;

import talratia.data.DatasetIF;
import talratia.data.VariablesInData;
import talratia.design.StratumVariable;
import talratia.exception.ErrorLogger;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.util.logging.Level;

import util.concurrent.GuardedBy;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.lists.AliasedList;
import util.patterns.Singleton;

//============================================================
//  КЛАСС
//============================================================
/**
Синглетон {@code CurrentData} -- центральный объект для управления данными в пакете
<i>Talratia</i>.
*/
public class CurrentData implements Gui{

//  ПОЛЯ
//------------------------------------------------------------

   @GuardedBy ("this") private GridBag grid;

// РОЛИ
//------------------------------------------------------------
private final Sample sample;
private final Population  population;

//  СИНГЛЕТОН
//------------------------------------------------------------

private static final Singleton<CurrentData> singleton =
   new Singleton<CurrentData>(CurrentData.class);

//  КОНСТРУИРОВАНИЕ
//------------------------------------------------------------
//-Создаёт роли генеральной совокупности, переменной страт и выборки
//-на основе заданного набора датасетов.
private CurrentData(AliasedList<DatasetIF> list) {
   population = Population.create(list);
   population.listeners().add(
      new RoleListener<DatasetIF>(){
         public void newActor(RoleIF<DatasetIF> role){
            // The message is logged only when real data is being replaced, not on the first
            // assignment.
            if (role.previousActor() != null) {
               if (role.previousActor().hasRealData()) {
                  ErrorLogger.get().log(Level.INFO,
                     "If you have already fitted models, "
                     + "please, fit them again before domain estimation.");
               }
            }
         }
      });
   // The stratum variable must exist before the sample is created. Its choices are drawn from the
   // population with the argument 20; the sample is built last because it depends on the
   // population.
   StratumVariable.create(population,
      new VariablesInData(20, population).list());
   sample = Sample.create(population, list);
}

/** Логическое значение "синглетон CurrentData создан", или нет. */
public static boolean isCreated(){return singleton.isCreated();}
/**
Создаёт соответствующий синглетон с наличными датасетами; возвращает
созданный текущий объект ролей.
*/
public static CurrentData create(AliasedList<DatasetIF> list) {
   // Creation goes through the singleton holder, which decides whether a repeated call builds a
   // new instance.
   return singleton.create(list);
}
/** Создаёт синглетон с единственным датасетом. */
public static CurrentData create(DatasetIF data){
    return create(new AliasedList<DatasetIF>(data));
}
/**
Создаёт синглетон с единственным датасетом и назначает его в качестве
выборочных и обзорных данных.
*/
public static CurrentData createAndSet(DatasetIF data){
    CurrentData current = create(new AliasedList<DatasetIF>(data));
    // Both roles are then pointed at the same dataset, so the single dataset serves as both sample
    // and population.
    CurrentData.sample().setActor(data);
    CurrentData.population().setActor(data);
    return current;
}

//  ИНТЕРФЕЙС GUI
//----------------------------------------
/* Возвращает элемент GUI -- таблицу, содержащую A) выборочные данные, B) данные
   генеральной совокупности.
   Выполняет конструирование таблицы при первом вызове метода, если это требуется,
   иначе возвращает созданную ранее таблицу.
*/
public synchronized GridBag gui(){
   if (grid == null){
      grid = new GridFactory(new GuiBuilder()).create();
   }
   return grid;
}

// «ИНСТАЛЛЕР» ДЛЯ ЭЛЕМЕНТА «СОСТОЯНИЕ ДАННЫХ»
//--------------------------------------
private class GuiBuilder implements GridBuilder{
    /* Заполняет GUI-представление двумя UI-таблицами. */
    public void build (GridBag grid){
        // The population table is added before the sample table.
        grid.add(population.gui());
        grid.add(sample.gui());
    }
}

//  РОЛИ
//----------------------------------------
/** Возвращает выборочные данные. */
public static Sample sample(){return singleton.get().sample;}
/** Возвращает данные о генеральной совокупности. */
public static Population population() {return singleton.get().population;}
/**
 Возвращает наличные данные, которые лучше отнести к разряду "главных" --
 данные о генеральной совокупности, если они доступны, или данные выборки.
*/
public static DatasetIF primary(){
    DatasetIF data;
    // When the population has no real data, the sample is returned even if it is empty too.
    if (population().actor().hasRealData()) {
        data = population().actor();
    } else {
        data =  sample().actor();
    }
    return  data;
}
/**
 * Shortcut to the Y role of the current sample; it requires the singleton to exist.
 */
public static ResponseIF response(){return sample().response();}

}
