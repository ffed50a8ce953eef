/*
 * Checks a classification from a ClassificationCreator and serves as a button action. The name
 * must be valid, no two classes may overlap, and the created classification must cover the data.
 * On success it runs the given command. On failure it logs a message listing each problem and
 * throws DontContinueException, so valid only ever returns true.
 */
package talratia.classification;

import components.buttons.ButtonAction;

import talratia.classes.ClassDef;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import util.collections.Pair;
import util.command.Command;
import util.command.EmptyCommand;
import util.concurrent.ToSubmit;
import util.lists.Pairs;
import util.strings.ListSentence;

public class ClassificationCheck extends ButtonAction {
	private final ClassificationCreator creator;
	private final Command command;

	public static enum Style {
		OK_MESSAGE, NO_OK_MESSAGE
	}

	public ClassificationCheck(final ClassificationCreator creator, final Command command) {
		super();
		this.creator = creator;
		this.command = command;
		// Clicking the button runs the check with the OK message, which its annotation marks for
		// submission off the GUI thread.
		this.add(new Command() {
			@Override
			@ToSubmit
			public void execute() {
				ClassificationCheck.this.valid();
			}
		});
	}

	public ClassificationCheck(final ClassificationCreator creator) {
		this(creator, new EmptyCommand());
	}

	/**
	 * Stops at the first pair of classes whose sets overlap.
	 */
	private boolean overlapIn(final List<ClassDef> classes) {
		boolean overlap = false;
		for (final Pair<ClassDef> pair : new Pairs<>(classes,
				Pairs.Style.SUB)) {
			if (pair.first().set().overlaps(pair.second().set())) {
				overlap = true;
				break;
			}
		}
		return overlap;
	}

	public boolean valid() {
		return this.valid(Style.OK_MESSAGE);
	}

	public boolean valid(Style style) {
		boolean covers = true;
		final boolean validName = this.creator.name().isValid();
		final boolean overlap = this.overlapIn(this.creator.classes());
		// Coverage is computed only when there is no overlap. With an overlap, covers stays true,
		// so the message does not report missing coverage.
		if (!overlap) {
			covers = this.creator.create().covers();
		}
		final boolean valid = !overlap && covers && validName;
		if (valid) {
			if (style == Style.OK_MESSAGE) {
				ErrorLogger.get().info("Classification is valid");
			}
			this.command.execute();
			return valid;
		}
		final List<String> msg = new ArrayList<>();
		if (!validName) {
			msg.add(" name cannot be accepted ");
		}
		if (overlap) {
			msg.add(" classes overlap ");
		}
		if (!covers) {
			msg.add(" classes do not cover the data ");
		}
		final String finalMessage = "Classification is invalid:"
				+ new ListSentence(msg).ordinary().toString();
		ErrorLogger.log(finalMessage);
		throw new DontContinueException();
	}
}
