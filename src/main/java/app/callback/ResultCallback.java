package app.callback;

/**
 * Callback with a typed result or an error object.
 * @param <T>
 */
public interface ResultCallback<T> {
     void onResult(T info);
     /**
      * The error payload is untyped; implementers cast it as needed.
      */
     void onError(Object extraInfo);
}
