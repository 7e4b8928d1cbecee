/*
 * Backs a country spinner whose items are strings of the form "<code>,<ISO>", such as "92,PK". The
 * closed spinner and its drop-down both show each item as an English country name with its code,
 * using label and name. The constructor registers a selection listener on the given spinner, and
 * that listener copies the chosen item into three text views. The constructor never calls
 * setAdapter on the spinner, so the caller must attach the adapter.
 */
package re2qa.taxionlinedriver.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

/**
 * The country spinner's adapter over items "<code>,<ISO>"; choosing one sets the code label to
 * "+<code>", the name holder to the country's name and the dialing-code holder to the item.
 */
public class CountriesListAdapter extends ArrayAdapter<String> {

    public CountriesListAdapter(Context context, final String[] countries, final TextView code,
                                final TextView countryName, final TextView dialingCode, Spinner spinner) {
        super(context, android.R.layout.simple_spinner_item, countries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the part before the comma is kept, so "92,PK" sets "+92". An item with no
                // comma puts the whole string after the plus.
                code.setText("+" + countries[position].split(",")[0]);
                countryName.setText(name(countries[position]));
                // The raw item is stored whole, so a later reader gets both the dialing code and
                // the ISO region from one value.
                dialingCode.setText(countries[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private static String name(String country) {
        // The ISO part after the comma names the region, so "92,PK" gives "Pakistan". An item with
        // no comma throws ArrayIndexOutOfBoundsException here.
        return new Locale("", country.split(",")[1]).getDisplayCountry(Locale.ENGLISH);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast depends on the simple_spinner_item layouts, whose row is a single TextView.
        return label((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    private TextView label(TextView view, int position) {
        // The row text for "92,PK" is "Pakistan (+92)".
        view.setText(name(getItem(position)) + " (+" + getItem(position).split(",")[0] + ")");
        return view;
    }
}
