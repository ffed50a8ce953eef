package talratia.data.imported;

import talratia.data.parsers.SasType;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import util.lists.Acceptable;
import util.lists.Derived;
import util.lists.Mapping;
import util.name.Named;

/**
 * Variable info extracted from the contents of a data file
 * Processed for presentation in the user interface
 */
class ContentEntry implements Named, Serializable {

  private final String name;
  private final String label;
  private final SasType type;
  private final AtomicBoolean inSubset;
  public static final long serialVersionUID = 190308L;

  public ContentEntry(String name, String label, SasType type) {
    // A name is rejected when Double.parseDouble accepts it, as with "12" or "3.5", since such a
    // name is usually a data value taken from a file with no header row.
    boolean valid = true;
    try {
      Double.parseDouble(name);
      valid = false;
    } catch (NumberFormatException ex) {
      // A name that does not parse as a number is valid
      valid = true;
    }
    if (!valid) {
      throw new IllegalArgumentException("A variable name should not include only numbers. Add a row of variable names to your data file.");
    }
    this.name = name;
    this.label = label;
    this.type = type;
    // Each entry starts out included in the subset.
    this.inSubset = new AtomicBoolean(true);
  }

  @Override
  public String nameString() {
    return name;
  }

  public SasType type() {
    return type;
  }

  public String label() {
    return label;
  }

  private Boolean isIncluded() {
    return inSubset.get();
  }

  @Override
  public String toString() {
    return "Content entry(" + name + " " + label + " " + type + ")";
  }

  /**
   * @return derivation giving the name of an entry
   */
  public static Derived<ContentEntry, String> getName() {
    // Derivation used to build lists of variable names from entries.
    return new Derived<ContentEntry, String>() {
      @Override
      public String derive(ContentEntry entry) {
        return entry.nameString();
      }
    };
  }

  /**
   * @return acceptor of entries currently included in the data subset
   */
  public static Acceptable<ContentEntry> getIncluded() {
    // Accepts an entry only while its inSubset flag is set.
    return new Acceptable<ContentEntry>() {
      @Override
      public boolean accept(ContentEntry entry) {
        return entry.isIncluded();
      }
    };
  }

  /**
   * Maps variable name to its SasType
   *
   * @return mapping from entry name to entry type
   */
  public static Mapping<ContentEntry, String, SasType> nameToType() {
    // Used with DerivedMap to key each entry's type by its name.
    return new Mapping<ContentEntry, String, SasType>() {
      @Override
      public String key(ContentEntry entry) {
        return entry.nameString();
      }

      @Override
      public SasType value(ContentEntry entry) {
        return entry.type();
      }
    };
  }

  /**
   * Maps each variable name to its label, in the same way that nameToType maps it to its type.
   */
  public static Mapping<ContentEntry, String, String> nameToLabel() {
    return new Mapping<ContentEntry, String, String>() {
      @Override
      public String key(ContentEntry entry) {
        return entry.nameString();
      }

      @Override
      public String value(ContentEntry entry) {
        return entry.label();
      }
    };
  }
}
