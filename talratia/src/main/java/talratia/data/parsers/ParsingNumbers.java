package talratia.data.parsers;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 *         <p/>
 *         Parsing strategy to :
 *         1) Create the correct numerical type when using generic typing.
 *         2) Receive hints for how a given data set may be formatted.
 */
public class ParsingNumbers extends ParsingStrategy implements Serializable {

    public ParsingNumbers() {
        // A single dot or one capital letter marks a missing numeric value.
        super(Pattern.compile("[.]|[A-Z]{1}"));
    }

    @Override
    public boolean numerical() {
        return true;
    }

    @Override
    public boolean character() {
        return false;
    }
}
