/*
 * A paged high-score screen built on a hiscore board base: each page of rank entries comes from
 * the score store and is drawn as text plus bitmap digit strips, and six sprite buttons handle
 * navigation. The constructor derives the layout from the raw screen height and stores it in
 * static fields shared by all instances. createButtons must run before draw, updateButtons,
 * refreshButtons or deactivateButtons, since they index the buttons array. Touches pass through
 * updateButtons to the sprites, which call back onExpired to switch scope, turn pages or post
 * dialog tasks.
 */
package net.brironix.app.pinball;

import app.pinball.core.AnimatedSprite;
import app.pinball.core.BumperListener;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import net.brironix.app.pinball.hiscore.HiscoreBoard;
import net.brironix.app.pinball.hiscore.RankEntry;
import net.brironix.app.pinball.hiscore.ScoreScope;
import net.brironix.app.pinball.free.engine.BitmapHelper;
import net.brironix.app.pinball.free.engine.TouchState;

import java.util.ArrayList;

public class RankingView extends HiscoreBoard implements BumperListener
{
	private static final String tag = RankingView.class.getSimpleName();
	
	private PinballGame game;

	private Rect textBounds = new Rect();
	
	private Rect dest = new Rect();
	
	private Paint paint = new Paint();
	
	/**
	 * Sprite indices into PinballBitmaps.menuBitmaps per button, normal then touched; row order
	 * matches the button switch in onExpired.
	 */
	private static final int[][] iconIndex = new int[][]{
		//normal, touched,
		{16, 4,},
		{13, 6,},
		{15, 14,},
		{20, 19,},
		{18, 17,},
		{23, 22,}
	};
	
	private static final int BUTTONS = 6;	
	
	private AnimatedSprite[] buttons = new AnimatedSprite[BUTTONS];
	
	private static int offsetY = 0;
	
	public static int baseY = 0;
	
	public static int scrollY = 0;
		
	private static int listWidth;
	
	private static int[][] positions;
	
	
	private boolean needsRedraw = false;
	
	public RankingView(PinballGame game)
	{
		this.game = game;
		
		offsetY = -game.getVerticalOffset();
		
		baseY = offsetY + game.getRawScreenHeight();
		
		if(game.getRawScreenHeight() < 480)
			baseY = game.getRawScreenHeight() - game.getVerticalOffset();
		
		int bottomSpace = 206;
		
		// Rows are 30 px tall, so with a raw height of 480 the list gets 480 - 86 - 206 = 188 px
		// and pageSize = 188 / 30 = 6 rows.
		listWidth = game.getRawScreenHeight() - 86 /*top space*/ - bottomSpace;
		
		pageSize = listWidth/30;
		
		// Applied after baseY is computed, so baseY does not include these 48 px.
		offsetY += 48;
		
		int darkCY = 190;
		
		// Tab centres at x 82 and 223, with y = 95 - verticalOffset + 48.
		positions = new int[][]{
				{82,darkCY/2 - game.getVerticalOffset() + 48},
				{223,darkCY/2 - game.getVerticalOffset() + 48}
		};
		
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.FILL);

		updateTextSize();
		
		paint.setTextSize(textSize);
		
