/*
 * Shows the about screen: it puts a label and year around the author name already in the layout's
 * text view, makes links in the web text view clickable, and turns on the toolbar's up arrow.
 */
package ro.belnozo.coffee.tech.activities;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import ro.belnozo.coffee.tech.R;

/**
 * Activity for about section
 * contains info about this app and its creator
 */

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView author_name = findViewById(R.id.textViewAutor);
        // Reads the name set in the layout, so the label wraps that text instead of replacing it.
        String numeAutor = author_name.getText().toString();
        final String textAutor = "Autor aplicație: " + numeAutor + " (2020)";
        author_name.setText(textAutor);
        author_name.setVisibility(View.VISIBLE);

        TextView author_web = findViewById(R.id.textViewAutorWeb);
        // Without this movement method, links in the text are drawn but tapping them does nothing.
        author_web.setMovementMethod(LinkMovementMethod.getInstance());

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }
}
