/*
 * Supplies the "Corr. with residual" column, which gives each auxiliary variable the correlation
 * with the residual that the ResidualContainer reports. Sorting uses AbsoluteComparator rather
 * than the plain Double comparator that the beta column uses.
 */
package talratia.regression.table;

import components.tables.ListTableColumn;

import talratia.regression.AuxiliaryVariable;
import talratia.regression.ResidualContainer;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import util.comparators.AbsoluteComparator;

public class ResidualCorrelationColumnModel extends ListTableColumn<AuxiliaryVariable, Double> implements Serializable{

	/**
	 * Read on each value() call, so the column follows the container's current residuals.
	 */
	private final ResidualContainer model;

	private static final String NAME = "Corr. with residual";
	
	public static final long serialVersionUID = 190308L;

	
	
	public ResidualCorrelationColumnModel(ResidualContainer model, List<AuxiliaryVariable> potential){
		super(NAME, potential, false, Double.NaN);

		this.model = model;
	}

	protected AuxiliaryVariable transform(Double value, int rowIndex) {
		return null;					
	}


	protected Double value(AuxiliaryVariable elem) {
		// Asks the container for elem's correlation each time, with no caching in this class.
		return model.residualCorr(elem);
	}
	
	public Comparator<? super Double> getComparator(){
		return new AbsoluteComparator();
	}


	@Override
	public boolean useToString() {
		return false;
	}

}
