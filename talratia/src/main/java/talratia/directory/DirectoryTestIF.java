/*
 * Adds an identifier to the directory contract.
 */
package talratia.directory;

public interface DirectoryTestIF extends DirectoryIF{
    public String id();
}
