package talratia.data.role;

import talratia.data.Dataset;
import talratia.data.DatasetIF;
import talratia.data.NullData;
import talratia.roles.DataRole;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

import util.concurrent.GuardedBy;
import util.lists.AliasedList;

/**
 * Data role for the sample, owning its weight and Y roles. Both of these are bound to this sample
 * when it is constructed.
 */
public final class Sample  extends DataRole implements SampleIF, Serializable, Cloneable{

  @GuardedBy ("this")  private WeightIF weight;
  @GuardedBy ("this")  private ResponseIF response;
  public static final long serialVersionUID = 190308L;

/* Конструирует выборку, используя заданный датасет, и связывает её с
   заданной совокупностью.
 */
 private Sample(DatasetIF data,  PopulationIF population) {
     super(data);
     // Weights are tied to the population given here, so a later population replacement is not
     // seen.
     weight = new Weight(this, population);
     response = new Response(this);
  }
 /* Конструирует выборку по списку датасетов. */
 private Sample(Population population, AliasedList<DatasetIF> list) {
     super(list);
     weight = new Weight(this, population);
     response = new Response(this);
 }

 public  static  Sample  create(DatasetIF data){
    // Uses the singleton's population, so CurrentData must already exist.
    return create(data, CurrentData.population());
 }
 public  static  Sample  create(DatasetIF data, PopulationIF population){
    return  new  Sample(data, population);
 }
 public  static  Sample create(Population population, AliasedList<DatasetIF>  list){
     return  new Sample(population, list);
 }

 /**
  Возвращает роль Y, предназначенную для использования в визуальном интерфейсе
  пользователя при назначении вариации.
  */
 public synchronized ResponseIF response() {
    return response;
 }
 /**
  Возвращает роль весов, предназначенную для использования в визуальном интерфейсе
  пользователя при назначении вариативных весов.
  */
public synchronized WeightIF weight(){
    return weight;}

 /**
  Метод возвращает мнемоническое имя, используемое
  в визуальном интерфейсе пользователя.
  */
 public String nameString() {
      return "Sample";
      }


 /**
  Строка с кратким описанием роли -- всплывающая подсказка для основного
  элемента управления.
  */
 public String tooltip() {
      return "Use as sample";
      }

 /**
  Задаёт мнемонический код (char), используемый
  в визуальном интерфейсе пользователя.
  */
 public char mnemonic() {
      return 'S';
      }

 public  Color color() {return  Dataset.color();}
 public  boolean accept(DatasetIF actor){return  true;}
 public  String requirements(){return  "";}

/** Возвращает "пустые" данные Talratia. */
 public DatasetIF nullActor() {
      return new NullData();
   }

/**
  Возвращает объект SubSample, созданный на базе текущей выборки и
  введённого списка индексов.
  */
 public SampleIF subset(List<Integer> sub) {
      return  new SubSample(this, sub);
 }

@Override
public SampleIF subset(List<Integer> sub, PopulationIF population){
    return  new SubSample(this, sub, population);
}

 /** Клонирование текущей выборки. */
 @Override
 public  Sample clone() throws CloneNotSupportedException{
      Sample retValue = (Sample)  super.clone();
      synchronized (this){
          // Weight and Y are cloned so that the copy does not share mutable roles with the
          // original.
          retValue.weight = this.weight.clone();
          retValue.response = this.response.clone();
      }
      return  retValue;
 }


@Override
public  void setEmpty(){
    super.setEmpty();
    // Clearing the sample also clears Y and the weights, so neither keeps referring to old
    // variables.
    response.setEmpty();
    weight.setEmpty();
}

@Override
public  void setEmpty(boolean notify){
    super.setEmpty(notify);
    // Y and weight are cleared with their default notification, whatever the value of notify.
    response.setEmpty();
    weight.setEmpty();
}

@Override
public void setActor(DatasetIF actor, boolean notify){
    super.setActor(actor, notify);
}




}
