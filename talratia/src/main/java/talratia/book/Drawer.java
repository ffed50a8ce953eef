/*
 * Saves the main frame's screen area as a JPEG file whose name the user types into a confirm
 * dialog. showDialog shows a panel, built on first use, with a text field and a fixed .jpg suffix
 * label. On Yes, a Print task is queued with Background.invokeLater. It reads the field, resolves
 * the file through Output, repaints the frame, captures its bounds with Robot and encodes the
 * image at reduced quality.
 */
package talratia.book;

import talratia.Main;
import talratia.directory.Output;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JOptionPane;

import util.concurrent.Background;
import util.exceptions.InternalException;
import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.TextFieldIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.tests.TargetedCommand;

/**
 * Prints the screen to file
 */
public class Drawer implements Serializable {

	private final DialogPanel panel;
	private static final String JPG = ".jpg";
	public static final long serialVersionUID = 190308L;
	
	/** Creates a new instance of Drawer */
	public Drawer() {
		panel = new DialogPanel();
	}

	private class DialogPanel implements Gui, Serializable {

		private LabelIF label;
		private TextFieldIF fileName;
		private LabelIF suffix;
		private static final String PROMPT = "<name of the file>";
		private GridBag grid;
		public static final long serialVersionUID = 190308L;
		
		public DialogPanel(){
		}

		/**
		 * Creates the Gui. Used alsto create a dialog. 
		 */
		public synchronized GridBag gui(){
			if(grid == null){
				GridFactory factory = new GridFactory(new GuiBuilder());
				grid = factory.create();
			}
			return grid;
		}

		private class GuiBuilder implements GridBuilder {
			public void build(final GridBag grid){
				label = grid.createLabel("File name:");
                grid.add(label, new Rendering(0, 0));
                fileName = grid.create(TextFieldIF.class, "fileName"); 
                grid.add(fileName, new Rendering(1, 0).setSize(2, 1));
				suffix = grid.createLabel(JPG);
				grid.add(suffix,  new Rendering(3, 0));
				fileName.setEditable(true);
				fileName.setEphemeral(PROMPT);
			}
		}

	}
	
	private class Print implements Runnable, Serializable {

		public static final long serialVersionUID = 190308L;

	    public void run() {
			try{
				StringBuilder name = new StringBuilder();

				// The typed text is used as given and .jpg is appended, so the user enters the
				// name without an extension.
				name.append(panel.fileName.getText());
				name.append(JPG);

				// Output decides where the file goes, given only the bare name.
				File file = new Output().file(name.toString());
				
				Robot robot = new Robot();
				
				// Area of the main frame on the screen
				Rectangle screenRect = Main.frame().getBounds();
				// The frame paints itself where the closed dialog was before the capture.
				Main.frame().getRootPane().paintImmediately(0, 0, screenRect.width, screenRect.height);
				
				// Robot reads the pixels currently on screen within the frame's bounds, so
				// anything drawn over the frame at that moment is captured too.
				BufferedImage image = robot.createScreenCapture(screenRect);

				// The file stream is closed in finally even if encoding fails; the image stream
				// and the encoder are closed only on success.
				FileOutputStream writer = new FileOutputStream(file);
				try{
					ImageWriter encoder = 
						ImageIO.getImageWritersByFormatName("jpeg").next();
					ImageWriteParam param = encoder.getDefaultWriteParam();

					// Quality 0.4 on the 0 to 1 scale.
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setCompressionQuality(0.4f);

					ImageOutputStream output = ImageIO.createImageOutputStream(writer);
					encoder.setOutput(output);
					
	                // Null stream metadata lets the writer use its defaults.
	                encoder.write(null, new IIOImage(image, null, null), param);
					// Closing the image stream flushes it into the file stream, which stays open.
					output.close();
					encoder.dispose();
				}finally{
					writer.close();
				}
				
			}catch(RuntimeException exr){
				throw exr;
			}catch(Exception ex){
				// Checked failures, such as Robot creation or file I/O, become an
				// InternalException built from the exception's toString(), with no cause object
				// passed.
				throw new InternalException(ex.toString());
			}
		}
	}
	
	public void showDialog(ComponentIF parent, TargetedCommand<GridBag> command){
		int response = ComponentFactoryProxy.getFactory().showConfirmDialog(parent, 
																   panel.gui().container(), 
																   "Talratia - Print Screen", 
																   JOptionPane.YES_NO_OPTION,
																   command);
		// Only Yes starts the capture, and it is queued, so showDialog returns without waiting for
		// the file to be written.
		if(response == JOptionPane.YES_OPTION){
			Background.invokeLater(new Print()); 
		}
	}
	
}
