/*
 * Random effects for an area classifier crossed with time, one effect for each area-by-period
 * class. The constructor records the area classifier, counts its classes in the data, and starts
 * with one period and crossed equal to the area classifier. includeTime sets the time variable,
 * the period count and a TimeEffects, then builds the domain lists and counts down a latch.
 * createZ, createZs and valid wait on that latch. Mutable state is guarded by the object lock; the
 * two counters are atomic, so periods and noOfDomains are read without it.
 */
package talratia.mixed.effects;

import talratia.classes.ClassDef;
import talratia.classes.SingleClass;
import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.classification.CrossClassification;
import talratia.classification.SingleClassification;
import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.domain.Domain;
import talratia.domain.DomainIF;
import talratia.domain.DomainList;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModel;
import talratia.mixed.correlations.CorrelationModel;
import talratia.mixed.correlations.TimeVaryingCorrelationModel;
import talratia.mixed.roles.Time;
import talratia.parameters.Parameter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.BaseVec;
import matrix.ColumnIndicatorMatrix;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.html.HtmlCode;
import util.lists.Acceptable;
import util.reflection.StrongReference;

public class TimeVaryingEffects extends RandomEffectVec
{
    @GuardedBy("this")
    private BaseVec timeVar;
    private final Classifier areaClassifier;
    @GuardedBy("this")
    private Classifier timeClassifier;
    @GuardedBy("this")
    private Time time;
    private final AreaEffects areaEffects;
    @GuardedBy("this")
    private TimeEffects timeEffects;
    private final StrongReference<MixedModel> model;
    /**
     * This is 1 until includeTime sets it to the number of time classes.
     */
    private final AtomicInteger noOfPeriods;
    /**
     * This holds the number of the classifier's classes that classesInData reports; useFullEffects
     * recounts it.
     */
    private final AtomicInteger noOfDomains;
    @GuardedBy("this")
    private DomainList sampleDomainsWithTime, allSampleDomainsWithTime; 
    /**
     * This is the area classifier until includeTime replaces it with area crossed with time in the
     * sample; createEffects builds one effect per class of it.
     */
    @GuardedBy("this")
    private Classifier crossed;
    /**
     * This is area crossed with time in the population; it is null until the domain lists are
     * built, and it then becomes this vector's domains.
     */
    @GuardedBy("this")
    private Classifier crossPop;
    /**
     * Counted down once, after the first includeTime has tried to build the domain lists; the latch cannot
     * be reset.
     */
    private final transient CountDownLatch domainListsReady;
    private final CorrelationModel defaultCorrelationModel;
    /**
     * This is set only by createDomainLists, and createEffects needs it to find each domain's
     * sample indices.
     */
    @GuardedBy("this")
    private ClassVariable cvSample;

    /**
     * Area and specification of time
     * @param model
     * @param domains
     */
    public TimeVaryingEffects(MixedModel model, Classifier domains)
    {
        super(model, domains);
        this.model = new StrongReference<MixedModel>(model);
        areaClassifier = domains;
        crossed = domains;
        areaEffects = new AreaEffects(model, domains);
        noOfDomains = new AtomicInteger(
                new ClassVariable(domains, data()).classesInData().size());
        noOfPeriods = new AtomicInteger(1);
        domainListsReady = new CountDownLatch(1);
        defaultCorrelationModel = new TimeVaryingCorrelationModel(this);
    }

    synchronized
    public void includeTime(Time time)
    {
        this.time = time;
        this.timeClassifier = time.classifier();
        String timeName = time.actor().nameString();
        this.timeVar = data().variable(timeName);
        // For example, a time classifier with 5 classes gives 5 periods.
        this.noOfPeriods.set(timeClassifier.classes().size());
        // A fresh TimeEffects replaces any earlier one. The domain lists are then built on the
        // calling thread while this method still holds the lock.
        this.timeEffects = new TimeEffects(model.get(), timeClassifier);
        (new DomainListCreator()).call();
    }

    private class DomainListCreator implements Callable<Boolean>
    {
        @Override
        public Boolean call()
        {
            // Java monitors are reentrant, so this lock is acquired again without blocking when
            // includeTime already holds it.
            synchronized (TimeVaryingEffects.this)
            {
                try
                {
                    createDomainLists(time);
                }
                finally
                {
                    // The count-down is in finally, so waiters are released even when building
                    // throws; the lists then keep their previous values. After the first
                    // count-down, later count-downs have no effect.
                    domainListsReady.countDown();
                }
            }
            return true;
        }
    }

