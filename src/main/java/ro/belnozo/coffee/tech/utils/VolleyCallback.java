package ro.belnozo.coffee.tech.utils;

/**
 * Receives the text of a successful server answer.
 */
public interface VolleyCallback {
    void onSuccess(String result);
}
