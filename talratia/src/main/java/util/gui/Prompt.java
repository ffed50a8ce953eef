package util.gui;

/**
 * An empty interface that classes can implement as a type marker.
 */
public interface Prompt
{

}
