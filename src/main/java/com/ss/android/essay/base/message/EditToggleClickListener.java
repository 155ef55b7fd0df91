/*
 * Title-view click handler installed by initList for type-3 lists; each click flips edit
 * (selection) mode through toggleEditMode.
 */
package com.ss.android.essay.base.message;

import android.view.View;

class EditToggleClickListener implements View.OnClickListener {

    final MessageListFragment fragment;

    EditToggleClickListener(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.toggleEditMode();
    }
}
