/*
 * Hosts one player fragment, either HTML or video, chosen by the setPlayer overload used, and adds
 * it to the hosting Activity's fragment manager under this layout's own id. When isWrapper is true
 * the add waits for onAttachedToWindow; otherwise setPlayer adds it at once. For video, a view
 * tree scroll listener pauses playback when the player leaves the screen and resumes it on return,
 * tracked by isPausedDuetoScroll. For HTML inside an AdapterView or RecyclerView, touches on the
 * web view ask that parent not to intercept them. destroyPlayer removes and releases the fragment
 * and clears isAttached, so showPlayer can add again.
 */
package com.tellalin.sdk.pokktnativead;

import a.a.e.t.NativeAdLayoutBase;
import a.a.e.t.NativeHtmlPlayerFragment;
import a.a.e.t.NativeVideoPlayerFragment;

import android.app.Activity;

import com.tellalin.sdk.debugging.Logger;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout that hosts the native ad's player fragment, adding and removing it
 * and pausing or resuming video playback on scroll.
 */
public class TellalinNativeAdLayout extends NativeAdLayoutBase implements NativeVideoPlayerFragment.ScrollListenerHost,
		View.OnTouchListener, NativeHtmlPlayerFragment.TouchListenerHost {
	public NativeVideoPlayerFragment player;
	public NativeHtmlPlayerFragment ad;
	/**
	 * When true, showPlayer runs from onAttachedToWindow instead of from setPlayer.
	 */
	public boolean isWrapper;
	/**
	 * Lets a scroll resume only a pause this layout made or was told of through
	 * setPausedDueToScroll, not a pause made elsewhere.
	 */
	public boolean isPausedDuetoScroll = false;
	/**
	 * Nearest AdapterView or RecyclerView ancestor, found by setTouchListener.
	 */
	public ViewParent finalParent;
	/**
	 * Picks the video or HTML branch in destroyPlayer, showPlayer, onTouch and setTouchListener;
	 * only the video setPlayer sets it, and nothing here clears it.
	 */
	public boolean isVideo = false;

	public TellalinNativeAdLayout(Context context) {
		super(context);
	}

	public TellalinNativeAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

		@Override
		public void onScrollChanged() {
			changePlayerState();
		}
	};

	// Pauses the video when scrolled out of view and resumes it when it is
	// visible again after a scroll pause.
	private void changePlayerState() {
		// Only acts once the player returns a non-null getVideoView(); before that, scroll
		// events are ignored.
		if (player != null && player.getVideoView() != null) {
			if (player.isOnScreen()) {
				// The first visible scroll starts playback directly and marks it started through
				// playbackStarted.
				if (!player.playbackStarted) {
					player.playbackStarted = true;
					isPausedDuetoScroll = false;
					player.playerState.views.getTellalinVideoView().start();
				} else if (player.playerState.getState() == 2) {
					if (isPausedDuetoScroll) {
						player.resume();
						isPausedDuetoScroll = false;
					}
				}
			} else if (player.playerState.getState() == 1) {
				// Pausing only in state 1 and setting the flag means the on-screen branch resumes
				// only this scroll pause, and only once state is 2.
				player.pause();
				isPausedDuetoScroll = true;
			}
		}
	}

	@Override
	public void destroyPlayer() {
		if (isVideo) {
			if (player != null && (player.isAdded())) {
				try {
					((Activity) context).getFragmentManager()
							.beginTransaction().remove(player).commit();
				} catch (Throwable t) {
					Logger.printStackTrace(
							"User exit app : Activity has been destroyed",
							t);
				}
			}
			// Release runs whether or not the fragment was added, and even if the removal commit
			// threw.
			if (player != null)
				player.release(true, false);
			player = null;
			isAttached = false;
			// With the listener removed, later scrolls no longer reach changePlayerState.
			getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		} else {
			if (ad != null) {
				try {
					((Activity) context).getFragmentManager()
							.beginTransaction().remove(ad).commit();
				} catch (Throwable t) {
					Logger.printStackTrace(
							"User exit app : Activity has been destroyed", t);
				}
				// Runs after the removal attempt even when the commit threw.
				ad.release(true, true);
				ad = null;
			}
			isAttached = false;
		}
	}

	@Override
	public TellalinNativeAdLayout getPlayerLayout() {
		return this;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isWrapper) {
			showPlayer();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!isVideo) {
			if (finalParent != null) {
				// Keeps the list from taking the web view's gestures; returning false leaves the
				// event to the web view itself.
				finalParent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return false;
	}

	@Override
	public void setPausedDueToScroll(boolean pausedDuetoScroll) {
		isPausedDuetoScroll = pausedDuetoScroll;
		Logger.d("Paused due to scroll");
	}

	public void setPlayer(NativeHtmlPlayerFragment player, boolean isWrapper) {

		this.ad = player;
		this.isWrapper = isWrapper;
		if (!isWrapper)
			showPlayer();

	}

	public void setPlayer(NativeVideoPlayerFragment player, boolean isWrapper) {

		this.player = player;
		this.isWrapper = isWrapper;
		// Hands this layout to the fragment as its ScrollListenerHost.
		player.setListener(this);
		isVideo = true;
		if (!isWrapper)
			showPlayer();

	}

	@Override
	public void setScrollListener() {
		getViewTreeObserver().addOnScrollChangedListener(scrollListener);

	}

	@Override
	public void setTouchListener() {
		if (!isVideo) {
			try {
				if (ad != null && ad.views != null && ad.views.webView != null) {
					ViewParent parentView = getParent();
					// Walks up the parents and stops at the first AdapterView or RecyclerView;
					// with none found, no touch listener is set and finalParent keeps its value.
					while (parentView != null) {
						if (parentView instanceof AdapterView
								|| parentView instanceof RecyclerView) {
							Logger.d("This is in listview");
							finalParent = parentView;
							ad.views.webView.setOnTouchListener(this);
							break;
						}
						parentView = parentView.getParent();
					}

				}
			} catch (Throwable e) {
				Logger.printStackTrace(e);
			}
		}
	}

	public void showPlayer() {
		if (isVideo) {
			// isAttached stops the same fragment being added twice; destroyPlayer clears it.
			if (!isAttached) {
				if (player != null) {
					isAttached = true;
					// The fragment is added with getId() as its container, so the layout needs an
					// id first.
					setVisibility(View.VISIBLE);
					((Activity) context)
							.getFragmentManager()
							.beginTransaction()
							.add(getId(), player)
							.commit();
				}
			}
		} else {
			if (!isAttached) {
				if (ad != null) {
					isAttached = true;
					setVisibility(View.VISIBLE);
					((Activity) context)
							.getFragmentManager()
							.beginTransaction()
							.add(getId(), ad)
							.commit();
				}
			} else {
				// An ad that is already attached is not added again; its view is resumed and
				// setViewable(0) is called on views.
				if (ad != null && ad.views != null) {
					if (ad.views.webView != null) {
						ad.views.webView.onResume();
						ad.views
								.setViewable(0);
					}
				}
			}
			// The listener is set on every call, whether the ad was just added or already
			// attached.
			if (ad != null)
				ad.setListener(this);

		}
	}
}
