/*
 * Binds Persona objects to two-line rows: the name as the title and a label joining species and
 * career with one space. Rows are inflated once and their text views kept in a ViewHolder set as
 * the tag, so recycled rows only rebind text.
 */
package com.jalnotor.empire.legends.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.persona.android.models.Persona;

import java.util.List;

public class PersonaAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Held by reference, so getCount and getItem reflect any later changes to this list.
     */
    List<Persona> listPersonas;

    public PersonaAdapter(Context context, List<Persona> listPersonas) {
        inflater = LayoutInflater.from(context);
        this.listPersonas = listPersonas;
    }

    @Override
    public int getCount() {
        return listPersonas.size();
    }

    @Override
    public Persona getItem(int position) {
        return listPersonas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list order does.
        return position;
    }

    private static class ViewHolder {
        TextView personaTitle;
        TextView personaLabel;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.listview_persona, null);

            holder = new ViewHolder();

            holder.personaTitle = (TextView) view.findViewById(R.id.personaTitle);
            holder.personaLabel = (TextView) view.findViewById(R.id.personaLabel);

            // Only the title gets the RobotoLight typeface, and only when the row is first
            // created.
            holder.personaTitle.setTypeface(FontManager.RobotoLight);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Fetched once and reused for every field below.
        final Persona persona = getItem(position);

        holder.personaTitle.setText(persona.name);
        // A missing field shows as empty: species "Human" with a null career shows "Human ".
        final String species = persona.species == null ? "" : persona.species;
        final String career = persona.career == null ? "" : persona.career;
        // With both fields missing the label is a single space, since the separator is always
        // added.
        holder.personaLabel.setText(species + " " + career);

        return view;
    }

}
