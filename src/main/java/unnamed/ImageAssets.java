/*
 * Holds the game's images in static fields and swaps groups of them by game state to keep memory
 * use bounded. The constructor loads the images used everywhere (background, digit strip, symbol
 * strip, check mark) and measures the strip cells. loadForState frees the menu group and loads the
 * shared and cockpit groups for states 20 and 101, or frees those and loads the menu group for
 * states 10, 12 and 15. The three loaded flags record which groups are present, so repeated calls
 * load nothing again. drawSymbol and drawTime cut single cells out of the strips through
 * Draw.drawRegion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images class for race game. Initializes all images
 * used in game. Releases unused images, provides
 * services for image-drawing.
 * 
 */
public class ImageAssets
{
	// Which groups of images are loaded
	public static boolean menuLoaded, kokpitLoaded, sharedLoaded;

	// Sky - background - scene
	public static SceneData cockpitScene,wheelScene;
	
	// Kokpit - diverse objects
	public static Image counterImage, leftImage, rightImage, downImage, digitsImage, lockedImage;
	public static Image backgroundImage;
	// Used in Menu
	public static Image carMenuImage;
	// Cars
	public static Image carImages[];
	/**
	 * Cell size of the digit strip, whose width is split into 13 equal cells: digit d sits in cell
	 * d, the separator in cell 10, and the cells drawn for sign +1 and -1 in cells 11 and 12.
	 */
	public static int digitWidth, digitHeight;
	public static Image symbolsImage;
	public static Image wrongImage, outRoadImage, timeUpImage, completedImage, checkImage;
	// Countdown
	public static Image countdownImages[];
	public ImageAssets()
	{
		try
		{
			menuLoaded=false;
			kokpitLoaded=false;	
			sharedLoaded=false;
			countdownImages=new Image[4];
			carImages=new Image[3];
			backgroundImage       = Image.createImage("/background.jpg");
			digitsImage         = Image.createImage("/cyfry.png");
			digitWidth=digitsImage.getWidth()/13;
			digitHeight=digitsImage.getHeight();
			symbolsImage=Image.createImage("/symbols.png");
			// symbolsPerRow has a static initializer, so it already holds 7 here; a failure
			// anywhere in this block skips the remaining loads and is only reported.
			symbolWidth=symbolsImage.getWidth()/symbolsPerRow;
			symbolHeight=symbolsImage.getHeight();
			checkImage=Image.createImage("/check.png");
		}
		catch(Exception e)
		{
			ErrorLog.report(e, "Image Loading Error");
		}
	}
	public static void loadForState(int state)
	{
		if(state==20 || state==101)
		{
			if(menuLoaded)
			{
				// Menu images are dropped before System.gc() so their memory can be reclaimed
				// before the cockpit images are created.
				leftImage=rightImage=downImage=null;
				carMenuImage=null;
				for(int i=0; i<3; i++)
					carImages[i]=null;
				lockedImage=null;
				menuLoaded=false;
			}
			System.gc();
			try
			{
				// Hud.loadCockpit runs once per entry into the cockpit states; a menu state clears
				// this flag together with cockpitScene and wheelScene, so it runs again next time.
				if(!sharedLoaded)
				{
					Hud.loadCockpit();
					sharedLoaded=true;
				}
				if(!kokpitLoaded)
				{
					counterImage  = Image.createImage("/licznik.png");
					wrongImage	= Image.createImage("/wrong.png");
					outRoadImage	= Image.createImage("/outRoad.png");
					timeUpImage	= Image.createImage("/timeUp.png");
					completedImage	= Image.createImage("/completed.png");
					countdownImages[0]=Image.createImage("/One.png");
					countdownImages[1]=Image.createImage("/Two.png");
					countdownImages[2]=Image.createImage("/Three.png");
					countdownImages[3]=Image.createImage("/Go.png");
					// Set only when every image above loaded; if one throws, this line is skipped
					// and the whole group is loaded again on the next call.
					kokpitLoaded=true;
				}
			}
			catch(Exception e)
			{
				ErrorLog.report(e,"Kokpit images");
			}
		}
		// States 20 and 101 stop here, and any state other than 10, 12 or 15 leaves the menu group
		// as it is.
		if(state!=10 && state!=12 && state!=15)
			return;
		if(sharedLoaded)
		{
			cockpitScene=wheelScene=null;
			sharedLoaded=false;
		}
		if(kokpitLoaded)
		{
			counterImage = wrongImage=outRoadImage=timeUpImage=completedImage=null;
			countdownImages[0]=countdownImages[1]=countdownImages[2]=countdownImages[3]=null;
			kokpitLoaded=false;
		}
		System.gc();

		if(menuLoaded==false)
		{
			try
			{
				leftImage            = Image.createImage("/left.png");
				rightImage            = Image.createImage("/right.png");
				downImage            = Image.createImage("/down.png");
				// carMenu.jpg is optional: if it fails, carMenuImage is left null and the
				// remaining menu images still load.
				try
				{
					carMenuImage		= Image.createImage("/carMenu.jpg");
				}
				catch(Exception e)
				{
					carMenuImage		=null;
				}
				for(int i=0; i<3; i++)
					carImages[i]=Image.createImage("/car"+i+".png");
				lockedImage=Image.createImage("/locked.png");
				menuLoaded=true;
			}
			catch(Exception e)
			{
				ErrorLog.report(e, "Menu images");
			}
		}
	}
	
