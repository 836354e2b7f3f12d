package com.ralvotec.heyletsapp.interfaces;

/**
 * Interface implemented by activities or fragments who contain a method to set up the action bar
 */
public interface ActionBarSetter {
    /**
     * Called so the implementer can build or rebuild its own action bar.
     */
    void setUpActionBar();
}
