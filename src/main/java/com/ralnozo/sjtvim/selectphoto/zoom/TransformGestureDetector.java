/*
 * Turns a stream of MotionEvents into drag, pinch-scale and fling callbacks on one
 * TransformListener. The create factory picks an implementation by SDK level, and each one adds to
 * the one below it: BasicGestureDetector tracks a single pointer, MultiPointerGestureDetector
 * follows one chosen pointer across multi-touch, and ScaleAwareGestureDetector also feeds every
 * event to a ScaleGestureDetector. The subclasses share the lastX/lastY drag anchor and swap in
 * their own pointer coordinates through getEventX/getEventY. Each gesture needs an ACTION_DOWN
 * first, because that is where the velocity tracker and drag state are set up.
 */
package com.ralnozo.sjtvim.selectphoto.zoom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TransformGestureDetector {
  /**
   * Below ECLAIR only single-touch coordinates are used, ECLAIR up to FROYO adds pointer tracking,
   * and FROYO or later also reports pinch scaling.
   */
  public static TransformGestureDetector create(Context context, TransformListener listener) {
    TransformGestureDetector t;
    int sdkVersion = Build.VERSION.SDK_INT;
    if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
      t = new BasicGestureDetector(context);
    } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
      t = new MultiPointerGestureDetector(context);
    } else {
      t = new ScaleAwareGestureDetector(context);
    }
    // Set after construction; the constructors make no listener calls, so it only has to be in
    // place before the first touch event arrives.
    t.listener = listener;
    return t;
  }

  public interface TransformListener {
    public void onDrag(float dx, float dy);
    public void onScale(float scaleFactor, float focusX, float focusY);
    public void onFling(float startX, float startY, float velocityX, float velocityY);
  }

  /**
   * Package-private so that every subclass and the anonymous scale listener call back through the
   * same object.
   */
  TransformListener listener;

  public abstract boolean onTouchEvent(MotionEvent event);
  public abstract boolean isInProgress();

  /**
   * Reports a drag only after the finger passes the touch slop, and a fling on release if the
   * tracked velocity reaches the minimum fling velocity.
   */
  private static class BasicGestureDetector extends TransformGestureDetector {
    final float minFlingVelocity;
    final float touchSlop;
    /**
     * Drag anchor: it is moved only once dragging has started, so the first onDrag carries all the
     * movement since ACTION_DOWN.
     */
    float lastX;
    float lastY;
    private VelocityTracker velocityTracker;
    private boolean dragging;

    public BasicGestureDetector(Context context) {
      final ViewConfiguration configuration = ViewConfiguration.get(context);
      minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
      touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Hook that MultiPointerGestureDetector overrides to read the active pointer rather than the
     * first one.
     */
    float getEventX(MotionEvent event) {
      return event.getX();
    }

    float getEventY(MotionEvent event) {
      return event.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // The action is not masked here, so pointer-down and pointer-up actions from multi-touch
      // match no case and are ignored by this class.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // A fresh tracker for each gesture; it is released on ACTION_UP or ACTION_CANCEL.
          velocityTracker = VelocityTracker.obtain();
          velocityTracker.addMovement(event);
          lastX = getEventX(event);
          lastY = getEventY(event);
          dragging = false;
          break;
        case MotionEvent.ACTION_MOVE: {
          final float x = getEventX(event);
          final float y = getEventY(event);
          final float dx = x - lastX;
          final float dy = y - lastY;

          // Example: with a touch slop of 8, a move of dx 6 and dy 8 gives a distance of 10, which
          // is at least 8, so dragging begins and stays on until the next down.
          if (!dragging) {
            // Use Pythagoras to see if drag length is larger than
            // touch slop
            dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
          }

          if (dragging) {
            listener.onDrag(dx, dy);
            lastX = x;
            lastY = y;
            // The tracker is null if this gesture's ACTION_DOWN was never seen or the gesture was
            // cancelled.
            if (null != velocityTracker) {
              velocityTracker.addMovement(event);
            }
          }
          break;
        }
        case MotionEvent.ACTION_CANCEL:
          // Recycle Velocity Tracker
          if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
          }
          break;
        case MotionEvent.ACTION_UP:
          if (dragging) {
            if (null != velocityTracker) {
              lastX = getEventX(event);
              lastY = getEventY(event);

              // Compute velocity in pixels per second
              velocityTracker.addMovement(event);
              velocityTracker.computeCurrentVelocity(1000);

              final float vX = velocityTracker.getXVelocity();
              final float vY = velocityTracker.getYVelocity();

              // If the velocity is greater than minVelocity, perform a fling
              if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                // The velocities are negated. Example: with vX -1200 and vY 300 against a minimum
                // of 50, the larger magnitude 1200 passes, and onFling gets 1200 and -300.
                listener.onFling(lastX, lastY, -vX, -vY);
              }
            }
          }

          // Recycle Velocity Tracker
          if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
          }
          break;
      }

      // Always consumes the event, so the view keeps getting the rest of the gesture.
      return true;
    }

    @Override
    public boolean isInProgress() {
      return false;
    }
  }

  /**
   * Sends each event to both the platform scale detector and the inherited drag and fling
   * handling.
   */
  @TargetApi(Build.VERSION_CODES.FROYO)
  private static class ScaleAwareGestureDetector extends MultiPointerGestureDetector {
    private final ScaleGestureDetector detector;
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        // The scale factor is the ratio since the previous scale event, not since the pinch began,
        // because returning true lets the detector move its baseline forward.
        listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true is what makes the detector go on to deliver onScale calls for this pinch.
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {

      }
    };

    public ScaleAwareGestureDetector(Context context) {
      super(context);
      detector = new ScaleGestureDetector(context, scaleListener);

    }

    @Override
    public boolean isInProgress() {
      return detector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // The scale detector sees every event before drag handling, so during a pinch both onScale
      // and onDrag can fire.
      detector.onTouchEvent(event);
      return super.onTouchEvent(event);
    }

  }

  /**
   * Follows a single active pointer by id, so drag deltas keep coming from the same finger while
   * others touch down or lift.
   */
  @TargetApi(Build.VERSION_CODES.ECLAIR)
  private static class MultiPointerGestureDetector extends BasicGestureDetector {

    /**
     * Pointer id of the finger being followed; INVALID_POINTER_ID between gestures.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Index of the active pointer in the current event, worked out again for every event because
     * indexes shift as pointers come and go.
     */
    private int activePointerIndex = 0;

    public MultiPointerGestureDetector(Context context) {
      super(context);
    }

    @Override
    float getEventX(MotionEvent event) {
      // If the index is out of range (for example -1 from findPointerIndex), the exception is
      // caught and the first pointer's X is used.
      try {
        return event.getX(activePointerIndex);
      } catch (Exception e) {
        return event.getX();
      }
    }

    @Override
    float getEventY(MotionEvent event) {
      try {
        return event.getY(activePointerIndex);
      } catch (Exception e) {
        return event.getY();
      }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
      // Masking strips the pointer index bits, so secondary pointer actions can be told apart
      // here.
      switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          activePointerId = ev.getPointerId(0);
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          activePointerId = MotionEvent.INVALID_POINTER_ID;
          break;
        case MotionEvent.ACTION_POINTER_UP:
          // Takes the index of the lifted pointer out of the action bits.
          final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
          final int pointerId = ev.getPointerId(pointerIndex);
          if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newPointerIndex);
            // Moves the anchor to the new pointer, so the next move does not report the distance
            // between the two fingers as a drag.
            lastX = ev.getX(newPointerIndex);
            lastY = ev.getY(newPointerIndex);
          }
          break;
      }

      // Once the gesture has ended the id is invalid, so id 0 is looked up instead.
      activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
      return super.onTouchEvent(ev);
    }
  }
}
