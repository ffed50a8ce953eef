package talratia.data.parsers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import matrix.StringValue;

import util.contract.PostCondition;

/**
 * A Number that keeps whichever value parses the whole text in English or German formatting,
 * falling back to a StringValue when neither does.
 */
public class AmbiguousNumber extends Number {

    private static final List<NumberFormat> formats = initLocales();
    private final Number found;

    public AmbiguousNumber(String value) {
        found = parseInSomeLocale(value);
    }

    private static List<NumberFormat> initLocales() {
        final List<NumberFormat> formats = new ArrayList<NumberFormat>();
        final Locale[] locales = new Locale[]{Locale.ENGLISH, Locale.GERMAN};
        for (Locale locale : locales) {
            formats.add(NumberFormat.getInstance(locale));
        }
        return formats;
    }

    @Override
    public int intValue() {
        return found.intValue();
    }

    @Override
    public long longValue() {
        return found.longValue();
    }

    @Override
    public float floatValue() {
        return found.floatValue();
    }

    @Override
    public double doubleValue() {
        return found.doubleValue();
    }

    /**
     * Tries each format from position 0 and accepts the first that consumes every character with
     * whole digit groups; a parse such as "1,5" under English is rejected so German can take it.
     */
    private static Number parseInSomeLocale(String text) {
        final int len = text.length();
        final ParsePosition position = new ParsePosition(0);
        position.setIndex(0);
        Number parsed = new StringValue(text);

        for (NumberFormat format : formats) {
            // The position carries over from the previous format, so it must be reset before each
            // attempt.
            position.setIndex(0);
            final Number parsedNumber = format.parse(text, position);
            if (position.getIndex() == len && groupsWellFormed(text, format)) {
                parsed = parsedNumber;
                break;
            }
        }

        PostCondition.checkR(parsed != null, "null");
        return parsed;
    }

    private static boolean groupsWellFormed(String text, NumberFormat format) {
        if (!(format instanceof DecimalFormat)) {
            return true;
        }
        final DecimalFormat decimal = (DecimalFormat) format;
        final DecimalFormatSymbols symbols = decimal.getDecimalFormatSymbols();
        final int size = decimal.getGroupingSize();
        int end = text.indexOf(symbols.getDecimalSeparator());
        if (end < 0) {
            end = text.length();
        }
        int digits = -1;
        for (int i = 0; i < end; i++) {
            final char c = text.charAt(i);
            if (c == symbols.getGroupingSeparator()) {
                if (digits >= 0 && digits != size) {
                    return false;
                }
                digits = 0;
            } else if (digits >= 0 && Character.isDigit(c)) {
                digits++;
            }
        }
        return digits < 0 || digits == size;
    }

    /**
     * Returns true if the given value parsed by the given locale cannot parse
     * the whole string, but the parse works using some other locale.
     * @param text String to parse.
     * @param current Current locale to try parsing.
     * @return
     * True only if string <code>text</code> cannot be parsed fully by <code>current</code> formatter,
     * but another locale can parse it fully.
     */
    public static boolean isAmbiguous(String text, NumberFormat current) {
        // Ambiguous means the given format stops early but one of the fixed English or German
        // formats consumes the whole text.
        boolean ambiguous = false;

        if (formats == null) {
            initLocales();
        }

        // Can parse the whole string using current locale.
        final int len = text.length();
        final ParsePosition position = new ParsePosition(0);
        position.setIndex(0);
        current.parse(text, position);

        // A full parse by the current format is never ambiguous, even if other locales would read
        // it differently.
        if (position.getIndex() < len) {
            ambiguous = !(parseInSomeLocale(text) instanceof StringValue);
        }

        return ambiguous;
    }
}
