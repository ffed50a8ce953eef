package talratia.book;

/**
 * Listened to by classes that are formed from input to other AbstractPageClass classes.
 */
public interface PageListener  {
    
    /**
     * The current data changed.
     * @param <T> The class that sent the change
     * @param type The class that sent the change
     * @param data The new data
     */
    public <T> void changed(Class<T> type, final T data);

    /**
     * The current data was invalidated.
     * @param page The page listened from.
     */
    public void invalidated(Page page);

    /**
     * The current data was validated.
     * @param page The page listened from.
     */
    public void validated(Page page);

}
