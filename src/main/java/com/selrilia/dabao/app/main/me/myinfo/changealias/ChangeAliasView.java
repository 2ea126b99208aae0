/*
 * Defines the contract ChangeAliasPresenter uses to read the alias field, keep the current alias
 * and control the save button.
 */
package com.selrilia.dabao.app.main.me.myinfo.changealias;

import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.dabao.view.ResultCallback;

public interface ChangeAliasView extends ResultCallback {
    void setCurrentAlias(String alias);

    String getAlias();

    EditText getAliasInput();

    String getCurrentAlias();

    TextView getSaveButton();
}
