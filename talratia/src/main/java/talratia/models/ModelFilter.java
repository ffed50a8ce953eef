/*
 * File chooser filter for saved model files. It shows directories and files ending in .mdl, and
 * appended adds that suffix to a chosen name that lacks it.
 */
package talratia.models;

import components.files.SuffixAdder;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ModelFilter extends FileFilter implements SuffixAdder {

    private static final String SUFFIX = ".mdl";

    public boolean accept(File f) {
        // Directories stay visible so the user can browse into them.
        return f.isDirectory() || (f.isFile() && f.getName().endsWith(".mdl"));
    }

    public String getDescription() {
        return "Saved models (*.mdl)";
    }

    public String suffix() {
        return ".mdl";
    }

    /**
     * Adds the suffix only when it is missing: "run1" becomes "run1.mdl", while "run1.mdl" stays
     * as it is. The check is case-sensitive, so "run1.MDL" becomes "run1.MDL.mdl".
     */
    public String appended(String original) {
        final StringBuilder builder = new StringBuilder();
        builder.append(original);
        if (!original.endsWith(suffix()))
            builder.append(suffix());
        return builder.toString();
    }

}
