/*
 * Runs a side-scrolling jump game: a single shared instance holds a screen state machine (loading,
 * main, settings, ready, run, fail and others) and a player state machine (run, jump up, fall,
 * die). Each tick the caller runs update(), which moves blocks and applies player physics in the
 * run state, then draw(), which renders whichever screen is current; touches arrive through
 * onTouchEvent and either make the player jump or reach on-screen buttons. Buttons are built
 * lazily inside draw(), and a pressed button fires its action during the next draw after the
 * finger lifts. Sound setting and best score are written to a fixed 1024-byte file and read back
 * by LoadGameData.
 */
package org.belriren.calendar.thief;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Vector;

import org.belriren.calendar.sound.SoundManager;

public class Gamemanager  {
//游戏状态
	public static final int STATE_GAME_RUN = 2;
	public static final int STATE_GAME_FAIL =4; 
	public static final int STATE_GAME_WIN = 5;
	public static final int STATE_GAME_SETTING = 6;
	public static final int STATE_GAME_HELP = 7;
	public static final int STATE_GAME_MAIN = 8;
	public static final int STATE_GAME_READY = 9;
	public static final int STATE_GAME_LOADING = 10;
	public static final int STATE_GAME_TUIJIAN = 11;
	//角色状态
	public static final int STATE_PLAYER_RUN =1;
	public static final int STATE_PLAYER_JUMP_UP = 2;
	public static final int STATE_PLAYER_DOWN = 4;
	public static final int STATE_PLAYER_DIE = 5;
	
	//当前游戏数据
	public static  int currentGamestate = STATE_GAME_RUN;
	public static int score =0;
	public static int bastScore =0;
	public static boolean isSoundopen = true;
	
	static boolean isRun = true;
	private static Gamemanager gameManager;
	
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static Gamemanager getGamemanager()
	{
		if(gameManager==null)
			gameManager = new Gamemanager();
		return gameManager;
	}
	
	/**
	 * Set on every ACTION_DOWN in raw screen pixels, not in the scaled 480-wide space that drawing
	 * uses.
	 */
	int lastTouchX;
	int lastTouchY;
	private Bitmap[] playerImage;
	Random rnd = new Random();
	 
	//Player
	
	private int playerState = STATE_PLAYER_RUN;//玩家状态
	public int firstColorIndex = 0;
	private int blockMoveV = 10;//障碍物水平移动速度
	/**
	 * Ground level; the player's Y is its feet, so the sprite is drawn at playerY minus its
	 * height.
	 */
	private int starty = 400;//角色Y坐标
	private int playerx = 140;//角色X坐标
	/**
	 * Right end of the generated course plus a gap, meaning where the next pair starts;
	 * blockMoveUpdate shifts it left with the blocks so it stays in screen coordinates.
	 */
	private int lastBlockwX =0;//最后一块的X坐标
	
	private int blockw = 180;
	private int blockoffx = 160;
	/**
	 * Height of the opening between the top and bottom block of a pair.
	 */
	private int blockoffy=150;//上下两块的间隔
	private int blockfy = 0;
	/**
	 * Applied once per tick: speed grows by this while falling and shrinks by it while rising.
	 */
	private int playerMoveA=5;//加速度
	private int playerMaxV=40;//速度
	/**
	 * Positive values mean pixels per tick, up while jumping and down while falling.
	 */
	private int playerMoveV =0;//角色垂直移动速度y方向
	private int playerY = starty;//角色坐标
	private int playerW =30;//角色宽高
	private int playerH=50;
	
	private int playerIndex =1;//角色图片组编号
	private int playerAnimationIndex = 0;//当前动画图片索引
	private int playerRunAnimationMaxIndex = 5;//动画最大个数索引
	public int[] color = new int[] { 0xffffff00, 0xffee82ee, 0xffb3ee3a,
			0xff63b8ff, 0xffee4000 };
	public Bitmap playerCurrentImage = null;
	private Bitmap tapImage = null;//点击的提示图标
	private Bitmap loadingImg = null;//加载界面图标
	
	Vector<Block> vblock = new Vector<Block>();
	//Main
	private Button mainStart =null;//开始按钮
	private int buttonw = 220,buttonh=70;
	//
	private Button fillRestart = null;//结束
	private Button backToMain = null;//主界面
	
	private Button mainSetting = null;
	private Button settingBack = null;
	private Bitmap onimg =null;
	private Bitmap offimg =null;
	private Button musicBackBtn = null;//背景音乐
	private Button musicEffectBtn = null;//音效
	private Button shakeBtn = null;
	private Bitmap jideImg = null;
	private Button tuijianbtn = null;

	private Bitmap tuijian2048img = null;
	private Button tuijian2048btn = null;
	
	private Bitmap tuijianbwimg = null;
	private Button tuijianbwbtn = null;
	private Button moregameBtn = null;//分享按钮
	
	boolean isNewScore = false;
	private Bitmap newimg = null;