	public static int symbolWidth;
	public static int symbolHeight;
	public static int symbolsPerRow=7;
	/**
	 * Symbol number what picks a cell from a one-row strip of symbolsPerRow equal cells; what 3
	 * draws the region starting at 3*symbolWidth, and values 0 to symbolsPerRow-1 stay inside the
	 * image.
	 */
	public static void drawSymbol(Graphics g, int what, int x, int y, int anchor)
	{
		int x1 = what*symbolWidth;
		Draw.drawRegion(g, symbolsImage, x1, 0,symbolWidth, symbolHeight,0, x,y,anchor);	
	}
	/**
	 * Fixed pixel steps between drawn cells, independent of digitWidth.
	 */
	public static int digitAdvance=9;
	public static int separatorGap=9;
	public static int signGap=9;	
	// A sign of -2 means that no sign is drawn
	public static void drawTime(Graphics g, int time, int sign, int x, int y, int anchor)
	{
		// Time is in milliseconds; with a sign, a negative time is drawn as its magnitude with the
		// sign flipped, so time -1500 and sign +1 draws the -1 cell followed by 0:01:50.
		if(sign!=-2)
		{
			if(time<0)
			{
				// Negative time is shown as its absolute value with the sign flipped
				time=-time;
				sign=-sign;
			}
		}
		// Defaults used when no value is computed: with no sign and time zero or below, every slot
		// shows cell 12 and the tens of minutes are skipped.
		int minTens=0;
		int minUnits=12;
		int secTens=12;
		int secUnits=12;
		int centTens=12;
		int centUnits=12;

		if(time>0 || sign!=-2)
		{
			// Splits into minutes, seconds and hundredths; 83450 gives min 1, sec 23, cent 45,
			// drawn as 1:23:45.
			int min=time/60000;
			int r=time-60000*min;
			minTens=min/10;
			minUnits=min%10;
			int sec=r/1000;
			r=r-sec*1000;
			secTens=sec/10;
			secUnits=sec%10;
			int cent=r/10;
			centTens=cent/10;
			centUnits=cent%10;
		}
		
		// Total width used for the anchor: five digits and two separators, plus signGap with a
		// sign and one more digitAdvance from ten minutes up; 83450 with a sign gives 45+18+9 =
		// 72, so HCENTER moves x left by 36.
		int timeLength=5*digitAdvance+2*separatorGap;
		if(sign!=-2)
			timeLength+=signGap;
		if(minTens>0)			
			timeLength+=digitAdvance;
		// Apply the anchor
		if((anchor&Graphics.HCENTER)!=0)x=x-(timeLength>>1);
		if((anchor&Graphics.RIGHT)!=0)x=x-timeLength ;
		

		if((anchor&Graphics.VCENTER)!=0) y=y-(digitHeight>>1);
		if((anchor&Graphics.BOTTOM)!=0) y=y-digitHeight;
		
		// First shows sign when it is needed
		if(sign!=-2)
		{
			// A sign other than -1 or +1 draws no cell but still reserves signGap.
			if(sign==-1)
				Draw.drawRegion(g, digitsImage, 12*digitWidth, 0,digitWidth, digitHeight,0, x,y,Graphics.LEFT|Graphics.TOP);
			if(sign==+1)
				Draw.drawRegion(g, digitsImage, 11*digitWidth, 0,digitWidth, digitHeight,0, x,y,Graphics.LEFT|Graphics.TOP);
			x=x+signGap;
		}
		// Then tens of minutes
		if(minTens>0)
		{
			Draw.drawRegion(g, digitsImage, minTens*digitWidth, 0,digitWidth, digitHeight,0, x,y,Graphics.LEFT|Graphics.TOP);
			x=x+digitAdvance;
		}
		Draw.drawRegion(g, digitsImage, minUnits*digitWidth, 0,digitWidth, digitHeight,0, x,y,Graphics.LEFT|Graphics.TOP);
		x=x+digitAdvance;
		Draw.drawRegion(g, digitsImage, 10*digitWidth, 0,digitWidth, digitHeight,0, x,y,Graphics.LEFT|Graphics.TOP);
		x=x+separatorGap;
		
		Draw.drawRegion(g, digitsImage, secTens*digitWidth, 0,digitWidth, digitHeight,0, x,y,Graphics.LEFT|Graphics.TOP);
		x=x+digitAdvance;
		Draw.drawRegion(g, digitsImage, secUnits*digitWidth, 0,digitWidth, digitHeight,0, x,y,Graphics.LEFT|Graphics.TOP);
		x=x+digitAdvance;

		Draw.drawRegion(g, digitsImage, 10*digitWidth, 0,digitWidth, digitHeight,0, x,y,Graphics.LEFT|Graphics.TOP);
		x=x+separatorGap;

		Draw.drawRegion(g, digitsImage, centTens*digitWidth, 0,digitWidth, digitHeight,0, x,y,Graphics.LEFT|Graphics.TOP);
		
		x=x+digitAdvance;
        
        Draw.drawRegion(g, digitsImage, centUnits*digitWidth, 0,digitWidth, digitHeight,0, x,y,Graphics.LEFT|Graphics.TOP);
        x=x+digitAdvance;
	}
	public static void drawBackground(Graphics g)
	{
		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
		// Fill the screen area below the background with black
		if(backgroundImage.getHeight()<RaceGame.screenHeight)
		{
			// The colour is saved and restored so the caller's Graphics colour is unchanged.
			int oldColor=g.getColor();
			g.setColor(0);
			g.fillRect(0, backgroundImage.getHeight(), RaceGame.screenWidth, RaceGame.screenHeight-backgroundImage.getHeight());
			g.setColor(oldColor);
		}
	}
}
