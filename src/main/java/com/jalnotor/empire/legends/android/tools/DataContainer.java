/*
 * Holds app-wide state in one lazily created instance: saved characters, login data, friends,
 * favourite personas, achievements and the two circle images used to draw skill ratings. initPrefs
 * must run first with a Context. It reads characters, logins and friends as JSON from the "prefs"
 * SharedPreferences file, favourite personas through PrefsManager, and achievements from a bundled
 * asset. Methods that change characters, friends or favourites update the in-memory list and then
 * write the whole list back as JSON. Until initPrefs has run, saveCharacters and savePlayer return
 * false and addToFriendslist does nothing.
 */
package com.jalnotor.empire.legends.android.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.jalnotor.empire.legends.android.MainActivity_;
import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.models.Achievement;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.models.Player;
import com.jalnotor.empire.legends.android.models.Skill;
import com.jalnotor.persona.android.models.Persona;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DataContainer {

    public static final int CAMERA_REQUEST_CODE = 303;
    public static final String HOST = "http://game-server.example/";
    public static final int AVATAR_DIMENSION = 100;

    private Context mContext;

    private static DataContainer instance;

    public SharedPreferences prefs;

    public List<CharacterPlayer> listCharacters;
    public List<Achievement> listAchievements;
    public CharacterPlayer currentCharacter;

    public String login;
    public String password;
    public boolean canUseShips = false;
    public boolean canUsePersona = false;

    public Bitmap skillCircleBitmap;
    public Bitmap rankSkillCircleBitmap;
    public TempCache bitmapCache;
    public TempCache skillBitmapsCache;

    public boolean isPurchasingShip = false;
    public boolean isPurchasingPersona = false;

    public static final String KEY_ACHIEVEMENT_INTENT = "KEY_ACHIEVEMENT_INTENT";

    public List<Player> listFriends;

    public List<Persona> listFavoritePersonas;
    public static final String PREF_PERSONA_FAVORITES = "persona_favorites";
    public String linkToBrowse;

    private final Gson gson;

    /**
     * Starts the lists empty so callers can read them before initPrefs; listAchievements stays
     * null until initPrefs loads it.
     */
    private DataContainer() {
        listCharacters = new ArrayList<>();
        bitmapCache = new TempCache(12);
        skillBitmapsCache = new TempCache(10);
        listFriends = new ArrayList<>();
        listFavoritePersonas = new ArrayList<>();
        this.gson = new Gson();
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static DataContainer getInstance() {
        if (instance == null) {
            instance = new DataContainer();
        }
        return instance;
    }

    public void initPrefs(Context context) {
        // Kept for unlockAchievement, which builds notifications only when a context is stored.
        this.mContext = context;

        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String json = prefs.getString("characters", null);
        if (json == null) {
            listCharacters = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<CharacterPlayer>>() {
            }.getType();
            listCharacters = gson.fromJson(json, type);
        }

        try {
            json = prefs.getString("logins", null);
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                login = jsonObject.getString("login");
                password = jsonObject.getString("password");
                // An entry without this flag leaves canUseShips at its current value.
                if (jsonObject.has("canUseShips")) {
                    canUseShips = jsonObject.getBoolean("canUseShips");
                }
            }
        } catch (Exception e) {
            // A missing or malformed field ends the block, so login may already be set while
            // password is not.
            e.printStackTrace();
        }

        try {
            // Favourites are read through PrefsManager rather than the "prefs" file opened above.
            json = PrefsManager.getString(PREF_PERSONA_FAVORITES);
            if (json != null) {
                Type type = new TypeToken<List<Persona>>() {
                }.getType();
                listFavoritePersonas = gson.fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            skillCircleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.green_skill);
            rankSkillCircleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.yellow_skill);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // loadFriends reads from prefs, so it must run after prefs is assigned above.
        loadAchievements(context);

        loadFriends();
    }

    /**
     * Writes the whole character list as JSON under "characters" with a synchronous commit.
     * Returns false without writing when initPrefs has not run or the current character has no
     * name, so one unnamed current character blocks saving all the others. Otherwise the current
     * character is appended if the list does not already contain it by equals.
     */
    public boolean saveCharacters() {
        if (prefs == null) {
            return false;
        }
        if (currentCharacter != null && Strings.isNullOrEmpty(currentCharacter.name)) {
            return false;
        }
        if (currentCharacter != null && !listCharacters.contains(currentCharacter)) {
            listCharacters.add(currentCharacter);
        }
        try {
            String json = gson.toJson(listCharacters);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("characters", json);
            Log.e("EMPIRE", "Characters saved");
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String convertStringToNone(String input, String alternative) {
        return Strings.isNullOrEmpty(input) ? alternative : input;
    }

    /**
     * Stores login, password and canUseShips as one JSON object under "logins", the shape
     * initPrefs reads back; returns false if either credential is null or empty.
     */
    public boolean savePlayer() {
        if (prefs == null) {
            return false;
        }
        try {
            if (Strings.isNullOrEmpty(login) || Strings.isNullOrEmpty(password)) {
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login", login);
            jsonObject.put("password", password);
            jsonObject.put("canUseShips", canUseShips);
            String json = jsonObject.toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("logins", json);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the stored logins and characters asynchronously with apply and clears the current
     * character and credentials in memory; listCharacters and canUseShips keep their values.
     */
    public void signout() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("logins");
        editor.remove("characters");
        editor.apply();

        currentCharacter = null;
        login = null;
        password = null;
    }

    /**
     * Draws one circle per point of the larger of the skill's characteristic and its rank for the
     * current character, which must be set. The first (larger minus smaller) circles use
     * green_skill and the rest use yellow_skill. For a characteristic of 3 and rank 2, the swap
     * gives rank 3 and carac 2, so the tag is "3/2" with one green_skill circle then two
     * yellow_skill ones. Null is returned when the larger value is not positive.
     */
    public Bitmap getSkillBitmap(String skill) {
        int carac = getCaracFromSkillName(DataContainer.getInstance().currentCharacter, skill);
        int rank = getSkillRank(currentCharacter, skill);
        if(carac>rank)
        {
            int temp = carac;
            carac = rank;
            rank = temp;
        }

        // The larger value comes first in the tag, so the same pair of values shares one cached
        // bitmap whichever of them is the characteristic.
        String tag = rank+"/"+carac;
        if(rank > 0)
        {
            Bitmap bitmap = skillBitmapsCache.get(tag);
            if(bitmap == null)
            {
                bitmap = Bitmap.createBitmap((skillCircleBitmap.getWidth()+8)*rank, skillCircleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint p = new Paint();
                for(int i=0;i<rank;i++)
                {
                    Bitmap circle;
                    if(i<rank-carac)
                        circle = skillCircleBitmap;
                    else
                        circle = rankSkillCircleBitmap;
                    if(circle != null) {
                        canvas.drawBitmap(circle, (circle.getWidth() + 4) * i, 0, p);
                    }
                }
                skillBitmapsCache.put(tag, bitmap);
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Skill names without "(" give 0. Names containing "Knowledge" use intellect. Others take the
     * text after the first "(" with ")" removed, so "Athletics (Br)" yields "Br", which
     * getCharacFromAcronym maps to brawn. Any exception, such as a null character, gives 0.
     */
    private int getCaracFromSkillName(CharacterPlayer fromCharacter, String skill) {
        if (!skill.contains("("))
            return 0;
        try {
            if (skill.contains("Knowledge")) {
                return fromCharacter.intellect;
            } else {
                String charac = skill.split("\\(")[1].replace(")", "");
                return DataContainer.getInstance().getCharacFromAcronym(fromCharacter, charac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Matches the acronym case-insensitively and accepts several spellings for willpower and
     * presence; an unknown acronym gives 0.
     */
    private int getCharacFromAcronym(CharacterPlayer fromCharacter, String acronym) {
        try {
            acronym = acronym.toLowerCase();
            if (acronym.equals("br")) {
                return fromCharacter.brawn;
            } else if (acronym.equals("ag")) {
                return fromCharacter.agility;
            } else if (acronym.equals("int")) {
                return fromCharacter.intellect;
            } else if (acronym.equals("cun")) {
                return fromCharacter.cunning;
            } else if (acronym.equals("wi") || acronym.equals("wil") || acronym.equals("will")) {
                return fromCharacter.willpower;
            } else if (acronym.equals("pr") || acronym.equals("pre")) {
                return fromCharacter.presence;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the rank of the first skill whose name equals the given one exactly, case included,
     * or 0 if the character lacks it.
     */
    private int getSkillRank(CharacterPlayer fromCharacter, String skill) {
        for (Skill knownSkill : fromCharacter.skills) {
            if (knownSkill.name.equals(skill)) {
                return knownSkill.rank;
            }
        }
        return 0;
    }

    /**
     * Appends without checking for duplicates and persists the whole list.
     */
    public void addToFriendslist(String name, String login, String molokUrl) {
        if (prefs == null) {
            return;
        }

        Player player = new Player(name, login, molokUrl);
        listFriends.add(player);
        saveFriends();
    }

    /**
     * apply writes asynchronously, so this returns before the data reaches disk.
     */
    private void saveFriends() {
        final String json = gson.toJson(listFriends);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("friends", json);
        editor.apply();
    }

    private void loadFriends() {
        String json = prefs.getString("friends", null);
        // An absent or empty entry keeps the current list.
        if (!Strings.isNullOrEmpty(json)) {
            Type type = new TypeToken<List<Player>>() {
            }.getType();
            listFriends = gson.fromJson(json, type);
        }
    }

    public void removeFriend(int position) {
        // Out-of-range positions are ignored rather than throwing.
        if (listFriends.size() <= position || position < 0) {
            return;
        }

        listFriends.remove(position);
        saveFriends();
    }

    /**
     * A match by name and species, ignoring case, is replaced in place by the given character,
     * also as the current character.
     * Otherwise the character is appended.
     */
    public void addOrReplaceCharacter(CharacterPlayer noAchievementId) {
        // Replacing with set during the loop does not change the list size, so the iteration stays
        // valid. Returning after the first match means at most one character is replaced.
        for (CharacterPlayer player : listCharacters) {
            if (player.name.toLowerCase().equals(noAchievementId.name.toLowerCase()) && player.species.toLowerCase().equals(noAchievementId.species.toLowerCase())) {
                listCharacters.set(listCharacters.indexOf(player), noAchievementId);
                if (currentCharacter == player)
                    currentCharacter = noAchievementId;
                saveCharacters();
                return;
            }
        }
        listCharacters.add(noAchievementId);
        saveCharacters();
    }

    /**
     * unlockAchievement uses ids as indexes into this list, so the asset's order defines the ids.
     * Any failure to open, read or parse the asset leaves an empty list.
     */
    private void loadAchievements(Context context) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("data/achievements.json");

            // Read the whole asset into a string
            final InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
            StringBuffer text = new StringBuffer("");
            int ch;
            while ((ch = streamReader.read()) != -1) {
                text.append((char) ch);
            }
            String json = text.toString();
            streamReader.close();

            Type type = new TypeToken<List<Achievement>>() {
            }.getType();
            listAchievements = gson.fromJson(json, type);

        } catch (Exception e) {
            e.printStackTrace();
            listAchievements = new ArrayList<>();
        }
    }

    /**
     * The id is an index into listAchievements; an out-of-range id throws before the character
     * changes, and the catch swallows it. Otherwise the achievement is marked unlocked, added to
     * the current character and saved. A notification follows only when the achievement is new, id
     * is not 21 and a context is stored. Its intent extra is the current character's index in
     * listCharacters, or -1 if it is not there.
     */
    public void unlockAchievement(int id) {
        if (currentCharacter == null) {
            return;
        }
        try{
            listAchievements.get(id).isUnlocked = true;
            boolean isNew = currentCharacter.addNewAchievement(id);

            saveCharacters();

            int achievement_id = 21;
            if (isNew && id != achievement_id &&mContext != null) {
            // Displays the notification
                Intent intent = new Intent(mContext, MainActivity_.class);
                intent.putExtra(KEY_ACHIEVEMENT_INTENT, getInstance().listCharacters.indexOf(getInstance().currentCharacter));
                String textFull = listAchievements.get(id).name + "\n" + listAchievements.get(id).description;
                UIHelper.statusBarBigNotification(mContext, R.drawable.ic_launcher, mContext.getString(R.string.unlocked_achievement), listAchievements.get(id).name, textFull, intent, getClass());
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen achievement on the current character and saves; ignored when no character
     * is selected.
     */
    public void selectAchievement(int selectedAchievement) {
        if (currentCharacter == null) {
            return;
        }

        currentCharacter.selectedAchievement = selectedAchievement;
        saveCharacters();
    }

    /**
     * A persona already in the list by equals is not added again, but the list is written through
     * PrefsManager on every call.
     */
    public void addPersonaToFavorites(Persona persona) {
        if(!listFavoritePersonas.contains(persona)) {
            listFavoritePersonas.add(persona);
        }
        PrefsManager.edit(PREF_PERSONA_FAVORITES, gson.toJson(listFavoritePersonas));
    }

    /**
     * Writes only when something was actually removed.
     */
    public void removePersonaFromFavorites(Persona persona) {
        if(listFavoritePersonas.contains(persona)) {
            listFavoritePersonas.remove(persona);
            PrefsManager.edit(PREF_PERSONA_FAVORITES, gson.toJson(listFavoritePersonas));
        }
    }

    /**
     * Exposes the shared Gson instance used for all serialization here.
     */
    public Gson getGson() {
        return gson;
    }
}
