/*
 * Named, serializable handle on model results of type T. It can be matched against search
 * criteria, checked against domain definitions, renamed and described, and it reports a version.
 */
package talratia.models;

import talratia.domain.DomainDefinition;

import java.io.Serializable;

import util.html.HtmlCode;
import util.name.MutablyNamed;

public interface ModelProxyIF<T extends ModelResultsIF> extends MutablyNamed, Serializable {

    T model();

    boolean matches(ProxySearchCriteria criteria);

    boolean compatibleWithDomains(DomainDefinition domains);

    boolean setName(String name);

    HtmlCode description();

    int version();

}
