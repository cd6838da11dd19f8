package com.zenlelix.launcher;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

/**
 * Keeps the two page indicator dots in step with the pager. Only pages 0 and 1 swap the current
 * and default images; any other page leaves both dots as they were.
 */
final class Launcher$13 implements ViewPager.OnPageChangeListener
{
  final Launcher this$0;
  private final ImageView val$firstIndicator;
  private final ImageView val$secondIndicator;

  Launcher$13(Launcher launcher, ImageView firstIndicator, ImageView secondIndicator)
  {
    this$0 = launcher;
    val$firstIndicator = firstIndicator;
    val$secondIndicator = secondIndicator;
  }

  @Override
  public final void onPageScrollStateChanged(int i)
  {
  }

  @Override
  public final void onPageScrolled(int i, float f, int j)
  {
  }

  @Override
  public final void onPageSelected(int i)
  {
    switch (i)
    {
    case 0:
      val$firstIndicator.setImageResource(R.drawable.ic_pageindicator_current);
      val$secondIndicator.setImageResource(R.drawable.ic_pageindicator_default);
      break;
    case 1:
      val$firstIndicator.setImageResource(R.drawable.ic_pageindicator_default);
      val$secondIndicator.setImageResource(R.drawable.ic_pageindicator_current);
      break;
    default:
      break;
    }
  }
}
