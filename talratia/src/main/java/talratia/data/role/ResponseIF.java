package talratia.data.role;

import talratia.roles.RoleIF;
import talratia.roles.RoleListener;
import talratia.session.SessionStateful;

import java.io.Serializable;
import java.util.List;

import matrix.BaseVec;
import matrix.Vec;

import util.listeners.ListenerContainer;

/**
 Родовое представление роли «Y» при «сужении»(«subset») внутренних данных.
 */
public  interface ResponseIF extends RoleIF<BaseVec>, Cloneable, Serializable, SessionStateful{
    /**
     * Numeric view of the current Y values; an extended role returns it filtered.
     */
    Vec asVec();
    /** Выборка, с которой связана роль.*/
    SampleIF sample();
    @Override
    String  nameString();    
    @Override
    boolean  isEmpty();    

    /**
     * Selects the actor by variable name in the bound sample.
     */
    void  setActor(String varName);
    void  setActor(Vec actor);
    BaseVec  actor();
    
    @Override
    ListenerContainer<RoleListener<BaseVec>> listeners();
    
    /**
     * Restricts this role to the given sample, typically a subset of the current one.
     */
    ResponseIF subset(SampleIF sample);    

    ResponseIF  clone() throws CloneNotSupportedException; 

    /*  Возвращает "расширенную" роль -- независимое от текущего Y вью,
         включающее
         независимый вектор фильтра с заданным набором индексов.
   */
    ResponseIF extended(List<Integer>  subset);
    
    /**
     * True only for filtered views created by extended.
     */
    boolean isExtended();
    
}
