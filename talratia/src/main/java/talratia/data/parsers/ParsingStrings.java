package talratia.data.parsers;

import java.util.regex.Pattern;

/**
 *         <p/>
 *         Parsing strategy to :
 *         1) Create the correct numerical type when using generic typing.
 *         2) Receive hints for how a given data set may be formatted.
 */
public class ParsingStrings extends ParsingStrategy {

    /**
     * A single space marks a missing character value.
     */
    private static final Pattern missing = Pattern.compile("[ ]{1}");

    public ParsingStrings() {
        super(missing);
    }

    @Override
    public boolean numerical() {
        return false;
    }

    @Override
    public boolean character() {
        return true;
    }
}
