/*
 * Details screen for the persona in the static currentPersona, which PersonaActivity sets or
 * clears before navigating here. After the views are injected, afterViews fills an empty
 * currentPersona and then updateUI renders and animates the fields. If any intent extras exist,
 * the persona is built from the custom name, species and career; otherwise a random one is
 * generated. The options menu shows either add-favorite or remove-favorite based on DataContainer
 * membership, and can copy the persona into a new CharacterPlayer.
 */
package com.jalnotor.empire.legends.android.activities;

import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.UIHelper;
import com.jalnotor.persona.android.PersonaDataContainer;
import com.jalnotor.persona.android.models.Persona;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;

@EActivity(R.layout.activity_persona_details)
@OptionsMenu(R.menu.persona_details)
public class PersonaDetailsActivity extends EmpireActivity {

	/**
	 * Shared across screens and instances: null means a new persona should be generated, non-null
	 * is shown as is.
	 */
	public static Persona currentPersona;

	@ViewById
	protected LinearLayout personaIntroLayout;
	@ViewById
	protected LinearLayout personaBackgroundLayout;

	@ViewById
	protected TextView backgroundTitle;
	@ViewById
	protected TextView likesTitle;
	@ViewById
	protected TextView dislikesTitle;

	@ViewById
	protected LinearLayout personaContainer;
	
	@ViewById
	protected TextView personaName;
	@ViewById
	protected TextView personaSpecies;
	@ViewById
	protected TextView personaAge;
	@ViewById
	protected TextView personaWorld;
	@ViewById
	protected TextView personaLikes;
	@ViewById
	protected TextView personaDislikes;
	@ViewById
	protected TextView personaBackground;

	@AnimationRes(R.anim.slideup_left)
	Animation slideUpLeft;
	@AnimationRes(R.anim.slideup_right)
	Animation slideUpRight;

	@Override
	protected void onResume() {
		super.onResume();

		// Fills a still-null persona with a random one; this does not refresh the views, so only
		// later reads see it.
		if (currentPersona == null)
			currentPersona = PersonaDataContainer.getInstance().generatePersona();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item still falls through to super, whose result is returned.
		if (item.getItemId() == R.id.action_favorite)
			addToFavorite();
		else if (item.getItemId() == R.id.action_favorite_remove)
			removeFromFavorite();
		else if (item.getItemId() == R.id.action_generate_character)
			generateCharacterFromNPC();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Membership uses the list's contains, which depends on how Persona defines equality.
		// Exactly one of the two favorite items is hidden.
		if (!DataContainer.getInstance().listFavoritePersonas.contains(currentPersona))
			menu.findItem(R.id.action_favorite_remove).setVisible(false);
		else
			menu.findItem(R.id.action_favorite).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@AfterViews
	public void afterViews() {

        personaName.setTypeface(FontManager.Starjedi);

        backgroundTitle.setTypeface(FontManager.Starjedi);
        likesTitle.setTypeface(FontManager.Starjedi);
        dislikesTitle.setTypeface(FontManager.Starjedi);

        personaSpecies.setTypeface(FontManager.RobotoLight);

        if (currentPersona == null) {
            // Any extras at all, even unrelated ones, take the custom path; a missing key passes
            // null for that field.
            if (getIntent().getExtras() != null) {
                String name = getIntent().getExtras().getString(PersonaActivity.KEY_PERSONA_CUSTOM_NAME, null);
                String species = getIntent().getExtras().getString(PersonaActivity.KEY_PERSONA_CUSTOM_SPECIES, null);
                String career = getIntent().getExtras().getString(PersonaActivity.KEY_PERSONA_CUSTOM_CAREER, null);

                currentPersona = PersonaDataContainer.getInstance().generatePersona(name, species, career);
            }
            else
                currentPersona = PersonaDataContainer.getInstance().generatePersona();
        }

        updateUI();
    }

    /**
     * Requires currentPersona with non-null name, likes and dislikes.
     */
    private void updateUI() {
        setActionBarTitle(currentPersona.name);

        // Locale.US keeps lowercasing independent of device locale, e.g. a Turkish locale would
        // map "I" to a dotless i.
        personaName.setText(currentPersona.name.toLowerCase(Locale.US));

        personaSpecies.setText(currentPersona.species + " " + currentPersona.career);

        personaWorld.setText(getString(R.string.comes_from_) + currentPersona.world);
        personaAge.setText(getString(R.string.age) + " : " + currentPersona.age);

        StringBuilder builder = new StringBuilder();
        // Every entry ends with a newline, so the text has a trailing newline; an empty list
        // yields empty text.
        for (String liked : currentPersona.likes)
            builder.append(liked).append("\n");
        personaLikes.setText(builder.toString());

        // Resets the builder for reuse instead of allocating a new one.
        builder.setLength(0);
        for (String disliked : currentPersona.dislikes)
            builder.append(disliked).append("\n");
        personaDislikes.setText(builder.toString());

        personaBackground.setText(Html.fromHtml(currentPersona.background));

        // Children alternate directions by index: 0, 1, 2 slide from left, right, left.
        for (int i = 0; i < personaContainer.getChildCount(); i++)
            if (i % 2 == 0)
                personaContainer.getChildAt(i).startAnimation(slideUpLeft);
            else
                personaContainer.getChildAt(i).startAnimation(slideUpRight);

    }

	/**
	 * Invalidating the menu reruns onPrepareOptionsMenu so the add and remove items swap.
	 */
	private void addToFavorite() {
		DataContainer.getInstance().addPersonaToFavorites(currentPersona);
		supportInvalidateOptionsMenu();
	}

	private void removeFromFavorite() {
		DataContainer.getInstance().removePersonaFromFavorites(currentPersona);
		supportInvalidateOptionsMenu();
	}

	/**
	 * Copies name, career, species, background and age unchanged. Likes and dislikes are merged
	 * into other as text under bold HTML headings. For likes ["a", "b"] and no dislikes, other is
	 * "<b>" + likes label + "</b>\na\nb\n<b>" + dislikes label + "</b>\n". The character is then
	 * handed to addOrReplaceCharacter and a confirmation toast is shown.
	 */
	private void generateCharacterFromNPC(){
		CharacterPlayer character = new CharacterPlayer();
		character.name = currentPersona.name;
		character.career = currentPersona.career;
		character.species = currentPersona.species;
		
		StringBuilder builder = new StringBuilder();
		builder.append("<b>").append(getString(R.string.likes)).append("</b>\n");
		for(String liked : currentPersona.likes){
			builder.append(liked);
			builder.append("\n");
		}
		builder.append("<b>").append(getString(R.string.dislikes)).append("</b>\n");
		for(String disliked : currentPersona.dislikes){
			builder.append(disliked);
			builder.append("\n");
		}
		character.other = builder.toString();
		
		character.background = currentPersona.background;
		
		character.age = currentPersona.age;
		
		DataContainer.getInstance().addOrReplaceCharacter(character);
		
		UIHelper.toast(this, character.name + getString(R.string._has_been_added_to_your_characters));
	}
}
