/*
 * Immutable event pairing the chosen Address with the PlaceSelectorFragment it came from, so a
 * listener can tell which selector produced it.
 */
package com.ralvotec.heyletsapp.events;

import android.location.Address;

import com.ralvotec.heyletsapp.fragments.PlaceSelectorFragment;

/**
 * An address was picked in a place selector
 */
public class PlaceSelectorPicked {
    public final PlaceSelectorFragment placeSelectorFragment;
    public final Address selectedAddress;

    public PlaceSelectorPicked(PlaceSelectorFragment placeSelectorFragment, Address selectedAddress) {
        this.placeSelectorFragment = placeSelectorFragment;
        this.selectedAddress = selectedAddress;
    }
}