	/**
	 * Jumps since the last landing; playerChangeState refuses a third jump until a landing resets
	 * it to 0.
	 */
	private int playerJumpState = 1;
	private int playerFirstJumpH = 150;//跳高度
	private int playerSecondJumpH = 250;//二级跳
	private int playerOldState =STATE_PLAYER_RUN;
	private int rollAngle =0;//旋转角度
	private int gametime =0;//游戏次数
	private Bitmap playerRollImg = null;
	private long loadingStartTime = 0;//加载界面开始时间
	/**
	 * Screen before the last changeState, used by the back button (tag 5).
	 */
	private int oldGameState = -1;
	boolean isEnable = false;
	public void resetGame()
	{
		firstColorIndex = 0;
		playerY = starty;
	}
	/**
	 * Scales the canvas so a 480-unit logical width fills the screen, so all coordinates below are
	 * logical; a 1080-pixel-wide screen gives scale 2.25.
	 */
	public void draw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(0xffffd700);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2);
		paint.setTextSize(25);
		paint.setAntiAlias(true);
		int w = Tool.screenWidth;
		int h = Tool.screenHeight;
		canvas.save();
		float scale = w*1.0f/480;
		canvas.scale(scale, scale);
		switch (currentGamestate) {
		case STATE_GAME_RUN:
			drawBlock(canvas);
			playerDraw(canvas);
			paint.setColor(0xff000000);
			paint.setTextSize(40);
			canvas.drawText(""+score, 480-40, 50, paint);
			break;
		case STATE_GAME_READY:
			paint.setColor(color[firstColorIndex]);
			// Ground strip drawn in color[firstColorIndex], the same color createBlock gives the
			// starting ground block.
			canvas.drawRect(new Rect(0,starty,w,h), paint);
			playerDraw(canvas);
			if(tapImage==null)
				tapImage = Tool.getImageFromAssetsFile("tap.png");
			canvas.drawBitmap(tapImage, playerx+25, playerY-50-tapImage.getHeight(), paint);
			break;
		case STATE_GAME_MAIN:
			paint = new Paint();
			paint.setColor(0xffffffff);
			canvas.drawRect(new Rect(0, 0, w,h), paint);
			if(jideImg==null)
				jideImg = Tool.getImageFromAssetsFile("jide.png");
			canvas.drawBitmap(jideImg, (Tool.screenWidthC-jideImg.getWidth())/2, 50, paint);
			// Buttons are created on the first draw of their screen and then reused; onTouchEvent
			// only forwards touches to them once they exist.
			if(mainStart==null)
			{
				Bitmap img = Tool.getImageFromAssetsFile("start.png");
				mainStart = new Button((Tool.screenWidthC-buttonw)/2, 300, buttonw, buttonh, 0xff66cdaa, 2,img);
			}
			mainStart.draw(canvas);
			
			if(mainSetting==null)
			{
				Bitmap img = Tool.getImageFromAssetsFile("soundon.png");
				if(!isSoundopen)
					img = Tool.getImageFromAssetsFile("soundoff.png");
				// The icon matches isSoundopen when the button is built; tag 4 later swaps it with
				// setBitmap.
				mainSetting = new Button((Tool.screenWidthC-buttonw)/2, 400, buttonw, buttonh, 0xff00b2ee, 4, img);
			}
			mainSetting.draw(canvas);

			
			if(tuijianbtn==null)
			{
				Bitmap img = Tool.getImageFromAssetsFile("tuijian.png");
				tuijianbtn = new Button((Tool.screenWidthC-buttonw)/2, 500, buttonw, buttonh, 0xffff7256, 9, img);
			}
			tuijianbtn.draw(canvas);
			break;
		case STATE_GAME_SETTING:
			if(settingBack==null)
			{
				Bitmap img = Tool.getImageFromAssetsFile("back.png");
				settingBack = new Button(10,10,100,120, 0, 5, img);
			}
			settingBack.draw(canvas);
			paint.setStrokeWidth(1);
			paint.setTextSize(22);
			paint.setColor(0xff2b2b2b);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("音 乐", 150,280, paint);
			canvas.drawText("音 效", 150,380, paint);
			canvas.drawText("震 动", 150,480, paint);
			if(onimg==null)
				onimg = Tool.getImageFromAssetsFile("on.png");
			if(offimg==null)
				offimg = Tool.getImageFromAssetsFile("off.png");
			if(musicBackBtn==null)
			{
				// These images are set once here; tags 6, 7 and 8 have no case in buttonOntouch,
				// so pressing them only plays the click sound.
				musicBackBtn = new Button(200, 260, 200, 50, 0, 6, onimg);
			}
			musicBackBtn.draw(canvas);
			
			if(musicEffectBtn==null)
			{
				musicEffectBtn = new Button(200, 360, 200, 50, 0, 7, offimg);
			}
			musicEffectBtn.draw(canvas);
			
			if(shakeBtn==null)
			{
				shakeBtn = new Button(200, 460, 200, 50, 0, 8, offimg);
			}
			shakeBtn.draw(canvas);
			
			break;
		case STATE_GAME_TUIJIAN:
			if(settingBack==null)
			{
				Bitmap img = Tool.getImageFromAssetsFile("back.png");
				settingBack = new Button(10,10,100,120, 0, 5, img);
			}
			settingBack.draw(canvas);

			if(tuijian2048img==null)
				tuijian2048img = Tool.getImageFromAssetsFile("icon1.png");

			canvas.drawBitmap(tuijian2048img, 50, 130, paint);
			paint.setStrokeWidth(1);
			paint.setTextSize(22);
			paint.setColor(0xff2b2b2b);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("2014年迅速风靡全球，游戏画", 175,150, paint);
			canvas.drawText("面精美，玩法简单，爱不释手", 175,175, paint);
			canvas.drawText("停不下来的小游戏，免费下载", 175,200, paint);
			
			if(tuijian2048btn==null)
			{
				Bitmap img = Tool.getImageFromAssetsFile("download.png");
				tuijian2048btn = new Button(150, 250, buttonw, buttonh, 0xff66cdaa, 10, img);
			}
			tuijian2048btn.draw(canvas);
			if(tuijianbwimg==null)
				tuijianbwimg = Tool.getImageFromAssetsFile("icon2.png");

			canvas.drawBitmap(tuijianbwimg, 50, 360, paint);

			canvas.drawText("风格简朴而又功能强大的万年", 175,380, paint);
			canvas.drawText("历软件，根据自己的喜好，设", 175,405, paint);
			canvas.drawText("置主题，做出自己的万年历", 175,430, paint);
			
			if(tuijianbwbtn==null)
			{
				Bitmap img = Tool.getImageFromAssetsFile("download.png");
				tuijianbwbtn = new Button(150, 480, buttonw, buttonh, 0xff00b2ee, 11, img);
			}
			tuijianbwbtn.draw(canvas);
			if(moregameBtn==null)
			{
				Bitmap img = Tool.getImageFromAssetsFile("more.png");
				moregameBtn = new Button(150, 580, buttonw, buttonh, 0xffeec900, 12, img);
			}
			moregameBtn.draw(canvas);
			break;
		case STATE_GAME_FAIL:
			paint.setColor(0xff000000);
			// A black rounded rectangle with a white one inset by one unit on every side leaves a
			// one-unit black border.
			canvas.drawRoundRect(new RectF(Tool.screenWidthC/2-150,100,Tool.screenWidthC/2-150+300,300), 45, 45, paint);
			paint.setColor(0xffffffff);
			canvas.drawRoundRect(new RectF(Tool.screenWidthC/2-149,101,Tool.screenWidthC/2-149+298,299), 45, 45, paint);
			paint.setColor(0xff000000);
			paint.setStrokeWidth(1);
			paint.setTextSize(22);
			int x=160,y=180;
			canvas.drawText("分数", x,y, paint);
			canvas.drawText(score+"", x+70,y, paint);
			canvas.drawText("最高分", x,y+50, paint);
			canvas.drawText(bastScore+"", x+70,y+50, paint);
		
			// isNewScore is set by changeState when this run beat the stored best.
			if(isNewScore)
			{
				if(newimg==null)
				{
					newimg = Tool.getImageFromAssetsFile("new.png");
				}
				canvas.drawBitmap(newimg, 270, 185, null);
			}
			
			if(fillRestart==null)
			{
				Bitmap img = Tool.getImageFromAssetsFile("start.png");
				fillRestart = new Button((Tool.screenWidthC-buttonw)/2, 350, buttonw, buttonh, 0xff66cdaa, 1,img);
			}
			fillRestart.draw(canvas);
			if(backToMain==null)
			{
				Bitmap img = Tool.getImageFromAssetsFile("home.png");
				backToMain = new Button((Tool.screenWidthC-buttonw)/2, 450, buttonw, buttonh, 0xff00b2ee, 3, img);
			}
			backToMain.draw(canvas);
			break;
		case STATE_GAME_LOADING:
			 paint = new Paint();
			paint.setColor(0xff4f4f4f);
			canvas.drawRect(new Rect(0,0, w,h), paint);
			// For the first 500 ms only the background is shown.
			if(System.currentTimeMillis()-loadingStartTime<=500)
				return;
			
			if(loadingImg==null)
			{
				loadingImg = Tool.getImageFromAssetsFile("icon.png");
			}
			canvas.save();
			canvas.translate(Tool.screenWidthC/2, Tool.screenHeightC/2);
			// From 500 to 800 ms the icon shrinks from 8x to 1x; the long integer division moves
			// in steps, so at 650 ms 150*7/300 = 3 gives scale 5, and at 800 ms it reaches 1.
			if(System.currentTimeMillis()-loadingStartTime<=800)
			{
				float scale1 = 8- (System.currentTimeMillis()-loadingStartTime-500)*7L/300;
				canvas.scale(scale1, scale1);
			}
			canvas.drawBitmap(loadingImg, -loadingImg.getWidth()/2, -loadingImg.getHeight()/2,null);
			break;
		default:
			break;
		}
		canvas.restore();
	}
	
	/**
	 * Only the run and loading screens change anything per tick; the other screens are static
	 * until touched.
	 */
	public void update() {
		switch (currentGamestate) {
		case STATE_GAME_RUN:
			blockMoveUpdate();
			playerMoveUpdate();
			break;
		case STATE_GAME_LOADING:
			// After two seconds of loading, switch to the main menu and set GameView.speedTime
			// back to 33, the value changeState lowered to 10 when loading began.
			if(System.currentTimeMillis()-loadingStartTime>2000)
			{
				changeState(STATE_GAME_MAIN);
				GameView.speedTime = 33;
			}
			
			//包名不符时退出
			if(!MainActivity.app.getPackageName().equals("org.belriren.calendar"))
				System.exit(0);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * One physics tick for the player, picked by playerState.
	 */
	private void playerMoveUpdate() {
		switch (playerState) {
		case STATE_PLAYER_RUN:
			playerMoveV=0;
			boolean isOn = false;
			// The player counts as supported if any block, top or bottom, overlaps its column
			// horizontally; height is not checked here.
			for(int i=0;i<vblock.size();i++)
			{
				Block b = vblock.elementAt(i);
				if(playerx+playerW<b.x||(playerx>=b.x+b.w))
					continue;
				isOn = true;
			}
			if(!isOn)
			{
				playerChangeState(STATE_PLAYER_DOWN);
			}
			break;
		// A jump starts at playerMaxV (40) and loses 5 per tick, so it rises 35+30+...+5 = 140
		// units before the speed hits 0 and then goes negative, which switches to falling.
		case STATE_PLAYER_JUMP_UP:
			playerMoveV-=playerMoveA;
			if(playerMoveV<0)
			{
				playerMoveV =0;
				playerChangeState(STATE_PLAYER_DOWN);
			}
			playerY-=playerMoveV;
			checkCollide();
			break;
		case STATE_PLAYER_DOWN:
			playerMoveV+=playerMoveA;
			if(playerMoveV>playerMaxV)
			{
				playerMoveV = playerMaxV;
			}
			// Falling is moved in 10-unit slices so the player stops on the first block top it
			// reaches.
			checkCollideV(playerMoveV);
			
			// Falling below the bottom of the screen kills the player.
			if(playerY>Tool.screenHeight)
			{
				playerChangeState(STATE_PLAYER_DIE);
			}
			break;
		// Dead player falls and slides left 10 units per tick; from x = 140 it passes below 0 on
		// the 15th tick, which opens the fail screen.
		case STATE_PLAYER_DIE:
			playerMoveV+=playerMoveA;
			if(playerMoveV>playerMaxV)
			{
				playerMoveV = playerMaxV;
			}
			playerY+=playerMoveV;
			playerx-=10;
			if(playerx<0)
			{
				changeState(STATE_GAME_FAIL);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Moves the player down by frmV in steps of at most 10 and stops at the first landing, so a
	 * fast fall cannot skip a block top's 15-unit landing window; frmV = 35 becomes 10, 10, 10,
	 * then 5.
	 */
	private void checkCollideV(int frmV)
	{
		if(frmV<10)
		{
			playerY+=frmV;
			checkCollide();
			return;
		}
		
		int checkNum = frmV/10;
		for(int i=0;i<checkNum;i++)
		{
			playerY+=10;
			if(checkCollide())
				return;
		}
		int offPlayer = frmV%10;
		if(offPlayer>0)
		{
			playerY+=offPlayer;
			checkCollide();
		}
	}
	
	/**
	 * Returns true only on a landing; a death is set through playerChangeState but the method
	 * still returns false.
	 */
	private boolean checkCollide()
	{
		for(int i=0;i<vblock.size();i++)
		{
			Block b = vblock.elementAt(i);
			if(playerx+playerW<b.x||(playerx>=b.x+b.w))
				continue;
			// A landing needs the feet within 15 units of a block top; top blocks start at y = 0,
			// so they can never be landed on.
			boolean isDev = Math.abs(playerY-b.y)<15;	
			if((b.y!=0&isDev))
			{
				playerY=b.y;
				playerChangeState(STATE_PLAYER_RUN);
				return true;
			}else if (Tool.isRectInRect(b.x, b.y, b.w, b.h, playerx, playerY-playerH, playerW, playerH)&&b.y<playerY) {
				playerChangeState(STATE_PLAYER_DIE);
			}
		}
		return false;
	}
	
	/**
	 * Once the player is dead every later change is ignored, so the death animation always
	 * finishes.
	 */
	private void playerChangeState(int state)
	{
		if(playerState==STATE_PLAYER_DIE)
			return;
		switch (state) {
		case STATE_PLAYER_RUN:
			playerJumpState = 0;
			break;
			//二级跳
		case STATE_PLAYER_JUMP_UP:
			// Counts this jump; a third press before landing returns before playerState changes.
			playerJumpState++;
			if(playerJumpState>2)
			{
				return;
			}
			SoundManager.PlayEffect(SoundManager.LoadSoundEffect("sound/sound_jump.mp3"), false);
			// Each allowed jump, including the second one in midair, resets upward speed to the
			// maximum.
			playerMoveV = playerMaxV;
			break;
		case STATE_PLAYER_DOWN:
			break;
		case STATE_PLAYER_DIE:
			// Stops all block scrolling and plays one of three death sounds chosen at random.
			blockMoveV = 0;
			Random rnd = new Random();
			SoundManager.PlayEffect(SoundManager.LoadSoundEffect("sound/die"+rnd.nextInt(3)+".mp3"),false);
			break;

		default:
			break;
		}
		playerOldState =playerState;
		playerState = state;
	}
	
	
	//绘制角色
	private void playerDraw(Canvas canvas)
	{
		// Returns null for every state except running, which picks the spinning or death drawing
		// below.
		playerCurrentImage = getPlayerImage();
		if(playerCurrentImage==null)
		{
			if(playerState==STATE_PLAYER_DIE)
			{
				playerCurrentImage = playerImage[1];
				// Width and height follow the current image, so the collision box matches what is
				// drawn.
				playerW = playerCurrentImage.getWidth();
				playerH = playerCurrentImage.getHeight();
				canvas.save();
				rollAngle=-50;
				
				canvas.translate(playerx, playerY-playerCurrentImage.getHeight());
				canvas.rotate(rollAngle, playerW/2,playerH/2);
				
				canvas.drawBitmap(playerCurrentImage, 0, 0, null);
				canvas.restore();
				
			}
			else
			{
				playerCurrentImage = playerRollImg;
				// Jumping and falling show the roll image turning 40 degrees more each frame,
				// wrapping back to 0 at 360.
				rollAngle+=40;
				if(rollAngle>=360)
					rollAngle=0;
				playerW = playerCurrentImage.getWidth();
				playerH = playerCurrentImage.getHeight();
				canvas.save();
				
				canvas.translate(playerx, playerY-playerCurrentImage.getHeight());
				canvas.rotate(rollAngle, playerW/2,playerH/2);
				
				canvas.drawBitmap(playerCurrentImage, 0, 0, null);
				canvas.restore();
			}
			
		}
		else {
			playerW = playerCurrentImage.getWidth();
			playerH = playerCurrentImage.getHeight();
			Paint paint = new Paint();
			paint.setColor(0xffff0000);
			canvas.drawBitmap(playerCurrentImage, playerx, playerY-playerCurrentImage.getHeight(), paint);
		}
	}
	/**
	 * Runs the six-frame loop at half speed: the counter goes 1 to 10 and then resets to 0, and
	 * dividing by 2 gives frames 0 to 5.
	 */
	private Bitmap getPlayerImage()
	{
		switch (playerState) {
		case STATE_PLAYER_RUN:
			break;
		default:
			return null;
		}
		playerAnimationIndex+=1;
		if(playerAnimationIndex>playerRunAnimationMaxIndex*2)
		{
			playerAnimationIndex = 0;
		}
		return playerImage[playerAnimationIndex/2];
	}
	
	/**
	 * Builds a new course: a wide ground block under the start position, then five top/bottom
	 * pairs to its right.
	 */
	private void createBlock()
	{
		vblock.removeAllElements();
		 lastBlockwX =0;
		 blockMoveV = 10;
		 score =0;
		 
		 // Starting ground block from x = 0 at ground level, 200 units wider than screenWidthC.
		 Block b = new Block(lastBlockwX,starty,Tool.screenWidthC+200,Tool.screenHeight-starty);
		 b.setColor(color[firstColorIndex]);
		 vblock.addElement(b);
		 
		 lastBlockwX+= b.w+blockoffx;
		 
		
		Random rnd = new Random();
		for(int i=0;i<5;i++)
		{
			 // Top block is 180 to 419 units tall; the bottom block starts 150 units lower,
			 // leaving the opening the player must pass through.
			 blockfy = rnd.nextInt(240)+180;
			 
			 int offX = rnd.nextInt(80);
			 int offW = rnd.nextInt(100);
			 b = new Block(lastBlockwX,0,blockw+offW,blockfy);
			 int color = getBlockColor();
			 b.setColor(color);
			 vblock.addElement(b);
			 
			 b = new Block( lastBlockwX,blockfy+blockoffy,blockw+offW,Tool.screenHeight);
			 b.setColor(color);
			 vblock.addElement(b);
			 
			 // Next pair starts after this one's width (180 to 279) plus a gap of 160 to 239.
			 lastBlockwX += b.w+blockoffx+offX;
		 }
		// The run begins with an automatic jump, which also uses up one of the two allowed jumps.
		playerChangeState(STATE_PLAYER_JUMP_UP);
		SoundManager.PlayEffect(SoundManager.LoadSoundEffect("sound/go.mp3"), false);
	}
	
	//初始化角色数据
	private void initPlayerData()
	{
		// nextInt(5) below 2 picks character 1 two times in five; otherwise character 2.
		playerIndex = 2;
		Random r = new Random();
		if(r.nextInt(5)<2)
			playerIndex=1;
	
		if(playerIndex==1)
		{
			playerImage = new Bitmap[6];
			for(int i=0;i<6;i++)
			{
				playerImage[i] = Tool.getImageFromAssetsFile("role1/role1_"+i+".png");
			}
			playerRunAnimationMaxIndex = 5;
		}
		else if(playerIndex==2)
		{
			playerImage = new Bitmap[6];
			for(int i=0;i<6;i++)
			{
				playerImage[i] = Tool.getImageFromAssetsFile("role2/right"+i+".png");
			}
			playerRunAnimationMaxIndex = 5;
		}
		
		playerRollImg = Tool.getImageFromAssetsFile("roll.png");
		
		 // Puts the player back on the ground, running, with its jump count cleared.
		 playerY = starty;
		playerx = 140;
		playerOldState = STATE_PLAYER_RUN;
		playerJumpState = 0;
		playerState = STATE_PLAYER_RUN;
	}
	/**
	 * Scrolls every block left and adds points and new blocks as needed.
	 */
	private void blockMoveUpdate()
	{
		for(int i=0;i<vblock.size();i++)
		{
			Block b = vblock.elementAt(i);
			b.move(blockMoveV);
			// A point is scored once per pair, when its top block (y = 0) has fully passed the
			// player's left edge; the ground block sits at ground level and never scores.
			if(b.y==0&&(b.x+b.w<playerx)&&playerState!=STATE_PLAYER_DIE&&!b.isPass)
			{
				b.isPass = true;
				score++;
				SoundManager.PlayEffect(SoundManager.LoadSoundEffect("sound/pass_block.mp3"), false);
			}
		}
		lastBlockwX-=blockMoveV;
		
		// Once the end of the course comes within 100 units of screenWidthC, off-screen blocks are
		// dropped and five more pairs are added.
		if(lastBlockwX<Tool.screenWidthC+100)
		{
			Random rnd = new Random();
			for(int i=0;i<vblock.size();i++)
			{
				Block b = vblock.elementAt(i);
				if(b.x+b.w<0)
				{
					vblock.removeElement(b);
					// Steps back after a removal so the element that moved into this slot is still
					// checked.
					i--;
				}
			}
			for(int i=0;i<5;i++)
			{
				 // New pairs get top heights of 200 to 399, a smaller range than in createBlock.
				 blockfy = rnd.nextInt(200)+200;
				 
				 int offX = rnd.nextInt(80);
				 int offW = rnd.nextInt(100);
				 Block b = new Block(lastBlockwX,0,blockw+offW,blockfy);
				 int color = getBlockColor();
				 b.setColor(color);
				 vblock.addElement(b);
				 
				 b= new Block( lastBlockwX,blockfy+blockoffy,blockw+offW,Tool.screenHeight);
				 b.setColor(color);
				 vblock.addElement(b);
				 
				 lastBlockwX += b.w+blockoffx+offX;
			 }
		}
	}
	
	
	
	private void drawBlock(Canvas canvas)
	{
		//死亡时画面抖动
		if(playerState==STATE_PLAYER_DIE)
		{
			canvas.save();
			Random rnd = new Random();
			// While dead, the whole course is drawn shifted by up to 2 units in each direction to
			// shake the screen.
			canvas.translate(rnd.nextInt(5)-2, rnd.nextInt(5)-2);
		}
		
		for(int i=0;i<vblock.size();i++)
		{
			vblock.elementAt(i).draw(canvas);
		}
		
		if(playerState==STATE_PLAYER_DIE)
			canvas.restore();
	}
	
	/**
	 * Moves the shared firstColorIndex forward first and wraps after five, so the first pair gets
	 * the color after the ground's and both blocks of a pair share one color.
	 */
	private int getBlockColor(){
		firstColorIndex=firstColorIndex+1;
		if(firstColorIndex>=color.length)
		{
			firstColorIndex=0;
		}
		return color[firstColorIndex];
	}

	/**
	 * Rectangle obstacle in logical coordinates; top blocks have y = 0 and isPass marks a pair
	 * that has already scored.
	 */
	class Block 
	{
		int x;
		int y;
		int w;
		int h;
		 int color ;
		 boolean isPass = false;
		Block(int x1,int y1,int w1,int h1)
		{
			x=x1;
			y=y1;
			w=w1;
			h=h1;
		}
		public void setColor( int color )
		{
			this.color = color;
		}
		
		public void draw(Canvas canvas)
		{
			if((x+w)<=0&&x>=Tool.screenWidth)
				return;
			
			Paint p = new Paint();
			p.setColor(color);
			p.setAntiAlias(true);
			canvas.drawRect(new Rect(x, y, x+w,y+h), p);
		}
		public void move(int move)
		{
			x = x-move;
		}
		
	}
	
	/**
	 * Performs a button's action by tag; tags 1 and 2 return early so the ready sound replaces the
	 * click sound.
	 */
	public void buttonOntouch(int tag)
	{
		switch (tag) {
		case 1:
			changeState(STATE_GAME_READY);
			SoundManager.PlayEffect(SoundManager.LoadSoundEffect("sound/ready.mp3"), false);
			return;
		case 2:
			changeState(STATE_GAME_READY);
			SoundManager.PlayEffect(SoundManager.LoadSoundEffect("sound/ready.mp3"), false);
			return;
		case 3:
			changeState(STATE_GAME_MAIN);
			break;
		case 4:
			// Toggles sound effects, setting effect volume to 10 or 0, updates the main-menu icon
			// and saves the setting.
			isSoundopen=!isSoundopen;
			Bitmap img;
			if(isSoundopen)
			{
				SoundManager.SetEffectVolume(10);
				img = Tool.getImageFromAssetsFile("soundon.png");
			}else {
				SoundManager.SetEffectVolume(0);
				img = Tool.getImageFromAssetsFile("soundoff.png");
			}
			mainSetting.setBitmap(img);
			saveGameData();
			break;
		case 9:
			changeState(STATE_GAME_TUIJIAN);
			break;
		case 5:
			// Back returns to whatever screen was current before the last changeState.
			changeState(this.oldGameState);
			break;
		case 10:
			MainActivity.app.openUrl("http://downloads.example/a2048.apk");
			break;
		case 11:
			MainActivity.app.openUrl("http://downloads.example/diandian.apk");
			break;
		case 12:
			// Opens the system share chooser with a fixed plain-text message.
			Intent intent=new Intent(Intent.ACTION_SEND); 
			intent.setType("text/plain"); 
			intent.putExtra(Intent.EXTRA_TEXT, "《厉害的小偷》小而美的虐心小游戏，秒杀Flappy Bird，免费下载地址：http://downloads.example/thief.apk"); 
			MainActivity.app.startActivity(Intent.createChooser(intent, "选择分享"));
			break;
		default:
			break;
		}
		
		SoundManager.PlayEffect(SoundManager.LoadSoundEffect("sound/button1.mp3"), false);
	}
	
	/**
	 * Records the previous screen, switches, and then runs setup for the new screen.
	 */
	public void changeState(int newState)
	{
		oldGameState = Gamemanager.currentGamestate;
		Gamemanager.currentGamestate = newState;
		switch (currentGamestate) {
		case STATE_GAME_LOADING:
			loadingStartTime = System.currentTimeMillis();
			GameView.speedTime = 10;
			break;
		case STATE_GAME_READY:
			Random rnd = new Random();
			// Picks a random ground color and resets the player and its sprites for a new run.
			firstColorIndex = rnd.nextInt(5);
			initPlayerData();
			break;
		case STATE_GAME_FAIL:
			isNewScore = false;
			// A score above the stored best replaces it, saves it, and turns on the new-record
			// badge.
			if(score>bastScore)
			{
				bastScore = score;
				saveGameData();
				isNewScore = true;
			}
			gametime++;
			// gametime is counted after increment, so this fires on the 4th, 9th, 14th and later
			// failures.
			if (gametime %5 ==4) {
				MainActivity.app.showSpotAds();
			}
			
			break;
		case STATE_GAME_WIN:
			saveGameData();
			break;
		case STATE_GAME_RUN:
			break;
		default:
			break;
		}
		
		// Leaving the run screen stops background music.
		if (oldGameState ==STATE_GAME_RUN) {
			SoundManager.StopBackgroundMusic();
		}
		
	}
	
	
	public void onTouchEvent(MotionEvent event)
	{
		try {
			// A press anywhere makes the player jump while running; on the ready screen it builds
			// the course first and then starts the run.
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				lastTouchX = (int) event.getX();
				lastTouchY = (int) event.getY();
				isEnable = true;
				switch (currentGamestate) {
				case STATE_GAME_RUN:
					playerChangeState(STATE_PLAYER_JUMP_UP);
					break;
				case STATE_GAME_READY:
					createBlock();
					changeState(STATE_GAME_RUN);
					break;
				case STATE_GAME_LOADING:
					break;
				default:
					break;
				}
			}
			// Forwarded to the buttons of the state that is current now, which may have just
			// changed above; the try block catches any exception from them.
			switch (currentGamestate) {
			case STATE_GAME_FAIL:
				if(fillRestart!=null)
					fillRestart.onTouchEvent(event);
				if(backToMain!=null)
					backToMain.onTouchEvent(event);
				break;
			case STATE_GAME_SETTING:
				settingBack.onTouchEvent(event);
				musicBackBtn.onTouchEvent(event);
				musicEffectBtn.onTouchEvent(event);
				break;
			case STATE_GAME_MAIN:
				mainStart.onTouchEvent(event);
				mainSetting.onTouchEvent(event);
				tuijianbtn.onTouchEvent(event);
				break;
			case STATE_GAME_TUIJIAN:
				settingBack.onTouchEvent(event);
				tuijian2048btn.onTouchEvent(event);
				tuijianbwbtn.onTouchEvent(event);
				moregameBtn.onTouchEvent(event);
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Rounded, optionally image-bearing button; state 0 is idle, 1 is held inside, and 2 means
	 * released inside and waiting for draw to fire the tag.
	 */
	class Button
	{
		int x;
		int y;
		int w;
		int h;
		int state;
		int color;
		int tag;
		Bitmap img;
		public Button(int x,int y,int w,int h,int c,int tag1,Bitmap tmpImg)
		{
			this.x=x;
			this.y=y;
			this.w = w;
			this.h=h;
			this.color=c;
			this.tag=tag1;
			this.img = tmpImg;
			state = 0;
		}
		
		public void setBitmap(Bitmap img1)
		{
			this.img = img1;
		}
		
		public void draw(Canvas canvas)
		{
			canvas.save();
			Paint p = new Paint();
			p.setColor(color);
		
			// A color of 0 means the button has no background shape.
			if(color!=0)
			{
				canvas.drawRoundRect(new RectF(x,y,x+w,y+h), 45,45, p);
			}
			
			if(state==0)
			{
				if(img!=null)
				{
					canvas.drawBitmap(img, x+w/2-img.getWidth()/2, y+h/2-img.getHeight()/2, null);
				}
				
			}
			if(state==1||state==2)
			{
				canvas.save();
				canvas.translate(x+w/2*1.15f, y+h/2*1.15f);
				canvas.scale(1.15f, 1.15f);
				if(color!=0)
					canvas.drawRoundRect(new RectF(-w/2*1.15f, -h/2*1.15f,-w/2*1.15f+w,-h/2*1.15f+h), 45, 45, p);
				canvas.restore();
				if(img!=null)
				{
					canvas.save();
					canvas.translate(x+w/2,y+h/2);
					canvas.scale(1.15f, 1.15f);
					canvas.drawBitmap(img, -img.getWidth()/2, -img.getHeight()/2, null);
					canvas.restore();
				}
				// The action runs here, during the first draw after release, and the button then
				// goes back to idle.
				if(state==2)
				{
					buttonOntouch(tag);
					state=0;
				}
			}
			canvas.restore();
		}
		
		
		/**
		 * Converts the touch into the 480-wide logical space with the same scale as draw; on a
		 * 960-wide screen a touch at (400, 700) becomes (200, 350).
		 */
		public void onTouchEvent(MotionEvent ev)
		{
			int dx =  (int) ev.getX();
			int dy = (int) ev.getY();
			float scale = Tool.screenWidth*1.0f/480;
			dx = (int)(dx/scale);
			dy = (int)(dy/scale);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(Tool.isPointInRect(dx, dy, x, y, w, h))
				{
					state = 1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				Tool.Log("1  dx="+dx+"  dy="+dy+" x=="+x+"   y="+y);
				if(Tool.isPointInRect(dx, dy, x, y, w, h))
				{
					state = 1;
					Tool.Log("2");
				}else {
					state=0;
				}
				Tool.Log("3");
				break;
			case MotionEvent.ACTION_UP:
				if(Tool.isPointInRect(dx, dy, x, y, w, h))
				{
					// A tap fires only if the press started or moved inside and the release is
					// also inside.
					if(state==1)
						state=2;
				}else {
					state=0;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				state=0;
				break;
			default:
				break;
			}
		}
	}
	
	public void showHelpInfo()
	{
		changeState(STATE_GAME_HELP);
	}
	
	/**
	 * Writes a zero-filled 1024-byte record: byte 1 holds the sound flag and bytes 5 to 8 the best
	 * score, big-endian; the file in the app's files directory is replaced each time.
	 */
	private void saveGameData() 
	{
	
		byte[] d = new byte[1024];
		if(Gamemanager.isSoundopen)
			d[1]=1;
		else {
			d[1]=0;
		}
		intToBytes(d,5,bastScore);
		try (FileOutputStream fos = new FileOutputStream( MainActivity.context.getFilesDir()+"/gamedata.sav")) {
			fos.write(d);
			fos.flush();
		} catch (Exception e) {
			Tool.Log("save error");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the file saved by saveGameData; a failure while reading its length or content switches
	 * to the help screen and skips the rest.
	 */
	public void LoadGameData()
	{
		FileInputStream fis = null;
		try {
			fis= MainActivity.context.openFileInput("gamedata.sav");
		} catch (Exception e) {
			 try {
				Tool.Log("error 0 ");
				e.printStackTrace();
			} catch (Exception e1) {
				showHelpInfo();
				return;
			}
		}
		int len= 0;
		try {
			len = fis.available();
		} catch (Exception e) {
			showHelpInfo();
			return;
		}
        byte[] data = new byte[len];
        try {
			fis.read(data);
			fis.close();
		} catch (Exception e) {
			try { fis.close(); } catch (Exception e1) { }
			showHelpInfo();
			Tool.Log("error 1 ");
			return;
		}
		
	    // Any value but 1 in byte 1 turns sound off.
	    if(data[1]==1)
	    {
	    	Gamemanager.isSoundopen = true;
	    }else {
	    	isSoundopen = false;
		}
	    // flag false selects big-endian order, the order intToBytes writes.
	    bastScore = bytesToInt(data, 5, false);
	}
	
	
	 /**
	  * Stores value big-endian at offset to offset+3; 300 (0x012C) becomes 0, 0, 1, 44.
	  */
	 static void intToBytes(byte[] target, int offset,int value) {
		  
	        target[offset] = (byte) ((value >>> 24) & 0xFF);
	        target[offset + 1] = (byte) ((value >>> 16) & 0xFF);
	        target[offset + 2] = (byte) ((value >>> 8) & 0xFF);  
	        target[offset + 3] = (byte) (value & 0xFF);
	  
	    } 
	    /**
	     * Reads four bytes at offset as an int, little-endian when flag is true and big-endian
	     * otherwise; masking each byte with 0xFF keeps negative bytes from spreading sign bits.
	     */
	    static int bytesToInt(byte[] target, int offset, boolean flag) {  
	            int a;  
	            if(flag) {  
	                a = (target[offset + 3] & 0xFF) << 24  
	                        | (target[offset + 2] & 0xFF) << 16  
	                        | (target[offset + 1] & 0xFF) << 8  
	                        | (target[offset] & 0xFF);  
	            } else {  
	                a = (target[offset] & 0xFF) << 24  
	                        | (target[offset + 1] & 0xFF) << 16  
	                        | (target[offset + 2] & 0xFF) << 8  
	                        | (target[offset + 3] & 0xFF);  
	            }  
	            return a;  
	    } 
	
}
