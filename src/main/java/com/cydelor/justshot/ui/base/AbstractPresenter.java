package com.cydelor.justshot.ui.base;

/** The meme editor's base presenter: the one BasePresenter. */
public abstract class AbstractPresenter extends BasePresenter {
}
