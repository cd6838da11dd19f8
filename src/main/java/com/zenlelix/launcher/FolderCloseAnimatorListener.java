/*
 * Restores the folder icon once a folder-close animation ends. It refreshes the CellLayout that
 * holds the folder, removes the launcher's folder icon preview from the drag layer and makes the
 * folder icon visible. Nothing happens when the container is null.
 */
package com.zenlelix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class FolderCloseAnimatorListener extends AnimatorListenerAdapter
{
  final Launcher launcher;
  private final ViewGroup container;
  private final FolderIcon folderIcon;

  FolderCloseAnimatorListener(Launcher launcher, ViewGroup container, FolderIcon folderIcon)
  {
    this.launcher = launcher;
    this.container = container;
    this.folderIcon = folderIcon;
  }

  @Override
  public final void onAnimationEnd(Animator animation)
  {
    if (container != null)
    {
      if (container instanceof CellLayout)
      {
        ((CellLayout) container).refreshLayout();
      }
      else
      {
        // A container that is not itself a CellLayout is checked two levels up. If that
        // grandparent is not a CellLayout, no refresh is done, but the preview is still removed
        // and the icon shown.
        ViewGroup parent = (ViewGroup) container.getParent().getParent();
        if (parent != null && parent instanceof CellLayout)
        {
          ((CellLayout) parent).refreshLayout();
        }
      }
      launcher.dragLayer.removeView(launcher.folderIconPreview);

      folderIcon.setVisibility(View.VISIBLE);
    }
  }
}
