package com.torvavio.interfaces;

import com.torvavio.pojo.FabPojo;

/** A click on CustomFab: only the clicked button's FabPojo is set, the others are null. */
public interface FabClick {
    void onFabClick(FabPojo fabOne, FabPojo fabTwo, FabPojo fabThree);
}
