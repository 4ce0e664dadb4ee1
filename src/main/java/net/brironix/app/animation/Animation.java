package net.brironix.app.animation;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.Log;

import net.brironix.app.pinball.PinballActivity;

/**
 * The Class Animation.
 */
public final class Animation {

	/** The resource ids. */
	public static final int[]	resourceIds	= AnimationResourceIds.resourceIds;
	
	/** The animations. */
	private static AnimationData[]	animations	= new AnimationData[resourceIds.length];

	/** The sequence. */
	private AnimationData	sequence;
	
	/** The frame length. */
	private int				frameLength;
	
	/** The tick. */
	private int				tick;
	
	/** The duration. */
	private int				duration;

	/** The sequence index. */
	private int				sequenceIndex;
	
	/** The finished. */
	public boolean			finished;

	/** The action id. */
	private int				animationId, actionId;
	
	/** The current frame. */
	private int				currentFrame;

	/**
	 * Next frame.
	 *
	 * @param paused the paused
	 * @return the int
	 */
	private int nextFrame(final boolean paused) {
		// While paused neither tick nor frame advances, so the animation resumes where it stopped.
		if (paused) {
			return currentFrame;
		}

		tick++;

		// A duration of d keeps each frame on screen for d calls; a duration of 0 or 1 changes the
		// frame on every call.
		if (tick < duration) {
			return currentFrame;
		}
		else {
			sequenceIndex++;

			// Wraps to the first frame and sets finished; playback loops, and the flag stays set
			// until the next setAction call.
			if (sequenceIndex >= frameLength) {
				sequenceIndex = 0;
				finished = true;
			}

			loadFrame();
		}

		return currentFrame;
	}

	/**
	 * Load frame.
	 */
	private void loadFrame() {
		// setAnimation must run before this call. A bad action or frame index is logged and leaves
		// the previous frame in place.
		try {
			currentFrame = sequence.getSequence(actionId).getFrameId(sequenceIndex);
			frameLength = sequence.getSequence(actionId).getLength();
			// Resetting tick here makes each new frame count its duration from zero.
			tick = 0;
			duration = sequence.getSequence(actionId).getDuration(sequenceIndex);
		}
		catch (final Exception e) {
			Log.e("Animation", "resetFrame");
			Log.e("Animation", "AnimationID = " + animationId);
			Log.e("Animation", "ActionID = " + actionId);
			Log.e("Animation", "FrameID = " + currentFrame);

			e.printStackTrace();
		}
	}

	/**
	 * Load animation.
	 *
	 * @param index the index
	 */
	public static void loadAnimation(final int index) {
		try {
			// Out-of-range indices are silently ignored, and the slot stays null.
			if (index < resourceIds.length) {
				// The slot is filled before loading, so a failed load leaves partly loaded data
				// that setAnimation can still pick up.
				animations[index] = new AnimationData();
				animations[index]
						.load(PinballActivity.instance.getResources().openRawResource(resourceIds[index]));
			}
		}
		catch (final Resources.NotFoundException e) {
			e.printStackTrace();
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draw.
	 *
	 * @param canvas the canvas
	 * @param x the x
	 * @param y the y
	 * @param paused the paused
	 */
	public final void draw(final Canvas canvas, final float x, final float y, final boolean paused) {
		// The current frame is drawn before advancing, so a new action's first frame is shown for
		// a full tick.
		sequence.drawFrame(canvas, currentFrame, (int) x, (int) y);
		nextFrame(paused);
	}

	/**
	 * Sets the animation.
	 *
	 * @param id the new animation
	 */
	public final void setAnimation(final int id) {
		animationId = id;
		// Uses shared data; loadAnimation(id) must have run first, or sequence is null.
		sequence = animations[id];
	}

	/**
	 * Sets the action.
	 *
	 * @param action the new action
	 */
	public final void setAction(final int action) {
		actionId = action;
		sequenceIndex = 0;
		finished = false;
		// Restarts the action from its first frame and clears finished.
		loadFrame();
	}
}
