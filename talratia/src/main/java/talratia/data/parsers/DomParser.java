/*
 * Parses text values into the narrowest number type that fits, or into Missing, AmbiguousNumber or
 * StringValue. parse tries the US format first. When text is left over, it asks the strategy's
 * missing pattern, then AmbiguousNumber's other locales, and falls back to StringValue. type
 * drains a source of strings through NumberIterator, which records the highest rank in typeIndex
 * seen so far, then maps that rank back to a class.
 */
package talratia.data.parsers;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import matrix.Missing;
import matrix.StringValue;

import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.math.Types;

/**
 *         <p/>
 *         Parser for numbers.
 *         Need this to parse and find the correct type,
 *         one of Byte, Short, Integer, Long, Double, StringValue.
 *         <p/>
 *         The NumberFormat is mutable and owned by
 *         each instance, not shared.
 */
public class DomParser implements Parser, Serializable {

    private final NumberFormat format;
    @Immutable
    private static final Map<Class<? extends Number>, Integer> typeIndex;
    private final ParsingStrategy strategy;

    static {
        final Map<Class<? extends Number>, Integer> map = new HashMap();
        map.put(Byte.class, 0);
        map.put(Short.class, 1);
        map.put(Integer.class, 2);
        map.put(Long.class, 3);
        map.put(Double.class, 4);
        map.put(StringValue.class, 5);
        typeIndex = Collections.unmodifiableMap(map);
    }

    public DomParser(ParsingStrategy strategy) {
        // The US locale makes the dot the decimal separator and the comma the grouping separator.
        this.format = NumberFormat.getInstance(Locale.US);
        this.strategy = strategy;
    }

    /**
     * Parses numerical value using dots as decimal separator.
     * <pre>
     * Pre-conditions:
     *      (1) <code>value</code> is not <code>null</code>
     * Post-conditions:
     *      (1) <code>num</code> is not null
     * </pre>
     *
     * @param value Value to parse.
     * @return Parsed value in a generic type.
     */
    public Number parse(String value) {
        PreCondition.notNull(value);

        Number num = null;
        // Trimming first means padded values parse fully, and a value of only whitespace counts as
        // empty.
        value = value.trim();
        final ParsePosition parsePosition = new ParsePosition(0);
        final int len = value.length();
        if (len == 0) {
            // Empty input is Missing whatever the strategy's pattern says.
            num = new Missing(" ");
        } else {

            parsePosition.setIndex(0);
            num = format.parse(value, parsePosition);

            // A failed parse returns null and leaves the index at 0, so for any non-empty text
            // this branch replaces the null. For example, "12abc" stops at index 2 of 5, and "."
            // stops at 0 of 1.
            if (parsePosition.getIndex() < len) {
                // Missing markers are checked before ambiguity, so a "." matched by the pattern
                // never becomes an AmbiguousNumber or a StringValue.
                if (strategy.isMissing(value)) {
                    num = new Missing(value);
                } else if (AmbiguousNumber.isAmbiguous(value, format)) {
                    num = new AmbiguousNumber(value);
                } else {
                    num = new StringValue(value);
                }
            }
        }

        PostCondition.checkR(num != null, "failed");
        return num;
    }

    /**
     * Tracks biggest numerical type needed to represent 
     * the values that this parser has been parsing.
     */
    private class NumberIterator implements Iterator<Number> {

        /**
         * Starting at Byte's rank means a source that is empty or all missing reports Byte.
         */
        @GuardedBy("this") private int max = typeIndex.get(Byte.class);
        @GuardedBy("this") private Number number;
        private final Iterator<String> source;

        public NumberIterator(final Iterator<String> source) {
            this.source = source;
        }

        public synchronized int maxIndex() {
            return max;
        }

        @Override
        public boolean hasNext() {
            return source.hasNext();
        }

        @Override
        public synchronized Number next() {
            number = parse(source.next());
            // Missing values are skipped so they do not widen the column type.
            final Class<? extends Number> type = smallestType(number);

            if (type != Missing.class) {
                max = Math.max(max, typeIndex.get(type));
            }
            return number;
        }

        @Override
        public void remove() {
            //Not Implemented
        }
    }

    /**
     * AmbiguousNumber is not a boxed type, so it is ranked through its double value; the other
     * plain numbers go straight to Types.
     */
    private Class<? extends Number> smallestType(final Number number) {
        Class<? extends Number> type;
        if (number instanceof StringValue) {
            type = StringValue.class;
        } else if (number instanceof Missing) {
            type = Missing.class;
        } else if (number instanceof AmbiguousNumber) {
            type = Types.smallestType(number.doubleValue());
        } else {
            type = Types.smallestType(number);
        }
        return type;
    }

    @Override
    public synchronized Class<? extends Number> type(final Iterator<String> source) {
        // The whole source is consumed; type can be called once per iterator.
        final NumberIterator iterator = new NumberIterator(source);
        if (iterator.hasNext()) {
            while (iterator.hasNext()) {
                iterator.next();
            }
        }

        final int max = iterator.maxIndex();
        Class<? extends Number> type = StringValue.class;

        // Ranks are distinct, so at most one key matches; StringValue stays the default if none
        // does.
        for (Class<? extends Number> key : typeIndex.keySet()) {
            if (typeIndex.get(key) == max) {
                type = key;
            }
        }

        PostCondition.checkR(type != null, "Type not found");
        return type;
    }
}
