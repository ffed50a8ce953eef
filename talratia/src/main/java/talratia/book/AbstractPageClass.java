/*
 * Base for book pages: each page holds an input panel, a separate output panel, a gate that starts
 * closed and stands for valid data, and HTML description text. The constructor calls the abstract
 * describe() last, so a subclass fills its description through the add methods during
 * construction, before its own field initialisers have run.
 */
package talratia.book;

import talratia.Main;

import java.awt.Color;
import java.io.Serializable;

import util.concurrent.Gate;
import util.gui.PanelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.html.HtmlCode;

public abstract class AbstractPageClass implements Page, Gui, Serializable {

	private final GridBag grid;
	private final GridBag outputGrid;
	private final Gate validGate;
	private final HtmlCode descriptionCode;
	private static final int LINE_LENGTH = 80;

	public AbstractPageClass(){
		grid = new GridBag();
		outputGrid = new GridBag();
		validGate = Gate.createClosed();
		descriptionCode = new HtmlCode();
		descriptionCode.linebreak(LINE_LENGTH, Main.frame());
		describe();
	}

	public void clearOutput(){
		outputGrid.clear();
	}

	public HtmlCode description(){
		return descriptionCode;
	}

	// pages override this and add description using add-methods
	public abstract void describe();

	public void addTitle(String title){
		// Each title helper switches the font, writes the title, then goes back to size 12 so that
		// later paragraphs use body text.
		descriptionCode.font("Arial", 24, "center").bold(title).font("Arial", 12);
	}

	public void addFrontTitle(String title){
        descriptionCode.font("Arial", 40, false, "center", Color.green).
			text(title).
			font("Arial", 12);
	}

	public void addSectionTitle(String title){
		descriptionCode.font("Arial", 15).bold(title).font("Arial", 12);
	}

	public void addParagraph(String paragraph){
        descriptionCode.p().text(paragraph);
	}

	public void addParagraph(HtmlCode paragraph){
        descriptionCode.p().append(paragraph);
	}

	public GridBag gui(){
		return grid;
	}

	public Gui input(){
		return this;
	}

	public Gui output(){
		// Builds a fresh wrapper around outputGrid on each call; the page itself serves as the
		// input Gui.
		return new Gui(){
			public GridBag gui(){
				return outputGrid;
			}
		};
	}

	public void setEnabled(boolean enable){
		gui().setEnabled(enable);
	}

	/** Sets output Gui */
	public void setOutput(PanelIF panel){
		// The output panel holds one component: it is cleared, the new panel is added and laid
		// out, and then the panel is sized from the book's preferred output size.
		outputGrid.clear();
		outputGrid.container().add(panel);
		outputGrid.container().validate();
		outputGrid.packWithoutClearingContainer();
		panel.setPreferredSize(Main.book().preferredOutputSize());
		panel.setMinimumSize(panel.getSize());
	}

	/** Gate to open when the page's data is valid */
	public Gate valid(){
		return validGate;
	}

	public boolean hasHeader(){
		return true;
	}

    public void resize(){}
}
