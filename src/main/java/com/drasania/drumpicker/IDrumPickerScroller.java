package com.drasania.drumpicker;

/**
 * Gives access to the final Y position of the scroller as an int.
 */
public interface IDrumPickerScroller {
    /**
     * Returns the final Y position of the scroller.
     *
     * @return the final Y position.
     */
    int getFinalY();
}
