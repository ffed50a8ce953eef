/*
 * Supplies a table column of regression coefficients for the auxiliary variables, with an HTML
 * beta heading. Each cell's value is looked up in the BetaContainer when requested, and the column
 * sorts with a Double comparator.
 */
package talratia.regression.table;

import components.tables.ListTableColumn;

import talratia.regression.AuxiliaryVariable;
import talratia.regression.BetaContainer;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import util.comparators.DefaultComparator;
import util.html.HtmlCode;

public class BetaColumnModel extends ListTableColumn<AuxiliaryVariable, Double> implements Serializable{
	
	
	/**
	 * Built once from HtmlCode's beta markup and shared by every instance as the column heading.
	 */
	private static final String NAME = new HtmlCode().beta().toString();

	/**
	 * Queried on every value() call, so cells follow the container's current fit instead of a
	 * stored copy.
	 */
	private final BetaContainer model;
	
	public static final long serialVersionUID = 190308L;

	
	public BetaColumnModel(BetaContainer model, List<AuxiliaryVariable> potential){
		super(NAME, potential, false, Double.NaN);

		this.model = model;
	}
	

	protected AuxiliaryVariable transform(Double value, int rowIndex) {
		return null;					
	}

	/**
	 * Nothing is cached here; each lookup asks the container for elem's coefficient.
	 */
	protected Double value(AuxiliaryVariable elem) {
		return model.beta(elem);
	}


	public Comparator<? super Double> getComparator(){
		return new DefaultComparator<>(Double.class);
	}

	public boolean useToString(){return false;}

}
