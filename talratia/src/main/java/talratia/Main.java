/*
 * Starts the application: the constructor enables assertions for four package roots and calls
 * ErrorLogger.get(); show() sets the Metal look and feel through Background.invokeAndWait, creates
 * the static book, then in a SmallGuiTask makes closing its frame end the program and shows the
 * book.
 */
package talratia;

import talratia.book.Book;
import talratia.book.BookIF;
import talratia.exception.ErrorLogger;

import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

import util.concurrent.Background;
import util.concurrent.SmallGuiTask;

public class Main {
	private final static BookIF book = new Book();
	public Main() {
		List<String> projects = Arrays.asList(new String[]{"talratia", "solnetor",
				"guiproxy", "util"});
		
				// Package assertion status applies only to classes the system class loader
				// initializes afterwards, so classes already loaded keep their setting.
				for(String project: projects) {
					ClassLoader.getSystemClassLoader().setPackageAssertionStatus(project, true);
				}
				ErrorLogger.get();
	}
	
	public void show() {
		
		Background.invokeAndWait(new Runnable() {
			@Override
			public void run() {
	    		try {
	    			System.out.println("initializing Talratia");
	    			UIManager.setLookAndFeel(new MetalLookAndFeel());
	    		} catch (UnsupportedLookAndFeelException ex) {
	    			JFrame.setDefaultLookAndFeelDecorated(true);
	    		} 
			}
		});
		book.create();
		new SmallGuiTask() {
			public void run() { 
				frame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				book.show();
			}
		};
		
		System.out.println("Talratia GUI initialized");
	}
	
	static public JFrame frame() {
		return book.getFrame();
	}	
	public static BookIF book() {
		return book;
	}	
}
