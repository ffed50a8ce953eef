package talratia.data.parsers;

import java.util.regex.Pattern;

/**
 *         <p/>
 *         Parsing strategy to :
 *         1) Create the correct numerical type when using generic typing.
 *         2) Receive hints for how a given data set may be formatted.
 */
public abstract class ParsingStrategy {

    private Pattern missing;

    public ParsingStrategy(final Pattern missing) { this.missing = missing;}

    public ParsingStrategy() {}

    public synchronized void setMissing(final Pattern missing) { this.missing = missing;}

    public abstract boolean numerical();

    public abstract boolean character();

    public synchronized boolean isMissing(final String value) {
        // The whole value must match the pattern, not just part of it.
        return missing.matcher(value).matches();
    }

}
