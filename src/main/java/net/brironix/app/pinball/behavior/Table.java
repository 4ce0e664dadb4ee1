/*
 * Game logic for one table: load builds lights and targets from shape data, onContact and onBounce
 * react to hits by the shape's globalType, update advances sprites and the bonus meter and then
 * runs queued events, and draw paints everything in a fixed layer order. Hits that relaunch or
 * capture the ball record a ScheduledEvent from actionPool in pendingActions. Update runs each
 * event once it is due, releases it and frees its slot. A capture queues two events: one hides the
 * ball now, and the other puts it back at an exit 2000 ms later.
 */
package net.brironix.app.pinball.behavior;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import app.pinball.core.AnimatedSprite;
import app.pinball.core.PopupSprite;
import app.pinball.core.WorldScale;

import net.brironix.app.g2d.geometry.GeometryUtil;
import net.brironix.app.g2d.data.ShapeData;
import net.brironix.app.g2d.polygon.Polygon;
import net.brironix.app.physics.PhysicsWorld;
import net.brironix.app.physics.UserShape;
import net.brironix.app.pinball.PhysicsBody;
import net.brironix.app.pinball.PinballBitmaps;
import net.brironix.app.pinball.PinballGame;
import net.brironix.app.pinball.free.engine.BitmapHelper;

public class Table extends BaseElement
{
  private static final String TAG = Table.class.getSimpleName();
  /**
   * Areas where the ball is drawn below the overlays while its layer is 0. Each point carries
   * a third value besides x and y.
   */
  private static final Polygon LEFT_ZONE = new Polygon(new float[][] { { 98.0F, 174.0F, 0.0F }, { 132.0F, 181.0F, 348.36636F }, { 142.0F, 199.0F, 299.0546F }, { 127.0F, 215.0F, 226.84761F }, { 99.0F, 197.0F, 147.26477F }, { 98.0F, 175.0F, 92.60256F } });

  private static final Polygon RIGHT_ZONE = new Polygon(new float[][] { { 239.0F, 158.0F, 0.0F }, { 303.0F, 141.0F, 14.875682F }, { 304.0F, 177.0F, 271.59113F }, { 248.0F, 197.0F, 199.65382F }, { 241.0F, 161.0F, 101.00354F } });

  /**
   * Gets its scale and pushStrength from load. Type 13 contacts set its speed, and update and draw
   * drive it every frame.
   */
  private BonusMeter bonusMeter = new BonusMeter(this);
  private float multiplier = 1.0F;
  private AnimatedSprite ballSprite;
  private long startTime = 0L;
  private int[] pendingFlags = new int[1];
  private AnimatedSprite meterTarget;
  /**
   * Five bumper lights. Each index holds the shape id that onContact matches against data.shape
   * for types 14 and 15.
   */
  private AnimatedSprite[] bumperSprites = new AnimatedSprite[5];
  /**
   * Indexed by shape number in layer 2, both when load builds it and when a type 7 contact flashes
   * targetSprites[data.shape], so those shapes must be numbered 0 to 19.
   */
  private final AnimatedSprite[] targetSprites = new AnimatedSprite[20];
  /**
   * Each row holds x, y and a levelOneBitmaps index. Rows 0 and 1 are overlays drawn over a ball
   * that sits in a zone. Row 2 gives only the position of effect 5.
   */
  private static final int[][] BUMPER_POSITIONS = { { 242, 182, 5 }, { 122, 216, 6 }, { 80, 183, 7 } };
  private ScheduledEvent[] pendingActions = new ScheduledEvent[8];
  private BodyPool actionPool = new BodyPool();
  private PopupSprite effectPlayer = new PopupSprite();
  private AnimatedSprite[] slingshotSprites = new AnimatedSprite[2];

  private Paint paint = new Paint();

  /**
   * Stores the event in the first empty slot. When all eight slots are taken, the loop ends
   * without storing it, and that event never runs.
   */
  private void queueAction(ScheduledEvent event) {
    for (int i = 0; i < this.pendingActions.length; i++)
      if (this.pendingActions[i] == null)
      {
        this.pendingActions[i] = event;
        break;
      }
  }

