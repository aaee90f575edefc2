package mobi.rennovik.ezweather.widget.mul_store.data;

/**
 * The answer of a store request, delivered on the request's own thread.
 */
public interface DownloadListener {
    void onComplete(String result);

    void onError();
}
