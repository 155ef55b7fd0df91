/*
 * Click handler for the post button; it calls CommentDialog.submitComment, which runs all the
 * checks itself.
 */
package com.ss.android.essay.base.widget;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final CommentDialog dialog;

    SubmitClickListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.submitComment();
    }

}
