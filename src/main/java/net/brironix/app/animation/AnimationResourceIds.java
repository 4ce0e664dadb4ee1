package net.brironix.app.animation;

/**
 * The order of these ids is the animation index passed to loadAnimation and setAnimation.
 */
public final class AnimationResourceIds {
  // raw resource ids of the animation files
  public static final int[] resourceIds = {
    2130968582, 2130968593, 2130968592, 2130968676, 2130968625, 2130968590, 2130968602, 2130968603
  };
}
