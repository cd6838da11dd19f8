package com.zenlelix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

final class Launcher$46 extends AnimatorListenerAdapter
{
  final Launcher this$0;
  private final ViewGroup val$container;
  private final FolderIcon val$folderIcon;

  Launcher$46(Launcher paramLauncher, ViewGroup paramViewGroup, FolderIcon paramFolderIcon)
  {
    this$0 = paramLauncher;
    val$container = paramViewGroup;
    val$folderIcon = paramFolderIcon;
  }

  /**
   * When the folder animation ends, refreshes the CellLayout that holds the folder. A container
   * that is not a CellLayout is expected to have one as its grandparent. The preview is removed
   * and the icon shown only for a non-null container.
   */
  @Override
  public final void onAnimationEnd(Animator paramAnimator)
  {
    if (val$container != null)
    {
      if (val$container instanceof CellLayout)
      {
        ((CellLayout) val$container).refreshLayout();
      }
      else
      {
        ViewGroup parent = (ViewGroup) val$container.getParent().getParent();
        if (parent != null && parent instanceof CellLayout)
        {
          ((CellLayout) parent).refreshLayout();
        }
      }
      this$0.dragLayer.removeView(this$0.folderIconPreview);

      val$folderIcon.setVisibility(0);
    }
  }
}
