/*
 * Marks a container component as a panel, adding no members to ContainerIF.
 */
package util.gui;

public interface PanelIF extends ContainerIF{}
