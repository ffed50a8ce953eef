package talratia.regression;

import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainList;
import talratia.domain.DomainVecSums;
import talratia.models.ModelIF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import matrix.BaseVec;

import util.html.HtmlCode;
import util.name.NameList;

/**
 * Wraps the sums of variables of a linear regression model,values of their data
 */
public class ModelXSums extends DomainVecSums {

	/**
	 * @param name of sums
	 */
	public ModelXSums(String name,ModelIF model,DomainDefinition domains,SampleIF sample) {
		// Sample sums use the x variable names, while the population constructor passes population
		// vectors instead.
		super(new HtmlCode().text(name),new DomainList(domains.classVariable(sample.actor())),
				new NameList<>(model.x().xVariables()));
	}

	/**
	 * Sums over the population vectors of the model's x variables.
	 * @param name of sums
	 */
	public ModelXSums(String name,ModelIF model,DomainDefinition domains,PopulationIF population) {
		super(new HtmlCode().text(name),new DomainList(domains.classVariable(population.actor())),
				(Collection) popVecs(model.x().xVariables(),population));
	}


	/**
	 * Builds one vector per x variable over the population. Variables whose toVec returns null are
	 * dropped, so the list can be shorter than the model's x list and positions need not match it.
	 */
	private static List<BaseVec> popVecs(List<AuxiliaryVariable> x,PopulationIF population) {
		List<BaseVec> list = new ArrayList<BaseVec>();
		for(AuxiliaryVariable aux:x) {
			BaseVec vec = aux.toVec(population);
			if(vec != null) {
				list.add(vec);
			}
		}
		return list;
	}

}