  @Override
  public final void reset() {
    // load must have run first, since it creates every sprite deactivated here. recycleAll empties
    // the pool's active list and the slots are then cleared, so no event queued for the previous
    // ball fires later.
    super.reset();
    this.multiplier = 1.0F;
    this.startTime = System.currentTimeMillis();
    this.ballSprite.deactivate();
    this.actionPool.recycleAll();
    for (int i = 0; i < this.pendingActions.length; i++)
      this.pendingActions[i] = null;
    for (int j = 0; j < this.bumperSprites.length; j++)
      this.bumperSprites[j].deactivate();
    for (int k = 0; k < this.targetSprites.length; k++)
      this.targetSprites[k].deactivate();
    for (int m = 0; m < this.slingshotSprites.length; m++)
      this.slingshotSprites[m].deactivate();
    this.meterTarget.deactivate();
    this.game.getEffect(5).setAction(0);
    this.bonusMeter.reset();
    this.effectPlayer.hide();
  }

  @Override
  public final void draw(Canvas canvas) {
    // Paint order sets what covers what: lights and targets, then the ball if it is in a zone,
    // then the first overlay, targets 6 to 9 and the second overlay, then the ball elsewhere, and
    // last the meter, popup, effect 5, ballSprite and plunger.
    for (int i = 0; i < this.bumperSprites.length; i++)
      this.bumperSprites[i].draw(canvas);
    // Targets 6..9 are drawn later, above the first bumper
    for (int j = 0; j < this.targetSprites.length; j++)
    {
      if ((j >= 6) && (j <= 9))
        continue;
      this.targetSprites[j].draw(canvas);
    }
    for (int j = 0; j < this.slingshotSprites.length; j++)
      this.slingshotSprites[j].draw(canvas);
    this.meterTarget.draw(canvas);
    PhysicsBody ball = this.game.currentBoard.ball;
    boolean ballDrawn = false;
    // While layer is 0 and the ball is inside a zone, it is drawn here, below the overlays.
    // ballDrawn then stops a second draw further down.
    if ((ball.layer == 0) && ((LEFT_ZONE.contains(ball.x, ball.y)) || (RIGHT_ZONE.contains(ball.x, ball.y))))
    {
      if (!ball.dirty)
      {
        BitmapHelper.drawCentered(canvas, PinballBitmaps.ballBitmaps[0], ball.x, ball.y);
        ballDrawn = true;
      }
      else {
        // A dirty ball is drawn through effect 0 until that effect reports finished. dirty is then
        // cleared, and the plain ball bitmap returns on the next frame.
        this.game.getEffect(0).draw(canvas, ball.x, ball.y, false);
        if (this.game.getEffect(0).finished)
          ball.dirty = false;
        ballDrawn = true;
      }
    }
    BitmapHelper.drawCentered(canvas, PinballBitmaps.levelOneBitmaps[BUMPER_POSITIONS[0][2]], BUMPER_POSITIONS[0][0], BUMPER_POSITIONS[0][1]);
    for (int k = 6; k <= 9; k++)
      this.targetSprites[k].draw(canvas);
    BitmapHelper.drawCentered(canvas, PinballBitmaps.levelOneBitmaps[BUMPER_POSITIONS[1][2]], BUMPER_POSITIONS[1][0], BUMPER_POSITIONS[1][1]);
    // Reached when the ball's layer is not 0 or it lies outside both zones, so it is painted above
    // both overlays and targets 6 to 9.
    if (!ballDrawn)
    {
      if (!ball.dirty)
      {
        BitmapHelper.drawCentered(canvas, PinballBitmaps.ballBitmaps[0], ball.x, ball.y);
      }
      else {
        this.game.getEffect(0).draw(canvas, ball.x, ball.y, false);
        if (this.game.getEffect(0).finished)
          ball.dirty = false;
      }
    }
    this.bonusMeter.draw(canvas);
    if (this.effectPlayer.isVisible())
    {
      this.effectPlayer.draw(canvas, this.game.bitmapPaint);
      this.effectPlayer.update();
    }
    this.game.getEffect(5).draw(canvas, BUMPER_POSITIONS[2][0], BUMPER_POSITIONS[2][1], this.game.paused);

    this.ballSprite.draw(canvas);
    this.game.drawPlunger(canvas);
  }

