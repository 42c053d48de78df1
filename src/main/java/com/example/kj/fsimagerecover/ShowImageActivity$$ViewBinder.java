/*
 * Wires ShowImageActivity's two @Bind ImageView fields to the views R.id.image and R.id.shuiyin
 * found in source, and sets both back to null on unbind.
 */
package com.example.kj.fsimagerecover;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class ShowImageActivity$$ViewBinder<T extends com.example.kj.fsimagerecover.ShowImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws with the quoted field name in its message when the id is absent, so
    // a layout missing either view stops binding.
    target.imageView = ((ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'imageView'"), R.id.image, "field 'imageView'"));
    target.shuiyin = ((ImageView) finder.castView((View) finder.findRequiredView(source, R.id.shuiyin, "field 'shuiyin'"), R.id.shuiyin, "field 'shuiyin'"));
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.shuiyin = null;
  }
}
