/*
 * Supplies the model object whose state Session saves and restores.
 */
package talratia.session;

public interface SessionStateful {
    
    public Object sessionModel();
}
