/*
 * Backs a list of geocoded addresses shown as location choices. setAddresses sorts the list by the
 * label that nameOfAddress builds and stores it. getView reuses or inflates a row, keeps its
 * ViewHolder in the view tag, and has the holder fill in the label and background for that
 * position. The filter flag given at construction chooses between plain white rows and alternating
 * row colours.
 */
package com.ralvotec.heyletsapp.adapters;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.FontMan;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChangeLocationListAdapter extends BaseAdapter {

    /**
     * When true, every row is white; when false, rows alternate gray and white.
     */
    boolean isForLocationFilter = false;

    LayoutInflater layoutInflater = null;

    public ChangeLocationListAdapter() {
        layoutInflater = LayoutInflater.from(MainApplication.getContext());
    }

    public ChangeLocationListAdapter(boolean forLocationFilter) {
        layoutInflater = LayoutInflater.from(MainApplication.getContext());
        this.isForLocationFilter = forLocationFilter;
    }


    @Override
    public int getCount() {
        // Before setAddresses is first called the list is null, so the adapter reports no rows.
        return mAddresses != null ? mAddresses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = layoutInflater.inflate(R.layout.fragment_dialog_change_location_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder.update(position);

            return convertView;
        } catch (Exception e) {
            // Any exception while building a row, such as a failed inflation or a tag that is not
            // a ViewHolder, yields an empty placeholder view instead of propagating.
            return new View(MainApplication.getContext());
        }
    }

    private List<Address> mAddresses;

    /**
     * Uses the locality, else the admin area, followed by the country when it differs; for
     * example, locality Sydney and country Australia give "Sydney, Australia".
     */
    private String nameOfAddress(Address addr) {
        String nameString = addr.getLocality();
        if (nameString == null) {
            nameString = addr.getAdminArea();
        }
        if (nameString != null) {
            String countryName = addr.getCountryName();

            if (countryName != null) {
                // only append country name if it is different from nameString
                // otherwise "Australia, Australia"
                if (!countryName.equals(nameString)) {
                    nameString = nameString + ", " + countryName;
                }
            }
        } else {
            // With neither locality nor admin area, the first address line is used as is, with no
            // country, or an empty string when that is null too.
            nameString = addr.getAddressLine(0) != null ? addr.getAddressLine(0) : "";
        }
        return nameString;
    }

    public void setAddresses(List<Address> addresses) {

        // Sorts the caller's list in place, so the caller sees its own list reordered and a null
        // list throws here. compareTo is case-sensitive, so "berlin" sorts after "Zurich".
        Collections.sort(addresses, new Comparator<Address>() {
            @Override
            public int compare(Address lhs, Address rhs) {
                return nameOfAddress(lhs).compareTo(nameOfAddress(rhs));
            }
        });
        // The same list object is kept, not a copy, and no change notification is sent here.
        mAddresses = addresses;
    }

    public class ViewHolder {
        @InjectView(R.id.textViewLocationName) TextView textViewLocationName;

        View cellView;

        ViewHolder(View itemLayout) {
            cellView = itemLayout;
            ButterKnife.inject(this, itemLayout);

            FontMan.setLight(textViewLocationName);
        }

        void update(int position) {
            Address addr = mAddresses.get(position);

            String nameString = nameOfAddress(addr);
            textViewLocationName.setText(nameString);

            if (isForLocationFilter) {
                cellView.setBackgroundColor(MainApplication.getContext().getResources().getColor(R.color.white));
            } else {
                // Even positions are gray and odd ones white, so position 0 is gray, 1 white and 2
                // gray.
                cellView.setBackgroundColor(position % 2 == 0 ? MainApplication.getContext().getResources().getColor(R.color.cmc_background_gray) : MainApplication.getContext().getResources().getColor(R.color.white));
            }
        }
    }
}
