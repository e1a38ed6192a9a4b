package com.jalnotor.persona.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * gender true means female, as set by PersonaDataContainer.
 */
public class Persona {
    public String name;
    public int age;
    public boolean gender = false;
    public String species;
    public String career;
    public String world;
    public String location;
    public String background;
    public List<String> likes = new ArrayList<String>();
    public List<String> dislikes = new ArrayList<String>();

    public Persona() {
    }

    /**
     * Add a like (avoid add a like who is already in dislikes)
     * @param like Like
     * @return {@code true} if the like is added
     */
    public boolean addLike(String like) {
        // A topic may appear only once, and in only one of likes or dislikes.
        if (!likes.contains(like) && !dislikes.contains(like)) {
            likes.add(like);
            return true;
        }
        return false;
    }

    /**
     * Add a dislike (avoid add a dislike who is already in likes)
     * @param dislike Dislike
     * @return {@code true} if the dislike is added
     */
    public boolean addDislike(String dislike) {
        if (!likes.contains(dislike) && !dislikes.contains(dislike)) {
            dislikes.add(dislike);
            return true;
        }
        return false;
    }
}
