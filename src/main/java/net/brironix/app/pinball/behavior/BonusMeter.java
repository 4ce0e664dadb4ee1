/*
 * Each update turns speed into distance over the wall-clock time since the previous update, adds
 * pushStrength times that distance to the game score, and then cuts speed by 10%. Speed below 1
 * snaps to 0 and stops sound 23. The scored flag is set when the level rises and cleared once
 * speed is 0, and it is passed into how effect 2 is drawn.
 */
package net.brironix.app.pinball.behavior;

import android.graphics.Canvas;

import net.brironix.app.pinball.PinballBitmaps;
import net.brironix.app.pinball.free.engine.BitmapHelper;

/**
 * Meter driven by hits on the meter target. Speed is turned into travelled distance and score,
 * and each 30 units of distance raise the level.
 */
final class BonusMeter
{
  private int level;
  private boolean scored;
  float speed;
  float scale;
  float pushStrength;
  private Table owner;
  private float distance;
  private long lastTime;

  BonusMeter(Table owner)
  {
    this.owner = owner;
    this.speed = 0.0F;
    this.level = 0;
    this.distance = 0.0F;
    this.lastTime = 0L;
    this.scored = false;
    this.scale = 0.0F;
    this.pushStrength = 0.0F;
  }

  public final void reset()
  {
    this.speed = 0.0F;
    this.distance = 0.0F;
    this.level = 0;
    this.lastTime = System.currentTimeMillis();
    this.scored = false;
  }

  public final void draw(Canvas canvas)
  {
    this.owner.game.getEffect(2).draw(canvas, 102.0F, 68.0F, !this.scored || this.owner.game.paused);
    BitmapHelper.drawCentered(canvas, PinballBitmaps.levelOneBitmaps[18], 97.0F, 85.0F);
  }

  public final void update()
  {
    if (this.speed > 0.0F)
    {
      // Speed is per second: at speed 20 with 50 ms elapsed, travelled is 20*50/1000 = 1.
      float travelled = this.speed * (float)(System.currentTimeMillis() - this.lastTime) / 1000.0F;
      this.owner.game.addScore(this.pushStrength * travelled);
      this.distance = (travelled + this.distance);
      this.lastTime = System.currentTimeMillis();
      if (this.distance / 30.0F > this.level)
      {
        this.scored = true;
        this.level = ((int)(this.distance / 30.0F));
      }
      // The decay is per call, not per second, so speed 20 falls below 1 after 29 updates.
      this.speed = (0.9F * this.speed);
      if (this.speed < 1.0F)
      {
        this.speed = 0.0F;
        this.owner.game.audio.stop(23);
      }
      return;
    }
    this.scored = false;
  }
}