    private void createDomainLists(Time time)
    {
        SortedSet<? extends ClassDef> timeCl = null;
        synchronized (this)
        {
            timeCl = timeClassifier.classes();
        }
        List<SingleClass> timeCl2 = new ArrayList<SingleClass>();
        for (ClassDef cls: timeCl)
        {
            // Each time class must be a SingleClass; any other type throws ClassCastException.
            timeCl2.add((SingleClass) cls);
        }
        DatasetIF population = model.get().population().actor();
        DatasetIF sample = model.get().sampleData();
        // When the model's datasets hold no real data, the current sample or population is used
        // instead.
        if (! population.hasRealData())
        {
            population = CurrentData.population().actor();
        }
        if (! sample.hasRealData())
        {
            sample = CurrentData.sample().actor();
        }
        SingleClassification timeClassification = 
            new SingleClassification(population, time.actor(), timeCl2);
        Classifier areaClassification = areaClassifier.forData(sample);
        areaClassification.compressBy(sample);
        Classifier areaClassificationInPop = areaClassifier.forData(population);
        areaClassificationInPop.compressBy(population);
        
        try
        {
            Classifier timeInSample = timeClassification.forData(sample);
            synchronized(this)
            {
                // crossed combines the sample mappings of area and time, while crossPop combines
                // the population ones and becomes this vector's domains.
                crossed = new CrossClassification(areaClassification, timeInSample);
                crossPop = new CrossClassification(areaClassificationInPop, timeClassification);
                setDomains(crossPop);
            }
        }
        catch (DomException ex)
        {
            // A failed crossing is logged and turned into DontContinueException; the finally block
            // in DomainListCreator still releases the latch.
            ErrorLogger.log("Cross classification area by time failed", ex);
            throw new DontContinueException();
        }
        synchronized (this)
        {
            cvSample = new ClassVariable(crossed, sample);
            sampleDomainsWithTime = new DomainList(cvSample);
            // This uses the population crossing with sample rows, and createZ builds Z from it,
            // whereas createZs uses sampleDomainsWithTime.
            allSampleDomainsWithTime = new DomainList(new ClassVariable(crossPop, sample));
        }
        // The effects are rebuilt from the new crossed classifier.
        createEffects();
    }

    synchronized
    public BaseVec time()
    {
        return timeVar;
    }

    @Override
    public List<String> effectClassifiers()
    {
        List<String> list = new ArrayList<String>();
        list.add(areaEffects.classifierName());
        synchronized (this)
        {
            list.add(timeEffects.classifierName());
        }
        return list;
    }

    public int periods()
    {
        return noOfPeriods.get();
    }

    public int noOfDomains()
    {
        return noOfDomains.get();
    }

    @Override
    public List<CorrelationModel> potentialCorrelations()
    {
        List<CorrelationModel> models = new ArrayList<CorrelationModel>();
        PreCondition.notNull("default", defaultCorrelationModel);
        models.add(defaultCorrelationModel);
        return models;
    }

    @Override
    public CorrelationModel defaultCorrelationModel()
    {
        return defaultCorrelationModel;
    }

    synchronized
    public TimeEffects timeEffects()
    {
        return timeEffects;
    }

    public AreaEffects areaEffects()
    {
        return areaEffects;
    }

    @Override
    protected void createEffects()
    {
        clear();
        synchronized (this)
        {
            for (ClassDef def: crossed.classes())
            {
                // cvSample is set only by createDomainLists, so this check fails if effects are
                // built before time has been included.
                PreCondition.notNull("arg", def, model, cvSample);
                DomainIF domain = new Domain(def.toString(), 
                    def, crossed, model.get().sampleData(), cvSample.indices(def));
                RandomEffect eff = new RandomEffect(crossed, domain);
                eff.change().ignore();
                add(eff);
            }
        }
    }

