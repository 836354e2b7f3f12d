/*
 * Lists android.location.Address entries as tappable rows for a PlaceSelectorFragment. Each bind
 * writes the formatted address and stores the row position in the row layout's tag. A tap reads
 * the tag back, takes the address from the same list and posts a PlaceSelectorPicked event on the
 * application bus, pairing the address with the fragment given to the constructor.
 */
package com.ralvotec.heyletsapp.adapters;

import android.location.Address;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.events.PlaceSelectorPicked;
import com.ralvotec.heyletsapp.fragments.PlaceSelectorFragment;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.util.Util;

import java.util.ArrayList;

public class PlaceSelectorListAdapter extends RecyclerView.Adapter<PlaceSelectorListAdapter.PlaceSelectorItemViewHolder> {

    /**
     * The constructor replaces this empty list with its argument, which is kept, not copied, so
     * the caller's later edits change what the rows read.
     */
    private ArrayList<Address> listAddresses = new ArrayList<>();
    private PlaceSelectorFragment selectorFragment;

    public PlaceSelectorListAdapter(ArrayList<Address> addresses, PlaceSelectorFragment _selectorFragment) {
        listAddresses = addresses;
        selectorFragment = _selectorFragment;
    }

    @Override
    public PlaceSelectorItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_place_selector_item, parent, false);

        return  new PlaceSelectorItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PlaceSelectorItemViewHolder holder, int position) {
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        return listAddresses.size();
    }

    public class PlaceSelectorItemViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.placeSelectorItem)
        LinearLayout layoutItem;

        @InjectView(R.id.textViewLocation)
        TextView textViewLocation;

        public PlaceSelectorItemViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);

            FontMan.setRegular(textViewLocation);
        }

        public void update(int position){
            Address address = listAddresses.get(position);

            textViewLocation.setText(Util.formatAddress(address));

            // Recycled rows get their new position here, so a tap resolves to the address last
            // bound.
            layoutItem.setTag(position);
        }

        @OnClick(R.id.placeSelectorItem)
        public void onItemClicked(View view) {
            Integer position = (Integer) view.getTag();
            // A row layout with no tag yet is ignored.
            if(position != null){
                Address address = listAddresses.get(position);
                // The event carries the fragment passed to this adapter along with the picked
                // address.
                PlaceSelectorPicked placeSelectorPicked = new PlaceSelectorPicked(selectorFragment, address);
                MainApplication.getBus().post(placeSelectorPicked);
            }
        }
    }
}
