/*
 * Action labelled About that builds an HTML description of the application, with a large green
 * centred title and smaller body text. When triggered, it wraps the text against the main frame
 * and shows it in an information dialog.
 */
package talratia.book;

import talratia.Main;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import util.gui.ComponentFactoryProxy;
import util.html.HtmlCode;

class About extends AbstractAction {
    
    public About() {
	super("About");
    }
    
    public void actionPerformed(ActionEvent e) {

		HtmlCode text = new HtmlCode();
        text.font("Arial", 25, true, "center", Color.green).text("Talratia").br();
		text.font("Arial", 14);
		text.text("Talratia is an stand-alone Java application for interactive "+
				  "Domain Estimation.  ");
		text.text("Copyright (c) Jane Doe, "+
				  "Example Agency, ");
		text.text("Valuable theoretical advice was provided by "+
				  "prof. John Roe, Example University.  ");
		text.text("Current version (Talratia beta-1) has been "+
				  "written with Java JDK 5-6, 2005-2009. ");
		text.p().text("This is free software.  No guarantees "+
				  "are made of its applicability or correctness.  "+
				  "The end user uses Talratia at "+ 
				  "his own risk.");
		// Sets line wrapping with a length of 75, using the main frame.
		text.linebreak(75, Main.frame());
		
		// The message dialog is opened with no parent component and no custom icon.
		ComponentFactoryProxy.getFactory().
			showMessageDialog(null, text,
					  "About Talratia", 
					  JOptionPane.INFORMATION_MESSAGE,
					  null);
    }
    
}
