package util.patterns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import util.collections.ElementContainer;
import util.command.ParameterizedCommand;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.gui.ComponentFactoryProxy;

/**
 * This class builds containers of type C from elements of type T.
 * The class contains an execute command, which must be created by an
 * instance, as well as a factory for creating containers.
 *
 *
 */
public class ContainerBuilder<T, C extends ElementContainer<T>> {

    private final Factory<C> containerFactory;
    private final ParameterizedCommand<C> firstCommand;
    @GuardedBy("this")
    private final List<C> containers;

    /**
     * Request constructor.
     * @param containerFactory
     * @param firstCommand
     */
    public ContainerBuilder(Factory<C> containerFactory, ParameterizedCommand<C> firstCommand) {
        this.containerFactory = containerFactory;
        this.firstCommand = firstCommand;
        containers = new ArrayList<C>();
    }

    public ContainerBuilder(Factory<C> containerFactory) {
        this(containerFactory, new ParameterizedCommand<C>() {
            public void execute(C elem) {
            }
        });
    }

    /*@
     @ requires arg != null;
     @*/
    /**
     * Builds containers of type C using this request.
     * @param elements Elements to be displayed
     * @param sizeLimit Maximum size per container; min 1
     * @param breakCondition Condition under which a container can
     * only contain one element; may be null
     * @param nextCondition Condition under which the next container
     * can only contain one element; may be null

     */
    public void build(Collection<T> elements, final int sizeLimit, final Conditional<T> breakCondition, final Conditional<T> nextCondition, boolean createGuiContainer) {
        PreCondition.notNull("arg", elements);
        // Containers may be built on the event thread through invokeAndWait, so calling from that
        // thread would block.
        PreCondition.checkR(!ComponentFactoryProxy.isEventDispatchThread(), "Event dispatch thread");
        boolean first = true;
        synchronized(this){
           // Each build replaces the previous result rather than adding to it.
           containers.clear();
        }
        // A working copy is consumed, so the caller's collection is left unchanged.
        final LinkedList<T> set = new LinkedList<T>(elements);
        while (!set.isEmpty()) {
            final C container;
            // The holder carries the container out of the Runnable that may run on another thread.
            final HolderProxy<Object> proxy = new HolderProxy<Object>(Object.class);
            Runnable creation = new Runnable() {

                public void run() {
                    proxy.set(containerFactory.create());
                }
            };
            if(createGuiContainer){
                Background.invokeAndWait(creation);
            }
            else{
                creation.run();
            }
            container = (C)proxy.get();
            if (first) {
                // The first command is applied once, to the first container only, before any
                // elements are added.
                this.firstCommand.execute(container);
                first = false;
            }
            // Every pass removes at least one element, provided sizeLimit is at least 1; with 0
            // the loop never ends.
            Runnable addition = adder(container, sizeLimit, set, breakCondition, nextCondition);
            if(createGuiContainer){
                Background.invokeAndWait(addition);
            }
            else{
                addition.run();
            }
            synchronized(this){
               containers.add(container);
            }
        }
    }

    public List<C> containers(){
        // Returns the live list without locking, so reading it during a build can see partial
        // results.
        return containers;
    }

    private Runnable adder(final C container, final int sizeLimit, final LinkedList<T> set, final Conditional<T> breakCondition, final Conditional<T> nextCondition) {
        Runnable addition = new Runnable() {

            public void run() {
                while (container.size() < sizeLimit && set.size() > 0) {
                    T elem = set.poll();
                    container.add(elem);
                    T next = set.peek();
                    // A container ends after an element that meets breakCondition, or before an
                    // element that meets nextCondition. Example: with sizeLimit 3 and
                    // nextCondition true for the third element, the first container holds two
                    // elements.
                    if (breakCondition != null && breakCondition.condition(elem) || next != null && nextCondition != null && nextCondition.condition(next)) {
                        break;
                    }
                }
            }
        };
        return addition;
    }

}
