/*
 * Runs a racing game on a fixed 176 by 208 canvas: one thread loops each frame, reads keys, moves
 * the current screen forward and paints it. The screen code picks which handler and painter run,
 * and gameState marks play (10), pause (20) or stop (30). startRace loads a track's terrain, sky,
 * textures, car, HUD and road renderer from the track table that loadTrackList builds. Progress
 * and the race in play are written as records on stop and read back at start or on continue. Key
 * events from the system thread only set fields that the game thread reads on its next frame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import root.MyMidlet;

public class RaceGame extends GameCanvas implements Runnable {
	// ================= REFERENCES & CORE =================
	public static int gameState;
	public static int previousScreen;
	/**
	 * Current screen code: 1 and 2 loading splashes, 10 menu, 12 high scores, 15 lap tracker
	 * screen, 20 racing, 101 map. 400 is set only while setScreen switches, and no handler or
	 * painter has a case for it.
	 */
	private static int screen;
	/**
	 * Milliseconds the last frame took, kept between 50 and 250 by run and handed to other screens
	 * as their time step.
	 */
	public static int frameDelay;
	public static int raceStep;
	private static long frameStart;
	private static long pauseStart;
	private static long lapTextTime;
	public static String lapText;
	public static int lapTextShadow;
	public static int lapTextColor;
	/**
	 * heldKey follows the physical key; lastKey is what menu screens read, and keyHoldTicks counts
	 * frames since the press (-1 after a release or clear).
	 */
	public int heldKey = 0;
	public int lastKey = 0;
	public boolean keyCleared = false;
	public int keyHoldTicks = 0;
	/**
	 * Last key pressed while not paused, handled once at the top of the next frame and then reset
	 * to 0.
	 */
	public int pendingKey = 0;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Both offsets work out to 0 because the width and height are set to exactly 176 and 208.
	 */
	public static int offsetX;
	public static int offsetY;
	public static int centerX;
	public boolean paused = false;
	public Thread gameThread;
	public MyMidlet midlet;
	public static Runtime runtime;
	public static long usedMemory = 0L;
	public static long totalMemory = 0L;
	/**
	 * Set to 1 by the constructor and reset on entry to run, so the loop starts only once.
	 */
	public int startPhase = 0;
	public boolean clearScreen = true;
	public boolean skipLoading = true;
	public boolean endRequested = false;
	public boolean exitFlag = false;
	/**
	 * Key presses are ignored while this is above 0; run lowers it by each frame's time.
	 */
	public long inputLockMs = 0L;
	public int raceCounter;
	public boolean raceFinished = false;
	public boolean drawPending = false;
	public static RenderBuffer renderBuffer;
	public static Terrain terrain;
	public static RoadRenderer renderer;
	public static LapTracker raceState;
	public static VehiclePhysics car;
	public static Hud hud;
	public static MapScreen mapScreen;
	public static MainMenu mainMenu;
	public static ImageAssets imageAssets;
	public static Highscores highscores;
	/**
	 * 1 while a race has started and can be resumed; saveProgress writes the race record only
	 * then.
	 */
	public int progress = 0;
	public boolean raceStarted = false;
	public MusicPlayer music;
	
	// ========================= SETTINGS =========================
	public static int soundOn = 1;
	public static int volume = 4;

	// ================= ASSETS / TEMP =================
	public ImageData sky;
	public Image logoImage;
	public Image coverImage;
	public Graphics graphics;
	public long loadStart;
	public int loadTime;
	public int steer = 0;
	/**
	 * Number typed after '*': up to three digits, each added as value * 10 + digit.
	 */
	public int codeValue;
	public int codeDigits;
	public boolean codeEntry;
	public boolean codeSubmit;
	
	// ================= TRACK STATS =================
	public int trackCount;
	public int trackIndex = 0;
	public int selectedTrack;
	public String[] trackTitles;
	public String[] mapNames;
	public String[] roadNames;
	public int[] trackLength;
	public int[] trackSize;
	public int[] trackLaps;
	public int[] skyType;
	public int[] skyTypeNight;
	public int[] texturePack;
	public int[] propType;
	/**
	 * One byte per track and three bonus bytes; 1 marks an entry as unlocked.
	 */
	public byte[] trackDone;
	public byte[] bonusDone;
	public int carType = 0;
	public int carIndex;
	public int lastMode;
	public int modeFlag;

	public RaceGame(MyMidlet midlet) {
		super(false);
		setFullScreenMode(true);
		graphics = getGraphics();
		RaceGame.screenWidth = 176;
		RaceGame.screenHeight = 208;
		RaceGame.centerX = RaceGame.screenWidth >> 1;
		RaceGame.offsetX = RaceGame.screenWidth - 176 >> 1;
		RaceGame.offsetY = RaceGame.screenHeight - 208 >> 1;
		// The track table must exist first, because loadProgress fills trackDone and bonusDone,
		// which loadTrackList allocates.
		this.loadTrackList();
		this.loadProgress();
		this.midlet = midlet;
		RaceGame.runtime = Runtime.getRuntime();
		RaceGame.gameState = 10;
		this.setScreen(1);
		this.startPhase = 1;
	}

	public void run() {
		// Clearing the phase means a second call to run returns at once and starts no second loop.
		if (this.startPhase == 1) {
			this.startPhase = 0;
			try {
				while (true) {
					RaceGame.frameStart = System.currentTimeMillis();
					if (RaceGame.gameState == 30) {
						this.exitFlag = true;
						return;
					}
					if (RaceGame.gameState == 10) {
						// On the race screen, key -6 opens the map while LapTracker.timeLeft is
						// positive and otherwise starts the same race again; -7 leaves for the
						// menu.
						if (this.pendingKey != 0) {
							if (screen == 20) {
								if (this.pendingKey == -6) {
									if (LapTracker.timeLeft > 0) {
										codeEntry = false;
										mapScreen.readCarState();
										setScreen(101);
									} else {
										startRace(selectedTrack, carIndex, modeFlag);
									}
								}
								if (this.pendingKey == -7) {
									codeEntry = false;
									clearInput();
									setInputLock(250);
									// With no time left, progress drops to 0, so the ended race is
									// not saved as resumable and the menu opens on row 1.
									if (LapTracker.timeLeft <= 0) {
										progress = 0;
										openMenu(0, 1, true);
									} else {
										openMenu(0, 0, true);
									}
								}
							}
							this.pendingKey = 0;
						}
						if (this.codeSubmit) {
							this.codeSubmit = false;
							this.handleCommand();
						}
						switch (screen) {
							// Each loading step sleeps for whatever is left of 1500 ms, so the
							// splash stays up at least that long; a 400 ms load sleeps 1100 ms.
							case 1: {
								this.render(this.graphics);
								this.flushGraphics();
								RaceGame.imageAssets = new ImageAssets();
								this.loadStart = System.currentTimeMillis();
								renderBuffer = new RenderBuffer(176, 208);
								RaceGame.renderBuffer.fill(0, (byte) 127);
								this.music = new MusicPlayer(this);
								new MathTables();

								this.loadTime = (int) (System.currentTimeMillis() - this.loadStart);
								this.sleepMs(1500 - this.loadTime);
								this.setScreen(2);
							}
							break;
							case 2: {
								this.render(this.graphics);
								this.flushGraphics();
								this.loadStart = System.currentTimeMillis();
								this.skipLoading = false;

								mainMenu = new MainMenu(this);
								highscores = new Highscores(this);
								raceState = new LapTracker(this);
								this.loadTime = (int) (System.currentTimeMillis() - this.loadStart);
								this.sleepMs(1500 - this.loadTime);
								this.setScreen(10);
								break;
							}
							case 10: {
								if (mainMenu != null) {
									mainMenu.handleInput();
								}
								break;
							}
							case 12: {
								if (highscores != null) {
									highscores.handleKey(this.lastKey, RaceGame.frameDelay);
								}
								break;
							}
							case 15: {
								if (raceState != null) {
									raceState.handleInput();
								}
								break;
							}
							case 20: {
								// Racing reads the key states directly instead of lastKey, steps
								// the car and marks the frame for one redraw.
								if (car == null || renderer == null) break;
								KeyState.updateKeys(getKeyStates());
								car.update();
								drawPending = true;
								break;
							}
							case 101: {
								if (mapScreen != null) {
									mapScreen.handleInput();
								}
								break;
							}
						}
						// lastKey is refreshed from heldKey only after clearInput or once the hold
						// count passes 1. A key released at once stays visible to the screen
						// handlers for a few frames before it turns back into 0.
						if (this.keyCleared || this.keyHoldTicks > 1) {
							this.lastKey = this.heldKey;
						}
						if (this.lastKey != 0) {
							++this.keyHoldTicks;
						}
					}
					if (this.isShown() && RaceGame.gameState != 30) {
						this.render(this.graphics);
						this.flushGraphics();
					}
					// Frames are held to at least 50 ms; a 20 ms frame sleeps 30 ms and then
					// measures the time again.
					RaceGame.frameDelay = (int) (System.currentTimeMillis() - RaceGame.frameStart);
					if (RaceGame.frameDelay < 50) {
						this.sleepMs(50 - RaceGame.frameDelay);
						RaceGame.frameDelay = (int) (System.currentTimeMillis() - RaceGame.frameStart);
					}
					// The input lock and the lap text timer use the measured time before clamping,
					// so a 400 ms stall takes 400 ms off each. Later code sees frameDelay at most
					// 250.
					if (inputLockMs > 0L) {
						this.inputLockMs -= RaceGame.frameDelay;
					}
					lapTextTime -= RaceGame.frameDelay;
					if (RaceGame.frameDelay < 50) {
						RaceGame.frameDelay = 50;
					}
					if (RaceGame.frameDelay > 250) {
						RaceGame.frameDelay = 250;
					}
					// resumeGame only sets paused; the return to state 10 happens here at the end
					// of a frame, after the keys are cleared.
					if (RaceGame.gameState == 20 && this.paused) {
						this.clearInput();
						RaceGame.gameState = 10;
						this.paused = false;
					}
				}
			} catch (Exception ex) {
				ErrorLog.report(ex, "watek 1. ");
			}
		}
	}

	public void render(Graphics g) throws Exception {
		g.setFont(UiStyle.smallFont);
		g.setClip(0, 0, RaceGame.screenWidth, RaceGame.screenHeight);
		// The full black fill runs once after clearScreen is set, not on every frame.
		if (this.clearScreen) {
			g.setColor(0);
			g.fillRect(0, 0, RaceGame.screenWidth, RaceGame.screenHeight);
			this.clearScreen = false;
		}
		switch (screen) {
			case 10: {
				if (mainMenu != null) {
					mainMenu.paint(g);
				}

				break;
			}
			case 20: {
				// The race view is drawn only after car.update has run, so every physics step gets
				// exactly one frame.
				if (renderer == null || !drawPending) break;
				if ((offsetX != 0 || offsetY != 0) && RaceGame.gameState == 10) {
					g.setColor(0);
					g.fillRect(0, 0, RaceGame.screenWidth, 0);
				}
				hud.computeWheelFrame();
				if (car.mode == 2) {
					renderer.moveTo(car.fixedX, car.fixedY, car.height + RaceGame.terrain.profile[car.posY],
							car.headingDeg, car.tilt * 200 >> 8, car.sideSlip * 7 >> 19);
					renderer.setStartLimits(hud.kokTable[Math.abs(hud.wheelFrame)], hud.wheelFrame);
				} else {
					// The car's tilt scaled by 200/256 is the camera bank. When it is 0 above half
					// of maxSpeed, a random shake is added to the previous value in steer instead.
					int bank = car.tilt * 200 >> 8;
					int sunFrame = 0;
					if (bank == 0 && car.speed > car.maxSpeed >> 1) {
						int cap = 7;
						if (car.mode == 0 && texturePack[selectedTrack] == 1) {
							cap = 8;
						}
						// The random range grows with frame time: at 50 ms and cap 7 it is
						// random(350 >> 6) = random(5). The result is clamped to plus or minus cap
						// and stored in steer for the next frame.
						bank = steer + ErrorLog.random(RaceGame.frameDelay * cap >> 6);
						if (bank > cap) {
							bank = cap;
						}
						if (bank < -cap) {
							bank = -cap;
						}
						sunFrame = ErrorLog.random(4);
						steer = bank;
					}
					// The shake is scaled down again by 200/1024: a bank of 7 gives 1400 >> 10 =
					// 1.
					renderer.moveTo(car.fixedX, car.fixedY, car.height + RaceGame.terrain.profile[car.posY],
							car.headingDeg, bank * 200 >> 10, sunFrame);
				}

				// This loop runs once; column also chooses the offset into the pixel
				// buffer.
				for (int column = 0; column < 1; ++column) {


					RaceGame.renderBuffer.fill(Hud.hiddenTopRows[carIndex], RaceGame.renderBuffer.height - Hud.hudHeight);
					renderer.render(column);

					hud.drawGauges(RaceGame.renderBuffer, column);
					Draw.drawRegion(g, RaceGame.renderBuffer.pixels, 0, RaceGame.renderBuffer.width,
							column * RaceGame.renderBuffer.width, 0, RaceGame.renderBuffer.width,
							RaceGame.renderBuffer.height - Hud.hudHeight, false);
				}

				hud.drawCockpit(g);

				// The lap message stays up while lapTextTime, lowered by run each frame, is above
				// zero.
				if (lapTextTime > 0L) {
					g.setFont(UiStyle.baseFont);
					ErrorLog.drawText(g, lapText, 88,
							104 - 2 * UiStyle.baseFontHeight, lapTextShadow, 2, lapTextColor);
					g.setFont(UiStyle.smallFont);
				}
				if (LapTracker.timeLeft > 0) {
					MainMenu.drawSoftKeys(g, 4, 2);
				} else {
					MainMenu.drawSoftKeys(g, 6, 2);
				}
				drawPending = false;
				break;
			}
			case 1:
			case 2: {
				g.setColor(16777215);
				g.fillRect(0, 0, RaceGame.screenWidth, RaceGame.screenHeight);
				g.drawImage(this.logoImage, RaceGame.screenWidth >> 1, RaceGame.screenHeight >> 1, 3);
				break;
			}
			case 5: {
				g.drawImage(this.coverImage, RaceGame.screenWidth >> 1, RaceGame.screenHeight >> 1, 3);
				break;
			}
			case 12: {
				if (highscores != null) {
					highscores.drawHiScores(g);
				}

				break;
			}
			case 15: {
				if (raceState != null) {
					raceState.paint(g);
				}

				break;
			}
			case 101: {
				if (mapScreen != null) {
					mapScreen.drawMap(g);
				}

				break;
			}
		}
		// The pause message is drawn over whichever screen was just painted.
		if (RaceGame.gameState == 20) {
			g.setFont(UiStyle.baseFont);
			ErrorLog.drawText(g, "GAME PAUSED", RaceGame.screenWidth / 2,
					RaceGame.screenHeight / 2 - 2 * UiStyle.baseFontHeight, 0, 2, 13434777);
			ErrorLog.drawText(g, "# - continue", RaceGame.screenWidth / 2, RaceGame.screenHeight / 2, 0, 2,
					13434777);
			g.setFont(UiStyle.smallFont);
		}
	}

	/**
	 * Setting state 30 first makes the game thread return at the top of its next frame and stop
	 * painting.
	 */
	public void stopGame() {
		RaceGame.gameState = 30;
		// The 300 ms wait, skipped when raceFinished is set, gives the game thread time to reach
		// its state check before progress and high scores are written.
		if (!this.raceFinished) {
			this.sleepMs(300L);
		}
		this.saveProgress();
		highscores.save();

		if (this.music != null) {
			this.music.pause();
			this.music.close();
		}
		this.gameThread = null;
	}

	/**
	 * Called on '#' or when the canvas is hidden. It clears all key state and cancels a resume
	 * that has not yet been applied; the state switches to 20 only on the race screen.
	 */
	public void pauseGame() {
		this.heldKey = 0;
		this.lastKey = 0;
		this.keyHoldTicks = -1;
		this.paused = false;
		this.codeEntry = false;
		if (screen == 20) {
			RaceGame.gameState = 20;
			if (this.music != null) {
				this.music.pause();
			}
		}
	}

	/**
	 * Sets paused and zeroes frameDelay; run sees state 20 with paused set at the end of the frame
	 * and switches back to 10. Music restarts only on the race screen with sound on.
	 */
	public void resumeGame() {
		pauseStart = System.currentTimeMillis();
		this.paused = true;
		RaceGame.frameDelay = 0;
		if (screen == 20 && this.music != null && soundOn == 1) {
			this.music.startPlayback(0);
		}
	}

	/**
	 * Hiding the canvas during a race pauses it. Other screens are left as they are.
	 */
	public void hideNotify() {
		if (RaceGame.gameState != 30) {
			if (screen == 20) {
				this.pauseGame();
			}
		}
	}

	public void showNotify() {
	}

	public void setInputLock(int ms) {
		this.inputLockMs = ms;
	}

	/**
	 * The key codes follow the MIDP numbering: 35 is '#', 42 is '*' and 48 to 57 are the digits 0
	 * to 9. Nothing is accepted once stopping or while the input lock runs.
	 */
	public void keyPressed(int k) {
		if (RaceGame.gameState != 30 && this.inputLockMs <= 0L) {
			// '#' on the race screen resumes when paused with no resume pending, and pauses
			// otherwise.
			if (k == 35 && screen == 20) {
				if (RaceGame.gameState == 20 && !this.paused) {
					this.resumeGame();
				} else {
					this.pauseGame();
				}
				return;
			}
			// While paused, -7 opens the menu and -6 opens the map if time is left. Both also
			// resume, and any other key is dropped.
			if (RaceGame.gameState == 20) {
				if (k == -7 && screen == 20) {
					this.openMenu(0, 0, true);
					this.resumeGame();
				}
				if (k == -6 && screen == 20) {
					if (LapTracker.timeLeft > 0) {
						codeEntry = false;
						mapScreen.readCarState();
						setScreen(101);
					}
					this.resumeGame();
				}
				return;
			}
			// Code entry: '*' starts it, three digits follow, and a second '*' after exactly three
			// digits submits the value for handleCommand on the next frame. Any other key, or '*'
			// too early, cancels it.
			this.pendingKey = k;
			if (k == 42) {
				if (this.codeEntry) {
					if (this.codeDigits == 3) {
						this.codeSubmit = true;
					} else {
						this.codeEntry = false;
					}
				} else {
					this.codeEntry = true;
					this.codeValue = 0;
					this.codeDigits = 0;
					this.codeSubmit = false;
				}
			} else if (k >= 48 && k <= 57) {
				if (this.codeEntry && this.codeDigits < 3) {
					// The digits read in the order typed, so typing 1,2,3 gives 123.
					this.codeValue = this.codeValue * 10 + k - 48;
					++this.codeDigits;
				} else {
					this.codeEntry = false;
				}
			} else {
				this.codeEntry = false;
			}
			// Screens 2 and 20 skip the menu key fields; racing reads the key states each frame
			// instead.
			if (screen != 2 && screen != 20) {
				this.heldKey = k;
				this.lastKey = k;
				this.keyCleared = false;
				this.keyHoldTicks = 0;
				return;
			}
		}
	}

	/**
	 * Zeroes only heldKey; lastKey clears later through the hold count in run.
	 */
	public void keyReleased(int k) {
		this.heldKey = 0;
		this.keyHoldTicks = -1;
	}

	/**
	 * 123 makes the lap tracker compute the total time, only during a race; 456 marks every track
	 * and bonus as done.
	 */
	public void handleCommand() {
		switch (this.codeValue) {
			case 123: {
				if (screen == 20) {
					raceState.computeTotalTime();
				}
				break;
			}
			case 456: {
				this.unlockAll();
			}
		}
	}

	/**
	 * keyCleared stays set until the next key press, so run copies heldKey into lastKey every
	 * frame. It also tells KeyState to skip its next update once a car exists.
	 */
	public void clearInput() {
		this.keyCleared = true;
		this.heldKey = 0;
		this.lastKey = 0;
		this.keyHoldTicks = -1;
		if (car != null) {
			KeyState.skipNextUpdate = true;
		}
	}

	public int getLastKey() {
		return this.lastKey;
	}

	public void sleepMs(long ms) {
		if (ms <= 0L) {
			return;
		}
		try {
			Thread.sleep(ms);
		} catch (Exception ex) {
			ErrorLog.report(ex, "threadSleep");
		}
	}

	public void loadTrackList() {
		// '#'-separated table: the first field is the track count, then ten fields per track:
		// title, map name, road name, length, size, laps, day sky, night sky, texture pack and
		// prop type.
		String[] parts = ErrorLog.split(
				"8#TRACK 1#mapa7#trasa7#200#8#3#0#5#0#3#TRACK 2#mapa5#trasa5#200#8#3#1#5#1#4#TRACK 3#mapa2#trasa2#200#8#3#2#5#0#3#TRACK 4#mapa6#trasa6#200#8#3#0#5#0#2#TRACK 5#mapa3#trasa3#200#8#3#3#5#1#4#TRACK 6#mapa8#trasa8#200#8#3#4#5#0#3#TRACK 7#mapa4#trasa4#200#8#3#2#5#0#2#TRACK 8#mapa1#trasa1#200#8#3#1#5#1#4#",
				'#');
		this.trackCount = ErrorLog.parseInt(parts[0]);
		this.trackTitles = new String[this.trackCount];
		this.mapNames = new String[this.trackCount];
		this.roadNames = new String[this.trackCount];
		this.trackLength = new int[this.trackCount];
		this.trackSize = new int[this.trackCount];
		this.trackLaps = new int[this.trackCount];
		this.skyType = new int[this.trackCount];
		this.skyTypeNight = new int[this.trackCount];
		this.texturePack = new int[this.trackCount];
		this.propType = new int[this.trackCount];
		// Track i starts at index i * 10 + 1, so track 2 (i = 1) takes its map name from parts[12]
		// and its laps from parts[16]. The title field is skipped and rebuilt from the index.
		int fieldsPerTrack = 10;
		int i = 0;
		while (i < this.trackCount) {
			this.trackTitles[i] = new StringBuffer().append("TRACK ").append(i + 1).toString();
			this.mapNames[i] = parts[i * fieldsPerTrack + 2];
			this.roadNames[i] = parts[i * fieldsPerTrack + 3];
			this.trackLength[i] = ErrorLog.parseInt(parts[i * fieldsPerTrack + 4]);
			this.trackSize[i] = ErrorLog.parseInt(parts[i * fieldsPerTrack + 5]);
			this.trackLaps[i] = ErrorLog.parseInt(parts[i * fieldsPerTrack + 6]);
			this.skyType[i] = ErrorLog.parseInt(parts[i * fieldsPerTrack + 7]);
			this.skyTypeNight[i] = ErrorLog.parseInt(parts[i * fieldsPerTrack + 8]);
			this.texturePack[i] = ErrorLog.parseInt(parts[i * fieldsPerTrack + 9]);
			this.propType[i] = ErrorLog.parseInt(parts[i * fieldsPerTrack + 10]);
			++i;
		}
		// Only the first track and the first bonus start unlocked; loadProgress may overwrite
		// both.
		this.trackDone = new byte[this.trackCount];
		this.trackDone[0] = 1;
		this.bonusDone = new byte[3];
		this.bonusDone[0] = 1;
	}

	public void unlockAll() {
		int k;
		for (k = 0; k < this.trackCount; ++k) {
			this.trackDone[k] = 1;
		}
		for (k = 0; k < 3; ++k) {
			this.bonusDone[k] = 1;
		}
	}

	/**
	 * Builds a full race from the track table and runs the race screen. Any failure is reported
	 * with the track number, and then setScreen(20) is not reached.
	 */
	public void startRace(int track, int carSel, int mode) {
		try {
			System.gc();
			this.codeEntry = false;
			this.endRequested = false;
			// The old world is dropped before System.gc so it can be collected before the new maps
			// and textures are loaded.
			terrain = null;
			renderer = null;
			car = null;
			this.selectedTrack = track;
			this.carIndex = carSel;
			this.modeFlag = mode;
			this.raceCounter = 0;
			RaceGame.raceStep = 0;
			this.drawPending = false;
			int tSky = this.skyType[track];
			if (mode != 0) {
				tSky = this.skyTypeNight[track];
			}
			int sColor = 0;
			// Sky types 0 to 5 each have a packed 24-bit colour; type 5's palettes below do not
			// use it.
			switch (tSky) {
				case 0: {
					sColor = 11567152;
					break;
				}
				case 1: {
					sColor = 11587808;
					break;
				}
				case 2: {
					sColor = 10535104;
					break;
				}
				case 3: {
					sColor = 8421504;
					break;
				}
				case 4: {
					sColor = 9467968;
					break;
				}
				case 5: {
					sColor = 332832;
				}
			}
			// Masks and shifts split the packed colour into its red, green and blue bytes.
			int cr = (sColor & 16711680) >> 16;
			int cg = (sColor & 65280) >> 8;
			int cb = sColor & 255;
			int middleStop = 12;
			// Both tables are indexed by sky type. Each stop holds four numbers, the last running
			// from 0 to 32, the same range as shadeLevels. Types 0 to 4 fade from the sky colour
			// to itself, while type 5 has its own stops.
			int[][][] colorPalette = {{{cr, cg, cb, 0}, {cr, cg, cb, 32}},
					{{cr, cg, cb, 0}, {cr, cg, cb, 32}},
					{{cr, cg, cb, 0}, {cr, cg, cb, 32}},
					{{cr, cg, cb, 0}, {cr, cg, cb, 32}},
					{{cr, cg, cb, 0}, {cr, cg, cb, 32}},
					{{177, 216, 238, 0}, {177, 216, 238, middleStop}, {5, 20, 30, 18}, {5, 20, 30, 32}}};
			int[][][] alphaPalette = {
					{{0, 0, 0, 0}, {0, 180, 0, 32}},
					{{0, 0, 0, 0}, {0, 180, 0, 32}},
					{{0, 0, 0, 0}, {0, 180, 0, 32}},
					{{0, 0, 0, 0}, {0, 180, 0, 32}},
					{{0, 0, 0, 0}, {0, 180, 0, 32}},
					{{0, 128, 0, 0}, {0, 32, 0, middleStop}, {0, 255, 0, 32}}};
			Sprite[] props;
			// Prop type 4 and prop type 2 each pick their own sprite; every other value uses the
			// third.
			if (propType[track] == 4) {
				props = new Sprite[1];
				props[0] = new Sprite("/swierk.char", null, 200);
			} else if (propType[track] == 2) {
				props = new Sprite[1];
				props[0] = new Sprite("/palma.char", null, 150);
			} else {
				props = new Sprite[1];
				props[0] = new Sprite("/drzewo2.char", null, 200);
			}
			// For the first track (map "mapa7", day sky 0, texture pack 0, prop type 3) this loads
			// "/mapa7.hei", "/sky0.jpg", "/tex0.eis" and "/tex3.eis".
			terrain = new Terrain(
					new StringBuffer().append("/").append(this.mapNames[track]).append(".hei").toString(),
					this.trackSize[track], 32, props);
			sky = new ImageData(
					new StringBuffer().append("/sky").append(tSky).append(".jpg").toString());
			Texture texA = new Texture(
					new StringBuffer().append("/tex").append(this.texturePack[track]).append(".eis").toString(),
					32);
			Texture texB = new Texture(
					new StringBuffer().append("/tex").append(propType[track]).append(".eis").toString(), 32);
			int shadeLevels = 32;
			int[] fogColours = Draw.buildPalette(colorPalette[tSky], shadeLevels);
			int[] fogWeights = Draw.buildPalette(alphaPalette[tSky], shadeLevels);
			texA.applyPalettes(fogColours, fogWeights, shadeLevels);
			texB.applyPalettes(fogColours, fogWeights, shadeLevels);
			RaceGame.terrain.setEndpoints(texB, texA);
			mapScreen = new MapScreen(this);
			// The checkpoints must be loaded before the car, because the car starts at checkpoint
			// 0 and faces its angle. The HUD must exist before setStartLimits reads its kokTable.
			raceState.loadCheckpoints(roadNames[track], this.trackLaps[track]);
			car = new VehiclePhysics(this, carSel, raceState.checkpointX[0], raceState.checkpointY[0],
					RaceGame.raceState.checkpointAngle[0]);
			hud = new Hud(this);
			renderer = new RoadRenderer(RaceGame.terrain, this.sky);
			int[] sliceDistances = new int[]{112, 224};
			int shadeProfile = -1;
			// The shade profile follows the chosen car only in mode 1; in every other mode it is
			// -1.
			if (mode == 1) {
				shadeProfile = carSel;
			}
			// The view distance scales the track length by 32/256: a length of 200 gives 6400 >> 8
			// = 25.
			renderer.configure(renderBuffer, 32, 32, UiStyle.HORIZON_ROWS[carSel], 3, sliceDistances,
					32 * this.trackLength[track] >> 8, shadeLevels, fogColours, fogWeights, shadeProfile, Hud.hudHeight);
			renderer.setClipRange(0, 208 - Hud.hiddenTopRows[carSel]);
			renderer.setStartLimits(hud.kokTable[0], 0);
			renderBuffer.fill(0, 0, RaceGame.screenWidth, RaceGame.screenHeight);
			lapTextTime = 0L;
			this.progress = 1;
			this.raceStarted = true;
			this.setScreen(20);
			System.gc();
			this.getKeyStates();
		} catch (Exception ex) {
			ErrorLog.report(ex,
					new StringBuffer().append("Rozpoczecie trasy: ").append(track).toString());
		}
	}

	/**
	 * Wraps the car choice into 0..2 and the track index into 0..trackCount-1 before showing the
	 * lap tracker screen.
	 */
	public void nextTrack() {
		this.clearInput();
		this.carType %= 3;
		if (this.carType < 0) {
			this.carType += 3;
		}
		// Java's % keeps the sign, so -1 % 8 is -1; adding trackCount turns it into 7.
		this.trackIndex %= this.trackCount;
		if (this.trackIndex < 0) {
			this.trackIndex += this.trackCount;
		}
		LapTracker.screenState = 1;
		this.setScreen(15);
	}

	/**
	 * A race still in memory continues directly; otherwise the saved race record rebuilds one.
	 */
	public void continueGame() {
		this.codeEntry = false;
		if (this.raceStarted) {
			if (this.music != null && soundOn == 1) {
				this.music.startPlayback(0);
			}
			this.setScreen(20);
		} else {
			this.loadRaceState();
		}
	}

	/**
	 * Uses trackIndex, carType and lastMode, not the selectedTrack and carIndex of the race last
	 * started.
	 */
	public void restartRace() {
		this.startRace(this.trackIndex, this.carType, this.lastMode);
	}

	/**
	 * Record layout: sound, volume, track, car, progress, then one byte per track, then 3
	 * bonus bytes. It must match loadProgress.
	 */
	public void saveProgress() {
		// With eight tracks the record is 5 + 8 + 3 = 16 bytes.
		int size = 5 + this.trackCount + 3;
		byte[] data = new byte[size];
		int pos = 0;
		data[pos++] = (byte) soundOn;
		data[pos++] = (byte) volume;
		data[pos++] = (byte) this.trackIndex;
		data[pos++] = (byte) this.carType;
		data[pos++] = (byte) this.progress;
		int i = 0;
		while (i < this.trackCount) {
			data[pos++] = this.trackDone[i];
			++i;
		}
		for (i = 0; i < 3; ++i) {
			data[pos++] = this.bonusDone[i];
		}
		ErrorLog.save("OpRa", data);
		// The race record is written only while a started race can still be resumed, so an ended
		// race is not saved.
		if (this.raceStarted && this.progress == 1) {
			this.saveRaceState();
		}
	}

	/**
	 * Values come back as signed bytes. A short record throws part-way, and the exception is
	 * swallowed, so fields read before the end keep their new values and the rest keep their
	 * defaults.
	 */
	public void loadProgress() {
		byte[] data = ErrorLog.load("OpRa");
		if (data != null && data.length != 0) {
			try {
				int pos = 0;
				soundOn = data[pos++];
				volume = data[pos++];
				this.trackIndex = data[pos++];
				this.carType = data[pos++];
				this.progress = data[pos++];
				int i = 0;
				while (i < this.trackCount) {
					this.trackDone[i] = data[pos++];
					++i;
				}
				for (i = 0; i < 3; ++i) {
					this.bonusDone[i] = data[pos++];
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Remembers the current screen in previousScreen, then opens menuId with row selected.
	 */
	public void openMenu(int menuId, int row, boolean fromPause) {
		previousScreen = screen;
		// Passing through 400 forces a real switch, so the menu's assets load and input clears
		// even when the menu is already showing.
		this.setScreen(400);
		mainMenu.enabled = true;
		mainMenu.openMenu(menuId);
		this.setScreen(10);
		mainMenu.selectedRow = row;
		mainMenu.setCursor(row);
	}

	/**
	 * Writes track, car and mode as one byte each, then the lap tracker and the car append their
	 * own state. loadRaceState must read them back in this order.
	 */
	public void saveRaceState() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeByte(this.selectedTrack);
			dos.writeByte(this.carIndex);
			dos.writeByte(this.modeFlag);
			RaceGame.raceState.saveState(dos);
			RaceGame.car.save(dos);
			byte[] bytes = bos.toByteArray();
			ErrorLog.save("SaRa", bytes);
			dos.close();
		} catch (Exception e) {
			System.out.println("Save Error");
		}
	}

	/**
	 * Reads the three header bytes, rebuilds the race with startRace, then restores the lap
	 * tracker and car over the fresh race. Any failure prints a message and leaves whatever
	 * startRace built.
	 */
	public void loadRaceState() {
		byte[] data = ErrorLog.load("SaRa");
		if (data != null && data.length != 0) {
			try {
				DataInputStream dis;
				dis = new DataInputStream(new ByteArrayInputStream(data));
				this.selectedTrack = dis.readByte();
				this.carIndex = dis.readByte();
				this.modeFlag = dis.readByte();
				// startRace resets the lap tracker and car, so the saved state is read only after
				// it returns.
				this.startRace(this.selectedTrack, this.carIndex, this.modeFlag);
				RaceGame.raceState.loadState(dis);
				RaceGame.car.load(dis);
				dis.close();
			} catch (Exception e) {
				System.out.println("Load Error");
			}
		}
	}

	/**
	 * A switch to the current screen does nothing. Otherwise it runs the leave actions, then the
	 * entry actions, then the asset load and input clear.
	 */
	public void setScreen(int next) {
		if (next == screen) {
			return;
		}
		int cur = screen;
		// Screen 400 is held during the switch. Leave actions run only when the old screen was a
		// real one, so the second step of openMenu skips them.
		if (screen != 400) {
			screen = 400;
			switch (cur) {
				case 1:
				case 2: {
					this.logoImage = null;
					break;
				}
				case 5: {
					this.coverImage = null;
					break;
				}
				case 20: {
					if (this.music != null) {
						this.music.pause();
					}
				}
			}
		}
		try {
			switch (next) {
				case 1: {
					this.logoImage = Image.createImage("/logo.png");
					break;
				}
				case 2: {
					// The second splash shows the cover image through logoImage, which the painter
					// for screens 1 and 2 draws.
					this.logoImage = Image.createImage("/cover.jpg");
					break;
				}
				case 101: {
					this.clearScreen = true;
					break;
				}
				case 20: {
					// While the start delay is running, the car is told to reset and wait 250.
					if (LapTracker.startDelay > 0) {
						RaceGame.car.resetPending = true;
						RaceGame.car.pauseLeft = 250;
					}
					if (this.music != null && soundOn == 1) {
						this.music.startPlayback(0);
					}
					this.graphics.setColor(0);
					this.graphics.fillRect(0, 0, RaceGame.screenWidth, RaceGame.screenHeight);
				}
			}
			ImageAssets.loadForState(next);
			this.clearInput();
		} catch (Exception e) {
			ErrorLog.report(e, new StringBuffer().append("Change Game State: ").append(cur).append(" -> ")
					.append(next).toString());
		}
		// The new screen is set even when loading failed and was reported.
		screen = next;
	}
}
