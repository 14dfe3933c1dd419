package ro.belnozo.coffee.tech.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ro.belnozo.coffee.tech.MainApplication;

/**
 * Reads the JSON files shipped in assets.
 */
public class JSONManager {

    // Întoarce textul fişierului din assets, citit ca UTF-8
    public String loadJSONFromAsset(String assetPath) throws IOException {
        try (InputStream is = MainApplication.getContext().getAssets().open(assetPath)) {
            ByteArrayOutputStream continut = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) != -1; ) {
                continut.write(buffer, 0, n);
            }
            return continut.toString("UTF-8");
        }
    }
}
