/*
 * Hides a given component, either when run as a Command or when it receives any action event, so
 * it can be attached directly as a button listener.
 */
package util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import util.command.Command;
import util.concurrent.ToInvokeLater;

public class Closer implements Command, ActionListener {

    private final ComponentIF component;

    public Closer(ComponentIF component) {
        this.component = component;
    }

    @ToInvokeLater
    public void execute() {
        component.setVisible(false);
    }

    public void actionPerformed(ActionEvent e) {
        execute();
    }
}
