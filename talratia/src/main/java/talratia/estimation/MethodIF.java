/*
 * Interface for domain estimation methods: a display name, values for all domains or one domain,
 * and whether a model is required.
 */
package talratia.estimation;

import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.exception.DomException;

import util.html.HtmlCode;

/**
 * MethodIF
 * Domain estimation method
 */
public interface MethodIF
{
    HtmlCode nameCode();

    DomainVec<Double> value() throws DomException;

    double value(final DomainIF domain) throws DomException;

    public boolean requiresModel();

}