    private void waitForDomainLists()
    {
        try
        {
            // This blocks until the first includeTime has finished or failed building the lists.
            domainListsReady.await();
        }
        catch (InterruptedException ex)
        {
            // On interruption the exception is logged and the method returns without waiting any
            // longer.
            Logger.getLogger(TimeVaryingEffects.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    protected ColumnIndicatorMatrix createZ()
    {
        waitForDomainLists();
        ColumnIndicatorMatrix z;
        synchronized (this)
        {
            // The rows of Z follow allSampleDomainsWithTime, and the column count is dim().
            z = new ColumnIndicatorMatrix(allSampleDomainsWithTime.indices().data(), dim());
        }
        return z;
    }

    @Override
    protected ColumnIndicatorMatrix createZs()
    {
        waitForDomainLists();
        // Zs takes its column count from the full Z, while its rows follow the sample crossing.
        int noOfDomains = fullZ().cols();
        ColumnIndicatorMatrix zs;
        synchronized (this)
        {
            zs = new ColumnIndicatorMatrix(sampleDomainsWithTime.indices().data(), noOfDomains);
            PostCondition.checkR(zs.cols() > 0, "no columns in Z");
        }
        return zs;
    }

    @Override
    public void useFullEffects()
    {
        // The classes of the current classifier in the data are recounted before the superclass
        // switches to full effects.
        noOfDomains.set(new ClassVariable(classifier(), data()).classesInData().size());
        super.useFullEffects();
    }

    @Override
    public boolean isCompatibleWith(Classifier clf)
    {
        // Compatible only when the set of variable names matches the area and time variables.
        // Order is ignored, so area {region} with time {year} matches a classifier over year and
        // region, but not one over region alone.
        Set<String> effectClf = new LinkedHashSet<String>();
        effectClf.addAll(areaEffects().classifier().variableNames());
        // Before includeTime there is no TimeEffects, so only the area variables are compared.
        if (timeEffects() != null)
        {
            effectClf.addAll(timeEffects().classifier().variableNames());
        }
        return effectClf.equals(new LinkedHashSet<String>(clf.variableNames()));
    }

    @Override
    public String nameString()
    {
        return "Time varying effects";
    }

    @Override
    public String subscript()
    {
        return "s(t)";
    }

    public Vec effects(final DomainIF domain)
    {
        // The area variable is taken as the first variable of the area classifier.
        String areaVar = areaEffects().classifier().variables().get(0).nameString();
        Acceptable<RandomEffect> condition = new Acceptable<RandomEffect>()
        {
            @Override
            public boolean accept(RandomEffect effect)
            {
                boolean accept = false;
                Set<ClassDef> classes = effect.domain().classDef().classes();
                for (ClassDef cls: classes)
                {
                    // Each component class is identified by its first variable, and the component
                    // whose variable is the area variable is compared with the requested domain's
                    // class.
                    if (cls.variables().iterator().next().nameString().equals(areaVar))
                    {
                        accept = cls.equals(domain.classDef());
                    }
                }
                return accept;
            }
        };
        List<Double> values = new ArrayList<Double>();
        // Values are collected in component order, one for each matching area-by-period effect.
        for (final Parameter parameter: components())
        {
            RandomEffect effect = (RandomEffect) parameter;
            if (condition.accept(effect))
            {
                values.add(effect.value());
            }
        }
        return new Vec(values);
    }

    public String classifierName(String index)
    {
        // The names are joined with ";", for example "region;year". timeEffects is null before
        // includeTime.
        StringBuilder builder = new StringBuilder();
        builder.append(areaEffects.classifierName());
        builder.append(";");
        synchronized (this)
        {
            builder.append(timeEffects.classifierName());
        }
        return builder.toString();
    }

    @Override
    public HtmlCode description()
    {
        // For example, this gives "Time varying effects defined for region vary over time (year) "
        // followed by the correlation model's description.
        HtmlCode code = new HtmlCode();
        code.text(nameString());
        code.text(" defined for ");
        code.text(areaEffects.classifierName());
        code.text(" vary over time ");
        code.text("(");
        synchronized (this)
        {
            code.text(timeEffects.classifier().nameString());
        }
        code.text(") ");
        code.append(corrModel().description());
        return code;
    }

    @Override
    public boolean valid()
    {
        boolean valid = true;
        synchronized (this)
        {
            // Missing time state throws DontContinueException instead of returning, so false is
            // returned only when the domain lists are missing.
            if (time == null || timeVar == null || timeEffects == null)
            {
                ErrorLogger.get().info("Time-varying effects: time not defined");
                valid = false;
                throw new DontContinueException();
            }
        }
        // The wait happens outside the lock, so this thread does not hold the monitor while
        // another thread finishes building the lists.
        waitForDomainLists();
        synchronized (this)
        {
            if (sampleDomainsWithTime == null || allSampleDomainsWithTime==null)
            {
                ErrorLogger.get().info("Time-varying effects: domains not defined");
                valid = false;
            }
        }
        return valid;
    }

    synchronized
    public Classifier fullClassifier()
    {
        // This is null until the domain lists have been built.
        return crossPop;
    }
}
