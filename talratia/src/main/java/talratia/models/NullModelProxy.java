/*
 * Proxy for the absent model: it wraps one NullModel and hands out that model's Results view,
 * matches every search criteria and domain definition, reports version 0, and accepts renaming by
 * returning true without storing anything. Its names differ in case: nameString and description
 * say No Model while name says No model.
 */
package talratia.models;

import talratia.domain.DomainDefinition;

import util.html.HtmlCode;
import util.name.MutableName;
import util.name.NameListener;

public class NullModelProxy implements ModelProxyIF<ModelResultsIF> {
    private final NullModel model = new NullModel();

    public void removeNameListener(NameListener listener) {
    }

    public void addNameListener(NameListener listener) {
    }

    @Override
    public String nameString() {
        return "No Model";
    }

    @Override
    public ModelResultsIF model() {
        return model.results();
    }

    @Override
    public boolean matches(ProxySearchCriteria criteria) {
        return true;
    }

    @Override
    public boolean compatibleWithDomains(DomainDefinition domains) {
        return true;
    }

    @Override
    public boolean setName(String name) {
        return true;
    }

    @Override
    public HtmlCode description() {
        return new HtmlCode("No Model");
    }

    @Override
    public MutableName name() {
        return new MutableName ("No model");
    }

    @Override
    public int version() {
        return 0;
    }
    
}