  @Override
  public final void load(ShapeData data) {
    // Sprites 0 and 1 take shape indices 1 and 2 of group 14. Sprites 2 to 4 take indices 1 to 3
    // of group 15. Index 0 of each group holds the count.
    for (int i = 0; i < this.bumperSprites.length; i++)
      if (i >= 2)
      {
        // For i from 2 to 4 the lookup reads indices 1 to 3. Each light is centred on the first
        // point of its shape, and index keeps the shape id for contact matching.
        int k = data.getGroupShapeIndices(0, 15)[(i + 1 - 2)];
        float[] position = data.getShapesData(0, k)[0];

        this.bumperSprites[i] = new AnimatedSprite(PinballBitmaps.levelOneBitmaps[1], PinballBitmaps.levelOneBitmaps[0], position[0], position[1]);

        this.bumperSprites[i].index = k;
      }
      else {
        int j = data.getGroupShapeIndices(0, 14)[(i + 1)];
        float[] position = data.getShapesData(0, j)[0];

        this.bumperSprites[i] = new AnimatedSprite(PinballBitmaps.levelOneBitmaps[3], PinballBitmaps.levelOneBitmaps[2], position[0], position[1]);

        this.bumperSprites[i].index = j;
      }
    Bitmap sheet = PinballBitmaps.levelOneBitmaps[10];
    for (int i = 0; i < this.targetSprites.length; i++)
    {
      // Target i is shape i of layer 2, centred on its first point, so layer 2 needs at least 20
      // shapes.
      float[] position = data.getShapesData(2, i)[0];
      float x = position[0];
      float y = position[1];
      switch (i)
      {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        this.targetSprites[i] = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[1], sheet, PinballBitmaps.hotspotRects[0], x, y);
        break;
      case 6:
      case 7:
      case 8:
      case 9:
        this.targetSprites[i] = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[2], sheet, PinballBitmaps.hotspotRects[3], x, y);
        break;
      case 10:
        this.targetSprites[i] = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[15], sheet, PinballBitmaps.hotspotRects[14], x, y);
        break;
      case 11:
        this.targetSprites[i] = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[17], sheet, PinballBitmaps.hotspotRects[16], x, y);
        break;
      case 12:
        this.targetSprites[i] = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[19], sheet, PinballBitmaps.hotspotRects[18], x, y);
        break;
      case 13:
        this.targetSprites[i] = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[9], sheet, PinballBitmaps.hotspotRects[8], x, y);
        break;
      case 14:
        this.targetSprites[i] = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[7], sheet, PinballBitmaps.hotspotRects[6], x, y);
        break;
      case 15:
        this.targetSprites[i] = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[4], sheet, PinballBitmaps.hotspotRects[5], x, y);
        break;
      case 16:
      case 17:
      case 18:
      case 19:
        this.targetSprites[i] = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[20], sheet, PinballBitmaps.hotspotRects[21], x, y);
        break;
      default:
        break;
      }
    }
    // Attributes of the layer 0 group found by findGroupGlobalType. Value 0 becomes the score per
    // unit of meter distance, and value 1 becomes the factor applied to contact speed for type 13
    // hits.
    float[] meterAttrs = data.getGroupsAttrs(0, data.findGroupGlobalType());

    this.bonusMeter.scale = meterAttrs[1];
    this.bonusMeter.pushStrength = meterAttrs[0];

    // Shown while a ball is captured: a type 1 event starts it and a type 0 event deactivates it.
    this.ballSprite = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[11], sheet, PinballBitmaps.hotspotRects[10], PinballBitmaps.levelSizes[0][0], PinballBitmaps.levelSizes[0][1]);

    int[] slingshotShapes = data.getGroupShapeIndices(0, 16);

    // Slingshot lights sit at fixed points. Their ids come from indices 1 and 2 of group 16, and they
    // match the shape on contact.
    this.slingshotSprites[0] = new AnimatedSprite(PinballBitmaps.levelOneBitmaps[15], PinballBitmaps.levelOneBitmaps[14], SLINGSHOT_POSITIONS[0][0], SLINGSHOT_POSITIONS[0][1]);

    this.slingshotSprites[0].index = slingshotShapes[1];

    this.slingshotSprites[1] = new AnimatedSprite(PinballBitmaps.levelOneBitmaps[17], PinballBitmaps.levelOneBitmaps[16], SLINGSHOT_POSITIONS[1][0], SLINGSHOT_POSITIONS[1][1]);

    this.slingshotSprites[1].index = slingshotShapes[2];

    this.meterTarget = new AnimatedSprite(sheet, PinballBitmaps.hotspotRects[22], sheet, PinballBitmaps.hotspotRects[23], 109.0F, 116.0F);
  }

  private static final int[][] EMPTY_ROUTES = new int[0][];
  private static final int[][] SLINGSHOT_POSITIONS = { { 96, 350 }, { 201, 350 } };

  @Override
  public final boolean onBounce(Contact contact, UserShape data, Body body) {
    switch (data.globalType)
    {
    case 15:
      // Limit the ball speed to 12
      Vector2 velocity = body.getLinearVelocity();
      // Squared speed is tested against 144, which is 12 squared, so no square root is needed.
      // Velocity (9, 9) gives 162, is normalised and becomes about (8.49, 8.49).
      if ((velocity.x * velocity.x + velocity.y * velocity.y) > 144.0F)
      {
        velocity = velocity.nor();
        velocity.x *= 12.0F;
        velocity.y *= 12.0F;
      }
      body.setLinearVelocity(velocity);
      break;
    default:
      break;
    }

    return super.onBounce(contact, data, body);
  }

  @Override
  public final void update() {
    super.update();
    this.meterTarget.update();
    this.startTime = System.currentTimeMillis();
    for (int j = 0; j < this.bumperSprites.length; j++)
      this.bumperSprites[j].update();
    for (int j = 0; j < this.targetSprites.length; j++)
      this.targetSprites[j].update();
    for (int j = 0; j < this.slingshotSprites.length; j++)
      this.slingshotSprites[j].update();
    this.bonusMeter.update();

    for (int j = 0; j < this.pendingActions.length; j++)
    {
      // Skips empty slots and events whose deadline is still ahead. A deadline of 0 runs on the
      // first update after queueing, while the capture respawn waits for its deadline.
      if ((this.pendingActions[j] == null) || ((this.pendingActions[j].deadline > System.currentTimeMillis()) && (this.pendingActions[j].deadline != 0L)))
        continue;
      switch (this.pendingActions[j].type)
      {
      default:
        break;
      // Puts a captured ball back: moves it to the exit point stored in scratchX and scratchY,
      // gives it a random velocity and filter 0, and activates it again. userData is set only by
      // the capture code in onContact, so a type 0 event needs it filled before it runs.
      case 0:
        this.game.audio.play(6, false);
        this.pendingActions[j].body.setTransform(this.tmpVecA.set(this.pendingActions[j].scratchX, this.pendingActions[j].scratchY), 0.0F);

        this.pendingActions[j].body.setLinearVelocity(this.tmpVecA.set(GeometryUtil.randomFloat(2.0F, 4.0F), -GeometryUtil.randomFloat(-3.0F, 6.0F)));

        ((Fixture)this.pendingActions[j].body.getFixtureList().get(0)).setFilterData(this.game.getFilter(0));

        this.pendingActions[j].body.setActive(true);
        ((PhysicsBody)this.pendingActions[j].userData).updateFromBody();
        this.ballSprite.deactivate();

        // scratchZ is the exit chosen at capture. Exit 1 adds 5000 and exit 2 adds 2000. Exit 0
        // passes the current score to addScore, so a score of 12000 adds 12000 more.
        switch ((int)this.pendingActions[j].scratchZ)
        {
        case 1:
          this.game.addScore(5000.0D);
          this.effectPlayer.setBitmap(PinballBitmaps.levelOneBitmaps[12]);
          break;
        case 2:
          this.game.addScore(2000.0D);
          this.effectPlayer.setBitmap(PinballBitmaps.levelOneBitmaps[11]);
          break;
        case 0:
          this.game.addScore(this.game.getScore());
          this.effectPlayer.setBitmap(PinballBitmaps.levelOneBitmaps[13]);
        }

        this.effectPlayer.start();
        this.game.getEffect(5).setAction(0);
        break;
      // First half of a capture, queued with deadline 0. The body leaves the simulation and
      // ballSprite starts for 1000000, staying on until the type 0 event deactivates it.
      case 1:
        this.pendingActions[j].body.setActive(false);
        this.ballSprite.start(1000000);
        break;
      case 2:
      {
        // Relaunch from a lane: scratchX holds the ball type, and scratchY and scratchZ hold the
        // velocity saved when the contact zeroed it.
        int i = (int)this.pendingActions[j].scratchX;
        this.tmpVecA.set(this.pendingActions[j].scratchY, this.pendingActions[j].scratchZ);
        // Enforce a minimum speed for the relaunched ball
        float f = i == 1 ? 6.0F : 2.0F;
        // For type 1, a saved velocity of (1, 1) has length about 1.41, which is below 6, so it is
        // scaled to length 6, about (4.24, 4.24).
        if (this.tmpVecA.len() < f)
          this.tmpVecA.nor().scl(f);
        this.game.savedBall.reset();

        this.game.savedBall.ballType = i;
        if (i == 1)
        {
          // Type 1 starts from a fixed point and keeps only the speed. Its y component is that
          // speed and its x is a small random value of either sign. For ball types other than 1
          // and 2, position and velocity stay as reset left them.
          this.game.savedBall.position.set(PhysicsWorld.toMeters(151.0F), PhysicsWorld.toWorldY(433.0F));

          this.tmpVecB.set((GeometryUtil.randomInt(2) == 0 ? -1 : 1) * GeometryUtil.randomFloat(1.0F, 1.5F), this.tmpVecA.len());

          this.game.savedBall.velocity.set(this.tmpVecB);
        } else if (i == 2) {
          this.game.savedBall.position.set(PhysicsWorld.toMeters(27.0F), PhysicsWorld.toWorldY(139.0F));

          this.game.savedBall.velocity.set(this.tmpVecA);
        }

        this.game.startGame(i, false, true);
        break;
      }
      }

      this.pendingActions[j].release();
      this.pendingActions[j] = null;
    }
  }

  @Override
  public final boolean onContact(Contact contact, UserShape data, Body body) {
    int target = 2;
    boolean handled = false;
    switch (data.globalType)
    {
    case 15:
      // Flashes every bumper light whose index matches the shape, for 500. handled stays false, so
      // the base class also sees this contact, and the same holds for types 14 and 16.
      for (int i = 0; i < this.bumperSprites.length; i++)
      {
        if (this.bumperSprites[i].index != data.shape)
          continue;
        this.bumperSprites[i].start(500);
      }

      break;
    case 14:
      for (int j = 0; j < this.bumperSprites.length; j++)
      {
        if (this.bumperSprites[j].index != data.shape)
          continue;
        this.bumperSprites[j].start(500);
      }

      break;
    case 16:
      for (int k = 0; k < this.slingshotSprites.length; k++)
      {
        if (this.slingshotSprites[k].index != data.shape)
          continue;
        this.slingshotSprites[k].start(1000);

        // Only the first slingshot sprite with a matching id flashes. Bumper loops above flash every
        // sprite with a matching id.
        break;
      }
      break;
    case 5:
    {
      // Attribute 4 of the lane shape gives the ball type used when the ball is relaunched.
      int m = (int)this.game.getCurrentLevel().getShapesAttrs(data.layer, data.shape)[4];

      ScheduledEvent laneAction = this.actionPool.obtain(body, 0L, 2);

      laneAction.scratchX = m;

      // The velocity components are copied into the event before the same vector is zeroed and
      // written back. The relaunch then runs on the next update.
      Vector2 velocity = body.getLinearVelocity();

      laneAction.scratchY = velocity.x;
      laneAction.scratchZ = velocity.y;
      body.setLinearVelocity(velocity.set(0.0F, 0.0F));
      queueAction(laneAction);

      handled = true;
      break;
    }
    case 7:
    {
      PhysicsBody physicsBody = (PhysicsBody)body.getUserData();
      physicsBody.updateFromBody();
      // Targets 6 to 9 react only to a ball with layer 1. All other targets react only to a
      // ball with layer 0.
      if (((physicsBody.layer == 0) && ((data.shape < 6) || (data.shape > 9))) || ((physicsBody.layer == 1) && (data.shape >= 6) && (data.shape <= 9)))
        this.targetSprites[data.shape].start(2000);

      handled = true;
      break;
    }
    case 13:
    {
      this.game.audio.play(23, false);
      // Only a faster hit restarts the meter, because reset clears distance and level and restarts
      // its clock. If the meter runs at 8 and a hit maps to 5, the meter keeps running at 8.
      float speed = PinballGame.getBodySpeed(contact, data);
      // Contact speed is capped at 20, then mapped to 0 up to maxFwRollSpeed times scale. For example,
      // speed 10 gives half of maxFwRollSpeed times scale.
      speed = speed > 20.0F ? 20.0F : speed;
      speed = speed * WorldScale.maxFwRollSpeed / 20.0F * this.bonusMeter.scale;
      if (speed > this.bonusMeter.speed)
      {
        this.bonusMeter.reset();
        this.bonusMeter.speed = speed;
      }
      this.meterTarget.start(2000);

      handled = true;
      break;
    }
    case 12:
    {
      // The first two points of the shape form a segment. Rotating its direction by -90 degrees
      // gives the side the ball must come from to be captured.
      float[][] segment = this.game.getCurrentLevel().getShapesData(data.layer, data.shape);

      Vector2 velocity = body.getLinearVelocity();

      this.tmpFloats[0] = (segment[1][0] - segment[0][0]);

      this.tmpFloats[1] = (segment[1][1] - segment[0][1]);

      this.matrix.reset();
      this.matrix.setRotate(-90.0F);
      this.matrix.mapPoints(this.tmpFloats);
      this.tmpVecA.set(this.tmpFloats[0], this.tmpFloats[1]);
      // Example: the segment (0, 0) to (10, 0) gives direction (10, 0), which rotates to (0, -10).
      // Velocity (0, 5) then has dot -50 and takes the capture path. A dot of 0 or more reverses
      // the velocity instead.
      if (this.tmpVecA.dot(velocity) < 0.0F)
      {
        Vector2 currentVelocity = body.getLinearVelocity();
        // Below minDrawVelocity the ball is not captured. The contact is still taken as handled.
        if ((float) Math.sqrt(currentVelocity.x * currentVelocity.x + currentVelocity.y * currentVelocity.y) > WorldScale.minDrawVelocity)
        {
          // Pick an exit: first 10%, second 30%, third 60%
          int roll = GeometryUtil.randomInt(10);
          // A roll of 0 picks exit 0, rolls 1 to 3 pick exit 1, and any other roll keeps the
          // default exit 2.
          if (roll == 0)
            target = 0;
          else if (roll > 0 && roll < 4)
            target = 1;

          int k = this.game.getCurrentLevel().getGroupShapeIndices(0, 11)[(target + 1)];
          // Exit points are the first points of the shapes listed in group 11, at indices 1 to 3
          // for exits 0 to 2, converted to world units for setTransform.
          float[] exitPoint = this.game.getCurrentLevel().getShapesData(0, k)[0];
          float exitX = exitPoint[0];
          float exitY = exitPoint[1];
          body.setLinearVelocity(this.tmpVecA.set(0.0F, 0.0F));
          queueAction(this.actionPool.obtain(body, 0L, 1));
          ScheduledEvent spinAction = this.actionPool.obtain(body, System.currentTimeMillis() + 2000L, 0);

          spinAction.userData = ((PhysicsBody)body.getUserData());

          spinAction.scratchX = PhysicsWorld.toMeters(exitX);
          spinAction.scratchY = PhysicsWorld.toWorldY(exitY);
          spinAction.scratchZ = target;
          queueAction(spinAction);
          this.game.getEffect(5).setAction(1);
        }
        handled = true;
        break;
      }
      Vector2 reversed = body.getLinearVelocity();
      body.setLinearVelocity(reversed.set(-reversed.x, -reversed.y));

      handled = true;
      break;
    }
    default:
      break;
    }

    if (!handled)
      handled = super.onContact(contact, data, body);
    return handled;
  }

  @Override
  public final float getScale()
  {
    return this.multiplier;
  }
}
