/*
 * Implements InputFilter by returning the source text unchanged, so edits pass through with no
 * change.
 */
package com.ss.android.sdk.app;

import android.text.InputFilter;
import android.text.Spanned;

class PassThroughInputFilter
  implements InputFilter
{
  final AvatarHelper helper;

  PassThroughInputFilter(AvatarHelper paramAvatarHelper)
  {
    this.helper = paramAvatarHelper;
  }

  public CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4)
  {
    return paramCharSequence;
  }
}
