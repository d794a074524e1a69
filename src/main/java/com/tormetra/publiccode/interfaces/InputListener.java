package com.tormetra.publiccode.interfaces;

import android.widget.EditText;

public interface InputListener {

    /**
     * On input ready.
     *
     * @param editText the edit text
     */
    void onInputReady(EditText editText);

    /**
     * On index changed.
     *
     * @param index the index
     */
    void onIndexChanged(int index);

    /**
     * On text entered.
     *
     * @param path the path
     */
    void onTextEntered(String path);

}
