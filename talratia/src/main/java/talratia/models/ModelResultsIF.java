/*
 * Serializable, named results of a fitted model: coefficients, fitted values, residuals, design
 * matrix, variance estimates and the context it was fitted in. It also tells which model groups
 * cover a domain and sums auxiliary variables over domains in the population and the sample. It
 * carries a settable version number and an obsolescence notice.
 */
package talratia.models;

import talratia.data.role.ResponseIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVecSums;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.modelgroups.ModelGroup;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import matrix.Matrix;
import matrix.Vec;

import util.html.HtmlCode;
import util.name.MutablyNamed;
import util.patterns.HolderProxy;

public interface ModelResultsIF extends MutablyNamed, Serializable {

    Vec beta();

    Vec fit();

    Vec residual();

    boolean methodUsesWeights();

    Matrix xMatrix();

    double fixedPartFitAt(Vec values);

    List<AuxiliaryVariable> xVariables();

    List<AuxiliaryVariable> potentialX();

    ModelContext context();

    double sigma2();

    Matrix errorCov();

    HtmlCode description();

    void setName(String name);

    Collection<ModelGroup> groupsCovering(DomainIF domain, DomainDefinition domains,
        HolderProxy<Boolean> abnormal);

    Collection<ModelGroup> extendedGroupsCovering(DomainIF domain,
        DomainDefinition domains);

    boolean supportsExtendedResponse();

    ResponseIF y();

    DomainVecSums populationXsums(DomainDefinition domains);

    DomainVecSums sampleXsums(DomainDefinition domains);

    boolean singular();

    void became_obsolete();

    Vec weights();

    /**
     * Paired with version, which ModelProxy reads through the results it holds.
     */
    void setVersion(int version);

    int version();

}
