/*
 * Supplies the panel that holds some content. DialogModel adds it to its dialog panel.
 */
package util.gui;

public interface Contained {

    public PanelIF container();
}
