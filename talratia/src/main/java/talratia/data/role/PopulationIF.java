/*
 * Contract for population roles: a dataset role that also exposes its CellSize role, its total
 * size, sizes over index subsets, restricted copies by record indices, and a clone narrowed to
 * this interface.
 */
package talratia.data.role;

import talratia.data.DatasetIF;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.util.Collection;
import java.util.List;

import util.listeners.ListenerContainer;

public interface PopulationIF extends RoleIF<DatasetIF>, Cloneable {

    CellSize cellSize();

    PopulationIF subset(List<Integer> sub);

    DatasetIF actor();

    void setActor(DatasetIF data);

    PopulationIF clone() throws CloneNotSupportedException;

    ListenerContainer<RoleListener<DatasetIF>> listeners();

    /**
     Возвращает размер генеральной совокупности,
     подсчитанный как сумма размеров ячеек в составе поля.
     */
    int size();

    int size(Collection<Integer>  subset);
    
}
