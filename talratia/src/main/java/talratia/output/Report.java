/*
 * Holds one report, created when the class is initialized; its constructor moves any old report
 * aside and creates an empty file. Static add writes the HTML header on the calling thread at its
 * first call, then queues each text as a background Adder, so each text is appended as its own
 * paragraph.
 */
package talratia.output;

import talratia.directory.Output;
import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import util.concurrent.Background;
import util.files.Files;

//  This class writes a report to a file as HTML.
//  Text is normally written in a background task.
//  The report file is placed in the Output directory and is named report.htm.
//  An existing report is renamed to report.bak.*.htm, where * is a running index.
public class Report{
    private final File file;
    
    private static final Report report= new Report();

    private static final String nameDefault= "report.htm";
    private static final String BACKUP_PREFERENCE_ID= "ReportBackupIndex";
    
    private Report( ){  
        File cfile= null;
        try {
            File parent= new Output().dir();
            cfile= new File(parent, nameDefault);
            
            // The backup index comes from the user preferences and grows by one per run: a stored
            // 3 gives report.bak.4.htm, and 4 is then stored.
            if ( cfile.exists() ){
                Preferences prefs= Files.registry( getClass() );
                                                                              
                int index= prefs.getInt( BACKUP_PREFERENCE_ID, 0)+1;
                
                File backup= new File( parent, backupName(index) );
                                
                if ( !cfile.renameTo( backup ) ) ErrorLogger.log("Backup of old report fails");
                
                // The index is stored even when the rename failed, so the next backup still gets a
                // new number.
                prefs.putInt(BACKUP_PREFERENCE_ID, index);
            }
            
            // createNewFile returns false when report.htm still exists, for example after a failed
            // rename; the IOException is only logged, so construction goes on.
            if (  !cfile.createNewFile() ) throw new IOException("File not created");

        } catch (IOException ex) {
            ErrorLogger.log("Report was not initialized", ex);
        }
        
        this.file= cfile;
    }
    
    // The name of an old report
    private String backupName(int index){
        return "report.bak."+index+".htm";
    }
    
    public static Report get(){
        return report;
    }
    
    static private boolean headerWritten= false;
    
    public static void add(String text){
        // The header is written on the calling thread before the first text is submitted, so it is
        // in the file ahead of any queued paragraph.
        if (!headerWritten){
            get().addTextNow( header());
            headerWritten= true;
        }
        get().addText(text);
    }
    
    public void addTextNow(String text){
        new Adder(text).call();
    }
    
    public void addText(String text){
        Background.submit(new Adder(text));
    }
    
    // The header written at the start
    private static String header(){
        StringBuilder s= new StringBuilder();

        s.append("<HTML>");

        String date= new Date().toString();

        s.append("<H1> Talratia Report </H1>");
        
        s.append("<H2>").append(System.getProperty("user.name") )
          .append(" ").append( date ).append( "</H2>");
        
        return s.toString();
    }
    
    
    // Appends a paragraph of text to the report file
    private class Adder implements Callable<String>{
        private final String text;
        
        public Adder( String text){
            this.text= text;
        }

        public String call(){
            FileWriter writer = null;
            try {
                // The file is opened in append mode, so each Adder adds "<p>" and its text at the
                // end; it is opened and closed again for every text.
                writer= new FileWriter(file, true);
                writer.write("<p>");
                writer.write(text);
                writer.close();
                
            } catch (IOException ex) {
                ErrorLogger.log("Report was not written", ex);
            } finally{
                try{
                    if ( writer != null ) writer.close();
                } catch (IOException ex) {
                    ErrorLogger.log("Report was not closed", ex);
                }
            }
            
            return text;
        }
    }
}
