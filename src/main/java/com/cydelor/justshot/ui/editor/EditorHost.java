package com.cydelor.justshot.ui.editor;

/**
 * The screen that hosts the meme editor's presenter.
 */
public interface EditorHost {
}
