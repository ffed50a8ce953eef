/*
 * Provides save and load commands that move the class table's classes to and from files in an
 * output subfolder named classes. The constructor makes that folder if it is missing and throws
 * IOException if it cannot. When run, each command opens a file dialog parented on the source's
 * table. The chosen file is either written from a copy of source.asList() or read back into a
 * ClassList that then replaces the source's classes.
 */
package talratia.classification;

import components.files.FileCommand;
import components.files.FileReadDialog;
import components.files.FileSaveDialog;

import talratia.classes.ClassDef;
import talratia.directory.Output;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.filechooser.FileFilter;

import util.command.Command;
import util.command.EmptyCommand;
import util.serialize.SerializerProxy;

public class ClassSerialization {

    private final ClassTableSource source;
    private final File folder;
    private final FileFilter filter;

    public ClassSerialization(ClassTableSource source) throws IOException {
        this.source = source;
        // Output's subdir is used as the storage folder; mkdir creates only this last level, so
        // its parent must already exist.
        folder = new Output().subdir("classes");
        if (!folder.exists()) {
            boolean success = folder.mkdir();
            if (!success) {
                throw new IOException("Folder not created");
            }
        }
        // The filter accepts every file, so the dialogs list all entries whatever their extension.
        filter = new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return true;
            }

            @Override
            public String getDescription() {
                return "Class files";
            }
        };
    }

    public Command save() {
        return new Command() {

            @Override
            public void execute() {
                FileCommand command = new FileCommand() {

                    @Override
                    public void execute(File file) {
                        try {
                            // If creating the file fails, the error is only logged and saving
                            // still goes on.
                            file.createNewFile();
                        } catch (IOException ex) {
                            Logger.getLogger(ClassesInFactory.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Classes are copied into a ClassList so the serializer gets the concrete
                        // type it is given as ClassList.class.
                        ClassList list = new ClassList();
                        for (ClassDef cls : source.asList()) {
                            list.add(cls);
                        }
                        SerializerProxy<ClassList> proxy
                                = new SerializerProxy<>(file, list, ClassList.class);
                        proxy.save();
                    }
                };
                FileSaveDialog dialog = new FileSaveDialog(folder, filter, command, new EmptyCommand());
                dialog.show(source.classTable(), "Save classes");
            }
        };
    }

    public Command load() {
        return new Command() {

            @Override
            public void execute() {
                // The target list is made once per execution and is final so that the anonymous
                // file command can fill it.
                final ClassList list = new ClassList();
                FileCommand command = new FileCommand() {

                    @Override
                    public void execute(File file) {
                        SerializerProxy<ClassList> proxy
                                = new SerializerProxy<>(file, ClassList.class);
                        proxy.load();
                        list.addAll(proxy.get());
                        // The loaded list replaces all classes in the source rather than being
                        // appended to them.
                        source.replaceClassesBy(list);
                    }
                };
                FileReadDialog dialog = new FileReadDialog(folder, filter, command, new EmptyCommand());
                dialog.show(source.classTable(), "Load classes");
            }
        };
    }

}
