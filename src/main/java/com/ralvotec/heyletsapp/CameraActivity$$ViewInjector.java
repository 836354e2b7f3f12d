/*
 * Copies five views from an inflated CameraActivity layout into the activity's fields, and reset
 * sets the same five fields back to null.
 */
package com.ralvotec.heyletsapp;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.view.CameraPreview;

public class CameraActivity$$ViewInjector<T extends CameraActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera_preview, "field 'cameraPreview'");
    target.cameraPreview = finder.castView(view, R.id.camera_preview, "field 'cameraPreview'");
    // The main frame is looked up with findOptionalView and a null description, so a layout
    // without this id does not fail here and the field may end up null.
    view = finder.findOptionalView(source, R.id.mainframe, null);
    target.frameCameraContainer = finder.castView(view, R.id.mainframe, "field 'frameCameraContainer'");
    // The two covers are stored as plain View, so they need no cast.
    view = finder.findRequiredView(source, R.id.cover_top, "field 'coverTop'");
    target.coverTop = view;
    view = finder.findRequiredView(source, R.id.cover_bottom, "field 'coverBottom'");
    target.coverBottom = view;
    view = finder.findRequiredView(source, R.id.capture, "field 'mCapture'");
    target.mCapture = finder.castView(view, R.id.capture, "field 'mCapture'");
  }

  @Override public void reset(T target) {
    target.cameraPreview = null;
    target.frameCameraContainer = null;
    target.coverTop = null;
    target.coverBottom = null;
    target.mCapture = null;
  }
}
