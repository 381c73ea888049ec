package com.cydelor.justshot.ui.base;

/** A screen's view, handed its presenter. */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
