/*
 * Serializable holder of three strings for a share dialog: the message text, the button label and
 * a day value, each with a plain getter and setter and no checks.
 */
package com.cydelor.shop.server.response;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    private String dialogMessage;
    private String dialogButton;
    private String day;

    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public String getDialogButton() {
        return dialogButton;
    }

    public void setDialogButton(String dialogButton) {
        this.dialogButton = dialogButton;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
