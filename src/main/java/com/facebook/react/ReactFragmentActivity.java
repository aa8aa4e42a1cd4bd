/*
 * Each lifecycle callback (create, pause, resume, destroy, activity result) runs the
 * FragmentActivity version first and then passes the same arguments to the object in a, which the
 * constructor gets once from b(). For key-up, back and new-intent events the order is reversed:
 * the held object is asked first, and the superclass runs only when it returns false. Permission
 * results go to the held object alone.
 */
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * {@link FragmentActivity} that forwards its lifecycle, key, intent and permission callbacks to a
 * delegate.
 */
@Deprecated
public abstract class ReactFragmentActivity extends FragmentActivity
    implements com.facebook.react.modules.core.b_2, com.facebook.react.modules.core.c_2 {

  /**
   * Set once in the constructor and never reassigned, so every callback below talks to the same
   * instance.
   */
  private final g a;

  protected ReactFragmentActivity() {
    // b() runs while this object is still being constructed, before any subclass field
    // initializers, so an override of b() or a() must not rely on subclass fields.
    a = b();
  }

  protected g b() {
    // Passes this activity and the component name from a(); override b() to supply a different
    // instance.
    return new g(this, a());
  }

  /**
   * Component name handed to the delegate; null unless a subclass overrides it.
   */
  protected String a() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    a.a(savedInstanceState);
  }

  @Override
  protected void onPause() {
    super.onPause();
    a.d();
  }

  @Override
  protected void onResume() {
    super.onResume();
    a.e();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    a.f();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    a.a(requestCode, resultCode, data);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The short-circuit means the superclass sees the key only when the held object returns false.
    return a.b(keyCode, event) || super.onKeyUp(keyCode, event);
  }


  @Override
  public void onBackPressed() {
    if (!a.g()) {
      super.onBackPressed();
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    if (!a.a(intent)) {
      super.onNewIntent(intent);
    }
  }

  @Override
  public void onRequestPermissionsResult(
      final int requestCode,
      final String[] permissions,
      final int[] grantResults) {
    a.a(requestCode, permissions, grantResults);
  }
}
