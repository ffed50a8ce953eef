/*
 * Named handle on a model's results that keeps the context, weight use, type and a pre-wrapped
 * description for listings and searches. The results object itself is held under the proxy's lock.
 * The user-facing name lives in a MutableName kept apart from the name given at construction, and
 * description swaps the construction name for the current one.
 */
package talratia.models;

import talratia.Main;
import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.domain.DomainDefinition;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import matrix.Vec;

import util.concurrent.GuardedBy;
import util.html.HtmlCode;
import util.name.MutableName;

public class ModelProxy<T extends ModelResultsIF> implements ModelProxyIF<T> {

    private final ModelContext context;

    /**
     * Guarded by the proxy's lock; model and setName synchronize on it.
     */
    @GuardedBy("this") private T model;
    private final UsesWeights usedWeights;
    /**
     * Line width passed to linebreak when the description is wrapped.
     */
    private static final int LINE = 50;

    private final HtmlCode description;

    private final String originalName;
    private final MutableName name;
    private final Class<T> type;
    private final AtomicInteger version;

    /**
     * Takes the context, weight use and description from the model once, wrapping the description
     * here, and pushes the given name into the model.
     */
    public ModelProxy(String name, final T model, final Class<T> type) {
        this.model = model;
        this.type = type;
        context = model.context();
        originalName = name;
        usedWeights = new UsesWeights(model.methodUsesWeights());
        description = model.description().linebreak(LINE, Main.frame());
        model.setName(name);
        this.name = new MutableName(name);
        version = new AtomicInteger(0);
    }

    /**
     * Names both the proxy and the model after the file's name.
     */
    public ModelProxy(File file, T model, Class<T> type) {
        this(file.getName(), model, type);
        model.setName(file.getName());
        model = null;
    }

    public boolean matches(ProxySearchCriteria criteria) {
        return criteria.match(this);
    }

    public ResponseIF y() {
        return context.y();
    }

    public Vec weight() {
        return context.weights().asVec();
    }

    public DatasetIF sample() {
        return context.sample().actor();
    }

    public PopulationIF population() {
        return context.population();
    }

    public UsesWeights usesWeights() {
        return usedWeights;
    }

    public String toString() {
        return name().toShortString();
    }

    public MutableName name() {
        return name;
    }

    public String nameString() {
        return name.toShortString();
    }

    /**
     * Replaces each literal occurrence of the construction name with the current short name;
     * Pattern.quote keeps regex characters in names literal. The replacement is skipped when
     * either name is empty, because an empty pattern would match at every position.
     */
    public HtmlCode description() {
        final HtmlCode result;
        if (originalName.length()>0 && nameString().length()>0)
            result = description.replaceAll(Pattern.quote(originalName), nameString());
        else
            result = description;
        return result;
    }

    public boolean compatibleWithDomains(DomainDefinition domains) {
        return true;
    }

    /**
     * Renames only the held model and always reports success; the proxy's own MutableName is not
     * changed here.
     */
    public synchronized boolean setName(String name) {
        if (model!=null)
            model.setName(name);
        return true;
    }

    public synchronized T model() {
        return model;
    }

    public Class<? extends T> type() {
        return type;
    }

    /**
     * Delegates to the version of the held model.
     */
    public int version() {
        return model.version();
    }

}
