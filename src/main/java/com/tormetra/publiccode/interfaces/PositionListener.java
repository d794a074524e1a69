package com.tormetra.publiccode.interfaces;

public interface PositionListener {

    /**
     * On position selected.
     *
     * @param position the position selected
     */
    void onPositionSelected(int position);

}
