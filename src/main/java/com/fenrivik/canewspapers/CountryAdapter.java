/*
 * Adapts a list of countries for a ListView, with a case-insensitive name filter and a single
 * selection marked by a checkmark. The full list is kept apart from a filtered copy that backs
 * every position. selectedPosition indexes that filtered copy, so filter remaps the selection
 * after rebuilding it. Tapping a row stores its position and redraws all rows.
 */
package com.fenrivik.canewspapers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivik.canewspapers.Model.Country;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter {
    private List<Country> countryList;
    /**
     * Rows currently shown; every position argument and selectedPosition refer to this list, not
     * to countryList.
     */
    private List<Country> filteredList;
    private LayoutInflater inflater;
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public CountryAdapter(Context context, List<Country> countryList) {
        this.countryList = countryList;
        this.filteredList = new ArrayList<>(countryList);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are filtered-list positions, so the same country can get a different id after
        // filter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused, so the name, flag and checkmark visibility below are set again
        // on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.country_item, parent, false);
        }

        ImageView flagImage = convertView.findViewById(R.id.countryFlag);
        TextView countryName = convertView.findViewById(R.id.countryName);
        ImageView checkmarkIcon = convertView.findViewById(R.id.checkmarkIcon);

        Country country = filteredList.get(position);

        countryName.setText(country.getCountryName());

        // Carregando a imagem da bandeira com Glide e efeito fade-in
        Glide.with(convertView.getContext())
                .load(country.getFlagUrl())
                .placeholder(R.drawable.ic_loading) // Placeholder enquanto a imagem carrega
                .transition(DrawableTransitionOptions.withCrossFade()) // Transição suave
                .into(flagImage);

        // Exibe/oculta o ícone de check no item selecionado
        checkmarkIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

        // The listener is replaced on each bind so that it captures the row's current position.
        convertView.setOnClickListener(view -> {
            selectedPosition = position;
            notifyDataSetChanged();
        });

        return convertView;
    }

    /**
     * Keeps countries whose lower-cased name contains the lower-cased text, both in the default
     * locale, so "an" keeps both Canada and Japan; null or empty text restores the full list.
     */
    public void filter(String text) {
        Country selected = getSelectedCountry();
        filteredList.clear();
        if (TextUtils.isEmpty(text)) {
            filteredList.addAll(countryList);
        } else {
            text = text.toLowerCase(Locale.getDefault());
            for (Country country : countryList) {
                if (country.getCountryName().toLowerCase().contains(text)) {
                    filteredList.add(country);
                }
            }
        }
        // The selection follows its country into the new list, and is cleared if filtered out.
        selectedPosition = filteredList.indexOf(selected);
        notifyDataSetChanged();
    }

    public Country getSelectedCountry() {
        // Reads the country from the filtered list, so the result matches the row that shows the
        // checkmark.
        return selectedPosition != -1 ? filteredList.get(selectedPosition) : null;
    }

    /**
     * position indexes the filtered list; pass -1 to clear the selection.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
