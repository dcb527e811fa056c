/*
 * Runs on the UI thread to show the camera test's photo in the activity's image view; with no
 * photo it leaves the view unchanged.
 */
package com.renmeno.android.hardwaretest;

import android.view.View;

final class ShowPhotoTask
  implements Runnable
{
  final PhotoResultTest owner;

  ShowPhotoTask(PhotoResultTest paramPhotoResultTest)
  {
    this.owner = paramPhotoResultTest;
  }

  @Override
  public final void run()
  {
    if (this.owner.cameraTest.photo != null)
    {
      this.owner.activity.getImageView().setVisibility(View.VISIBLE);
      this.owner.activity.getImageView().setImageBitmap(this.owner.cameraTest.photo);
    }
  }
}
