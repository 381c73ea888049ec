package com.cydelor.advanceditor.editbase;

/**
 * The main editor's name for EditConfig; its getInstance() is EditConfig's one instance.
 */
public class EditorSettings extends EditConfig {

    private EditorSettings() {
    }
}
