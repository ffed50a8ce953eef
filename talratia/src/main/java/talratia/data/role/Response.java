package talratia.data.role;

import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.io.Serializable;
import java.util.List;

import matrix.BVec;
import matrix.BaseVec;
import matrix.FilteredVec;
import matrix.Indicator;
import matrix.Vec;

import util.collections.IdKey;
import util.collections.Keyed;

/**
 * The Y role bound to a sample. The nested variants restrict it either by indicator or to another
 * sample.
 */
public class Response extends SampleDependentVariableRole  implements ResponseIF, 
  Keyed<IdKey>, Cloneable {
  
  //--------------------------------------
  //  СВЯЗИ КЛАССА
  //--------------------------------------
  /** Создаёт роль Y и привязывает к заданной выборке. */
  public Response(SampleIF sample) {
      super(sample);
  }
  
  public  Response(SampleIF sample, String name){
    super(sample, name);
 }
  
 public  static  Response  create(BaseVec var){
      // Binds to the current singleton sample, so CurrentData must already be created.
      return  new  Response(CurrentData.sample(), var.nameString());
 }
 public  static  Response  create(Sample sample, String name){
      return  new  Response(sample, name);
 }
  
  /** Требования к варианту Y. */
  @Override
  public String requirements() {
    return "numerical variable in " + sample().actor().nameString(); 
  }
  
  /** Всплывающая подсказка для основного элемента управления. */
  @Override
  public String tooltip() {
    return "Study variable Y";
  }
  
  /**
   Метод возвращает мнемоническое имя, используемое
   в визуальном интерфейсе пользователя.
   */
  @Override
  public String nameString() {
    return "Y Variable";
  }
  
  /**
   Задаёт мнемонический код (char), используемый
   в визуальном интерфейсе пользователя.
   */
  @Override
  public char mnemonic() {
    return 'Y';
  }


 /** Возвращает роль Y, "суженную" до заданной выборки. */
    @Override
 public ResponseIF subset(SampleIF sample){
      // The sub-role follows later actor changes of this role by variable name.
      return  new SubResponse(sample, this);
  }

 /** Создаёт клон текущего значения. */
    @Override
 public  Response  clone() throws CloneNotSupportedException{
      return  (Response)  super.clone();
  }
 
 /*  Возвращает "расширенную" роль -- независимое от текущего Y вью, включающее
     независимый вектор фильтра с заданным набором индексов. */
    @Override
 public ResponseIF  extended(List<Integer>  subset){
   // The result does not follow later changes of this role's actor; it keeps the base and the
   // indicator.
   return new ExtendedResponse(this, subset);
 }

    @Override
    public boolean isExtended(){return  false;}


 //========================================
 //  ВЛОЖЕННЫЕ КЛАССЫ
 //========================================
/*
  Вторичная роль Y -- в сущности, роль с фильтром по заданному набору индексов.
 */  
private static class ExtendedResponse extends Response implements Serializable{
  private final ResponseIF base;
  private final BVec indicator;
    private final BaseVec actor;
  public static final long serialVersionUID = 190308L;
  
  /*  Создаёт роль Y к заданной базовой роли и индикатору -- списку заданных индексов.
   */
    public ExtendedResponse(ResponseIF base, List<Integer> subset){
    super(base.sample(),  base.actor().nameString());
    this.base = base;
    // The indicator covers the base actor's dimension at construction; the listed indices must
    // fall within it.
    indicator = new Indicator(subset, base.actor().dim());
      actor = new FilteredResponse(base, indicator);
  }

  /* Возвращает отфильтрованный вектор -- базовую роль, "сужаемую" индикатором. */
  @Override
  public Vec asVec(){
    Vec vec = null;
    // A null base yields a null vector rather than an exception.
    if (base != null){
      vec = new FilteredVec(base.asVec(), indicator);
      vec.setName(base.nameString());
    }
    return vec;
  }
    /** Возвращает значение true. */
    @Override
    public boolean  isExtended(){return  true;}

    @Override
    public  void  setActor(String varName){ /* Актёр не переназначается. */ }

}

  private static  class SubResponse extends  Response implements  Cloneable{
    private final Response base;
    public SubResponse(SampleIF sample, Response base) {
        super(sample, base.actor().nameString());
        this.base = base;
        // The listener is never removed, so the base keeps this sub-role reachable.
        base.listeners().add(new BaseListener());
  }
    
    @Override
    public  SubResponse clone() throws CloneNotSupportedException{
         return (SubResponse)  super.clone();
    }
    private class BaseListener implements RoleListener<BaseVec>{
      @Override
            public void  newActor(RoleIF<BaseVec>  role){
                // Only actor changes of this sub-role's own base are followed.
                if (role == base){
                    // The actor is reselected by name in the sub-sample, so the sub-sample needs a
                    // variable with the same name.
                    setActor(base.actor().nameString());
                }
            }
        }
    
}
}
