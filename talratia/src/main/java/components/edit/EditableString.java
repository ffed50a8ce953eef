package components.edit;

/**
 * Edition of a string
 * <p>
 * Show the string in an area
 * </p>
 */
public class EditableString
        extends EditableItem<String> {
    
    public static final String INVALID_STRING = "Value is not acceptable";

    /**
     * Create with no initial value
     *
     * @param name name of the field
     */
    public EditableString(String name) {
        super(name);
    }

    /**
     * Creates with no default value and an option for showing the OK button and
     * the message
     *
     * @param name  name of the field
     * @param style style choice
     */
    public EditableString(String name, Style style) {
        super(name, style);
    }

    /**
     * Creates with a default value
     *
     * @param name  name of the field
     * @param value value
     */
    public EditableString(String name, String value) {
        super(name, value);
    }

    /**
     * Creates with a default value and presence of OK button and message
     *
     * @param name  name of the field
     * @param value default value
     * @param style style choice
     */
    public EditableString(String name, String value, Style style) {
        super(name, value, style);
    }

    @Override
    protected String process(String text) {
        return text;
    }

    @Override
    protected boolean parseable(String text) {
        // Null or empty text is the only rejected input; any other string is accepted as is.
        return (text != null) && (text.length() > 0);
    }

    @Override
    public boolean accept(String val) {
        return true;
    }

    @Override
    protected String parse(String text) {
        return text;
    }

    @Override
    protected String valueToString(String text) {
        return text;
    }

    @Override
    protected String errorMessage(boolean parseable, String read) {
        // An empty message is returned for parseable text, although accept never rejects, so this
        // case does not arise in practice.
        return parseable ? "" : INVALID_STRING;
    }
}
