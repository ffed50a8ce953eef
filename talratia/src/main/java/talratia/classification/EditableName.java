package talratia.classification;

import components.edit.EditableItem;
import components.edit.EditableString;

import java.util.ArrayList;
import java.util.List;

import util.html.HtmlCode;

/**
 * <p>Title: EditableName</p>
 * <p>Description: EditableString which enforces a unique name for a classifier</p>
 */
class EditableName extends EditableString
{
    private final List<String> names;
    private static final String NOT_ACCEPTED = "Not acceptable";
    private static final String FOUND = "This name is already used";


    /**
     * Constructor
     * @param defaultName String adjustable name
     * @param names List of names already in use
     */
    public EditableName(String defaultName, List<String> names)
    {
        super(new HtmlCode().font("Arial", 14).text("Name: ").toString(), defaultName, EditableItem.Style.NO_OK);
        // Copied so later changes to the caller's list do not affect uniqueness checks.
        this.names = new ArrayList<String>(names);
    }

    /**
     * Do not accept a name if already found
     * @param value String
     * @return boolean
     */
    public boolean accept(String value)
    {
        boolean retValue = super.accept(value);
        if (value == null)
        {
            retValue = false;
        }
        else
        {
            // Rejects a name already in use, on top of the base class checks.
            retValue &= !names.contains(value);
        }
        return retValue;
    }

    /**
     * Error message
     * @param parseable boolean
     * @param read String
     * @return String
     */
    public String errorMessage(boolean parseable, String read)
    {
        String msg = "";
        if (read == null || read.length() == 0)
        {
            msg = NOT_ACCEPTED;
        }
        // A duplicate name message replaces the empty-name message.
        if (names.contains(read))
        {
            msg = FOUND;
        }
        return msg;
    }
}
