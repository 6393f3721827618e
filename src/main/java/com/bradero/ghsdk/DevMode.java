/*
 * Watches touches on the app's GLSurfaceView, or on a view handed to enable, for a hidden gesture:
 * five multi-finger taps in a row, each within 600 ms of the one before. Touch events reach
 * GestureDetectorMulti through a View.OnTouchListener. The detector classifies each sequence from
 * first finger down to last finger up as a tap or a swipe and keeps a timed history. A match calls
 * BradeRoSdkLib.DevModeOnGestureRecognized with the callback handle that _initializeFromJni
 * stored.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

class DevMode {

	static class GestureDetectorMulti {
		public enum GestureType {
			kUnknown( -1 ), kDoubleTap( 0 ), kSwipeLeft( 1 ), kSwipeRight( 2 ), kSwipeUp( 3 ), kSwipeDown( 4 ), kSingleTap( 5 ),
			kSingleTapMulti( 6 ), kDoubleTapMulti( 7 );

			private int _type;

			private GestureType( int type ) {
				_type = type;
			}
		}

		/**
		 * Largest gap in milliseconds between consecutive gestures that still extends the history.
		 */
		static private long _timeBetweenActionsMs = 600;
		/**
		 * Smallest travel, in event coordinates, along the dominant axis for a swipe to count.
		 */
		static private long _minSwipeDistance = 100;

		private List< GestureType > _gestureRef = Arrays.asList( GestureType.kSingleTapMulti, GestureType.kSingleTapMulti, GestureType.kSingleTapMulti,
				GestureType.kSingleTapMulti, GestureType.kSingleTapMulti );

		// Member vars
		private long _lastTimeMs;
		private List< GestureType > _gestureHistory = new ArrayList< GestureType >();
		private MotionEvent _firstEvent;
		private MotionEvent _lastEvent;
		private int _pointerCount;
		private int _activePointerId;
		private double _totalDist;

		/**
		 * Timing is checked before the gesture is added, so a late gesture starts a fresh history
		 * of one. With taps at 0, 400 and 1100 ms, only the last one remains, because its 700 ms
		 * gap exceeds the limit.
		 */
		private boolean _addHistory( GestureType gesture ) {
			// Reset history if action is not on time
			if ( !_isActionOnTime() ) {
				_resetHistory();
			}
			// Add gesture to history
			_gestureHistory.add( gesture );
			// return if successfully detected
			return _gestureDetected();
		}

		private boolean _gestureDetected() {
			boolean detected = false;

			if ( _gestureHistory.size() < _gestureRef.size() ) {
				detected = false;
			} else {
				// The history is not cleared on a match, so a sixth on-time multi-tap still leaves
				// five matching entries at the end and fires again.
				detected = _gestureHistory.subList( _gestureHistory.size() - _gestureRef.size(), _gestureHistory.size() ).equals( _gestureRef );

				if ( detected ) {
					BradeRoSdkLib.DevModeOnGestureRecognized( _callback );
				}
			}

			return detected;
		}

		private boolean _isActionOnTime() {
			// nanoTime divided by 1,000,000 gives monotonic milliseconds. _lastTimeMs is updated
			// on every call, whether or not the action was on time.
			long curTime = System.nanoTime() / 1000000;
			boolean ok = curTime - _lastTimeMs < _timeBetweenActionsMs;

			_lastTimeMs = curTime;

			return ok;
		}

		private void _resetHistory() {
			_gestureHistory.clear();
		}

		private static GestureType _evaluateSwipe( MotionEvent firstEvent, MotionEvent lastEvent ) {
			GestureType result = GestureType.kUnknown;
			float deltaX = lastEvent.getX() - firstEvent.getX();
			float deltaY = lastEvent.getY() - firstEvent.getY();
			float absDeltaX = Math.abs( deltaX );
			float absDeltaY = Math.abs( deltaY );

			// Requires one axis to be at least twice the other. deltaX -150 with deltaY 30 gives a
			// ratio of 0.2, a left swipe. deltaX 120 with deltaY 80 gives ratios of 0.67 and 1.5,
			// so the result is kUnknown. A zero axis makes one ratio 0, which passes.
			if ( absDeltaY / absDeltaX < 0.5 || absDeltaX / absDeltaY < 0.5 ) {
				if ( absDeltaX > absDeltaY ) {
					if ( deltaX < -_minSwipeDistance ) {
						result = GestureType.kSwipeLeft;
					} else if ( deltaX > _minSwipeDistance ) {
						result = GestureType.kSwipeRight;
					}
				} else if ( absDeltaY > absDeltaX ) {
					if ( deltaY < -_minSwipeDistance ) {
						result = GestureType.kSwipeUp;
					} else if ( deltaY > _minSwipeDistance ) {
						result = GestureType.kSwipeDown;
					}
				}
			}

			return result;
		}

		public boolean onTouchEvent( MotionEvent event ) {
			int action = event.getActionMasked();

			if ( action == MotionEvent.ACTION_DOWN ) {
				_firstEvent = MotionEvent.obtain( event );
				_lastEvent = MotionEvent.obtain( event );
				_activePointerId = event.getPointerId( 0 );
				_totalDist = 0;
				_pointerCount = 0;
			}

			_pointerCount = Math.max( _pointerCount, event.getPointerCount() );

			switch ( action ) {
				case MotionEvent.ACTION_UP:
					GestureType gestureType = GestureType.kUnknown;

					// Under 50 units of total travel counts as a tap. _pointerCount is the most
					// fingers seen since ACTION_DOWN, so two fingers lifted one at a time still
					// give kSingleTapMulti.
					if ( _totalDist < 50.0 ) {
						if ( _pointerCount == 1 ) {
							gestureType = GestureType.kSingleTap;
						} else {
							gestureType = GestureType.kSingleTapMulti;
						}
					} else {
						gestureType = _evaluateSwipe( _firstEvent, event );
					}

					_addHistory( gestureType );
					break;
				case MotionEvent.ACTION_MOVE:
					// The active pointer only decides whether the step is counted; the distance
					// itself uses getX() and getY(), which read pointer index 0.
					int activePointerIndex = event.findPointerIndex( _activePointerId );

					if ( activePointerIndex >= 0 ) {
						double deltaX = event.getX() - _lastEvent.getX();
						double deltaY = event.getY() - _lastEvent.getY();

						double dist = Math.sqrt( deltaX * deltaX + deltaY * deltaY );
						_totalDist += dist;
					}

					break;
				default:
					break;
			}

			// obtain copies the event, because the system may reuse the object it passed once
			// dispatch ends.
			_lastEvent = MotionEvent.obtain( event );

			// Returning false lets the view's own touch handling run as well.
			return false;
		}
	}

	private static View _mainView;
	private static long _callback;
	static GestureDetectorMulti _gestureDetector = null;

	/**
	 * Runs on the UI thread, because views may only be touched there. Without a view from enable,
	 * it does a depth-first search from the decor view for the first GLSurfaceView and sets no
	 * listener if none is found. The detector is reused across calls, so its history survives
	 * re-initialization.
	 */
	private static void _initializeFromJni( long callback ) {
		_callback = callback;
		final Activity activity = Util.getMainActivity();
		activity.runOnUiThread( new Runnable() {

			@Override
			public void run() {
				View rootView = null;
				if ( _mainView == null ) {
					final View mainView = activity.getWindow().getDecorView().getRootView();
					Deque< View > stack = new ArrayDeque< View >();
					stack.push( mainView );

					// Search for our GLSurfaceView
					while ( !stack.isEmpty() && rootView == null ) {
						View view = stack.pop();
						if ( view instanceof ViewGroup ) {
							ViewGroup viewGroup = ( ViewGroup ) view;
							for ( int i = 0; i < viewGroup.getChildCount(); i++ ) {
								stack.push( viewGroup.getChildAt( i ) );
							}
						} else if ( view instanceof GLSurfaceView ) {
							rootView = view;
						}
					}
				} else {
					rootView = _mainView;
				}

				if ( rootView != null ) {
					if ( _gestureDetector == null ) {
						_gestureDetector = new GestureDetectorMulti();
					}

					rootView.setOnTouchListener( new View.OnTouchListener() {

						@Override
						public boolean onTouch( View v, MotionEvent event ) {
							return _gestureDetector.onTouchEvent( event );
						}
					} );
				}

				// Turns on WebView debugging for the whole process in a debuggable build only,
				// whether or not a view was found.
				WebView.setWebContentsDebuggingEnabled( ( activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 );
			}
		} );
	}

	/**
	 * _mainView is set before BradeRoSdkLib.DevModeEnable, so any later _initializeFromJni
	 * attaches to this view instead of searching.
	 */
	public static void enable( View layoutToTrack ) {
		_mainView = layoutToTrack;
		BradeRoSdkLib.DevModeEnable();
	}
}
