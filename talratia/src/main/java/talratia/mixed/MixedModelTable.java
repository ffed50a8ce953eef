/*
 * Builds a parameter table for a mixed model. The fixed effects parameters from the model's beta
 * are added first, then the random part adds its own rows, and a title and a standard error column
 * follow. The standard error column finds each beta parameter's position in the copied beta list
 * and takes the square root of the matching diagonal element of covb, while any other row shows
 * NaN. The title and description are read from the model each time they are asked for.
 */
package talratia.mixed;

import components.tables.ListTableColumn;

import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.output.TableTitle;
import talratia.parameters.BetaParameter;
import talratia.parameters.Parameter;
import talratia.parameters.ParameterTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import util.comparators.AbsoluteComparator;
import util.contract.PreCondition;
import util.html.HtmlCode;

/**
 * A table of estimates of mixed model parameters.
 */
public class MixedModelTable extends ParameterTable {
   /** Of this we show the estimates. */
   private final MixedModel model;
   /** Covariance matrix of parameters. */
   private final CovBU cov;
   /** Fixed effects parameters. */
   private final List<? extends Parameter> beta;

   public MixedModelTable(MixedModel model) {
      this.model = model;
      // A null model, or one without beta, logs a message pointing the user to the fixed effects
      // page and throws DontContinueException, so no table is built.
      if (model==null || model.beta()==null) {
         ErrorLogger.log("Define first the fixed part on page 'Fixed Effects Model'.");
         throw new DontContinueException();
      }
      PreCondition.notNull("beta", model.beta());
      beta = new ArrayList<>(model.beta().components());

      for (Parameter parameter: beta) this.addParameter(parameter);
      model.y().actor().addNameListener(this);
      model.randomPart().addToTable(this);
      this.addWithDefaults(new TableTitle(this));
      cov = model.cov();
      this.addColumn(new StdErrColumn(parameters()));
   }

   /**
    * Standard error of parameter. Only estimates of beta parameters.
    */
   public class StdErrColumn extends ListTableColumn<Parameter,Double> {
      private final Double DEFAULT = Double.NaN;

      public StdErrColumn(List<Parameter> parameters) {
         super("std. error",parameters,false,Double.NaN);
      }

      @Override
      protected Double value(Parameter elem) {
         Double value = DEFAULT;
         if (BetaParameter.class.isInstance(elem)) {
            int index = beta.indexOf(elem);
            // Example: if beta is [b0, b1] and covb has 0.04 at (1,1), the row of b1 shows
            // sqrt(0.04) = 0.2.
            double var = cov.covb().elem(index, index);
            value = Math.sqrt(var);
         }
         return value;
      }

      @Override
      public Comparator<? super Double> getComparator() {
         return new AbsoluteComparator();
      }
   }

   @Override
   public HtmlCode title() {
      return new HtmlCode().text("Mixed Model of ").append(model.y().actor().name().toCode());
   }

   @Override
   public HtmlCode description() {
      return model.description();
   }
}