		setItemsPerPage(pageSize);
	}
	
	/**
	 * Menu bitmap 21 is a strip of ten equal digit glyphs, so digit d is cut from d*width. For
	 * example, with num 12 and a strip 200 px wide, width is 20 and x = 160 - 2*20/2 = 140; '1' is
	 * copied from 20..40 to x 140 and '2' from 40..60 to x 160, both centred vertically on top.
	 */
	private void drawNumber(Canvas canvas, int num, int top)
	{
		Bitmap bmp =  PinballBitmaps.menuBitmaps[21];
		
		int w = bmp.getWidth();
		
		String sNum = String.valueOf(num);
		
		int width = w/10;
		
		int x = 160 - (sNum.length() * width /2);
		
		final Paint paint = BitmapHelper.paint;
		
		for(int i=0;i<sNum.length();i++)
		{
			int index = sNum.charAt(i) - '0';
			
			textBounds.set(index * width, 0, (index + 1) * width, bmp.getHeight());
			
			dest.set(textBounds);
			dest.offsetTo(x + i * width, top - bmp.getHeight()/2);
			canvas.drawBitmap(bmp, textBounds, dest, paint);			
		}		
	}
	
	/**
	 * Menu bitmap 3 holds 11 glyphs; slot 10 is blank. The string is right-aligned in ten slots
	 * from x 169. For "1234", slots 0-5 are blank and slots 6-9 take '1'..'4'. A string longer
	 * than ten keeps only its last ten characters.
	 */
	private void drawName(Canvas canvas, String sName, int top)
	{
		Bitmap bmp =  PinballBitmaps.menuBitmaps[3];
		
		// Moves the glyph box up so its bottom sits 2 px below the text baseline passed in.
		top -= (bmp.getHeight()-2);
		
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		int width = w/11;
		
		int x = 169;
		
		int size = sName.length();
		
		// right-aligned in 10 slots; slot 10 of the bitmap is the blank filler
		for(int i=9;i>=0;i--)
		{
			int index;
		
			if(i >= 10-size)
				index = sName.charAt(i + size-10) - '0';
			else
				index = 10;
			
			textBounds.set(index * width, 0, (index + 1) * width, h);
			
			dest.set(x +  i * width, top, x + (i + 1) * width, top + h);
			
			canvas.drawBitmap(bmp, textBounds, dest, BitmapHelper.paint);			
		}
	}
	
	@Override
	protected final void loadEntries(int pageNum, int pageSize, ArrayList entries)
	{
		ScoreEntry[] scores = game.scoreStore.loadRanking(pageNum, pageSize);		
		
		entries.clear();
		
		for(int i=0;i<scores.length;i++)
		{
			// The store returns a fixed-size array with nulls past the rows found, so null slots
			// are skipped.
			if(null != scores[i])
			{
				RankEntry entry = new RankEntry();
				
				// Converts the in-page index to a global rank: page 2 with size 6 gives rank 13
				// for i = 0.
				entry.rank = pageNum * pageSize + i + 1;
				
				// Every row gets the current stored user name.
				entry.name = ScoreStore.userName;
				
				entry.score = String.valueOf(scores[i].score);
				
				entry.highlighted = scores[i].isMine;
				
				entries.add(entry);
				
				Log.i(tag, entry.toString());
			}
		}
	}	
	
	@Override
	public final void onExpired(AnimatedSprite button)
	{
		for(int i=0;i<buttons.length;i++)
		{
			if(buttons[i]!=button)
				continue;
			
			switch(i)
			{
			case 0:
				if(this.scope == ScoreScope.LOCAL){
					break;
				}
				
				this.switchScope(ScoreScope.LOCAL, 0);
				
				//switch scopes
				break;
				
			case 1:
				// Re-querying is skipped only when the world-wide scope is already shown with
				// entries; otherwise the best local score is passed along, or 0 when none exists.
				if(this.scope == ScoreScope.WORLD_WIDE && this.entries.size()!=0){
					break;
				}
				
				final ScoreEntry topEntry = ScoreStore.getInstance().getTopScore();
				
				long hiScore = topEntry == null? 0 : topEntry.score;
				
				switchScope(ScoreScope.WORLD_WIDE, hiScore);
				
				//switch scope				
				break;
				
			case 2://left arrow
				if(this.hasPrevious())
					this.previousPage();
				
				break;
				
			case 3:
				if(this.hasNext())
					this.nextPage();
				break;
				
			case 4://profile
				// The profile and filter buttons push the game deadline 4 s ahead and post their dialog
				// to the UI handler.
				game.setDeadline(System.currentTimeMillis() + 4000);
				
				PinballActivity.instance.handler.post(new RightFlipperTask(this));
				
				break;
				
			case 5://filter
				game.setDeadline(System.currentTimeMillis() + 4000);
				
				PinballActivity.instance.handler.post(new LeftFlipperTask(this));
				break;
			}									
			
			break;
		}
	}
	
	public final void draw(Canvas canvas)
	{
		canvas.translate(0, scrollY);
		
		{		
			BitmapHelper.drawCentered(canvas, PinballBitmaps.getHighscoreBitmap(), 
					game.getScreenWidth()/2, offsetY + 240);
		}
		
		// Row i spans top + i*30 to top + (i+1)*30, and its text baseline sits 20 px into the row.
		int top = offsetY + 118;
		
		for(int i=0; i<entries.size(); i++)
		{
			RankEntry entry = (RankEntry)entries.get(i);
			
			if(entry.highlighted)
			{
				// Translucent blue backing behind the highlighted row, which is the latest saved
				// score.
				paint.setColor(0x80004F8C);				
				
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				
				canvas.drawRect(33 - PinballBitmaps.menuBitmaps[8].getWidth()/2, 
						top + i * 30, 293, 
						top + (i+1) * 30, paint);
			}
			else

			{
				paint.setTypeface(Typeface.DEFAULT);
			}
			
			switch(entry.rank)
			{
			case 1:
				paint.setColor(0xFFFF6600);
				break;
			case 2:
				paint.setColor(0xFFFF9600);
				break;
			case 3:
				paint.setColor(0xFFFFED1F);
				break;
			default:
				paint.setColor(0xFFFFFFFF);
			}			

			int middlePos = top + i * 30 + 20;
			
			// Ranks 1-3 draw medal bitmaps 8, 9 and 10, shifted so they centre on the text height;
			// other ranks are drawn as centred numbers.
			if(entry.rank <= 3 && entry.rank > 0)
			{
				int startIndex = 8;				
				BitmapHelper.drawCentered(canvas, PinballBitmaps.menuBitmaps[(entry.rank - 1) + startIndex], 
						33, 
						middlePos - (PinballBitmaps.menuBitmaps[(entry.rank -1) + startIndex].getHeight() 
								- this.textSize)/2);
			}
			else
			{
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(String.valueOf(entry.rank), 33, middlePos, paint);
			}
			
			paint.setTextAlign(Paint.Align.LEFT);
			
			paint.getTextBounds(entry.name, 0, entry.name.length(), textBounds);
			
			int length = entry.name.length();
			
			// Drops one trailing character at a time until the name fits in 90 px, then adds "..."
			// if anything was cut. An empty name measures zero and skips the loop.
			while(textBounds.width() > 90){
				paint.getTextBounds(entry.name, 0, --length, textBounds);
			}
			
			canvas.drawText(entry.name.substring(0, length) 
					+ (length == entry.name.length() ? "" : "..."), 61, middlePos, paint);
			
			// The score string is drawn with the digit-glyph routine, right-aligned in ten slots.
			drawName(canvas, entry.score, middlePos);
		}
		
		for(int i=0;i<buttons.length;i++)
		{
			// The profile and filter buttons are neither drawn nor touchable in the local scope; the
			// arrows show a gray bitmap when no page lies that way.
			if(scope == ScoreScope.LOCAL && (i==4||i==5))
				continue;			
				
			if((i==2&&(!hasPrevious())))
			{
				//draw gray...
				BitmapHelper.drawCentered(canvas, PinballBitmaps.menuBitmaps[24] 
				        , buttons[i].x, buttons[i].y);
			}
			else if((i == 3 && !hasNext()))
			{
				//draw gray...
				BitmapHelper.drawCentered(canvas, PinballBitmaps.menuBitmaps[25] 
				        , buttons[i].x, buttons[i].y);
			}
			else
			{				
				buttons[i].draw(canvas);				
			}		
		}		
		
		// The page number shares the row 100 px above baseY with the arrow buttons.
		int pos = baseY - 100;
		
		drawNumber(canvas, getPageNumber(), pos);
		
		game.scene.drawButtons(canvas, true);
		
		canvas.restore();
	}
	
	public final void updateButtons(TouchState[] touchPoints)
	{
		// Only the first touch point is used, so touchPoints must hold at least one element.
		for(int i=0;i<buttons.length;i++)
		{
			// Greyed arrows and the hidden local-scope buttons are skipped, so they cannot fire
			// onExpired.
			if((i==2&&(!hasPrevious()))||(i==3&&(!hasNext())))
				continue;
			
			if(scope == ScoreScope.LOCAL && (i==4||i==5))
				continue;			
			
			if(buttons[i].handleTouch(touchPoints[0])) //button pressed
			{
				game.audio.play(1, false);
			}
		}
	}

	@Override
	protected final int fetchTotalCount() 
	{
		// Total number of stored local scores, used for paging.
		return game.scoreStore.countScores();
	}	
	
	@Override
	public final String getUserName()
	{
		return ScoreStore.getInstance().getUserName();
	}	
	
	/**
	 * Builds all six buttons: the two scope tabs at fixed positions, the arrows and the profile and
	 * filter buttons on one row 100 px above baseY.
	 */
	public final void createButtons()
	{
		for(int i=0;i<buttons.length;i++)
		{
			int x=0, y=0;
						
			switch(i)
			{
			case 0:
			case 1:
				x = positions[i][0]; 
				y = positions[i][1];
				
				break;
			default:
				x=0;y=0;
				// Arrows sit at x 115 and 208, profile at x 58 and filter at x 268.
				y = baseY - 100;
				switch(i)
				{
				case 2:
					x = 30 + 85;
					break;
				case 3:
					x = 293 - 85;
					break;
				case 4:
					x = 11 + 47;
					break;
				case 5:
					x = 291 - 23;
					break;
				}

			}				
				
			buttons[i] = new AnimatedSprite(
					PinballBitmaps.menuBitmaps[iconIndex[i][0]], 
					PinballBitmaps.menuBitmaps[iconIndex[i][1]], x, y);
			
			buttons[i].setListener(this);
		}

	}
	
	public final void refreshButtons()
	{
		for(int i=0;i<buttons.length;i++)
		{
			buttons[i].update();
		}
	}
	
	public final void deactivateButtons()
	{
		needsRedraw = false;	
		
		for(int i=0;i<buttons.length;i++)
		{
			buttons[i].deactivate();
		}
	}
	
	public final void clearRows()
	{
		// Empties both the inherited score list and the displayed entries.
		scores.clear();
		entries.clear();
	}
	
}
