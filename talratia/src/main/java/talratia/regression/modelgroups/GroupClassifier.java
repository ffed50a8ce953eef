package talratia.regression.modelgroups;

import talratia.classification.Classifier;
import talratia.classification.NullClassifier;
import talratia.roles.ClassifierRole;

import java.awt.Color;

import util.lists.AliasedList;

/**
 * Classifier used in model groups.
 */
public class GroupClassifier extends ClassifierRole
{
	/** Null classifier */
	private static final Classifier nullActor = new NullClassifier();

	/** SetName */
	static
	{
		// The prompt is padded with spaces on both sides, presumably to widen it in a selection
		// list.
		final String space = "      ";
		nullActor.setName(space + "<Select Classification>" + space); //$NON-NLS-1$
	}

	/**
	 * Constructor
	 * @param list List of actors
	 */
	public GroupClassifier(final AliasedList<Classifier> list)
	{
		super(list);
		// The null classifier is offered as a prompt option, so "no selection" has a concrete
		// actor.
		addOptionAsPrompt(nullActor);
	}

	/**
	 * @see talratia.roles.RoleIF#nameString()
	 */
	@Override
	public String nameString()
	{
		return "Model Groups"; //$NON-NLS-1$
	}

	/**
	 * @see talratia.roles.RoleIF#tooltip()
	 */
	@Override
	public String tooltip()
	{
		return "Model Groups define subsets where the model is " + //$NON-NLS-1$
			   "fitted separately"; //$NON-NLS-1$
	}

	/** Mnemonic */
	@Override
	public char mnemonic()
	{
		return 'M';
	}

	/**
	 * @see talratia.roles.ActorRole#requirements()
	 */
	@Override
	public String requirements()
	{
		return "Classification valid in sample" + " and in population"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @see talratia.roles.ActorRole#accept(talratia.roles.ActorIF)
	 */
	@Override
	public boolean accept(Classifier actor)
	{
		// Every classifier is accepted here; the sample and population rule in requirements() is
		// not checked in this method.
		return true;
	}

	/** Color */
	public Color color()
	{
		return Color.BLUE;
	}

	/**
	 * @see talratia.roles.ClassifierRole#nullActor()
	 */
	@Override
	public Classifier nullActor()
	{
		return nullActor;
	}
}
