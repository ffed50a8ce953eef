/*
 * Builds and submits a SAS program that calls the eblupgreg macro. Each name in a fixed list gets
 * an argument slot that starts as null, and the constructor fills in defaults. Callers can then
 * set or append values. run() joins a libname statement, macro text read from a file, and the
 * %eblupgreg( call with only the non-null arguments. It adds run/quit and a print of the output
 * data set, then submits the result through SasJob and waits for the outcome.
 */
package talratia.tests;

import talratia.sas.SasJob;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import util.lists.Acceptable;
import util.lists.Finder;
import util.lists.SubList;
import util.name.Named;
import util.strings.ListSentence;

/**
 * Handles SAS code for interfacing with EURAREA macro.
 */
public class EurareaJob {
    private static final String nl=System.getProperty("line.separator");
    /**
     * The order of this list fixes the order of arguments in the generated macro call.
     */
    public static final List<String> names=Arrays.asList(new String[] {"sample","y","xlist","useRegionSize","regionsize","timeIdentifier","regionIdentifier","coordinateFile","coordinates","population","populationSums","weights","estimateMeans","convergenceCrit","spatialType","spatialParameter","spatialCorrelations","timeParameter","fixedTimeCorrelations","timeCorrelations","timeTrend","timeIndicators","timeVaryingAreaEffects","maxiterations","initialPhiT","initialPhiS","initialSigma2","modules","parametersEstimatedBy","eblup","greg","synthetic","stratum","stratified","output"});
    private final List<Argument> arguments=new ArrayList<Argument>();
    
    public EurareaJob() {
        for(String name : names) {
            arguments.add(new Argument(name));
        }
        // Has to follow the loop, because set() looks arguments up by name.
        setDefaults();
    }
    
    private void setDefaults() {
        set("convergenceCrit=1e-8");
        set("timeTrend=0");
        set("timeIndicators=0");
        set("maxiterations=500");
        set("initialPhiT=1");
        set("initialPhiS=1");
        set("initialSigma2=1");
        set("spatialType='exponential'");
        set("spatialParameter=0.5");
        set("spatialCorrelations=0");
        set("timeParameter=0.3");
        set("timeCorrelations=0");
        set("modules=modules.talratia");
        set("parametersEstimatedBy='REML'");
        set("eblup=1");
        set("greg=1");
        set("synthetic=1");
        set("stratum=domain");
        set("stratified=0");
        set("useRegionSize=0");
        set("output=a.talratia");
     }
    
    public void set(String name,String value) {
        // This check runs only when assertions are enabled.
        assert(names.contains(name));
        new Finder<Argument>(arguments).findNamed(name).set(value);
    }
    
    public final void set(String equation) {
        assert(equation.indexOf("=")>=0);
        // The value keeps its quotes, so "spatialType='exponential'" yields the name spatialType
        // and the value 'exponential'. Text after a second "=" is dropped, and "name=" throws
        // ArrayIndexOutOfBoundsException because split removes trailing empty strings.
        String[] part=equation.split("[=]");
        set(part[0],part[1]);
    }
    
    public void append(String name,String appendix) {
        // Builds a space-separated list: with xlist null, appending x1 and then x2 gives "x1 x2".
        StringBuilder builder=new StringBuilder();
        if (get(name)!=null) {            
            builder.append(get(name));
            builder.append(" ");
        }
        builder.append(appendix);
        set(name,builder.toString());
    }
    
    public String get(String name) {
        return new Finder<Argument>(arguments).findNamed(name).value();
    }
    
    private void appendRow(StringBuilder job,String row) {
        job.append(row);
        job.append(nl);
    }
    
    private String begin() {
        StringBuilder builder=new StringBuilder();
        // Points library a at c:\data, where the output data set is read from.
        appendRow(builder,"libname a 'c:\\data';");
        return builder.toString();
    }
    
     /**
      * Holds one macro parameter; toString renders it as name=value.
      */
     private class Argument implements Named {
        
        private final String name;
        private String value=null;
        
        public Argument(String name) {
            this.name=name;
        }
        
        public String nameString() {
            return name;
        }
        
        public void set(String val) {
            this.value=val;
        }
        
        public String toString() {
            return name+"="+value;
        }
        
        public String value() {
            return value;
        }
        
    
    }
    
    private String contents() {
        StringBuilder b=new StringBuilder();
        appendRow(b,"%eblupgreg(");
         // Arguments still null are left out of the call, so SAS uses the macro's own defaults for
         // them.
         Acceptable<Argument> condition=new Acceptable<Argument>() {
            public boolean accept(Argument arg) {
                return arg.value()!=null;
            }
         };
         SubList<Argument> notNull=new SubList<Argument>(arguments).use(condition);
         // Separates arguments with a comma and a line break.
         ListSentence<Argument> list=new ListSentence<Argument>(notNull).comma(","+nl);         
         b.append(list.toString());
         b.append(");"+nl);
         return b.toString();        
    }
    
    private String end() {
        StringBuilder builder=new StringBuilder();
        appendRow(builder,"run;");
        appendRow(builder,"quit;");
        // Prints the data set given by the output argument, a.talratia by default, in libname a.
        appendRow(builder,"proc print data="+get("output")+";");
        appendRow(builder,"run;");        
        return builder.toString();
    }

    private String code() {
        StringBuilder builder=new StringBuilder();
        builder.append(begin());
        try {
            // If the macro file is missing, the stack trace is printed and the program is built
            // without the macro text.
            builder.append(macro());
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        System.out.println("eurarea macro contents: "+contents());
        builder.append(contents());
        builder.append(end());
        return builder.toString();
    }
    
    public void run() throws IOException, InterruptedException, ExecutionException {
        SasJob job=new SasJob(code());
        // Blocks until the submitted job completes.
        System.out.println("sas job succeeded: "+job.submit().get());
    }
    
    private String macro() throws FileNotFoundException {
        File file=new File("c:\\data\\sas\\macro.txt");
        Scanner scanner=new Scanner(file);
        StringBuilder builder=new StringBuilder();
        // Scanner splits on whitespace, so the macro is rebuilt with a line separator before every
        // token and loses its original spacing.
        while (scanner.hasNext()) {
            builder.append(nl);
            builder.append(scanner.next());
        }
        return builder.toString();
    }
   
}
