/*
 * A combo-box role for choosing the numeric variable that holds region x-coordinates in a
 * coordinate dataset. A "-" null variable is added as an option and selected at construction, so
 * the role starts with no coordinate chosen. accept admits the null variable, and otherwise only
 * variables that are not string- or missing-typed and whose names exist in the CoordinateData's
 * actor.
 */
package talratia.mixed.effects;

import talratia.data.NullVariable;
import talratia.roles.RoleWithComboBox;

import java.awt.Color;

import matrix.BaseVec;
import matrix.Missing;
import matrix.StringValue;

import util.lists.AliasedList;

public class XCoordinate extends RoleWithComboBox<BaseVec>
{
    private final CoordinateData data;

    /**
     * The "-" of the box: a refused variable is replaced by it there, so it is one of the options.
     */
    private final BaseVec nullActor = new NullVariable("-");

    public XCoordinate(CoordinateData data, AliasedList<BaseVec> list)
    {
        super(list, BaseVec.class);
        this.data = data;
        addOption(nullActor);
        setActor(nullActor());
    }

    @Override
    public String nameString()
    {
        return "X Coordinate";
    }

    @Override
    public char mnemonic()
    {
        return 'X';
    }

    public Color color()
    {
        return Color.blue;
    }

    @Override
    public String tooltip()
    {
        return "X-coordinates of regions";
    }

    @Override
    public boolean accept(BaseVec var)
    {
        boolean accept = var.type() != StringValue.class && var.type() != Missing.class;
        if (var instanceof NullVariable)
        {
            // The null variable is accepted whatever its type, so "-" can always be chosen.
            accept = true;
        }
        else
        {
            // The name is looked up in the coordinate dataset; for example, a numeric "lon" absent
            // from it is refused.
            accept &= data.actor().contains(var.nameString());
        }
        return accept;
    }

    @Override
    public String requirements()
    {
        // The requirement names the coordinate dataset that accept checks against.
        return "numerical variable in " + data.actor().nameString();
    }

    public boolean clears()
    {
        return false;
    }

    @Override
    final public BaseVec nullActor()
    {
        return nullActor;
    }
}
