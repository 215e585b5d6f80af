package dav.utils;

/**
 * Holds a reference to an object
 * @param <T> object type
 */
public class DavReference<T>{
    private T object;

    public DavReference(){
    }

    public DavReference(T object){
        this.object = object;
    }

    public T get(){
        return object;
    }

    public void clear(){
        object = null;
    }

    public void set(T object) {
        this.object = object;
    }
}
