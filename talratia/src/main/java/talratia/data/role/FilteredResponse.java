/*
 * Read-only view of a response role's current actor in which observations outside an indicator
 * read as zero. Type, missing values, name, dimension and name listeners are delegated to the
 * role's actor at call time, so the view follows any reassignment of the role. Only the key is
 * fixed, created fresh for each instance.
 */
package talratia.data.role;

import talratia.data.DatasetIF;

import matrix.BVec;
import matrix.BaseVec;
import matrix.FilteredVec;
import matrix.Vec;

import util.collections.IdKey;
import util.name.MutableName;
import util.name.NameListener;

public class  FilteredResponse extends BaseVec<Number>{
    private final ResponseIF role;
    private final BVec indicator;
    private final IdKey key;

    public  FilteredResponse(ResponseIF role, BVec indicator){
        super();
        this.role = role;
        this.indicator = indicator;
        // A new key per view means two views over the same role and indicator still have distinct
        // keys.
        this.key = IdKey.create();
    }

    @Override
    public Class<? extends Number> type(){return  role.actor().type();}

    @Override public  BVec missing(){return role.actor().missing();}
    @Override public  boolean  isNumerical(){return  role.actor().isNumerical();}

    @Override
    public IdKey key(){return  key;}
    public  boolean delete(DatasetIF datasetIF){return  false;}
    @Override
    public int dim(){return role.actor().dim();}

    public String nameString(){return role.actor().nameString();}
    public MutableName name(){ return role.actor().name();}
    @Override
    public Vec toVec(){
     return new FilteredVec(role.asVec(), indicator);
    }

    @Override
    public  void addNameListener(NameListener listener){
        role.actor().addNameListener(listener);
    }
    @Override
    public  void removeNameListener(NameListener listener){
        role.actor().removeNameListener(listener);
    }

    @Override
    public void clear(){
        //NO OP
    }

    @Override
    public double elem(int k){return indicator.elem(k) ? role.actor().elem(k) : 0;}
    @Override
    public Number elemObject(int k){return elem(k);}
}
