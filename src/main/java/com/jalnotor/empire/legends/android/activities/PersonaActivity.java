/*
 * Persona hub screen: once its views are bound it sets title fonts, loads persona data from a
 * bundled JSON asset into PersonaDataContainer if not yet loaded in this process, and shows or
 * hides sections based on canAccessPersona() and a saved intro-dismissed preference. Each resume
 * clears PersonaDetailsActivity.currentPersona and rebuilds the favorites rows from DataContainer.
 * With currentPersona null, the details screen generates a fresh persona. Picking a favorite sets
 * currentPersona first, so that persona is shown instead. The custom form sends name, species and
 * career as intent extras.
 */
package com.jalnotor.empire.legends.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.adapters.PersonaAdapter;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.PrefsManager;
import com.jalnotor.empire.legends.android.tools.TabManager;
import com.jalnotor.empire.legends.android.tools.UIHelper;
import com.jalnotor.persona.android.PersonaDataContainer;
import com.jalnotor.persona.android.models.PersonaData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_persona)
public class PersonaActivity extends EmpireActivity {

    /**
     * Preference key for the intro being dismissed: written by gotItClick and read by bindData to
     * keep personaInitLayout hidden on later visits.
     */
    private static final String PREF_GOT_IT_CLICKED = "persona_gotItClicked";

    /**
     * Extra keys read by PersonaDetailsActivity.afterViews to build a persona from the user's
     * custom fields.
     */
    public static final String KEY_PERSONA_CUSTOM_NAME = "KEY_PERSONA_CUSTOM_NAME";
    public static final String KEY_PERSONA_CUSTOM_SPECIES = "KEY_PERSONA_CUSTOM_SPECIES";
    public static final String KEY_PERSONA_CUSTOM_CAREER = "KEY_PERSONA_CUSTOM_CAREER";

    @ViewById
    protected TextView personaIntroTitle;
    @ViewById
    protected TextView instantCreationTitle;
    @ViewById
    protected TextView customizedTitle;
    @ViewById
    protected TextView favoritesTitle;
    @ViewById
    protected TextView noFavoritesLabel;
    @ViewById
    protected TextView gotItButton;
    @ViewById
    protected TextView buyItButton;
    @ViewById
    protected LinearLayout personaInitLayout;
    @ViewById
    protected LinearLayout favoritesListview;
    @ViewById
    protected LinearLayout personaInstantLayout;
    @ViewById
    protected LinearLayout personaFavoritesLayout;
    @ViewById
    protected LinearLayout personaCustomLayout;

    @ViewById
    EditText personaCustomName;
    @ViewById
    EditText personaCustomSpecies;
    @ViewById
    EditText personaCustomCareer;

