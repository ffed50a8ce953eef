package talratia.transformations;

import talratia.classes.ClassDef;

import util.collections.PairClass;

/**Pair of ClassDef instances */
public class ClassPair extends PairClass<ClassDef>
   {
//////////////////////////////// dataStructure ////////////////////////////////

    private final int rows;

///////////////////////////////// constructors ////////////////////////////////

    /**Constructor
     * @param row defines the row.
     * @param col defines the column.
     * @param rows number of rows;
     */
    public ClassPair(ClassDef row, ClassDef col, int rows)
       {super(row, col, row.index(), col.index());
        // The row count is kept so that pairs built for tables with different numbers of row
        // classes never compare equal.
        this.rows = rows; }

    /**@return a new ClassPair instance */
    public static ClassPair create(ClassDef row, ClassDef col, int rows)
      {return new ClassPair(row,col,rows); }

    /**
     * Equality requires the exact same class, equal pair contents and equal row count; a subclass
     * instance is never equal to a ClassPair.
     */
    @Override
    public boolean equals(Object arg)
      {boolean result = this==arg;
       if (!result)
         {if (arg!=null && arg.getClass()==this.getClass())
            {ClassPair other = (ClassPair) arg;
             result = super.equals(other) && other.rows==this.rows; }
          else
           result = false; }
       return result; }

   /**
    * Every pair hashes to the same bucket, so hash lookups on ClassPair keys degrade to linear
    * scans but stay consistent with equals.
    */
   @Override
   public int hashCode()
      {return 0; }
   }
