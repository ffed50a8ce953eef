package util.serialize;

import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import util.concurrent.GuardedBy;
import util.contract.ClassInvariant;
import util.contract.N0;
import util.exceptions.InternalException;
import util.name.Named;
import util.patterns.ProxyIF;

/** A specialized {@link File} to store a special type of object in using serialization.
 * It offers methods which throw no {@link IOException}, but log the corresponding error messages.
 * It also allows for checking the validity of a directory
 * to store the objects in and of a file.
 * In case of any problems with file accesses, the {@link ErrorLogger} is called instead and used for displaying the
 * problem to the user.
 *
 * @param <T>, the object type
 */
public class ObjectFile<T> implements Serializable, Named {

    /** The file name. */
    @N0 @GuardedBy("this") private String name;

    /** The locally contained object. */
    @N0 private final ProxyIF<T> proxy;

    /** Is the underlying File instance. */
    @N0 @GuardedBy("this") private File file;

    /** Where all files get stored, or used. */
    @GuardedBy("this.class") private static File dir = null;

    /** Create a new object file with a given name.
     * The object with the given file name may or may not exist at the corresponding file yet.
     * If it doesn't exist, the serializer proxy doesn't have any content yet.
     * @param name the desired file name, not null
     * @param proxy not null
     * @throws InternalException if the directory hasn't been set
     */
    public ObjectFile(String name, ProxyIF<T> proxy) {
        // The static directory must be set first, even by the File constructor, which replaces the
        // path afterwards.
        if (dir == null) throw new InternalException("Directory must be first set by setDirectory()");
        this.name = name;
        this.proxy = proxy;
        this.file = new File(dir, name);
    }

    /** Create a new object file for a given file.
     * The object with the given file name may or may not exist at the corresponding file yet.
     * If it doesn't exist, the serializer proxy doesn't have any content yet.
     *
     * @param file the desired file and file name, not null
     * @param proxy the proxy for contained object read and writes, not null
     * @throws InternalException if the directory hasn't been set
     */
    public ObjectFile(File file, ProxyIF<T> proxy) {
        this(file.getName(), proxy);
        // Replaces the path derived from dir with the given file, which may lie outside dir.
        this.file = file;
    }

    /** Sets the directory for all files.
     * @param dir is the absolute path and will be created or used if it exists.
     *   Should point to a directory with read and write access; not null
     * @throws SerializationException if dir invalid
     */
    public static void setDirectory(String dir) {
        File dirFile = new File(dir);
        boolean valid = true;
        // mkdir() creates only the last level; missing parent folders make the directory invalid.
        if ( ! dirFile.exists()) valid = dirFile.mkdir();
        valid &= dirFile.isDirectory();
        if (!valid) throw new SerializationException("Directory invalid");
        // Set only after validation, so an invalid path leaves the previous directory in place.
        ObjectFile.dir = dirFile;
    }

    /** Writes the object to file.
     * @return true if success
     */
    public boolean save() {
        boolean saved = false;
        synchronized(this) {
            // Only IOException is caught and logged.
            try {
                write(file, proxy.get());
                saved = true;
            } catch (IOException ex) {
                ErrorLogger.log(ex);
                saved = false;
            }
        }
        return saved;

    }

    /**
     * Writes the object to a temporary file beside the given one and then moves it over that
     * file, so a failed write keeps the previous content.
     * @throws IOException if writing or moving fails; the stream is not closed if writeObject()
     * throws
     */
    public static void write(File file, Object object) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
        out.writeObject(object);
        out.flush();
        out.close();
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Loads the object from file.
     * @return true if success
     * @throws SerializationException if the class of the stored object is not found
     */
    public boolean load() {
        boolean loaded = false;
        try {
            ObjectInputStream in;
            // Only opening the stream is locked; reading runs unlocked and may overlap a
            // concurrent save().
            synchronized(this) {
                in = new ObjectInputStream(new FileInputStream(file));
            }

            // A stored object of another type is set as null, because cast() returns null instead
            // of throwing.
            proxy.set(proxy.cast(in.readObject()));
            in.close();
            loaded = true;
        } catch (ClassNotFoundException ex) {
            // A missing class is unchecked and propagates, unlike I/O failures, which only return
            // false.
            throw new SerializationException("File reading fails", ex);
        } catch (InvalidClassException ex) {
            ErrorLogger.log("File created with old version of Talratia?", ex);
            loaded = false;
        } catch (IOException ex) {
            ErrorLogger.log(ex);
            loaded = false;
        }
        return loaded;
    }

    @Override
    public synchronized String nameString() {
        return this.name;
    }

    /** Returns whether the file exists already.
     * @see File#exists()
     */
    public boolean exists() {
        return file.exists();
    }

    /** Deletes the underlying file.
     * @see File#delete()
     */
    public boolean delete() {
        return file.delete();
    }

    /** Returns the files destination file this proxy points to.
     * @return not null
     */
    public File file() {
        return file;
    }

    /** Sets the file name.
     * The file is immediately renamed accordingly.
     * @param name not null, for the new file
     * @return true if set, false if not because already in use or renaming failed
     */
    public boolean setName(String name) {
        boolean success = false;
        // The check looks in the static dir, not in this file's folder when the file lies
        // elsewhere.
        if (exists(name)) success = false;
        else
        synchronized(this) {
            // With a null file, the new path falls back to the shared directory.
            File parent = (file == null) ? dir() : file.getParentFile();
            // A file not yet on disk counts as success, so only the path and name change.
            if (file != null && file.exists()) success = file.renameTo(new File(parent, name));
            else success = true;
            if (success) {
                this.file = new File(parent, name);
                this.name = name;
            }
        }
        return success;
    }

    /** Returns whether a given file already exists in the directory.
     * @param name not null
     */
    public static boolean exists(String name) {
        return new File(dir, name).exists();
    }

    /** Returns the used home directory.
     * @return return null if not yet set
     */
    public static File dir() {
        return dir;
    }

    @ClassInvariant
    public synchronized boolean check() {
        // Holds only for files inside dir that have already been saved.
        return file.equals(new File(dir, name)) && file.exists();
    }
}
