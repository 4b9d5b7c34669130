// Stand-in: Google+ PlusOneButton (retired with Google+). An empty view; a +1 is never sent.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class PlusOneButton extends FrameLayout
{
  public interface OnPlusOneClickListener
  {
    void onPlusOneClick(Intent intent);
  }

  public PlusOneButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void initialize(String url, OnPlusOneClickListener listener)
  {
  }
}