    /**
     * Static, so after one successful parse, later instances in the same process skip loadData. It
     * stays false after a failed parse, so the next creation tries again.
     */
    private static boolean hasDataLoaded;
    private PersonaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after the view fields are injected, so every view used here is non-null. With access,
     * the buy button is hidden, and the intro is hidden only once it has been dismissed. Without
     * access, the buy button stays and the got-it button plus the instant, favorites and custom
     * sections are hidden.
     */
    @AfterViews
    public void bindData() {

        personaIntroTitle.setTypeface(FontManager.RobotoLight);
        instantCreationTitle.setTypeface(FontManager.RobotoLight);
        customizedTitle.setTypeface(FontManager.RobotoLight);
        favoritesTitle.setTypeface(FontManager.RobotoLight);

        if (!hasDataLoaded)
            loadData();

        if (canAccessPersona()) {
            buyItButton.setVisibility(View.GONE);

            if(PrefsManager.getBoolean(PREF_GOT_IT_CLICKED, false))
                personaInitLayout.setVisibility(View.GONE);
        }
        else {
            gotItButton.setVisibility(View.GONE);
            personaInstantLayout.setVisibility(View.GONE);
            personaFavoritesLayout.setVisibility(View.GONE);
            personaCustomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null persona makes the details screen generate a new one unless selectFavorite sets it
        // before navigating.
        PersonaDetailsActivity.currentPersona = null;

        // Rebuilt on every resume because the details screen can add or remove favorites.
        notifyDataSetChanged();
    }

    /**
     * Inflates each adapter row into a plain LinearLayout rather than an AdapterView. Clearing
     * first prevents rows from doubling on each resume. For example, 3 favorites give 3 rows, each
     * wired to selectFavorite with its index 0, 1 or 2.
     */
    private void notifyDataSetChanged() {
        favoritesListview.removeAllViews();

        if (DataContainer.getInstance().listFavoritePersonas.size() > 0) {
            noFavoritesLabel.setVisibility(View.GONE);
            adapter = new PersonaAdapter(this, DataContainer.getInstance().listFavoritePersonas);

            for (int i = 0; i < adapter.getCount(); i++) {
                // Copied to a final local so the anonymous listener can capture it and each row
                // keeps its own index.
                final int position = i;
                View item = adapter.getView(i, null, null);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFavorite(position);
                    }
                });
                favoritesListview.addView(item);
            }
        } else {
            noFavoritesLabel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads the asset one char at a time as UTF-8 and parses it with Gson into PersonaData. The
     * result goes into the PersonaDataContainer singleton. Any exception (missing asset,
     * unreadable text, malformed JSON) finishes this screen and shows a toast, leaving
     * hasDataLoaded false.
     */
    private void loadData() {
        String json;
        try {
            InputStream is = getAssets().open("data/persona.json");
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            int ch;
            StringBuilder builder = new StringBuilder();

            while ((ch = reader.read()) != -1)
                builder.append((char) ch);

            json = builder.toString();

            is.close();

            Gson gson = new Gson();
            Type type = new TypeToken<PersonaData>() {}.getType();
            PersonaData container = gson.fromJson(json, type);

            PersonaDataContainer.getInstance().setPersonaData(container);

            // Set only after the container holds the parsed data.
            hasDataLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            UIHelper.toast(PersonaActivity.this, "Our droids are not able to load Persona data. Please contact us to solve the problem");
        }
    }

    /**
     * Records the purchase request on the shared DataContainer and closes this screen. Nothing
     * here starts the purchase itself.
     */
    public void buyItClick(View v){
        DataContainer.getInstance().isPurchasingPersona = true;
        finish();
    }

    /**
     * Sets the chosen favorite as currentPersona, then reuses generatePersonaClick's navigation;
     * because currentPersona is non-null, the details screen shows it instead of generating one.
     * If the list shrank since the rows were built, get throws, the user is told, and the rows are
     * rebuilt.
     */
    protected void selectFavorite(int position) {
        try {
            personaCustomLayout.setVisibility(View.GONE);
            PersonaDetailsActivity.currentPersona = DataContainer.getInstance().listFavoritePersonas.get(position);
            generatePersonaClick(null);
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.toast(PersonaActivity.this, "Sounds like the selected persona does not exist anymore");
            notifyDataSetChanged();
        }
    }

    public void createCustomNPCClick(View v){
        personaCustomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fields are read as typed, possibly empty. This path uses startActivity directly rather than
     * TabManager. Since onResume cleared currentPersona, the details screen builds from these
     * extras.
     */
    public void customPersonaValidateClick(View v){
        personaCustomLayout.setVisibility(View.GONE);
        String name = personaCustomName.getText().toString();
        String species = personaCustomSpecies.getText().toString();
        String career = personaCustomCareer.getText().toString();

        Intent i = new Intent(this, PersonaDetailsActivity_.class);

        i.putExtra(KEY_PERSONA_CUSTOM_NAME, name);
        i.putExtra(KEY_PERSONA_CUSTOM_SPECIES, species);
        i.putExtra(KEY_PERSONA_CUSTOM_CAREER, career);

        startActivity(i);
    }

    /**
     * Called with a null view from selectFavorite; v is not used.
     */
    public void generatePersonaClick(View v) {
        personaCustomLayout.setVisibility(View.GONE);

        TabManager.navigate(this, PersonaDetailsActivity_.class);
        // Must follow the navigation call so the custom transition applies to it.
        overridePendingTransition(R.anim.slideup_instant_left, R.anim.fadeout);
    }

    public void gotItClick(View v){
        personaInitLayout.setVisibility(View.GONE);
        PrefsManager.edit(PREF_GOT_IT_CLICKED, true);
    }

}
