/*
 * A file filter over a list of name endings, with a description, name trimming and a dialog for
 * editing the endings.
 */
package talratia.sas;

import java.io.File;
import java.util.List;

import util.gui.DialogIF;
import util.gui.gridbag.Gui;

/**
 * Purpose:  file suffixes
 */
public interface SuffixIF extends java.io.FileFilter {
    String getDescription();
    List<String> values();
    boolean accept(File file);
    DialogIF showDialog();
    String shortName(File file);
    Gui dialogPanel();
}
