/*
 * Import policy for plain text data: it pairs TextContents with TextVariables and filters files by
 * the ".txt" suffix. It offers no filter edit dialog and returns null instead.
 */
package talratia.data.imported;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.filechooser.FileFilter;

import util.gui.DialogIF;

public class TextImport extends ImportPolicy {
    private static final String SUFFIX = ".txt";

@Override
public ContentsIF createContents(File orig) { return new TextContents(orig); }

@Override
public VariableFileList 
          createVariables(File data, ContentsIF contents) throws IOException {
    return new TextVariables(data, contents); }

@Override
public FileFilter filter() { return new TextFileFilter(); }

private class TextFileFilter extends FileFilter implements Serializable {
    public static final long serialVersionUID = 190308L;
    @Override
    public boolean accept(File file) {
        // Directories are accepted so the chooser can still move into folders.
        return file.isDirectory() || file.getName().endsWith(SUFFIX); }

    @Override
    public String getDescription() { return "Text files"; }
}    

@Override
public DialogIF showFilterEditDialog() { return null; }
}
