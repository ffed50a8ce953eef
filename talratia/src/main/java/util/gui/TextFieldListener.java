/*
 * Caret listener base that hands each caret event to execute and logs anything it throws through
 * ErrorLogger.
 */
package util.gui;

import talratia.exception.ErrorLogger;

import java.util.logging.Level;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Support untrapped throwable management.
 */
public abstract class TextFieldListener implements CaretListener  {
	
	 @Override
	  public void caretUpdate(final CaretEvent e) {
	    // Errors and runtime exceptions are logged as severe and rethrown to Swing; checked
	    // exceptions are logged only as warnings and swallowed, since caretUpdate cannot declare
	    // them.
	    try {
	      execute(e);
	    } catch (Error err) {
	      ErrorLogger.get().log(Level.SEVERE,"Text field error",err);
	      throw err;
	    } catch (RuntimeException err) {
	      ErrorLogger.get().log(Level.SEVERE,"Text field error",err);
	      throw err;
	    } catch (Exception ex) {
	      ErrorLogger.get().log(Level.WARNING,"Text field error",ex);
	    }
	  }

	  /**
	   * Client supplies execution here.
	   * @param e caret event to handle.
	   */
	  public abstract void execute(final CaretEvent e) throws Exception;
}
