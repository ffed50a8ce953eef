/*
 * Sums each of several variables over the observations of each domain and stores one vector of
 * sums for each domain found in the data. The first constructor looks up the named variables in
 * the domain list's dataset and passes them to the second. A domain with no stored sums yields a
 * NaN vector.
 */
package talratia.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import matrix.BaseVec;
import matrix.ConstantVec;
import matrix.Vec;

import util.html.HtmlCode;

/** A DomainVec whose values are vectors which represent the sums over each domain of each of a collection of variables.
 */
public class DomainVecSums extends DomainVec<Vec> implements DomainVecIF<Vec>, Serializable {

    public static final long serialVersionUID = 190308L;

    public DomainVecSums(HtmlCode name, DomainList domains, List<String> varNames) {
        this(name, domains, domains.data().vectors(varNames));

    }

    public DomainVecSums(HtmlCode name, DomainList domains, Collection<? extends BaseVec> vecs) {
        super(name, new ConstantVec(vecs.size(), Double.NaN));
        double[][] sums = null;
        sums = new double[(int) domains.indices().max() + 1][vecs.size()];
        int k = 0;
        for (DomainIF domain : domains) {
            int index = domain.index();
            int v = 0;
            for (BaseVec vec : vecs) {
                // Observation k belongs to the k-th domain of the list. With domains of index 0,
                // 1, 0 and x = 1, 2, 3, row 0 gets 4 and row 1 gets 2.
                sums[index][v++] += vec.elem(k);
            }
            k++;
        }

        for (DomainIF domain : domains.domainsInData()) {           
            put(domain, Vec.create(sums[domain.index()]));
        }
    }

}
