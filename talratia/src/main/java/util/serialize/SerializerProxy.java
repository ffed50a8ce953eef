package util.serialize;

import java.io.Externalizable;
import java.io.File;
import java.io.Serializable;

import util.concurrent.GuardedBy;
import util.contract.Invariance;
import util.contract.PreCondition;
import util.name.MutableName;
import util.name.MutablyNamed;
import util.name.NameListener;
import util.patterns.ProxyIF;

/** A proxy for storing a single object in an own file.
 * This file wrapper does not retrieve a previously saved file automatically.
 * The file version is independent of the object's version.
 *
 * <br><b>Invariants:</b>
 * <ul>
 * <li> {@link Serializable} or {@link Externalizable} must apply to object (otherwise serialization doesn't work)
 * <li> the track object must be an instance of class type (or null)
 * </ul>
 *
 * @param <T>, the object type, type and content may be changed independently
 *  from this class
 * @see ObjectFile
 */
public class SerializerProxy<T> implements ProxyIF<T>, Serializable, MutablyNamed {

    /** The locally contained object. */
    @GuardedBy("this") private T object;

    /** The type of the contained object (= T.class if T is not extended). */
    private final Class<? extends T> type;

    /** The associated file object. */
    private final ObjectFile<T> file;

    /** The object's name (also its file name). */
    private final MutableName name;

    /** Checks the invariants before the contained object is saved or renamed. */
    private final Invariance invariance; // not transient, Invariance is serializable

    /** Creates a new SerializerProxy which maps a contained and previously not saved data structure to
     * a given directory.
     * Call {@link #load()} to get a previously saved stream content into the new object.
     * <b>Note:</b> object may be not null and not yet have a name if given as type MutablyNamed
     *
     * @param useFile not null
     * @param object not null, the initial object to be saved
     * @param type of the object. object should also be assignable to this type
     */
    public SerializerProxy(File useFile, T object, Class<? extends T> type) {
        PreCondition.notNull("arg", useFile, object, type);
        // Objects that are neither Serializable nor Externalizable are rejected now rather than
        // failing at save().
        PreCondition.checkR(Serializable.class.isInstance(object) || Externalizable.class.isInstance(object),
                "Not serializable");
        this.name = new MutableName(useFile.getName());
        this.object = object;
        this.type = type;
        // This proxy is passed before invariance is set; ObjectFile only stores it, so nothing is
        // read from it yet.
        this.file = new ObjectFile<T>(useFile, this);
        this.invariance = new Invariance(this);
    }

    /** Creates a new SerializerProxy which maps a contained and previously not saved data structure to
     * a given directory.
     * Call {@link #load()} to get a previously saved stream content into the new object.
     *
     * @param useFile not null
     * @param type not null, the type of the object to be saved
     */
    public SerializerProxy(File useFile, Class<? extends T> type) {
        PreCondition.notNull("arg", useFile, type);
        // Without an object only the type can be checked, so subtypes are not covered.
        PreCondition.checkR(Serializable.class.isAssignableFrom(type) || Externalizable.class.isAssignableFrom(type),
                "Not serializable");
        this.name = new MutableName(useFile.getName());
        this.object = null;
        this.type = type;
        this.file = new ObjectFile<T>(useFile, this);
        this.invariance = new Invariance(this);
    }

    /** Creates a new SerializerProxy which maps a contained and previously not saved data structure to
     * a file of the given name in {@link ObjectFile#dir()}.
     * Call {@link #load()} to get a previously saved stream content into the new object.
     *
     * @param name not null, the desired file name
     * @param object not null, the initial object to be saved
     * @param type not null, type of the object be saved
     */
    public SerializerProxy(String name, T object, Class<T> type) {
        // Requires ObjectFile.setDirectory() first; otherwise ObjectFile's constructor throws
        // InternalException.
        this(new File(ObjectFile.dir(), name), object, type);
    }

    /** Sets a new file name tracker to the object if it is mutably named.
     * The file will then be renamed every time the object's name changes.
     *
     * @param strategy not null, to create the new file name if object has been renamed.
     */
    public synchronized void trackBy(ObjectFileNamingStrategy strategy) {
        // Has no effect while the object is null, for example before load().
        if (MutablyNamed.class.isInstance(object)) {
            // The renamer keeps the current path; a later setName() on this proxy leaves it
            // pointing at the old file.
            FileRenamer tracker =  new FileRenamer(file.file(), strategy);
            ((MutablyNamed) object).name().add(tracker);
        }
    }

    @Override
    public synchronized T get() {
        return object;
    }

    @Override
    public synchronized void set(T object) {
        this.object = object;
    }

    /** Returns the object's type.
    * @return not null
    */
    public Class<? extends T> type() {
        return type;
    }

    /** Cast the object to the type used for creation if possible, if not: null.
     * @param obj may be null
     * @return null if cast not possible
     */
    @Override
    public T cast(Object obj) {
        T cast = null;
        // Null and objects of other types both give null, which load() then stores.
        if (type.isInstance(obj)) cast = type.cast(obj);
        return cast;
    }

    /** Writes the contained object to file.
     *
     * @return true if saving has worked
     */
    public boolean save() {
        return file.save();
    }

    /** Saves the contained object and deletes it from memory.
     *
     * @return true if successful
     */
    public boolean saveAndClear() {
        // Invariants are checked under the lock, but save() runs after it is released, so the
        // object may change in between.
        synchronized(this) {
            invariance.check(object);
        }
        boolean saved = save();
        // The object is cleared only when saving worked, so unsaved data stays in memory.
        if (saved) clear();
        return saved;
    }

    /** Clear the contained object.
     */
    public synchronized void clear() {
        object = null;
    }

    /** Reads the objects from file.
     * <b>Note: </b> An existing object should be clear()ed before to avoid inconsistencies of loaded objects
     * with references to each other / common objects.
     *
     * @return true if success, false if the file could not be read
     */
    public boolean load() {
        // Replaces the contained object; a file with another type sets it to null.
        return file.load();
    }

    /** Adds a name listener.
     * @param listener not null
     */
    public void addNameListener(NameListener listener) {
        name.add(listener);
    }

    /** Removes a name listener.
     * @param listener not null
     */
    public  void removeNameListener(NameListener listener) {
        name.remove(listener);
    }

    /** Returns this object's name in its code form.
     * Use toString() if the name for the user interface is of interest.
     *
     * @return short descriptive name which meets the suppositions for further applications
     */
    @Override
    public String nameString() {
        return name.toCode().textOnly();
    }

    /** Returns this object's name, which is in fact its file name. */
    @Override
    public MutableName name() {
        return name;
    }

    /** Changes the file's name.
     * @param newName not null, the new file name
     * @return true if the name of both file and object could be changed
     */
    public boolean setName(String newName) {
        synchronized (this) {
            // Invariants are checked before the rename, outside the file lock.
            invariance.check(object);
        }
        boolean result = file.setName(newName);
        // The name is set only after the file is renamed, so listeners never see a name that
        // failed to apply.
        if (result) name.set(newName);
        return result;
    }

    /** To check whether the file given is existing yet.
     * @return true/false if the file is existing/not existing
     */
    public boolean exists() {
        return file.exists();
    }

    @Override
    public String toString() {
        return nameString();
    }
}
