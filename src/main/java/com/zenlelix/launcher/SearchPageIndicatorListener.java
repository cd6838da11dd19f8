/*
 * Keeps two page indicator images in step with a ViewPager. On each page selection, the image for
 * that page gets the current drawable and the other gets the default one; scroll events are
 * ignored.
 */
package com.zenlelix.launcher;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

final class SearchPageIndicatorListener implements ViewPager.OnPageChangeListener
{
  final Launcher launcher;
  private final ImageView firstIndicator;
  private final ImageView secondIndicator;

  SearchPageIndicatorListener(Launcher launcher, ImageView firstIndicator, ImageView secondIndicator)
  {
    this.launcher = launcher;
    this.firstIndicator = firstIndicator;
    this.secondIndicator = secondIndicator;
  }

  @Override
  public final void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  @Override
  public final void onPageSelected(int position)
  {
    // Only positions 0 and 1 map to an indicator.
    switch (position)
    {
    case 0:
      firstIndicator.setImageResource(R.drawable.ic_pageindicator_current);
      secondIndicator.setImageResource(R.drawable.ic_pageindicator_default);
      break;
    case 1:
      firstIndicator.setImageResource(R.drawable.ic_pageindicator_default);
      secondIndicator.setImageResource(R.drawable.ic_pageindicator_current);
      break;
    // Any other position leaves both indicators showing whatever they showed before.
    default:
      break;
    }
  }
}
