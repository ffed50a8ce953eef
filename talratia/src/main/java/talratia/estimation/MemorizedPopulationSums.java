/*
 * Sums population variables over subsets of the population dataset. A variable named "1" is
 * treated as an indicator, and the cell sizes are summed in its place. A nested Key type pairs a
 * class definition with a variable name and gives the pair value equality for map lookups.
 */
package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.data.DatasetIF;
import talratia.domain.Subset;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import matrix.Vec;
import matrix.VectorIF;

import util.concurrent.GuardedBy;

/**
 * Population sums
 * Sums of a population variable over subsets; indicator variables
 * are summed as cell sizes
 */
public class MemorizedPopulationSums implements Serializable {
    /**
     * Cell sizes that stand in for the indicator variable, so summing it over a subset yields the
     * subset's total cell size.
     */
    private final Vec cellSize;
    /**
     * the population
     */
    private final @GuardedBy ("this") DatasetIF data;
    /**
     * Map from Key to a stored sum, created empty; sum neither reads nor writes it.
     */
    private final @GuardedBy ("this") Map<Key,Double> map;
    public static final long serialVersionUID = 190308L;

    public MemorizedPopulationSums( final DatasetIF pop, final Vec cellSize )
    {
        data = pop;
        this.cellSize = cellSize;
        map = new LinkedHashMap<>();
    }

    /**
     * A vector counts as an indicator only by the exact name "1".
     */
    private boolean isIndicator( final VectorIF vec )
    {
        return Arrays.asList( new String[]{ 1 + "", 1 + "" } ).contains( vec.nameString() );
    }
    
    private boolean isIndicator( final String name )
    {
        return Arrays.asList( new String[]{ 1 + "", 1 + "" } ).contains( name );
    }
    
    /**
     * The variable is fetched before the name test, so the name must exist in data even for the
     * indicator. Example: name "1" over a subset whose cells have sizes 3 and 4 returns 7.
     */
    public double sum( final Subset domain, final String name )
    {
        Vec vec = data.variable( name ).toVec();
        if ( isIndicator(vec) || isIndicator(name))
            vec = cellSize;
        return vec.sum( domain);
    }

    
    /** Private class for use as keys in population sums
     */
    private class Key implements Serializable {
        private final ClassDef cls;
        private final String name;
        public static final long serialVersionUID = 190308L;

        public Key( final ClassDef cls, final String name )
        {
            this.cls = cls;
            this.name = name;
        }

        /**
         * Two keys are equal when both the class definition and the name are equal; hashCode adds
         * the two hashes, so it stays consistent with equals.
         */
        @Override
        public boolean equals( final Object arg )
        {
            boolean equals = this == arg;
            if ( ! equals )
            {
                if (arg != null && arg.getClass() == this.getClass()) 
                {
                    Key argv = (Key) arg;
                    equals = argv.cls.equals(cls) && argv.name.equals(name);
                } 
                else
                {
                    equals = false;
                }        
            }
            return equals;
        }
        
        @Override
        public int hashCode()
        {
            return cls.hashCode() + name.hashCode();
        }
        
    }

}
