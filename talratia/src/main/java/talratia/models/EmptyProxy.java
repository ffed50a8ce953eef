/*
 * A model proxy that holds no model. It matches every search and every domain definition, returns
 * null for the model and its type, ignores name listeners and renaming, and describes itself by
 * asking the user to fit a model first.
 */
package talratia.models;

import talratia.domain.DomainDefinition;

import util.html.HtmlCode;
import util.name.MutableName;
import util.name.NameListener;

public class EmptyProxy implements ModelProxyIF {

    public boolean compatibleWithDomains(DomainDefinition domains) {
        return true;
    }

    public ModelResultsIF model() {
        return null;
    }

    public void addNameListener(NameListener listener) {
    }

    public MutableName name() {
        // A new name object is made on each call, so changes made to it are not kept.
        return new MutableName("No model found");
    }

    public String nameString() {
        // Delegates to toString, so the visible name is the blank string rather than the text held
        // by name().
        return toString();
    }

    public boolean setName(String name) {
        return false;
    }

    public HtmlCode description() {
        return new HtmlCode("Please, fit a model first.");
    }

    public void removeNameListener(NameListener listener) {
    }

    public ModelResultsIF get() {
        return null;
    }

    /**
     * Discards the value, so get keeps returning null.
     */
    public void set(ModelResultsIF value) {
    }

    public Class<? extends ModelResultsIF> type() {
        return null;
    }

    /**
     * Accepts every criterion without consulting it.
     */
    public boolean matches(ProxySearchCriteria criteria) {
        return true;
    }

    public String toString() {
        return "   ";
    }

    public int version() {
        return 0;
    }
}
