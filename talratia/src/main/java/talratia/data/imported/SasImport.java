/*
 * Import policy for SAS data sets: it pairs SasContents, which lists the variables, with
 * SasVariables, which extracts them, and uses the SAS data suffix both as the file filter and as
 * the editable filter dialog.
 */
package talratia.data.imported;

import talratia.sas.Suffix;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

import util.gui.DialogIF;

public class SasImport extends ImportPolicy {
    private final Suffix filter = Suffix.data();

@Override
public ContentsIF createContents(File orig) { return new SasContents(orig); }

@Override
public VariableFileList 
          createVariables(File data, ContentsIF contents) throws IOException {
    return new SasVariables(data, contents); }

@Override
public FileFilter filter() { return filter; }

@Override
public DialogIF showFilterEditDialog() { return filter.showDialog(); }

}
