package talratia.regression;

import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Class which store available x data
 */
public class XListFromData extends ArrayList<AuxiliaryVariable> implements List<AuxiliaryVariable>
{
	/**
	 * Construct X:s from data. Current data sets are used and all variables
	 * common to sample and population, except the response, are stored.
	 * Notice that the constant 1 is not included.
	 */
	public XListFromData()
	{
		// The LinkedHashSet keeps the sample's column order; retainAll then keeps only names also
		// found in the population.
		Set<String> common = new LinkedHashSet<String>();
		common.addAll(CurrentData.sample().actor().nameList());
		common.retainAll(CurrentData.population().actor().nameList());

		// An empty sample yields an empty list. Otherwise the response is taken out so it can't
		// explain itself.
		if ( CurrentData.sample().isEmpty() == false ){
			common.remove(CurrentData.sample().response().actor().nameString());
			addAll(filter(common));
		}
		Collections.sort(this, new AuxComparator());
	}

	/**
	 * Filter allowed x data
	 * @param vars Variable names
	 * @return list of filter variables
	 */
	private List<AuxiliaryVariable> filter(final Collection<String> vars)
	{
		List<AuxiliaryVariable> list = new ArrayList<AuxiliaryVariable>();
		DatasetIF sample = CurrentData.sample().actor();
		for ( String name:vars ){
			// Only names the sample dataset actually holds become variables.
			if ( sample.contains(name) ){
				list.add(new AuxiliaryVariable(sample, name));
			}
		}
		return list;
	}
}
