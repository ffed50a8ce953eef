package talratia.data.parsers;

import java.util.Iterator;
import java.util.NoSuchElementException;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;

/**
 * 
 * Parses a scanner to take values on quotes
 * as being one value.
 * 
 * If the first character of a token is a quote,
 * then this token, and following tokens
 * are concatenated until one value ends
 * with a quote.
 * 
 * If the list ends without a quote,
 * <code>"</code> is appended to 
 * the value.
 *
 * Notice that handling quotes this way 
 * and dealing with file buffer is problematic, since,
 * we can never be sure that one or more quotes
 * won't be fetched in successive buffer reads.
 */
public class QuoteScanner implements Iterator<String> {

	@GuardedBy("this") private final Iterator<String> scanner;
	@GuardedBy("this") private final StringBuilder next;
        private static final String QUOTE = "\"";
        private static final String SPACE = " ";
	@GuardedBy("this") private boolean inQuotes;
        
	public QuoteScanner(final Iterator<String> scanner) {
		PreCondition.notNull(scanner);
		this.scanner = scanner;
		next = new StringBuilder();
	}
                
	@Override
	public synchronized boolean hasNext() {
		return scanner.hasNext();
	}

	@Override
	public synchronized String next() {

		if(!hasNext()) throw new NoSuchElementException();
		
		// Reset on every call so wasInQuotes reflects only the latest token.
		inQuotes = false;
		String nextToken = scanner.next();

		if(nextToken.startsWith(QUOTE)) {
			inQuotes = true;
			next.setLength(0);
                        // The opening quote is dropped, e.g. tokens "a and b" give a b.
                        nextToken = nextToken.substring(1, nextToken.length());
			while(!nextToken.endsWith(QUOTE)) {

				//Make sure ends with quote if no more tokens.
				if(!scanner.hasNext()) {
					// At the end of input a closing quote is added so the strip below removes it.
					nextToken += QUOTE;
					break;
				}
				//Concatenate with next token
				next.append(nextToken);
                                next.append(SPACE);
				nextToken = scanner.next();
			}
                        
                        if(nextToken.endsWith(QUOTE)) nextToken = nextToken.substring(0, nextToken.length() - 1);
			next.append(nextToken);
			nextToken = next.toString();
		}
		return nextToken;
	}

	/**
	 * To let know if last next() call had been in quotes.
	 * @return 
	 * True only if next() call previous to this one
	 * had tokens in quotes that it joined.
	 */
	public synchronized boolean wasInQuotes() {
		return inQuotes;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
