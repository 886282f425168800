/*
 * Runs 19 mini-game stages from static state: numbered menu screens, a play phase machine kept in
 * phaseFlags, and the drawing of backgrounds, timing bars, timelines and result panels. init must
 * run first; it loads images, fonts, music and the tables indexed by stage number. On the menus,
 * mapKey prepares a screen as it is entered, handleKey moves between screens and starts a stage
 * through enterStage, and paintScreen draws the current screen. During play, handleInput and tick
 * move phaseFlags from intro pages through a countdown to play. paintFrame draws each phase,
 * writes outcomes into stageStates, stageResults and tabStates, and returns to the menus through
 * switchMode. loadProgress and saveProgress read and write those three arrays in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiniGames {

   /**
    * Set to 1 by the first startMusic call; nothing in this class sets it back to 0.
    */
   private static int musicState = 0;
   /**
    * Centre y of each of the six rows in the stage list, 20 px apart, starting 10 px below the top
    * of a 120-px panel that is centred vertically. With screenHeight 208 the panel top is
    * (208-120)/2 = 44, so the rows sit at 54, 74, 94, 114, 134 and 154.
    */
   private static int[] slotYs = null;
   /**
    * Maps a stage to its row in slotYs, or -1 for a stage the list never shows. paintButton looks
    * a row up here when it is given y 0, so only stages with a row of 0 or more can be drawn that
    * way.
    */
   private static int[] stageFlagsMap = null;
   /**
    * Meal group of each stage, or -1 when the stage is in no group. Only 0 and 1 occur: stages 0–3
    * and 10–11 form group 0, and stages 12, 13 and 18 form group 1. indexOfStage scans this table,
    * and the stage-list code switches on it to restore the group flags.
    */
   private static int[] mealFlagsMap = null;
   /**
    * Counts tick calls; nothing else here reads it.
    */
   private static int frameCount = 0;
   private static Image tabsImage;
   private static Image divImage;
   private static Image cursorImage;
   private static Image mealsSmallImage;
   private static Image mealIconsImage;
   private static Image workIconsImage;
   /**
    * Position of the chosen stage inside the current chapter, starting at 0. It indexes a
    * chapter's row in chapterMap, moves forward after each finished stage of a chapter run, and
    * setFlags(64) resets it to 0.
    */
   private static int selectedTab;
   /**
    * Chapter picked on screen 75, from 1 to 5. It selects the chapter's stage list, its length,
    * its finish image and its slot in tabStates (stageNumber - 1).
    */
   private static int stageNumber;

   /**
    * Levels already completed in the current level run. paintResults shows it as "LV attempts+1",
    * setState(3) turns it into the pendulum step, and paintFrame ends the run once it passes 2.
    */
   static int attempts;

   private static Image starImage;
   private static Image mamaBigImage;
   private static Image mamaSmallImage;
   /**
    * Localization keys for the stage description, title and help page, each indexed by stage
    * number 0–18.
    */
   private static String[] descKeys = null;
   private static String[] titleKeys = null;
   private static String[] helpKeys = null;

   static int viewHeight;
   static int viewWidth;

   static int phase;
   static int subPhase;

   private static StringBuffer textBuffer;
   private static int menuMusic;

   private static Image actionBarsImage;

   /**
    * Animation counters for the slider sprite: blinkFrame picks one of three sprite rows and moves
    * on every second paint.
    */
   private static int blinkTick;
   private static int blinkFrame;
   /**
    * Slider offset from the left of the track in pixels. The timing slider moves it 7 px per
    * paint, and the fill bar of kind 2 uses it as its width.
    */
   static int sliderX;
   /**
    * Direction flag shared by two animations: true moves the slider to the right, and in kind 3 it
    * makes pendulumY grow.
    */
   private static boolean sliderDir;
   /**
    * sliderMoving is true while the timing slider sweeps; sliderDone is true once a stop has been
    * rated.
    */
   private static boolean sliderMoving;
   private static boolean sliderDone;
   private static Image countdownImage;
   /**
    * Seconds left in the countdown phase. It starts at 3 and selects the digit cell that is drawn.
    */
   private static int countdown;
   /**
    * Wall-clock time in milliseconds of the last countdown step, or of the switch into play.
    */
   private static long lastTickMillis;
   /**
    * Counts paints since the hit feedback bits were last cleared; paintGameplay clears them when
    * it passes 30.
    */
   private static int hitTimer;

   /**
    * Parallel arrays filled by setState(3): the sprite size class, the start x and the label
    * sprite of each ball in the scrolling row.
    */
   private static int[] ballSpeeds = null;
   private static int[] ballPositions = null;
   private static int[] ballTypes = null;
   /**
    * pendulumX scrolls the ball row left by pendulumStep each paint; pendulumY is the height of
    * the bouncing marker, kept between 10 and 15.
    */
   private static int pendulumX;
   private static int pendulumY;
   private static int pendulumStep;

   /**
    * Bit set that paintMessage reads to choose the message box or bubble, the reaction signs, the
    * figure position and the key icons shown below the play area.
    */
   static long effectFlags;
   private static Image responseSignsImage;
   private static Image keyIconsImage;
   /**
    * Set by paintText when the loaded text does not fit its box; the intro phases then scroll it
    * one line every 51 paints.
    */
   private static boolean scrollHasMore;
   /**
    * Counts ticks while the result or finish screen is up; a fire press on the result screen only
    * acts after 16 of them.
    */
   private static int idleTicks;
   /**
    * Current intro page. It is compared with roundCounts to end the intro, and it selects the
    * tutorial text.
    */
   static int roundIndex;
   /**
    * Number of intro pages of each stage. getTutorialText has a text for each of these pages, for
    * example 4 for stage 3 and 5 for stage 18.
    */
   private static int[] roundCounts = null;
   /**
    * Paint counter that paces the automatic scrolling of intro text.
    */
   private static int frameTicks;

   private static Image resultBackgroundImage;
   private static Image opinionsImage;
   /**
    * Set by a fire press on the result screen and used up by paintFrame, which then records the
    * result and leaves the screen.
    */
   private static boolean readyToAdvance;
   /**
    * Guards the one-time grade calculation on the chapter finish screen; startMusic and enterStage
    * clear it.
    */
   private static boolean loaded;

   /**
    * Paint counter that delays the result check on screen 128 and the result panel on screen 256.
    */
   private static int waitTicks;
   /**
    * Set by paintResults when a level run's outcome has bit 0x80. The next result check then ends
    * the run; only enterStage clears it again.
    */
   private static boolean failed;
   private static Image finishImage;

   private static Image backgroundImage;

   /**
    * When true, paintLogo skips the logo. paintScreen sets it on options screens, and leaving them
    * clears it.
    */
   private static boolean drawLogo;
   private static Board hud;

   static App game;
   private static Localization menuHandler;
   private static TextScroller scroller;

   /**
    * Stages skipped by stage-list navigation and painting: 4 to 9 and 14 to 17. Only the first
    * menuCount entries are searched.
    */
   private static int[] menuIndices = null;
   private static int menuCount;
   /**
    * Choice on screen 123: false highlights the "startR" button, true the "startP" button. When
    * true, left and right cycle the stages on screen 122, and finishing a chapter's last stage
    * goes back to that screen instead of the finish screen.
    */
   private static boolean toggleOn;

   /**
    * Best chapter grade for each of the five chapters, stored as the menuItem value from the
    * finish screen. paintMenuPanel draws one to three stars from bits 16, 32 and 64.
    */
   private static int[] tabStates = null;
   private static Image bg2Image;
   private static Image bg1Image;
   private static Image optionsTileImage;
   private static Image selectedButtonImage;
   private static Image unselectedButtonImage;
   private static Image subIconsImage;
   private static Image arrowsImage;
   /**
    * Five rows of seven stage numbers, one row per chapter, padded with -1. Built on the first key
    * press on screen 122 and indexed by (stageNumber - 1) * 7 + selectedTab.
    */
   private static int[] chapterMap = null;
   private static Image backImage;
   private static Image logoImage;
   private static Image finishBgImage;
   /**
    * Menu position on the help list, saved when a help page is left so returning to screen 101
    * restores it.
    */
   private static int lastSelected;

   /**
    * Stage being shown or played, 0–18. It indexes every per-stage table, so any value it takes
    * must stay in that range.
    */
   static int currentStage;
   /**
    * currentStage saved by restart and put back by resume.
    */
   private static int pendingStage;
   /**
    * Menu selector bits. Bits 2–32 pick a meal tab, 64 and 128 mark the chapter screens, 256–2048
    * a stage-list group and 4096 the info screen. The higher bits from 0x8000 up choose what
    * paintBackdrop and paintButton draw behind. setFlags replaces the whole value.
    */
   private static long stageFlags;
   /**
    * Background bits set by enterStage from the stage number. Bit 0x10000000 is always set, and
    * bits 0x400000–0x8000000 choose which background image is loaded and how paintBgLines cuts it
    * up.
    */
   private static long backgroundFlags;
   /**
    * Play phase bits: 8 and 32 are intro pages, 64 the countdown, 2 and 16 play, 128 the result
    * screen and 256 the chapter finish screen. Phase 4 is handled like a play phase by handleInput
    * and paintFrame.
    */
   private static int phaseFlags;
   /**
    * phaseFlags at the moment play finished. Bit 2 marks a chapter run and bit 16 a level run; the
    * result screen, saveResult and resume read it.
    */
   private static int savedFlags;
   /**
    * Tells paintText to reload the shared scroller with new text on its next call. paintText
    * clears it, so each screen change that sets it loads text once.
    */
   static boolean needsRedraw;
   /**
    * When set, the next paintResults calls App.vibrate(200) and clears it.
    */
   private static boolean needsRefresh;
   /**
    * Set when the last stage of a chapter run is done and toggleOn is false. While it is set, the
    * result screen draws nothing and the next fire press opens the finish screen.
    */
   private static boolean cleared;

   /**
    * Level-run outcome of each stage. listed buttons show an icon from bit 4 first, then bit 2,
    * else the default icon.
    */
   private static int[] stageResults = null;
   /**
    * Chapter-run grade of each stage: one of 8, 16, 32 or 64, later summed into the chapter grade.
    */
   private static int[] stageStates = null;
   /**
    * Chapter grade bits built on the finish screen. paintResults reads them there in place of
    * Board.getDrawFlags().
    */
   private static int menuItem;
   private static int ingameMusic;
   private static int fontNormal;

   private static int fontSmall;
   private static int fontInverted;
   public static int frameRate = 60;
   private static int pauseTicks;
   static Random random = new Random();

   static int screenWidth;
   static int screenHeight;

   static void setScreenSize(int width, int height) {
      screenWidth = width;
      screenHeight = height;
   }

   static void init() {
      // Engine must already hold game, menuHandler and scroller, because they are copied once here
      // and every later paint and key handler uses the copies.
      game = Engine.game;
      menuHandler = Engine.menuHandler;
      scroller = Engine.scroller;
      Engine.setMusic(70);
      ingameMusic = Engine.sound.loadMusic("/ingameMusic.mid");
      menuMusic = Engine.sound.loadMusic("/menuMusic.mid");
      // Stage numbers the list skips; menuCount must match how many leading entries isMenuIndex
      // searches.
      menuIndices = new int[]{4, 5, 6, 7, 8, 9, 14, 15, 16, 17};
      menuCount = 10;
      stageFlagsMap = new int[]{0, 1, 2, 3, -1, -1, -1, -1, -1, -1, 4, 5, 0, 1, -1, -1, -1, -1, 2};
      mealFlagsMap = new int[]{0, 0, 0, 0, -1, -1, -1, -1, -1, -1, 0, 0, 1, 1, -1, -1, -1, -1, 1};
      textBuffer = new StringBuffer();
      viewHeight = screenHeight;
      viewWidth = screenWidth;
      phase = 0;
      subPhase = 0;
      drawLogo = false;
      rollRandom();
      hud = new Board();
      Board.init();
      // Built only once, so the row positions keep the screen size of the first init call.
      if (slotYs == null) {
         slotYs = new int[]{(screenHeight - 120) / 2 + 10, (screenHeight - 120) / 2 + 30, (screenHeight - 120) / 2 + 50, (screenHeight - 120) / 2 + 70, (screenHeight - 120) / 2 + 90, (screenHeight - 120) / 2 + 110};
      }

      loadImages();
      loadSubImages();
      // Each image loads only while its field is null, so a second init keeps the images already
      // held.
      if (mamaBigImage == null) {
         mamaBigImage = GraphicsUtil.loadImage("/mamaBig.png");
      }

      if (mamaSmallImage == null) {
         mamaSmallImage = GraphicsUtil.loadImage("/mamaSmall.png");
      }

      if (actionBarsImage == null) {
         actionBarsImage = GraphicsUtil.loadImage("/actionbars.png");
      }

      if (countdownImage == null) {
         countdownImage = GraphicsUtil.loadImage("/countdown.png");
      }

      if (responseSignsImage == null) {
         responseSignsImage = GraphicsUtil.loadImage("/responseSigns.png");
      }

      if (keyIconsImage == null) {
         keyIconsImage = GraphicsUtil.loadImage("/keyIcons.png");
      }

      if (resultBackgroundImage == null) {
         resultBackgroundImage = GraphicsUtil.loadImage("/resultBackground_.png");
      }

      if (opinionsImage == null) {
         opinionsImage = GraphicsUtil.loadImage("/opinions.png");
      }

      if (starImage == null) {
         starImage = GraphicsUtil.loadImage("/star.png");
      }

      // These arrays are only created when null, so progress read by loadProgress before init is
      // kept.
      if (stageResults == null) {
         stageResults = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      }
      if (stageStates == null) {
         stageStates = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      }
      if (tabStates == null) {
         tabStates = new int[]{0, 0, 0, 0, 0};
      }
      // The trailing commas in the first two lists add no entries; each key list has 19 entries,
      // one per stage.
      descKeys = new String[]{"minig1d", "minig2d", "minig3d", "minig4d", "minig5d", "minig6d", "minig7d", "minig8d", "minig9d", "minig10d", "minig11d", "minig12d", "minig13d", "minig14d", "minig15d", "minig16d", "minig17d", "minig18d", "minig19d",};
      titleKeys = new String[]{"minig1", "minig2", "minig3", "minig4", "minig5", "minig6", "minig7", "minig8", "minig9", "minig10", "minig11", "minig12", "minig13", "minig14", "minig15", "minig16", "minig17", "minig18", "minig19",};
      helpKeys = new String[]{"minig1help", "minig2help", "minig3help", "minig4help", "minig5help", "minig6help", "minig7help", "minig8help", "minig9help", "minig10help", "minig11help", "minig12help", "minig13help", "minig14help", "minig15help", "minig16help", "minig17help", "minig18help", "minig19help"};
      currentStage = 0;
      needsRedraw = true;
      fontNormal = GraphicsUtil.loadFontSet("/font.png");
      fontSmall = GraphicsUtil.loadFontSet("/font_small_black.png");
      fontInverted = GraphicsUtil.loadFontSet("/fontInverted.png");
      GraphicsUtil.setFontIndex(fontNormal);
      // Intro page counts per stage, read as roundCounts[currentStage] when a page is turned.
      roundCounts = new int[]{3, 3, 3, 4, 2, 2, 3, 3, 3, 2, 1, 2, 3, 3, 3, 2, 4, 4, 5};
      collectGarbage();
      Engine.setMusic(100);
   }

   public static void collectGarbage() {
      // Asks for a collection, then sleeps 50 ms so it can run before the next large image load;
      // an interrupted sleep is ignored.
      System.gc();
      try {
         Thread.sleep(50L);
      } catch (Exception exception) {
      }
   }

   static void startMusic(int n) {
      pauseTicks = 0;
      if (musicState == 0) {
         musicState = 1;
      }
      n = 0;
      collectGarbage();
      // Starts the in-game music again and clears loaded, so the finish screen recomputes its
      // grade on its next paint.
      Engine.playMusic(ingameMusic, 0);
      loaded = false;
      collectGarbage();
      // Clearing the key state keeps a key held before the call from acting in the next phase.
      KeyState.keyState = 0;
   }

   static int restart() {
      // Swaps the stage images for the menu images and keeps currentStage in pendingStage, because
      // menu code may change currentStage before resume runs. Always returns -1.
      Engine.stopMusic();
      Board.unloadImages();
      loadSubImages();
      loadImages();
      Engine.menuState = 1;
      rollRandom();
      pendingStage = currentStage;
      return -1;
   }

   static void resume() {
      // Undoes restart: clears held keys, plays the in-game music, drops the menu images and
      // reloads the Board images for the stage saved in pendingStage.
      KeyState.keyState = 0;
      Engine.playMusic(ingameMusic, 0);
      needsRedraw = true;
      // A pause during the result screen of a finished chapter run resumes straight into the
      // finish screen (phase 256) with its delay counter reset.
      if ((phaseFlags & 128) != 0) {
         waitTicks = 0;
         if ((savedFlags & 2) != 0 && cleared) {
            phaseFlags = 256;
            waitTicks = 0;
         }
      }
      currentStage = pendingStage;
      unloadSub();
      unloadMain();
      Board.loadImages(currentStage);
   }

   private static void switchMode(int mode, int arg) {
      // Leaves play for a menu screen: switches to menu music, frees the Board images and collects
      // before loading the menu images, so the two image sets are not held at once.
      Engine.stopMusic();
      Engine.playMusic(menuMusic, 0);
      Board.unloadImages();
      collectGarbage();
      loadSubImages();
      loadImages();
      Engine.setMode(mode, arg);
   }

   private static void enterStage(boolean fresh) {
      // Every stage starts with bit 0x10000000, which makes paintBgLines draw the per-stage sky or
      // ground. The cases add a stage bit and at most one image bit; for example stage 0 gets 1 |
      // 0x1000000, so background03 is loaded. Stages without a case get no image bit.
      backgroundFlags = 268435456L;
      switch (currentStage) {
      case 0:
         backgroundFlags |= 1L;
         backgroundFlags |= 16777216L;
         break;
      case 1:
         backgroundFlags |= 2L;
         backgroundFlags |= 4194304L;
         break;
      case 2:
         backgroundFlags |= 4L;
         break;
      case 3:
         backgroundFlags |= 8L;
         backgroundFlags |= 134217728L;
         break;
      case 10:
         backgroundFlags |= 1024L;
         break;
      case 11:
         backgroundFlags |= 2048L;
         backgroundFlags |= 4194304L;
         break;
      case 12:
         backgroundFlags |= 4096L;
         backgroundFlags |= 67108864L;
         break;
      case 13:
         backgroundFlags |= 8192L;
         backgroundFlags |= 134217728L;
         break;
      case 18:
         backgroundFlags |= 262144L;
         backgroundFlags |= 8388608L;
         break;
      default:
         break;
      }

      attempts = 0;
      // fresh is true when the stage is started from the chapter screen (122) and false when
      // started from the info screen (121). Both lead to an intro phase, 8 or 32.
      if (fresh) {
         phaseFlags = 8;
      } else {
         phaseFlags = 32;
      }
      failed = false;
      loaded = false;
      needsRedraw = true;
      roundIndex = 0;
      frameTicks = 0;
      idleTicks = 0;
      // The menu images and Board images are released before the background loads, so only the new
      // stage's images are held.
      backgroundImage = null;
      unloadSub();
      unloadMain();
      Board.unloadImages();
      // The checks run in bit order and each requires backgroundImage to still be null, so only
      // the first matching bit loads an image.
      if ((backgroundFlags & 4194304L) != 0L && backgroundImage == null) {
         backgroundImage = GraphicsUtil.loadImage("/background01.png");
      }
      if ((backgroundFlags & 8388608L) != 0L && backgroundImage == null) {
         backgroundImage = GraphicsUtil.loadImage("/background02.png");
      }
      if ((backgroundFlags & 16777216L) != 0L && backgroundImage == null) {
         backgroundImage = GraphicsUtil.loadImage("/background03.png");
      }
      if (((backgroundFlags & 33554432L) != 0L || (backgroundFlags & 67108864L) != 0L) && backgroundImage == null) {
         backgroundImage = GraphicsUtil.loadImage("/background04.png");
      }
      if ((backgroundFlags & 134217728L) != 0L && backgroundImage == null) {
         backgroundImage = GraphicsUtil.loadImage("/background05.png");
      }
      // Board is loaded, its counts reset for a new run, and its level and time limit set before
      // the first intro frame paints.
      Board.loadImages(currentStage);

      effectFlags = 0L;
      Board.loadCounts(true);

      Board.resetLevel();
      menuItem = 0;
      needsRefresh = true;
      Board.updateTimeLimit();
      needsRefresh = true;
   }

   static void handleInput(int key) {
      // Key bit 262144 in KeyState.keyState blocks every key during play.
      if ((KeyState.keyState & 262144) != 0) {
         return;
      }
      // Play phases 4, 2 and 16 forward the key to Board. For the three timing categories,
      // handleTap sees it first, so on stage 0 the fire key also starts or stops the slider.
      if ((phaseFlags & 4) != 0) {
         if (Board.isCategoryOne() || Board.isCategoryTwo() || Board.isCategoryThree()) {
            handleTap(key);
         }
         Board.handleKey(key);
         return;
      }
      if ((phaseFlags & 2) != 0) {
         if (Board.isCategoryOne() || Board.isCategoryTwo() || Board.isCategoryThree()) {
            handleTap(key);
         }
         Board.handleKey(key);
         return;
      }
      // input is ignored during the countdown
      if ((phaseFlags & 64) != 0) {
         return;
      }
      if ((phaseFlags & 16) != 0) {
         if (Board.isCategoryOne() || Board.isCategoryTwo() || Board.isCategoryThree()) {
            handleTap(key);
         }
         Board.handleKey(key);
         return;
      }
      // Intro page handling, the same for phases 32 and 8. A fire press that is not the page key
      // still reaches handleTap, so the player can try the slider during the intro.
      if ((phaseFlags & 32) != 0) {
         if ((Board.isCategoryOne() || Board.isCategoryTwo() || Board.isCategoryThree()) && canAct(key, false)) {
            handleTap(key);
         }
         // Any key without bit 1024 goes to Board; a key with bit 1024 turns the page.
         if ((KeyState.keyState & 1024) == 0) {
            Board.handleKey(key);
            return;
         }
         // When roundIndex reaches the stage's page count the countdown starts: for stage 0, with
         // 3 pages, the third page key enters phase 64 with countdown 3. Effect bits and the Board
         // level are reset so play starts clean.
         roundIndex++;
         needsRedraw = true;
         if (roundIndex != roundCounts[currentStage]) {
            return;
         }
         phaseFlags = 0;
         phaseFlags |= 64;
         countdown = 3;
         lastTickMillis = System.currentTimeMillis();
         effectFlags = 0L;
         Board.resetLevel();
         needsRefresh = true;
         Board.updateTimeLimit();
      } else {
         // Result screen: fire counts only after 16 idle ticks. It either opens the finish screen
         // of a completed chapter run or sets readyToAdvance, which paintFrame acts on. Every
         // other key is dropped.
         if ((phaseFlags & 128) != 0) {
            if (canAct(key, true) && idleTicks >= 16) {
               idleTicks = 0;
               if ((savedFlags & 2) != 0 && cleared) {
                  phaseFlags = 256;
                  waitTicks = 0;
                  return;
               }
               readyToAdvance = true;
               return;
            }
            KeyState.keyState = 0;
            return;
         }
         if ((phaseFlags & 8) != 0) {
            if ((Board.isCategoryOne() || Board.isCategoryTwo() || Board.isCategoryThree()) && canAct(key, false)) {
               handleTap(key);
            }
            if ((KeyState.keyState & 1024) == 0) {
               Board.handleKey(key);
               return;
            }
            roundIndex++;
            needsRedraw = true;
            if (roundIndex != roundCounts[currentStage]) {
               return;
            }
            phaseFlags = 0;
            phaseFlags |= 64;
            countdown = 3;
            lastTickMillis = System.currentTimeMillis();
            effectFlags = 0L;
            Board.resetLevel();
            needsRefresh = true;
            Board.updateTimeLimit();
         } else {
            // Chapter finish screen: fire returns to the chapter menu (screen 75) with meal tab 2
            // chosen, and drops both finish images so the next finish screen reloads them.
            if ((phaseFlags & 256) == 0) {
               return;
            }
            if (canAct(key, true)) {
               waitTicks = 0;
               idleTicks = 0;
               setFlags(2);
               Board.clearBuffers();
               switchMode(75, 1);
               finishImage = null;
               finishBgImage = null;
               return;
            }
         }
      }
      // Reached only on the finish screen without a fire press; the key is dropped.
      KeyState.keyState = 0;
   }

   /**
    * True only for the fire key when key bit 32 is not held. Unless ignoreAdvance is set, key bit
    * 1024 must also be clear, so the round-advance key cannot count as an action on the same press.
    */
   private static boolean canAct(int key, boolean ignoreAdvance) {
      if (KeyState.isFire(key) && (ignoreAdvance || (KeyState.keyState & 1024) == 0) && (KeyState.keyState & 32) == 0) {
         return true;
      }
      return false;
   }

   private static void handleTap(int key) {
      // Only stage 0 uses taps here. The first fire starts the sweep. A fire while it sweeps
      // pauses Board and sets actionState 1, which paintSliderSet turns into a rating on its next
      // paint. Further fire presses do nothing while Board stays paused.
      switch (currentStage) {
      case 0:
         if (canAct(key, false)) {
            if (sliderMoving || Board.isPaused()) {
               if (sliderMoving && !Board.isPaused()) {
                  Board.setPaused(true);
                  Board.actionState = 1;
               }
            } else {
               sliderMoving = true;
               sliderDone = false;
            }
         }
         break;
      default:
         break;
      }
   }

   static void tick() {
      ++frameCount;
      // && binds tighter than ||, so this runs in the countdown phase, or in phase 16 while
      // countdown is still above 0.
      if ((phaseFlags & 64) != 0 || (phaseFlags & 16) != 0 && countdown > 0) {
         // Uses wall-clock time, so the count drops once per second whatever the paint rate.
         // lastTickMillis restarts at each step, so a long stall between ticks costs only one
         // step.
         if (System.currentTimeMillis() - lastTickMillis >= 1000L) {
            --countdown;
            lastTickMillis = System.currentTimeMillis();
         }
         if ((phaseFlags & 64) != 0 && countdown == 0) {
            Board.loadCounts(false);
            // stageFlags bit 128 is set on the chapter route (screens 123 and 122), which makes
            // play run in phase 2. The stage-list route leaves stageFlags at 4096, giving phase
            // 16; the result screen later tells the two apart through savedFlags.
            if ((stageFlags & 128L) != 0L) {
               phaseFlags |= 2;
            } else {
               phaseFlags |= 16;
            }
            // -65 is ~64, so only the countdown bit is cleared and the play bit set just above
            // stays.
            phaseFlags &= -65;
            lastTickMillis = System.currentTimeMillis();
         }
      }
      if ((phaseFlags & 256) != 0 || (phaseFlags & 128) != 0) {
         ++idleTicks;
      }
   }

   static final void loadProgress(DataInputStream dataInputStream) {
      try {
         // The arrays are zeroed before reading, so a stream that ends early leaves zeros after
         // the last value read and the exception is swallowed.
         stageResults = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
         stageStates = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
         tabStates = new int[]{0, 0, 0, 0, 0};
         // The layout is 19 stage results, 19 stage states, then 5 chapter grades: 43 ints, or 172
         // bytes. saveProgress must write the same order.
         for (int i = 0; i < 19; ++i) {
            stageResults[i] = dataInputStream.readInt();
         }
         for (int i = 0; i < 19; ++i) {
            stageStates[i] = dataInputStream.readInt();
         }
         for (int i = 0; i < 5; ++i) {
            tabStates[i] = dataInputStream.readInt();
         }
         return;
      } catch (Exception exception) {
         return;
      }
   }

   static final void saveProgress(DataOutputStream dataOutputStream) {
      try {
         // Writes the same 43 ints in the order loadProgress reads them; a write error stops the
         // output at that point and is swallowed.
         for (int i = 0; i < 19; ++i) {
            dataOutputStream.writeInt(stageResults[i]);
         }
         for (int i = 0; i < 19; ++i) {
            dataOutputStream.writeInt(stageStates[i]);
         }
         for (int i = 0; i < 5; ++i) {
            dataOutputStream.writeInt(tabStates[i]);
         }
         return;
      } catch (Exception exception) {
         return;
      }
   }

   static boolean paintFrame(Graphics graphics) {
      if ((phaseFlags & 8) != 0) {
         // -16777217 is ~0x1000000: it clears the effect bit that moves the figure and key icons
         // to the left in paintMessage.
         effectFlags &= -16777217;
         // Long intro text scrolls by itself: after 50 waiting paints it moves one line down, or
         // jumps back to the top once the scroller is at its end.
         if (scrollHasMore) {
            if (frameTicks >= 50) {
               frameTicks = 0;
               if (scroller.atEnd()) {
                  scroller.cursor = 0;
               } else {
                  scroller.move(1);
               }
            } else {
               ++frameTicks;
            }
         }
         paintGameplay(graphics, true);
         // If Board reports finished during an intro page, the level is reset at once and the next
         // result panel will vibrate, so the intro keeps running.
         if (Board.finished) {
            Board.resetLevel();
            needsRefresh = true;
         }
      } else if ((phaseFlags & 4) != 0) {
         // Phase 4 goes straight back to the chapter screen when Board finishes, without a result
         // screen.
         if (!Board.finished) {
            paintGameplay(graphics, false);
         } else {
            setFlags(128);
            switchMode(122, 0);
         }
      } else if ((phaseFlags & 2) != 0) {
         if (!Board.finished) {
            paintGameplay(graphics, false);
         } else {
            // The play phase is kept in savedFlags before phaseFlags becomes the result phase 128,
            // so the result code can tell a chapter run (2) from a level run (16). Keys are
            // cleared so one held from play is not seen on the result screen.
            savedFlags = phaseFlags;
            phaseFlags = 128;
            KeyState.keyState = 0;
         }
      } else if ((phaseFlags & 16) != 0) {
         if (!Board.finished) {
            paintGameplay(graphics, false);
         } else {
            savedFlags = phaseFlags;
            phaseFlags = 128;
            KeyState.keyState = 0;
         }
      } else if ((phaseFlags & 32) != 0) {
         effectFlags &= -16777217;
         if (scrollHasMore) {
            if (frameTicks >= 50) {
               frameTicks = 0;
               if (scroller.atEnd()) {
                  scroller.cursor = 0;
               } else {
                  scroller.move(1);
               }
            } else {
               ++frameTicks;
            }
         }
         paintGameplay(graphics, true);
         if (Board.finished) {
            Board.resetLevel();
            needsRefresh = true;
         }
      } else if ((phaseFlags & 64) != 0) {
         // Countdown frame: the play background and Board are drawn under a single digit cell from
         // countdownImage.
         graphics.setClip(0, 0, screenWidth, screenHeight);
         paintBgLines(graphics, 0, 0, 0, 0);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         Board.render(graphics, phaseFlags);
         if ((phaseFlags & 64) != 0) {
            // the countdown strip holds three digits side by side
            int digitWidth = countdownImage.getWidth() / 3;
            graphics.setClip((screenWidth - digitWidth) / 2, (screenHeight - 32) / 2, digitWidth, 32);
            // With countdown 3 and a 16-px cell the strip is drawn 32 px left of the clip, so its
            // third cell shows; countdown 1 shows the first cell.
            GraphicsUtil.drawImage(graphics, countdownImage, (screenWidth - digitWidth) / 2 - (countdown - 1) * digitWidth, (screenHeight - 32) / 2, 0);
         }
      } else if ((phaseFlags & 128) != 0) {
         // After the last stage of a chapter run nothing is drawn; the screen waits for
         // handleInput or resume to switch to the finish phase.
         if (cleared) {
            return true;
         }
         graphics.setClip(0, 0, screenWidth, screenHeight);
         paintBgLines(graphics, 0, 0, 0, 0);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         Board.render(graphics, savedFlags);
         paintResults(graphics);

         // The result is only acted on once per 18 paints: waitTicks counts 0 to 16, then on the
         // paint where it reaches 17 it resets and the readyToAdvance check runs.
         if (waitTicks <= 16) {
            ++waitTicks;
            return true;
         }
         waitTicks = 0;

         if (readyToAdvance) {
            readyToAdvance = false;
            // Chapter run: the stage's grade is stored, then either the chapter ends or screen 122
            // reopens on the next stage.
            if ((savedFlags & 2) != 0) {
               // Moves to the next stage of the chapter. chapterLength is the stage count (4, 4 or
               // 1 for chapters 1, 3 and 5). Other chapters leave it at 0, so selectedTab never
               // matches it.
               ++selectedTab;
               int chapterLength = 0;
               switch (stageNumber) {
               case 1: {
                  chapterLength = 4;
                  break;
               }
               case 3: {
                  chapterLength = 4;
                  break;
               }
               case 5: {
                  chapterLength = 1;
                  break;
               }
               default:
                  break;
               }
               int outcome = Board.getDrawFlags();
               // In a chapter run savedFlags is 2, so bit 16 is clear and this branch stores
               // exactly one grade value for the stage, replacing whatever bits it held.
               if ((savedFlags & 16) == 0) {
                  stageStates[currentStage] &= -9;
                  stageStates[currentStage] &= -17;
                  stageStates[currentStage] &= -33;
                  stageStates[currentStage] &= -65;
                  if ((outcome & 8) != 0) {
                     stageStates[currentStage] = 8;
                  } else if ((outcome & 16) != 0) {
                     stageStates[currentStage] = 16;
                  } else if ((outcome & 32) != 0) {
                     stageStates[currentStage] = 32;
                  } else if ((outcome & 64) != 0) {
                     stageStates[currentStage] = 64;
                  }
               } else {
                  if ((outcome & 128) != 0) {
                     stageStates[currentStage] |= 2;
                  } else if ((outcome & 256) != 0) {
                     stageStates[currentStage] |= 2;
                  }
                  if ((outcome & 512) != 0) {
                     stageStates[currentStage] |= 512;
                  } else if ((outcome & 1024) != 0) {
                     stageStates[currentStage] |= 1024;
                  } else if ((outcome & 2048) != 0) {
                     stageStates[currentStage] |= 2048;
                  } else if ((outcome & 4096) != 0) {
                     stageStates[currentStage] |= 4096;
                  }
               }
               Engine.commit();
               Board.clearBuffers();
               // selectedTab was just advanced, so it equals chapterLength only after the
               // chapter's last stage. For example, chapter 1 has 4 stages and the fourth result
               // makes selectedTab 4.
               if (selectedTab == chapterLength) {
                  // With the first choice on screen 123 (toggleOn false) the chapter ends in the
                  // finish screen. With the second it goes back to screen 122 at the first stage.
                  if (!toggleOn) {
                     phaseFlags = 128;
                     cleared = true;
                  } else {
                     needsRedraw = true;
                     setFlags(128);
                     switchMode(122, 0);
                     Board.clearBuffers();
                     selectedTab = 0;
                  }
                  return true;
               }
               needsRedraw = true;
               setFlags(128);
               switchMode(122, 0);
               return true;
            }
            // Level run: the run continues with a harder level until it fails or three levels have
            // been completed.
            if ((savedFlags & 16) != 0) {
               // failed was set by paintResults for this result. The stage is marked 2 and the
               // stage list reopens on this stage; setFlags would move currentStage to the group's
               // first stage, so it is saved and put back.
               if (failed) {
                  stageResults[currentStage] = 2;
                  Board.clearBuffers();
                  int savedStage = currentStage;
                  switch (mealFlagsMap[currentStage]) {
                  case 0: {
                     setFlags(256);
                     break;
                  }
                  case 1: {
                     setFlags(512);
                     break;
                  }
                  case 2: {
                     setFlags(1024);
                     break;
                  }
                  case 3: {
                     setFlags(2048);
                     break;
                  }
                  default:
                     break;
                  }
                  currentStage = savedStage;
                  attempts = 0;
                  Board.loadCounts(false);
                  Board.updateTimeLimit();
                  switchMode(80, 4);
                  return true;
               }
               // Each completed level counts: the first result makes attempts 1 and the third
               // makes it 3, which ends the run with stage result 4.
               ++attempts;
               Board.loadCounts(true);
               Board.updateTimeLimit();
               if (attempts > 2) {
                  stageResults[currentStage] = 4;
                  // saveResult then ORs the level-run bits into the 4 just stored and calls
                  // Engine.commit().
                  saveResult();
                  Board.clearBuffers();
                  int savedStage = currentStage;
                  switch (mealFlagsMap[currentStage]) {
                  case 0: {
                     setFlags(256);
                     break;
                  }
                  case 1: {
                     setFlags(512);
                     break;
                  }
                  case 2: {
                     setFlags(1024);
                     break;
                  }
                  case 3: {
                     setFlags(2048);
                     break;
                  }
                  default:
                     break;
                  }
                  currentStage = savedStage;
                  switchMode(80, 1);
               } else {
                  // Fewer than three levels done: the result is saved and the same stage restarts
                  // from intro phase 32 with a rebuilt Board, and the higher attempts value sets a
                  // larger pendulumStep in setState(3).
                  saveResult();
                  effectFlags = 0L;
                  Board.releaseArrays();
                  Board.init();
                  Board.resetLevel();
                  needsRefresh = true;
                  Board.updateTimeLimit();
                  phaseFlags = 32;
                  roundIndex = 0;
                  needsRedraw = true;
               }
            }
         }
      } else if ((phaseFlags & 256) != 0) {
         // Runs once per finish screen: the chapter grade is built, stored in tabStates if better,
         // and committed.
         if (!loaded) {
            int[] chapterStages = null;
            int chapterLength = 0;
            switch (stageNumber) {
            case 1: {
               chapterStages = new int[]{0, 1, 2, 3, -1, -1, -1};
               chapterLength = 4;
               break;
            }
            case 2: {
               chapterStages = new int[]{4, 5, 0, 6, 7, 8, 9};
               chapterLength = 7;
               break;
            }
            case 3: {
               chapterStages = new int[]{10, 11, 12, 13, -1, -1, -1};
               chapterLength = 4;
               break;
            }
            case 4: {
               chapterStages = new int[]{14, 15, 16, 17, -1, -1, -1};
               chapterLength = 4;
               break;
            }
            case 5: {
               chapterStages = new int[]{18, -1, -1, -1, -1, -1, -1};
               chapterLength = 1;
               break;
            }
            default:
               break;
            }
            // Sums points per stage: 1, 2 or 3 for state bit 16, 32 or 64, and 0 otherwise. The
            // integer mean gives the chapter grade. For example, 3+3+2+0 over 4 stages gives 2.
            // chapterLength is 0 for a stageNumber outside 1–5, and the division would throw.
            int points = 0;
            for (int i = 0; i < chapterLength; ++i) {
               if ((stageStates[chapterStages[i]] & 16) != 0) {
                  ++points;
                  continue;
               }
               if ((stageStates[chapterStages[i]] & 32) != 0) {
                  points += 2;
                  continue;
               }
               if ((stageStates[chapterStages[i]] & 64) == 0)
                  continue;
               points += 3;
            }
            // menuItem packs a star bit with an opinion bit: grade 0 gives 8 | 0x1000, and grade 3
            // gives 0x40 | 0x200. paintResults reads it as the outcome on this screen.
            menuItem = 0;
            switch (points / chapterLength) {
            case 0: {
               menuItem = 8 | 0x1000;
               break;
            }
            case 1: {
               menuItem = 0x10 | 0x800;
               break;
            }
            case 2: {
               menuItem = 0x20 | 0x400;
               break;
            }
            case 3: {
               menuItem = 0x40 | 0x200;
               break;
            }
            default:
               break;
            }
            // Only the star bits (mask 120) are compared, so a worse run never replaces a better
            // grade. Stored 0x20|0x400 against a new 0x10|0x800 compares 32 with 16 and keeps the
            // old value.
            if ((tabStates[stageNumber - 1] & 120) < (menuItem & 120)) {
               tabStates[stageNumber - 1] = menuItem;
            }
            Engine.commit();
            loaded = true;
         }
         // Only chapters 1, 3 and 5 have a finish image here; it stays loaded until the finish
         // screen is left.
         if (finishImage == null) {
            switch (stageNumber) {
            case 1: {
               finishImage = GraphicsUtil.loadImage("/finish_01.png");
               break;
            }
            case 3: {
               finishImage = GraphicsUtil.loadImage("/finish_04.png");
               break;
            }
            case 5: {
               finishImage = GraphicsUtil.loadImage("/finish_06.png");
               break;
            }
            default:
               break;
            }
         }
         if (finishBgImage == null) {
            finishBgImage = GraphicsUtil.loadImage("/finish_bg.png");
         }
         GraphicsUtil.setDrawColor(graphics, 0);
         GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
         GraphicsUtil.drawImage(graphics, finishBgImage, (screenWidth >> 1) - (finishBgImage.getWidth() >> 1), (screenHeight >> 1) - (finishBgImage.getHeight() >> 1), 0);
         GraphicsUtil.drawImage(graphics, finishImage, (screenWidth >> 1) - (finishImage.getWidth() >> 1), (screenHeight >> 1) - (finishImage.getHeight() >> 1), 0);

         // Cleared each paint so a later result screen draws again.
         cleared = false;
         // The result panel joins the finish images only after 49 paints.
         if (waitTicks > 48) {
            paintResults(graphics);
            frameTicks = 0;
         } else {
            ++waitTicks;
         }
      }
      return true;
   }

   static void clipRect(Graphics graphics, int x, int y, int width, int height) {
      graphics.setClip(x, y, width, height);
   }

   /**
    * Prepares state when the menu enters a screen, and returns the screen to show. Codes 95 and
    * 100 lead to screen 2.
    */
   static int mapKey(int screen) {
      // Entering the chapter menu picks the meal tab of the current chapter: bit 2, 8 or 32 for
      // chapters 1, 3 and 5. Chapters 2 and 4 keep the previous stageFlags, and before any chapter
      // is chosen the first tab is used.
      if (screen == 75) {
         if (stageNumber > 0) {
            switch (stageNumber) {
            case 1: {
               setFlags(2);
               break;
            }
            case 3: {
               setFlags(8);
               break;
            }
            case 5: {
               setFlags(32);
               break;
            }
            default:
               break;
            }
         } else {
            setFlags(2);
         }
         return screen;
      }
      if (screen == 80) {
         // setFlags for a stage-list group resets currentStage to the group's first stage; saving
         // and restoring it keeps the cursor on the stage the player came from.
         int savedStage = currentStage;
         switch (mealFlagsMap[currentStage]) {
         case 0: {
            setFlags(256);
            break;
         }
         case 1: {
            setFlags(512);
            break;
         }
         case 2: {
            setFlags(1024);
            break;
         }
         case 3: {
            setFlags(2048);
            break;
         }
         default:
            break;
         }
         currentStage = savedStage;
         return screen;
      }
      if (screen == 123) {
         // The run-type screen always opens with the first button ("startR") highlighted.
         toggleOn = false;
         return screen;
      }
      if (screen == 122) {
         return screen;
      }
      if (screen == 70) {
         // The options screen gets two real entries, 10 and 1; -1 entries pad both ends and are
         // not counted, so menuCount becomes 2.
         stageFlags = 0x2000L | 0x80000L;
         Engine.menuItems = new byte[]{-1, 10, 1, -1};
         Engine.menuCount = 0;
         for (int i = 0; i < Engine.menuItems.length; ++i) {
            if (Engine.menuItems[i] >= 0) {
               Engine.menuCount++;
            }
         }
         Engine.menuState = 1;
         needsRedraw = true;
         return 70;
      }
      if (screen == 95) {
         return 2;
      }
      if (screen == 100) {
         return 2;
      }
      if (screen == 85) {
         // Same padding rule: the help menu has two real entries, 86 and 101.
         Engine.menuItems = new byte[]{-1, 86, 101, -1};
         Engine.menuCount = 0;
         for (int i = 0; i < Engine.menuItems.length; ++i) {
            if (Engine.menuItems[i] >= 0) {
               Engine.menuCount++;
            }
         }
         Engine.menuState = 1;
         needsRedraw = true;
         return 85;
      }
      if (screen == 101) {
         // The help list has nine pages: 102–105, 112–115 and 120, matching the stage mapping in
         // paintScreen. The cursor returns to lastSelected if a page was opened before.
         Engine.menuItems = new byte[]{-1, 102, 103, 104, 105, 112, 113, 114, 115, 120, -1};
         Engine.menuCount = 0;
         for (int i = 0; i < Engine.menuItems.length; ++i) {
            if (Engine.menuItems[i] >= 0) {
               Engine.menuCount++;
            }
         }
         if (lastSelected > 0) {
            Engine.menuState = lastSelected;
         } else {
            Engine.menuState = 1;
         }
         needsRedraw = true;
         return 101;
      }
      if (screen == 102) {
         needsRedraw = true;
         return 102;
      }
      if (screen == 87) {
         needsRedraw = true;
         return 87;
      }
      if (screen == 86) {
         needsRedraw = true;
         return 86;
      }
      return screen;
   }

   /**
    * Handles a key on a menu screen and returns the next screen. It returns -1 when the screen is
    * not one handled here.
    */
   static int handleKey(int key, int screen) {
      if (screen == 70) {
         // Leaving an options menu with the left soft key returns to screen 1 with menuState 2;
         // any other key goes to Engine.handleMenu.
         drawLogo = false;
         if (KeyState.isLeftSoftKey(key)) {
            Engine.menuState = 2;
            drawLogo = false;
            rollRandom();
            return 1;
         }
         Engine.handleMenu(key, Engine.menuItems, 0);
      } else if (screen == 85) {
         if (KeyState.isLeftSoftKey(key)) {
            Engine.menuState = 2;
            drawLogo = false;
            rollRandom();
            return 1;
         }
         Engine.handleMenu(key, Engine.menuItems, 0);
      } else if (screen == 101) {
         if (KeyState.isLeftSoftKey(key)) {
            Engine.menuState = 2;
            return 85;
         }
         Engine.handleMenu(key, Engine.menuItems, 0);
      } else if (screen == 86) {
         // Text screens page through the shared scroller: up and down move one line, left and
         // right move a page.
         if (KeyState.isUp(key)) {
            scroller.move(-1);
         } else if (KeyState.isDown(key)) {
            scroller.move(1);
         } else if (KeyState.isLeft(key)) {
            scroller.pageLeft();
         } else if (KeyState.isRight(key)) {
            scroller.pageRight();
         } else if (KeyState.isLeftSoftKey(key)) {
            Engine.menuState = 2;
            return 85;
         }
      } else if (screen >= 102 && screen <= 120) {
         if (KeyState.isUp(key)) {
            scroller.move(-1);
         } else if (KeyState.isDown(key)) {
            scroller.move(1);
         } else if (KeyState.isLeftSoftKey(key)) {
            // The help cursor is saved so mapKey(101) can put it back.
            lastSelected = Engine.menuState;
            return 101;
         }
      } else if (screen == 87) {
         if (KeyState.isUp(key)) {
            scroller.move(-1);
         } else if (KeyState.isDown(key)) {
            scroller.move(1);
         } else if (KeyState.isLeft(key)) {
            scroller.pageLeft();
         } else if (KeyState.isRight(key)) {
            scroller.pageRight();
         }
         if (KeyState.isLeftSoftKey(key)) {
            drawLogo = false;
            rollRandom();
            return 1;
         }
      }
      // Stage list: left and right switch between the two meal groups, up and down step through
      // stages and skip menuIndices, and fire opens the stage's info screen (121).
      if (screen == 80) {
         if (KeyState.isLeftSoftKey(key)) {
            Engine.menuState = 2;
            rollRandom();
            currentStage = 0;
            return 1;
         }
         if (KeyState.isRight(key)) {
            // moveFirst jumps to the other group's first stage, and the loop walks past skipped
            // stages, wrapping through moveFirst again at 19.
            moveFirst();
            while (isMenuIndex(currentStage)) {
               if (++currentStage == 19) {
                  moveFirst();
               }
            }
         } else if (KeyState.isLeft(key)) {
            moveLast();
            while (isMenuIndex(currentStage)) {
               ++currentStage;
            }
         } else {
            // Stepping up past the top of a group flips the list. From stage 12 (first of group 1)
            // up lands on 11, and moveLast switches to group 0 with 11 selected. From stage 0 the
            // wrap below 0 calls moveLast, which opens group 1 at 12.
            if (KeyState.isUp(key)) {
               do {
                  if (--currentStage < 0) {
                     moveLast();
                  }
               } while (isMenuIndex(currentStage));
               if (currentStage == 11 || currentStage == -1) {
                  moveLast();
               }
               return 80;
            }
            // Stepping down past the end of group 0 lands on 12, and moveFirst then switches the
            // list to group 1 with 12 selected; passing 18 wraps through moveFirst to the other
            // group's first stage.
            if (KeyState.isDown(key)) {
               do {
                  if (++currentStage == 19) {
                     moveFirst();
                  }
               } while (isMenuIndex(currentStage));
               if (currentStage == 12) {
                  moveFirst();
               }
               return 80;
            }
            if (canAct(key, true)) {
               // setFlags(4096) gives the info screen's bg1 backdrop and makes play start in phase
               // 16 after the countdown.
               setFlags(4096);
               needsRedraw = true;
               return 121;
            }
         }
         return 80;
      }
      if (screen == 121) {
         if (KeyState.isUp(key)) {
            scroller.move(-1);
         } else if (KeyState.isDown(key)) {
            scroller.move(1);
         } else if (KeyState.isLeft(key)) {
            scroller.pageLeft();
         } else if (KeyState.isRight(key)) {
            scroller.pageRight();
         }
         if (KeyState.isLeftSoftKey(key)) {
            // Backing out of the info screen restores the group flags without moving currentStage
            // off the shown stage.
            int savedStage = currentStage;
            switch (mealFlagsMap[currentStage]) {
            case 0: {
               setFlags(256);
               break;
            }
            case 1: {
               setFlags(512);
               break;
            }
            case 2: {
               setFlags(1024);
               break;
            }
            case 3: {
               setFlags(2048);
               break;
            }
            default:
               break;
            }
            currentStage = savedStage;
            return 80;
         }
         if (canAct(key, true)) {
            // fresh is false: the stage starts on intro phase 32 and, because stageFlags lacks bit
            // 128, plays as a level run.
            enterStage(false);
            return 2;
         }
         return 121;
      }
      if (screen == 75) {
         if (KeyState.isLeftSoftKey(key)) {
            Engine.menuState = 2;
            rollRandom();
            currentStage = 0;
            return 1;
         }
         // Left and right cycle only the meal tabs of chapters 1, 3 and 5. Right goes 2→8→32→2 and
         // left goes 2→32→8→2; bits 4 and 16 map to a neighbour. Bit 32768 keeps the meal-panel
         // backdrop.
         if (KeyState.isRight(key)) {
            if ((stageFlags & 2) != 0) {
               stageFlags = 8L;
            } else if ((stageFlags & 4) != 0) {
               stageFlags = 8L;
            } else if ((stageFlags & 8) != 0) {
               stageFlags = 32L;
            } else if ((stageFlags & 16) != 0) {
               stageFlags = 32L;
            } else if ((stageFlags & 32) != 0) {
               stageFlags = 2L;
            }
            stageFlags |= 32768;
         } else if (KeyState.isLeft(key)) {
            if ((stageFlags & 2) != 0) {
               stageFlags = 32L;
            } else if ((stageFlags & 4) != 0) {
               stageFlags = 2L;
            } else if ((stageFlags & 8) != 0) {
               stageFlags = 2L;
            } else if ((stageFlags & 16) != 0) {
               stageFlags = 8L;
            } else if ((stageFlags & 32) != 0) {
               stageFlags = 8L;
            }
            stageFlags |= 32768;
         } else if (canAct(key, true)) {
            // Fire turns the tab bit into stageNumber 1–5 and opens the run-type screen (123).
            if ((stageFlags & 2) != 0) {
               stageNumber = 1;
            } else if ((stageFlags & 4) != 0) {
               stageNumber = 2;
            } else if ((stageFlags & 8) != 0) {
               stageNumber = 3;
            } else if ((stageFlags & 16) != 0) {
               stageNumber = 4;
            } else if ((stageFlags & 32) != 0) {
               stageNumber = 5;
            }
            setFlags(64);
            return 123;
         }
         return 75;
      }
      if (screen == 122) {
         if (KeyState.isLeftSoftKey(key)) {
            setFlags(2);
            return 75;
         }
         // Built lazily, so the table exists before the first index below.
         if (chapterMap == null) {
            chapterMap = new int[]{0, 1, 2, 3, -1, -1, -1, 4, 5, 0, 6, 7, 8, 9, 10, 11, 12, 13, -1, -1, -1, 14, 15, 16, 17, -1, -1, -1, 18, -1, -1, -1, -1, -1, -1};
         }
         int chapterLength = 0;
         switch (stageNumber) {
         case 1: {
            chapterLength = 4;
            break;
         }
         case 2: {
            chapterLength = 7;
            break;
         }
         case 3: {
            chapterLength = 4;
            break;
         }
         case 4: {
            chapterLength = 4;
            break;
         }
         case 5: {
            chapterLength = 1;
            break;
         }
         default:
            break;
         }
         // Only with the second run choice can the player pick a stage; left and right wrap within
         // the chapter, for example from stage 3 of a 4-stage chapter right goes back to 0.
         if (toggleOn) {
            if (KeyState.isRight(key)) {
               ++selectedTab;
               if (selectedTab == chapterLength) {
                  selectedTab = 0;
               }
               needsRedraw = true;
            } else if (KeyState.isLeft(key)) {
               --selectedTab;
               if (selectedTab < 0) {
                  selectedTab = chapterLength - 1;
               }
               needsRedraw = true;
            }
         }
         if (KeyState.isUp(key)) {
            scroller.move(-1);
         } else if (KeyState.isDown(key)) {
            scroller.move(1);
         }
         if (canAct(key, true)) {
            // For chapter 3 and selectedTab 2 the index is (3-1)*7+2 = 16, which gives stage 12.
            currentStage = chapterMap[(stageNumber - 1) * 7 + selectedTab];
            enterStage(true);
            return 2;
         }
         return 122;
      }
      if (screen == 123) {
         if (KeyState.isDown(key)) {
            if (toggleOn) {
               toggleOn = false;
            } else {
               toggleOn = true;
            }
         } else if (KeyState.isUp(key)) {
            if (toggleOn) {
               toggleOn = false;
            } else {
               toggleOn = true;
            }
         } else if (canAct(key, true)) {
            needsRedraw = true;
            setFlags(128);
            menuItem = 0;
            return 122;
         }
         if (KeyState.isLeftSoftKey(key)) {
            setFlags(2);
            return 75;
         }
         return 123;
      }
      return -1;
   }

   /**
    * Paints a menu screen. It always returns false.
    */
   static boolean paintScreen(Graphics graphics, int screen) {
      if (screen == 121) {
         paintBackdrop(graphics);
         paintFooter(graphics);
         // The white box is screenWidth-16 wide starting at x 8 and 77 px high from 28 below the
         // panel top. paintText uses its top 55 rows, and mamaSmallImage sits 20 px in from its
         // bottom-right corner.
         GraphicsUtil.setDrawColor(graphics, 16777215);
         GraphicsUtil.fillRect(graphics, (screenWidth - (screenWidth - 16)) / 2, (screenHeight - 120) / 2 + 28, screenWidth - 16, 77);
         paintButton(graphics, currentStage, false, screenWidth >> 1, (screenHeight - 120) / 2 + 14, "", false);
         textBuffer.setLength(0);
         textBuffer.append(Localization.getText(descKeys[currentStage])).append("\n\n").append(Localization.getText("minigInfoEnd"));
         String text = textBuffer.toString();
         graphics.setClip(0, 0, screenWidth, screenHeight);
         GraphicsUtil.setFontIndex(fontSmall);
         paintText(graphics, text, (screenWidth - (screenWidth - 16)) / 2, (screenHeight - 120) / 2 + 28, screenWidth - 16 + 7, (screenHeight - 120) / 2 + 28 + 55, needsRedraw, false, true, 0);
         GraphicsUtil.setFontIndex(fontNormal);
         GraphicsUtil.drawImage(graphics, mamaSmallImage, (screenWidth - (screenWidth - 16)) / 2 + (screenWidth - 16) - 20, (screenHeight - 120) / 2 + 28 + 77 - 20, 0);
         return false;
      }
      if (screen == 75) {
         paintBackdrop(graphics);
         paintFooter(graphics);
         paintMenuPanel(graphics, false);
         return false;
      }
      if (screen == 122) {
         paintBackdrop(graphics);
         paintFooter(graphics);
         int[] chapterStages = null;
         int chapterLength = 0;
         switch (stageNumber) {
         case 1: {
            chapterStages = new int[]{0, 1, 2, 3, -1, -1, -1};
            chapterLength = 4;
            break;
         }
         case 3: {
            chapterStages = new int[]{10, 11, 12, 13, -1, -1, -1};
            chapterLength = 4;
            break;
         }
         case 5: {
            chapterStages = new int[]{18, -1, -1, -1, -1, -1, -1};
            chapterLength = 1;
            break;
         }
         default:
            break;
         }
         int textWidth = viewWidth - 16;
         // chapterStages is set only for chapters 1, 3 and 5. On any other chapter it stays null
         // and this line throws.
         int stage = chapterStages[selectedTab];
         paintButton(graphics, stage, false, screenWidth >> 1, (screenHeight - 120) / 2 + 10, "", false);
         textBuffer.setLength(0);
         textBuffer.append(Localization.getText(descKeys[stage])).append("\n\n").append(Localization.getText("minigInfoEnd"));
         String text = textBuffer.toString();
         GraphicsUtil.setFontIndex(fontSmall);
         paintText(graphics, text, 8, (screenHeight - 120) / 2 + 20 + 1, textWidth + 8 - 7, (screenHeight - 120) / 2 + 20 + 68 - 2, needsRedraw, false, true, 13888511);
         GraphicsUtil.setFontIndex(fontNormal);
         // Column and row of each stage's 16-px icon in workIconsImage, indexed by stage. For
         // example, stage 12 is at (0, 32).
         int[] iconColumns = new int[]{0, 16, 32, 48, 64, 80, 0, 16, 32, 48, 32, 80, 0, 64, 16, 32, 48, 64, 80};
         int[] iconRows = new int[]{0, 0, 0, 0, 0, 0, 16, 16, 16, 16, 0, 16, 32, 16, 32, 32, 32, 32, 32};
         // The strip shows at most five icons, so for tabs 5 and 6 of a seven-stage chapter it
         // starts one or two stages later, and the cursor stays in the last slot.
         int scroll = 0;
         if (selectedTab == 5) {
            scroll = 1;
         } else if (selectedTab == 6) {
            scroll = 2;
         }
         int shown = chapterLength < 5 ? chapterLength : 5;
         for (int i = 0; i < shown; ++i) {
            int iconStage = chapterStages[i + scroll];
            graphics.setClip((screenWidth - 120) / 2 + 10 + i * 20, 88 + (screenHeight - 120) / 2 + 16 - 8, 16, 16);
            GraphicsUtil.drawImage(graphics, workIconsImage, (screenWidth - 120) / 2 + 10 + i * 20 - iconColumns[iconStage], 88 + (screenHeight - 120) / 2 + 16 - 8 - iconRows[iconStage], 0);
         }
         int rightArrowX = (screenWidth - 120) / 2 + 120 - 8;
         // Both arrows sit 4 px above the middle of the band between y top+88 and the panel bottom
         // at top+120, which is top+104-4.
         int rightArrowY = 88 + (screenHeight - 120) / 2 + ((screenHeight - 120) / 2 + 120 - (88 + (screenHeight - 120) / 2) >> 1) - 4;
         graphics.setClip(rightArrowX, rightArrowY, 8, 8);
         GraphicsUtil.drawImage(graphics, arrowsImage, rightArrowX - 8, rightArrowY, 0);
         int leftArrowX = (screenWidth - 120) / 2;
         int leftArrowY = 88 + (screenHeight - 120) / 2 + ((screenHeight - 120) / 2 + 120 - (88 + (screenHeight - 120) / 2) >> 1) - 4;
         graphics.setClip(leftArrowX, leftArrowY, 8, 8);
         GraphicsUtil.drawImage(graphics, arrowsImage, leftArrowX, leftArrowY, 0);
         int cursorSlot = selectedTab < 5 ? selectedTab : 4;
         graphics.setClip((screenWidth - 120) / 2 + 10 + cursorSlot * 20 - 2, 88 + (screenHeight - 120) / 2 + 16 - 8 - 2, 20, 20);
         GraphicsUtil.drawImage(graphics, cursorImage, (screenWidth - 120) / 2 + 10 + cursorSlot * 20 - 2, 88 + (screenHeight - 120) / 2 + 16 - 8 - 2, 0);
         return false;
      }
      if (screen == 123) {
         paintBackdrop(graphics);
         paintFooter(graphics);
         paintMenuPanel(graphics, true);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         GraphicsUtil.setDrawColor(graphics, 16280688);
         // The two run-type buttons sit 12 and 36 px into a 90x48 box centred on the 120-px panel;
         // the highlighted one follows toggleOn.
         GraphicsUtil.fillRect(graphics, (screenWidth - 120) / 2 + 60 - 45, (screenHeight - 120) / 2 + 60 - 24, 90, 48);
         int buttonX = (screenWidth - 120) / 2 + 60;
         int raceY = (screenHeight - 120) / 2 + 60 - 24 + 12;
         int practiceY = (screenHeight - 120) / 2 + 60 - 24 + 36;
         if (!toggleOn) {
            paintButton(graphics, 0, true, buttonX, raceY, Localization.getText("startR"), false);
            paintButton(graphics, 0, false, buttonX, practiceY, Localization.getText("startP"), false);
            return false;
         }
         paintButton(graphics, 0, false, buttonX, raceY, Localization.getText("startR"), false);
         paintButton(graphics, 0, true, buttonX, practiceY, Localization.getText("startP"), false);
         return false;
      }
      if (screen == 80) {
         paintBackdrop(graphics);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         // The group comes from the stage-list bits; bits 1024 and 2048 give groups 2 and 3.
         int group = 0;
         if ((stageFlags & 256) != 0) {
            group = 0;
         } else if ((stageFlags & 512) != 0) {
            group = 1;
         } else if ((stageFlags & 1024) != 0) {
            group = 2;
         } else if ((stageFlags & 2048) != 0) {
            group = 3;
         }
         // Draws up to six rows, counting only stages not in menuIndices. For group 0 it starts at
         // 0, skips 4–9 (skipped 6) and stops at 12 because 12-6 equals last (6), so it draws 0,
         // 1, 2, 3, 10 and 11. For group 1 it draws 12, 13 and 18, then stops at 19.
         int first = indexOfStage(group);
         int skipped = 0;
         int last = first + 6;
         for (int stage = first; ; ++stage) {
            if (isMenuIndex(stage)) {
               ++skipped;
               continue;
            }
            if (stage == 19 || stage - skipped == last) {
               graphics.setClip(0, 0, screenWidth, screenHeight);
               int rightArrowX = 120 + (screenWidth - 120) / 2 - 8;
               int arrowY = (screenHeight - 120) / 2 + 60;
               graphics.setClip(rightArrowX, arrowY, 8, 8);
               GraphicsUtil.drawImage(graphics, arrowsImage, rightArrowX - 8, arrowY, 0);
               int leftArrowX = (screenWidth - 120) / 2;
               graphics.setClip(leftArrowX, arrowY, 8, 8);
               GraphicsUtil.drawImage(graphics, arrowsImage, leftArrowX, arrowY, 0);
               paintFooter(graphics);
               return false;
            }
            if (stage == currentStage) {
               paintButton(graphics, stage, true, 0, 0, "", true);
            } else {
               paintButton(graphics, stage, false, 0, 0, "", true);
            }
         }
      }
      if (screen == 70 || screen == 85 || screen == 101) {
         // drawLogo stops paintLogo from drawing over the options screens. The help list gets the
         // full height, while the shorter menus get a band starting a quarter of the way down.
         drawLogo = true;
         paintOptionsBackground(graphics);
         if (screen == 101) {
            Engine.drawMenu(graphics, Engine.menuItems, 0, 20, screenWidth, screenHeight - 40, 1, 0, 8982801, Engine.menuCount);
         } else {
            Engine.drawMenu(graphics, Engine.menuItems, 0, 20 + (screenHeight - 40 >> 2), screenWidth, screenHeight - 40 >> 1, 1, 0, 8982801, Engine.menuCount);
         }
         paintFooter(graphics);
         return false;
      }
      if (screen >= 102 && screen <= 120) {
         // Each help screen code maps to the stage whose title, icon and help text it shows; codes
         // without a case show stage 0.
         int stage = 0;
         switch (screen) {
         case 102: {
            stage = 0;
            break;
         }
         case 103: {
            stage = 1;
            break;
         }
         case 104: {
            stage = 2;
            break;
         }
         case 105: {
            stage = 3;
            break;
         }
         case 112: {
            stage = 10;
            break;
         }
         case 113: {
            stage = 11;
            break;
         }
         case 114: {
            stage = 12;
            break;
         }
         case 115: {
            stage = 13;
            break;
         }
         case 120: {
            stage = 18;
            break;
         }
         default:
            break;
         }
         paintOptionsBackground(graphics);
         int iconX = screenWidth >> 1;
         int iconY = 20;
         int[] iconColumns = new int[]{0, 16, 32, 48, 64, 80, 0, 16, 32, 48, 32, 80, 0, 64, 16, 32, 48, 64, 80};
         int[] iconRows = new int[]{0, 0, 0, 0, 0, 0, 16, 16, 16, 16, 0, 16, 32, 16, 32, 32, 32, 32, 32};
         graphics.setClip(iconX - 8, iconY, 16, 16);
         GraphicsUtil.drawImage(graphics, workIconsImage, iconX - 8 - iconColumns[stage], iconY - iconRows[stage], 0);
         GraphicsUtil.setFontIndex(fontSmall);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         // The title is centred on the screen width and vertically centred on y 8 using
         // Engine.font's height.
         GraphicsUtil.drawString(graphics, Localization.getText(titleKeys[stage]), screenWidth >> 1, 8 - (GraphicsUtil.getFontHeight(Engine.font) >> 1), 1);
         paintText(graphics, Localization.getText(helpKeys[stage]), 8, 40, 0 + viewWidth - 8, 0 + viewHeight - 16 - 4, needsRedraw, false, true, 13888511);
         GraphicsUtil.setFontIndex(fontNormal);
         paintFooter(graphics);
         return false;
      }
      if (screen == 87) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         GraphicsUtil.setDrawColor(graphics, 0);
         GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
         GraphicsUtil.setDrawColor(graphics, 10409215);
         GraphicsUtil.fillRect(graphics, 0, 0, viewWidth, viewHeight);
         paintText(graphics, Localization.getText("about"), 0, 0, 0 + viewWidth - 7, 0 + viewHeight - 1, needsRedraw, false, true, 0xD3EBFF);
         paintFooter(graphics);
         return false;
      }
      if (screen == 86) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         GraphicsUtil.setDrawColor(graphics, 0);
         GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
         GraphicsUtil.setDrawColor(graphics, 10409215);
         GraphicsUtil.fillRect(graphics, 0, 0, viewWidth, viewHeight);
         paintText(graphics, Localization.getText("h"), 0, 0, 0 + viewWidth - 7, 0 + viewHeight - 1, needsRedraw, false, true, 13888511);
         paintFooter(graphics);
         return false;
      }
      return false;
   }

   /**
    * Returns the label text for a menu item shown on a screen. Unknown items get "G".
    */
   static String getLabel(int item, int screen) {
      // Items 70, 75 and 80 get their labels on every screen, before the screen-specific cases
      // below.
      if (item == 70) {
         return Localization.getText("cmo");
      }
      if (item == 75) {
         return Localization.getText("cmmain");
      }
      if (item == 80) {
         return Localization.getText("cmmini");
      }
      if (screen == 70) {
         if (item == 1) {
            return Localization.getText("mba");
         }
         if (item == -1) {
            return Localization.getText("lan");
         }
         // The sound entry is built as "mso" plus on or off. Building it while Engine.soundOff is
         // 1 also stops the music, so painting the options menu keeps music off.
         if (item == 10) {
            textBuffer.setLength(0);
            textBuffer.append(Localization.getText("mso")).append(" ");
            if (Engine.soundOff == 1) {
               Engine.stopMusic();
            }
            textBuffer.append(Engine.soundOff == 1 ? Localization.getText("off") : Localization.getText("on"));
            return textBuffer.toString();
         }
      }
      if (item == 1) {
         return Localization.getText("mba");
      }
      if (item == 95) {
         return Localization.getText("startR");
      }
      if (item == 100) {
         return Localization.getText("startP");
      }
      if (item == 101) {
         return Localization.getText("rhelp");
      }
      if (item == 85) {
         return Localization.getText("mhe");
      }
      if (item == 3 || item == 86) {
         return Localization.getText("minstr");
      }
      if (item == 102) {
         return Localization.getText("minig1");
      }
      if (item == 103) {
         return Localization.getText("minig2");
      }
      if (item == 104) {
         return Localization.getText("minig3");
      }
      if (item == 105) {
         return Localization.getText("minig4");
      }
      if (item == 106) {
         return Localization.getText("minig5");
      }
      if (item == 107) {
         return Localization.getText("minig6");
      }
      if (item == 108) {
         return Localization.getText("minig7");
      }
      if (item == 109) {
         return Localization.getText("minig8");
      }
      if (item == 110) {
         return Localization.getText("minig9");
      }
      if (item == 111) {
         return Localization.getText("minig10");
      }
      if (item == 112) {
         return Localization.getText("minig11");
      }
      if (item == 113) {
         return Localization.getText("minig12");
      }
      if (item == 114) {
         return Localization.getText("minig13");
      }
      if (item == 115) {
         return Localization.getText("minig14");
      }
      if (item == 116) {
         return Localization.getText("minig15");
      }
      if (item == 117) {
         return Localization.getText("minig16");
      }
      if (item == 118) {
         return Localization.getText("minig17");
      }
      if (item == 119) {
         return Localization.getText("minig18");
      }
      if (item == 120) {
         return Localization.getText("minig19");
      }
      if (item == 87) {
         return Localization.getText("c");
      }
      // Unknown items get the fixed label "G".
      return "G";
   }

   private static void rollRandom() {
      int roll = random.nextInt() % 50;
      roll = Math.abs(roll);
   }

   static int paintLogo(Graphics graphics) {
      if (!drawLogo) {
         // Centres the 114-px logo: with screenWidth 176 it is drawn at x (176-114)/2 = 31, y 5.
         // The clip is reset afterwards and the method always returns 0.
         GraphicsUtil.drawImage(graphics, logoImage, screenWidth - 114 >> 1, 5, 0);
      }
      graphics.setClip(0, 0, screenWidth, screenHeight);
      return 0;
   }

    private static void paintBackdrop(Graphics graphics) {
        // Without the meal-panel bits 0x8000 and 0x10000 only a tiled background is drawn. Bits
        // 0x20000 (stage list) and 0x40000 (info screen) use bg1, and bit 0x100000 (chapter
        // screens) uses bg2 with a white band 68 px high at the panel's y 20.
        if ((stageFlags & 0x8000L) == 0L && (stageFlags & 0x10000L) == 0L) {
            if ((stageFlags & 0x20000L) != 0L) {
                tileImage(graphics, 8, 8, bg1Image);
                return;
            }
            if ((stageFlags & 0x40000L) != 0L) {
                tileImage(graphics, 8, 8, bg1Image);
                return;
            }
            if ((stageFlags & 0x100000L) != 0L) {
                tileImage(graphics, 8, 8, bg2Image);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                GraphicsUtil.setDrawColor(graphics, 16777215);
                GraphicsUtil.fillRect(graphics, 0, (screenHeight - 120) / 2 + 20, screenWidth, 68);
            }
            return;
        }
        int top = (screenHeight - 120) / 2;
        tileImage(graphics, 8, 8, bg2Image);
        graphics.setClip((screenWidth - 120) / 2 + 60 - 36, top + 4, 72, 16);
        GraphicsUtil.drawImage(graphics, divImage, (screenWidth - 120) / 2 + 60 - 36, top + 4, 0);
        GraphicsUtil.drawString(graphics, Localization.getText("mTitle"), (screenWidth - 120) / 2 + 60, top + 4 + 8 - 7, 1);
        int iconSlot = 0;
        for (int i = 0; i < 5; ++i) {
            // Three equal columns across viewWidth-16; each icon is centred in its column. With
            // viewWidth 176 a column is 53 px, and the icons land at x 27, 80 and 133.
            int iconX = 8 + (iconSlot + 1) * ((viewWidth - 16) / 3) - (viewWidth - 16) / 3 / 2 - 8;
            // only meals 0, 2 and 4 get an icon
            if ((0x15 & 1 << i) > 0) {
                graphics.setClip(iconX, top + 28, 16, 16);
                GraphicsUtil.drawImage(graphics, mealIconsImage, iconX - (i << 4), top + 28, 0);
                ++iconSlot;
            }
        }
        GraphicsUtil.setDrawColor(graphics, 16316628);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.fillRect(graphics, 0, top + 67, screenWidth, screenHeight - 67);
        int meal = 0;
        String title = "";
        String info = "";
        if ((stageFlags & 2) != 0) {
            title = Localization.getText("maing1");
            info = Localization.getText("maingi1");
            meal = 0;
        } else if ((stageFlags & 4) != 0) {
            title = Localization.getText("maing2");
            info = Localization.getText("maingi2");
            meal = 1;
        } else if ((stageFlags & 8) != 0) {
            title = Localization.getText("maing3");
            info = Localization.getText("maingi3");
            meal = 2;
        } else if ((stageFlags & 16) != 0) {
            title = Localization.getText("maing4");
            info = Localization.getText("maingi4");
            meal = 3;
        } else if ((stageFlags & 32) != 0) {
            title = Localization.getText("maing5");
            info = Localization.getText("maingi5");
            meal = 4;
        }
        // Tab strip: the row left of the active tab is clipped to end just past it. Tabs after the
        // active one are drawn from the right, then filler pieces from tabEdge+77 to the screen
        // edge, then earlier tabs on the left. The 80-px active tab at 5 + meal*7 is drawn last so
        // it sits on top.
        int tabEdge = 5 + meal * 7 + 3;
        graphics.setClip(0, (screenHeight - 120) / 2 + 67 - 2, tabEdge, 11);
        GraphicsUtil.drawImage(graphics, tabsImage, -5, (screenHeight - 120) / 2 + 67 - 2, 0);
        for (int i = 4; i > meal; --i) {
            int tabX = 85 + (i - 1) * 7 - 3;
            graphics.setClip(tabX, top + 67 - 9 - 2, 10, 9);
            GraphicsUtil.drawImage(graphics, tabsImage, tabX - 80, top + 67 - 9 - 2, 0);
        }
        tabEdge += 77;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = tabEdge; i < screenWidth; i += 30) {
            graphics.setClip(i, top + 67 - 2, 30, 11);
            GraphicsUtil.drawImage(graphics, tabsImage, i - 5, top + 67 - 2, 0);
        }
        for (int i = 0; i < meal; ++i) {
            int tabX = 5 + i * 7;
            graphics.setClip(tabX, top + 67 - 9 - 2, 10, 9);
            GraphicsUtil.drawImage(graphics, tabsImage, tabX - 90, top + 67 - 9 - 2, 0);
        }
        int activeTabX = 5 + meal * 7;
        graphics.setClip(activeTabX, top + 67 - 11, 80, 11);
        GraphicsUtil.drawImage(graphics, tabsImage, activeTabX, top + 67 - 11, 0);
        int rightArrowX = 0 + viewWidth - 8;
        int rightArrowY = top + 28 + 8 - 4;
        graphics.setClip(rightArrowX, rightArrowY, 8, 8);
        GraphicsUtil.drawImage(graphics, arrowsImage, rightArrowX - 8, rightArrowY, 0);
        int leftArrowY = top + 28 + 8 - 4;
        graphics.setClip(0, leftArrowY, 8, 8);
        GraphicsUtil.drawImage(graphics, arrowsImage, 0, leftArrowY, 0);
        // The underline under the active tab is one row of divImage, drawn in 19-px pieces with
        // the last piece trimmed to the tab's inner width.
        for (int i = activeTabX + 3; i < activeTabX + 80 - 3; i += 19) {
            if (i + 19 > activeTabX + 80 - 3) {
                graphics.setClip(i, top + 68, activeTabX + 80 - 3 - i, 1);
            } else {
                graphics.setClip(i, top + 68, 19, 1);
            }
            GraphicsUtil.drawImage(graphics, divImage, i, top + 68 - 16, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.drawString(graphics, title, activeTabX + 40, top + 67 - 11 + 5 - (GraphicsUtil.getFontHeight(Engine.font) >> 1) + 2, 5);
        // Two more one-pixel rules at top+90 and top+108 span 72 px from panel x 55; the info text
        // sits just above the first rule.
        for (int i = (screenWidth - 120) / 2 + 55; i < (screenWidth - 120) / 2 + 55 + 72; i += 19) {
            if (i + 19 > (screenWidth - 120) / 2 + 55 + 72) {
                graphics.setClip(i, top + 90, (screenWidth - 120) / 2 + 55 + 72 - i, 1);
            } else {
                graphics.setClip(i, top + 90, 19, 1);
            }
            GraphicsUtil.drawImage(graphics, divImage, i, top + 90 - 16, 0);
        }
        for (int i = (screenWidth - 120) / 2 + 55; i < (screenWidth - 120) / 2 + 55 + 72; i += 19) {
            if (i + 19 > (screenWidth - 120) / 2 + 55 + 72) {
                graphics.setClip(i, top + 108, (screenWidth - 120) / 2 + 55 + 72 - i, 1);
            } else {
                graphics.setClip(i, top + 108, 19, 1);
            }
            GraphicsUtil.drawImage(graphics, divImage, i, top + 108 - 16, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.drawString(graphics, info, (screenWidth - 120) / 2 + 55 + 36, top + 90 - GraphicsUtil.getFontHeight(Engine.font), 5);
    }

    private static void tileImage(Graphics graphics, int tileWidth, int tileHeight, Image image) {
        // Covers the whole screen in 8-pixel steps.
        for (int y = 0; y < screenHeight; y += 8) {
            for (int x = 0; x < screenWidth; x += 8) {
                GraphicsUtil.drawImage(graphics, image, x, y, 0);
            }
        }
    }

    /**
     * Draws a stage button centred at (x, y). A value of 0 for either one picks the list row
     * from slotYs or the panel centre. The row lookup goes through stageFlagsMap, so the stage
     * must map to a row of 0 or more.
     */
    private static void paintButton(Graphics graphics, int stage, boolean selected, int x, int y, String label, boolean listed) {
        // y 0 takes the stage's list row from slotYs, and x 0 centres the button in the 120-px
        // panel.
        if (y == 0) {
            y = slotYs[stageFlagsMap[stage]];
        }
        if (x == 0) {
            x = (screenWidth - 120) / 2 + 60;
        }
        // Everything below is clipped to the 90x18 button box, so the backdrop redrawn first only
        // refreshes the area under this button.
        graphics.setClip(x - 45, y - 9, 90, 18);
        if ((stageFlags & 65536) != 0) {
            GraphicsUtil.setDrawColor(graphics, 16280688);
            GraphicsUtil.fillRect(graphics, (screenWidth - 120) / 2 + 60 - 45, (screenHeight - 120) / 2 + 60 - 24, 90, 48);
        } else if ((stageFlags & 128) != 0) {
            tileImage(graphics, 8, 8, bg2Image);
        } else {
            tileImage(graphics, 8, 8, bg1Image);
        }
        GraphicsUtil.drawImage(graphics, unselectedButtonImage, x - 43, y - 7, 0);
        if (selected) {
            GraphicsUtil.drawImage(graphics, selectedButtonImage, x - 45, y - 9, 0);
        }
        // listed buttons show the stage's level-run result icon: bit 4 first, then bit 2, else the
        // default icon. The label is then drawn left-aligned right of the icon instead of centred.
        if (listed) {
            int result;
            if (((result = stageResults[stage]) & 4) != 0) {
                paintIcon(graphics, x, y, 4);
            } else if ((result & 2) != 0) {
                paintIcon(graphics, x, y, 2);
            } else {
                paintIcon(graphics, x, y, 1);
            }
            graphics.setClip(x - 45, y - 9, 90, 90);
        }
        if (label == "") {
            label = Localization.getText(titleKeys[stage]);
        }
        if (listed) {
            GraphicsUtil.drawString(graphics, label, x - 17, y - (GraphicsUtil.getFontHeight(Engine.font) >> 1), 0);
        } else {
            GraphicsUtil.drawString(graphics, label, x - 43 + 17, y - (GraphicsUtil.getFontHeight(Engine.font) >> 1), 1);
        }
    }

    private static void paintIcon(Graphics graphics, int x, int y, int kind) {
        int width = 0;
        int height = 0;
        int offset = 0;
        // Three crops side by side in subIconsImage: kind 2 is 13 px wide at x 0, kind 4 is 18 px
        // at 13, and kind 1 is 16 px at 31. Each is 12 px high and centred on y.
        if (kind == 2) {
            width = 13;
            height = 12;
            offset = 0;
        } else if (kind == 4) {
            width = 18;
            height = 12;
            offset = 13;
        } else if (kind == 1) {
            width = 16;
            height = 12;
            offset = 31;
        }
        graphics.setClip(x - 43 + 6, y - (height >> 1), width, height);
        GraphicsUtil.drawImage(graphics, subIconsImage, x - 43 + 6 - offset, y - (height >> 1), 0);
    }

    /**
     * When byChapter is true, the meal follows stageNumber, as on the mode menu. Otherwise it
     * follows the stage flag bit. cellX and cellY pick the 40x30 cell in mealsSmallImage.
     */
    private static void paintMenuPanel(Graphics graphics, boolean byChapter) {
        int meal = 0;
        int cellX = 0;
        int cellY = 0;
        if (byChapter) {
            if (stageNumber == 1) {
                meal = 0;
                cellX = 0;
                cellY = 0;
            } else if (stageNumber == 2) {
                meal = 1;
                cellX = 40;
                cellY = 0;
            } else if (stageNumber == 3) {
                meal = 2;
                cellX = 0;
                cellY = 30;
            } else if (stageNumber == 4) {
                meal = 3;
                cellX = 40;
                cellY = 30;
            } else if (stageNumber == 5) {
                meal = 4;
                cellX = 0;
                cellY = 60;
            }
        } else if ((stageFlags & 2) != 0) {
            meal = 0;
            cellX = 0;
            cellY = 0;
        } else if ((stageFlags & 4) != 0) {
            meal = 1;
            cellX = 40;
            cellY = 0;
        } else if ((stageFlags & 8) != 0) {
            meal = 2;
            cellX = 0;
            cellY = 30;
        } else if ((stageFlags & 16) != 0) {
            meal = 3;
            cellX = 40;
            cellY = 30;
        } else if ((stageFlags & 32) != 0) {
            meal = 4;
            cellX = 0;
            cellY = 60;
        }
        // Only meals 0, 2 and 4 have icons, drawn in slots 0, 1 and 2, so shift maps meal 2 to
        // slot 1 and meal 4 to slot 2 before placing the 20-px cursor.
        int shift = 0;
        if (meal == 2) {
            shift = 1;
        } else if (meal == 4) {
            shift = 2;
        }
        int cursorX = 8 + (meal - shift + 1) * ((viewWidth - 16) / 3) - (viewWidth - 16) / 3 / 2 - 10;
        int cursorY = (screenHeight - 120) / 2 + 28;
        graphics.setClip(cursorX, cursorY, 20, 20);
        GraphicsUtil.drawImage(graphics, cursorImage, cursorX, cursorY, 0);
        graphics.setClip((screenWidth - 120) / 2 + 8, (screenHeight - 120) / 2 + 80, 40, 30);
        GraphicsUtil.drawImage(graphics, mealsSmallImage, (screenWidth - 120) / 2 + 8 - cellX, (screenHeight - 120) / 2 + 80 - cellY, 0);
        graphics.setClip((screenWidth - 120) / 2, (screenHeight - 120) / 2, (screenWidth - 120) / 2 + 120, (screenHeight - 120) / 2 + 120);
        GraphicsUtil.setDrawColor(graphics, 16752163);
        // A one-pixel line under and to the right of the 40x30 meal picture.
        GraphicsUtil.fillRect(graphics, (screenWidth - 120) / 2 + 8 + 1, (screenHeight - 120) / 2 + 80 + 30, 40, 1);
        GraphicsUtil.fillRect(graphics, (screenWidth - 120) / 2 + 8 + 40, (screenHeight - 120) / 2 + 80 + 1, 1, 30);
        // The chapter's best grade shows one, two or three stars 24 px apart, from tabStates bits
        // 16, 32 and 64.
        if ((tabStates[meal] & 16) != 0) {
            int firstX = (screenWidth - 120) / 2 + 55 + 12 - 8;
            int firstY = (screenHeight - 120) / 2 + 90 + 9 - 8;
            graphics.setClip(firstX, firstY, 16, 16);
            GraphicsUtil.drawImage(graphics, starImage, firstX, firstY, 0);
        } else if ((tabStates[meal] & 32) != 0) {
            int firstX = (screenWidth - 120) / 2 + 55 + 12 - 8;
            int firstY = (screenHeight - 120) / 2 + 90 + 9 - 8;
            graphics.setClip(firstX, firstY, 16, 16);
            GraphicsUtil.drawImage(graphics, starImage, firstX, firstY, 0);
            int secondX = (screenWidth - 120) / 2 + 55 + 36 - 8;
            int secondY = (screenHeight - 120) / 2 + 90 + 9 - 8;
            graphics.setClip(secondX, secondY, 16, 16);
            GraphicsUtil.drawImage(graphics, starImage, secondX, secondY, 0);
        } else if ((tabStates[meal] & 64) != 0) {
            int firstX = (screenWidth - 120) / 2 + 55 + 12 - 8;
            int firstY = (screenHeight - 120) / 2 + 90 + 9 - 8;
            graphics.setClip(firstX, firstY, 16, 16);
            GraphicsUtil.drawImage(graphics, starImage, firstX, firstY, 0);
            int secondX = (screenWidth - 120) / 2 + 55 + 36 - 8;
            int secondY = (screenHeight - 120) / 2 + 90 + 9 - 8;
            graphics.setClip(secondX, secondY, 16, 16);
            GraphicsUtil.drawImage(graphics, starImage, secondX, secondY, 0);
            int thirdX = (screenWidth - 120) / 2 + 55 + 60 - 8;
            int thirdY = (screenHeight - 120) / 2 + 90 + 9 - 8;
            graphics.setClip(thirdX, thirdY, 16, 16);
            GraphicsUtil.drawImage(graphics, starImage, thirdX, thirdY, 0);
        }
    }

    /**
     * Loads the text into the shared scroller only when reload is set, and clears needsRedraw. Each
     * screen that sets needsRedraw therefore reloads its text once.
     */
    private static void paintText(Graphics graphics, String text, int left, int top, int right, int bottom, boolean reload, boolean bl2, boolean more, int color) {
        if (reload) {
            // The scroller is reset and given the new text and box before move(-1) runs, and
            // scrollHasMore then records whether the text is longer than the box.
            scroller.reset();
            scroller.setText(text);
            scroller.setBounds(left, top, right, bottom, 0);
            needsRedraw = false;
            scroller.move(-1);
            scrollHasMore = scroller.scrollPos > scroller.scrollMax;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.setDrawColor(graphics, color);
        scroller.paint(graphics, true, more);
    }

    private static void paintBgLines(Graphics graphics, int n, int n2, int n3, int n4) {
        // A width n3 above 0 narrows drawing to the rectangle (n, n2, n3, n4); this lets
        // animations repaint only the strip behind a moving sprite. Otherwise the whole screen is
        // drawn.
        if (n3 > 0) {
            graphics.clipRect(n, n2, n3, n4);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        GraphicsUtil.setDrawColor(graphics, 0);
        GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
        // enterStage always sets this bit, so in play the per-stage sky, ground or panel bands are
        // drawn under any background image.
        if ((backgroundFlags & 268435456L) != 0) {
            GraphicsUtil.setDrawColor(graphics, 0);
            GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, 12);
            GraphicsUtil.setDrawColor(graphics, 0);
            // The zero terms drop out: the strip starts at 25 + 2*((screenHeight-120)/2), which is
            // y 113 for screenHeight 208.
            GraphicsUtil.fillRect(graphics, 0, 12 + (11 + (screenHeight - 120) / 2) + 1 + 0 * viewWidth + 0 * viewWidth + 0 * viewWidth + 0 * viewWidth + 0 * viewWidth + 0 * viewWidth + (0 * viewWidth + (screenHeight - 120) / 2) + 1, screenWidth, 12);
            switch (currentStage) {
                case 0: {
                    if (n3 > 0) {
                        paintGround(graphics, n, n2, n3, n4);
                        break;
                    }
                    paintGround(graphics, 0, 0, 0, 0);
                    break;
                }
                case 1:
                case 4:
                case 5:
                case 6:
                case 11:
                case 14:
                case 15:
                case 18: {
                    if (n3 > 0) {
                        paintPanel(graphics, 24, n, n2, n3, n4);
                    } else {
                        paintPanel(graphics, 24, 0, 0, 0, 0);
                    }
                    graphics.setClip(0, 0, viewWidth, viewHeight);
                    if (n3 > 0) {
                        paintGroundLine(graphics, viewHeight - 12, n, n2, n3, n4);
                        break;
                    }
                    paintGroundLine(graphics, viewHeight - 12, 0, 0, 0, 0);
                    break;
                }
                case 2:
                case 10:
                case 16: {
                    if (n3 > 0) {
                        paintSky(graphics, 0, n, n2, n3, n4);
                        break;
                    }
                    paintSky(graphics, 0, 0, 0, 0, 0);
                    break;
                }
                case 3:
                case 9:
                case 13:
                case 17: {
                    if (n3 > 0) {
                        paintSky(graphics, 13, n, n2, n3, n4);
                    } else {
                        paintSky(graphics, 13, 0, 0, 0, 0);
                    }
                    graphics.setClip(0, 0, viewWidth, viewHeight);
                    if (n3 > 0) {
                        paintGroundLine(graphics, viewHeight - 12 - 13, n, n2, n3, n4);
                        break;
                    }
                    paintGroundLine(graphics, viewHeight - 12 - 13, 0, 0, 0, 0);
                    break;
                }
                case 7:
                case 8:
                case 12: {
                    paintPanel(graphics, 12, n, n2, n3, n4);
                    graphics.setClip(0, 0, viewWidth, viewHeight);
                    if (n3 > 0) {
                        paintGroundLine(graphics, viewHeight - 12 - 2, n, n2, n3, n4);
                        break;
                    }
                    paintGroundLine(graphics, viewHeight - 12 - 2, 0, 0, 0, 0);
                    break;
                }
                default:
                    break;
            }
        }
        // background01 (stages 1 and 11): the image's left 20 px and a 100-px piece at the right
        // frame a 12-px strip, with the gap between filled with a flat colour. Stage 1 also draws
        // a 116x67 piece of the same image centred on screen.
        if ((backgroundFlags & 0x400000L) != 0) {
            graphics.setClip(0, 12, 20, 12);
            if (n3 > 0) {
                graphics.clipRect(n, n2, n3, n4);
            }
            GraphicsUtil.drawImage(graphics, backgroundImage, 0, 12, 0);
            graphics.setClip(0 + viewWidth - 100, 12, 100, 12);
            if (n3 > 0) {
                graphics.clipRect(n, n2, n3, n4);
            }
            GraphicsUtil.drawImage(graphics, backgroundImage, 0 + viewWidth - 100 - 20, 12, 0);
            graphics.setClip(20, 12, viewWidth - 20 - 100, viewHeight);
            if (n3 > 0) {
                graphics.clipRect(n, n2, n3, n4);
            }
            GraphicsUtil.setDrawColor(graphics, 16766538);
            GraphicsUtil.fillRect(graphics, 20, 12, viewWidth, 12);
            if ((backgroundFlags & 2L) != 0) {
                graphics.setClip(screenWidth - 116 >> 1, screenHeight - 67 >> 1, 116, 67);
                GraphicsUtil.drawImage(graphics, backgroundImage, screenWidth - 116 >> 1, (screenHeight - 67 >> 1) - 12, 0);
                return;
            }
        } else if ((backgroundFlags & 0x800000L) != 0) {
            graphics.setClip(0, 12, 60, 19);
            if (n3 > 0) {
                graphics.clipRect(n, n2, n3, n4);
            }
            GraphicsUtil.drawImage(graphics, backgroundImage, 0, 12, 0);
            graphics.setClip(0 + viewWidth - 60, 12, 60, 19);
            if (n3 > 0) {
                graphics.clipRect(n, n2, n3, n4);
            }
            GraphicsUtil.drawImage(graphics, backgroundImage, 0 + viewWidth - 60 - 60, 12, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (n3 > 0) {
                graphics.clipRect(n, n2, n3, n4);
            }
            int n17 = (screenWidth - 120) / 2 << 1;
            GraphicsUtil.setDrawColor(graphics, 16758090);
            GraphicsUtil.fillRect(graphics, 60, 12, n17, 9);
            GraphicsUtil.setDrawColor(graphics, 16762442);
            GraphicsUtil.fillRect(graphics, 60, 21, n17, 9);
            int n18 = viewHeight - 12 - 7;
            int n19 = (screenWidth >> 1) - 60;
            graphics.setClip(n19, n18, 120, 7);
            if (n3 > 0) {
                graphics.clipRect(n, n2, n3, n4);
            }
            GraphicsUtil.drawImage(graphics, backgroundImage, n19, n18 - 19, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (n3 > 0) {
                graphics.clipRect(n, n2, n3, n4);
            }
            GraphicsUtil.setDrawColor(graphics, 14580224);
            GraphicsUtil.fillRect(graphics, 0, n18, (screenWidth - 120) / 2, 1);
            GraphicsUtil.setDrawColor(graphics, 12347906);
            GraphicsUtil.fillRect(graphics, 0, n18 + 1, (screenWidth - 120) / 2, 6);
            GraphicsUtil.setDrawColor(graphics, 14580224);
            GraphicsUtil.fillRect(graphics, (screenWidth - 120) / 2 + 120, n18, (screenWidth - 120) / 2, 1);
            GraphicsUtil.setDrawColor(graphics, 12347906);
            GraphicsUtil.fillRect(graphics, (screenWidth - 120) / 2 + 120, n18 + 1, (screenWidth - 120) / 2, 6);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (n3 > 0) {
                graphics.clipRect(n, n2, n3, n4);
                paintGroundLine(graphics, n18, n, n2, n3, n4);
            } else {
                paintGroundLine(graphics, n18, 0, 0, 0, 0);
            }
            if ((backgroundFlags & 4L) != 0) {
                graphics.setClip(screenWidth - 116 >> 1, screenHeight - 56 >> 1, 116, 59);
                GraphicsUtil.drawImage(graphics, backgroundImage, screenWidth - 116 >> 1, (screenHeight - 56 >> 1) - 26, 0);
                return;
            }
        } else {
            // background03 (stage 0): 80-px top pieces tiled across, a ground band 9 px high
            // ending 12 px above the bottom, and three side pieces stacked above the ground.
            if ((backgroundFlags & 0x1000000L) != 0) {
                for (int i = 0; i < 0 + viewWidth; i += 80) {
                    int n21;
                    if (i + 80 > 0 + viewWidth) {
                        n21 = 0 + viewWidth - i;
                    } else {
                        n21 = 80;
                    }
                    graphics.setClip(i, 12, n21, 9);
                    if (n3 > 0) {
                        graphics.clipRect(n, n2, n3, n4);
                    }
                    GraphicsUtil.drawImage(graphics, backgroundImage, i, 12, 0);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (n3 > 0) {
                    graphics.clipRect(n, n2, n3, n4);
                }
                int n23 = viewHeight - 12 - 1 - 8;
                GraphicsUtil.setDrawColor(graphics, 14580224);
                GraphicsUtil.fillRect(graphics, 0, n23 + 0, viewWidth, 1);
                GraphicsUtil.setDrawColor(graphics, 14580480);
                GraphicsUtil.fillRect(graphics, 0, n23 + 1, viewWidth, 8);
                if (n3 > 0) {
                    paintGroundLine(graphics, n23, n, n2, n3, n4);
                } else {
                    paintGroundLine(graphics, n23, 0, 0, 0, 0);
                }
                int n24 = n23 - 4 - 1 - 1;
                graphics.setClip(0, n24 + 0 - 43, 17, 43);
                if (n3 > 0) {
                    graphics.clipRect(n, n2, n3, n4);
                }
                GraphicsUtil.drawImage(graphics, backgroundImage, 0, n24 + 0 - 43 - 9, 0);
                graphics.setClip(0 + viewWidth - 35, n24 + 0 - 22, 35, 22);
                if (n3 > 0) {
                    graphics.clipRect(n, n2, n3, n4);
                }
                GraphicsUtil.drawImage(graphics, backgroundImage, 0 + viewWidth - 35 - 26, n24 + 0 - 22 - 9, 0);
                n24 -= 22;
                graphics.setClip(0 + viewWidth - 9, n24 + 0 - 30, 9, 30);
                if (n3 > 0) {
                    graphics.clipRect(n, n2, n3, n4);
                }
                GraphicsUtil.drawImage(graphics, backgroundImage, 0 + viewWidth - 9 - 17, n24 + 0 - 30 - 9, 0);
                return;
            }
            if ((backgroundFlags & 0x2000000L) != 0) {
                graphics.setClip(0 + (viewWidth - 111 >> 1), 0 + (viewHeight - 87 >> 1), 111, 87);
                if (n3 > 0) {
                    graphics.clipRect(n, n2, n3, n4);
                }
                GraphicsUtil.drawImage(graphics, backgroundImage, 0 + (viewWidth - 111 >> 1), 0 + (viewHeight - 87 >> 1), 0);
                for (int i = 0; i < viewWidth; i += 60) {
                    graphics.setClip(i, 0 + viewHeight - 12 - 2, 60, 2);
                    if (n3 > 0) {
                        graphics.clipRect(n, n2, n3, n4);
                    }
                    GraphicsUtil.drawImage(graphics, backgroundImage, i, 0 + viewHeight - 12 - 2 - 87, 0);
                }
            } else if ((backgroundFlags & 0x4000000L) != 0) {
                for (int i = 0; i < viewWidth; i += 60) {
                    graphics.setClip(i, 0 + viewHeight - 12 - 2, 60, 2);
                    if (n3 > 0) {
                        graphics.clipRect(n, n2, n3, n4);
                    }
                    GraphicsUtil.drawImage(graphics, backgroundImage, i, 0 + viewHeight - 12 - 2 - 87, 0);
                }
            } else if ((backgroundFlags & 0x8000000L) != 0) {
                int n25 = 0 + (viewWidth - 102 >> 1);
                if (currentStage == 17) {
                    n25 = 52;
                }
                graphics.setClip(n25, 0 + (viewHeight - 56 >> 1), 102, 56);
                if (n3 > 0) {
                    graphics.clipRect(n, n2, n3, n4);
                }
                GraphicsUtil.drawImage(graphics, backgroundImage, n25, 0 + (viewHeight - 56 >> 1), 0);
                graphics.setClip(0, 12, 42, 19);
                if (n3 > 0) {
                    graphics.clipRect(n, n2, n3, n4);
                }
                GraphicsUtil.drawImage(graphics, backgroundImage, -60, -44, 0);
                graphics.setClip(0, 0 + viewHeight - 12 - 13, 11, 13);
                if (n3 > 0) {
                    graphics.clipRect(n, n2, n3, n4);
                }
                GraphicsUtil.drawImage(graphics, backgroundImage, 0, 0 + viewHeight - 12 - 13 - 56, 0);
                graphics.setClip(0 + viewWidth - 11, 0 + viewHeight - 12 - 13, 11, 13);
                if (n3 > 0) {
                    graphics.clipRect(n, n2, n3, n4);
                }
                GraphicsUtil.drawImage(graphics, backgroundImage, 0 + viewWidth - 11 - 49, 0 + viewHeight - 12 - 13 - 56, 0);
                for (int i = 11; i < 0 + viewWidth - 11; i += 38) {
                    int n26 = 38;
                    if (i + 38 > 0 + viewWidth - 11) {
                        n26 = 0 + viewWidth - 11 - i;
                    }
                    graphics.setClip(i, 0 + viewHeight - 12 - 13, n26, 13);
                    if (n3 > 0) {
                        graphics.clipRect(n, n2, n3, n4);
                    }
                    GraphicsUtil.drawImage(graphics, backgroundImage, i - 11, 0 + viewHeight - 12 - 13 - 56, 0);
                }
            }
        }
    }

    /**
     * Draws a play or intro frame. intro marks intro pages, which show the message box and put the
     * bars higher.
     */
    private static void paintGameplay(Graphics graphics, boolean intro) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        paintBgLines(graphics, 0, 0, 0, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        Board.render(graphics, phaseFlags);
        // Intro frames add bit 8 (the message box with text) and 0x4000 (one key icon) to the
        // effect bits.
        if (intro) {
            effectFlags |= 8;
            effectFlags |= 16384;
        }
        if (currentStage == 0) {
            // On stage 0 the slider rating picks the reply: actionState 16 and 4 show the 0x20
            // sign and the "lowhit" or "hardhit" text, and 8 shows the 0x10 sign and "phit".
            // Outside the intro a bubble bit is also set and needsRedraw forces the text to
            // reload.
            if (Board.actionState == 16) {
                effectFlags |= 32;
                if (!intro) {
                    effectFlags |= 4;
                    needsRedraw = true;
                }
                paintMessage(graphics, Localization.getText("lowhit"));
            } else if (Board.actionState == 4) {
                effectFlags |= 32;
                if (!intro) {
                    effectFlags |= 4;
                    needsRedraw = true;
                }
                paintMessage(graphics, Localization.getText("hardhit"));
            } else if (Board.actionState == 8) {
                effectFlags |= 16;
                if (!intro) {
                    effectFlags |= 2;
                    needsRedraw = true;
                }
                paintMessage(graphics, Localization.getText("phit"));
            } else {
                paintMessage(graphics, getTutorialText(currentStage, roundIndex));
            }
        } else {
            paintMessage(graphics, getTutorialText(currentStage, roundIndex));
        }
        // Feedback bits 0x20, 0x10, 0x2 and 0x4 are cleared together 31 paints after they were
        // last cleared.
        if (hitTimer > 30) {
            effectFlags &= 0xFFFFFFDF;
            effectFlags &= 0xFFFFFFEF;
            effectFlags &= 0xFFFFFFFD;
            effectFlags &= 0xFFFFFFFB;
            hitTimer = 0;
        } else {
            ++hitTimer;
        }
        // On stage 0 the bar is hidden once the slider has been stopped and rated while Board is
        // paused; other stages always reach the bar code.
        if (currentStage == 0 && (!Board.isPaused() || !sliderDone) || currentStage != 0) {
            if (Board.isCategoryOne()) {
                int barY;
                // Stage 0 puts the timing bar at the top (y 16), other stages at the bottom;
                // during the intro it sits just above the 28-px message box.
                if (currentStage == 0) {
                    barY = 16;
                } else {
                    barY = 0 + viewHeight - 6;
                }
                if (!intro) {
                    paintBar(graphics, 0, barY, 1);
                } else {
                    paintBar(graphics, 0, 0 + viewHeight - 28 - 6, 1);
                }
                // Board.triggered restarts the sweep from the left edge moving right, and is
                // cleared so it restarts only once.
                if (Board.triggered) {
                    sliderX = 0;
                    sliderDir = true;
                    Board.triggered = false;
                }
                if (!intro) {
                    paintSliderSet(graphics, 0, barY, 1);
                    return;
                }
                paintSliderSet(graphics, 0, 0 + viewHeight - 28 - 6, 1);
                return;
            }
            if (Board.isCategoryThree()) {
                if (!intro) {
                    // The key timeline is drawn only during play on stages 3 and 13; stage 3
                    // starts it at Board.count and stage 13 at Board.progress.
                    if (currentStage == 3) {
                        paintTimeline(graphics, 0, 0 + (viewHeight - 13), Board.pattern, Board.count);
                        return;
                    }
                    if (currentStage == 13) {
                        paintTimeline(graphics, 0, 0 + (viewHeight - 13), Board.pattern, Board.progress);
                        return;
                    }
                }
            } else if (Board.isCategoryTwo()) {
                int barY;
                if (currentStage == 0) {
                    barY = 16;
                } else {
                    barY = 0 + viewHeight - 6;
                }
                if (!intro) {
                    paintBar(graphics, 0, barY, 2);
                }
                if (Board.triggered) {
                    sliderX = 0;
                    sliderDir = true;
                    Board.triggered = false;
                }
                if (!intro) {
                    paintSliderSet(graphics, sliderX, barY, 2);
                }
            }
        }
    }

    private static void paintGroundLine(Graphics graphics, int lineY, int x, int y, int width, int height) {
        if (width > 0) {
            graphics.setClip(x, y, width, height);
        }
        // background03 draws a 4-px band with two one-pixel lines above it; every other stage
        // draws one line, a 4-px band and another line, from lineY upward.
        if ((backgroundFlags & 0x1000000L) != 0L) {
            GraphicsUtil.setDrawColor(graphics, 13523480);
            GraphicsUtil.fillRect(graphics, 0, lineY - 4, viewWidth, 4);
            GraphicsUtil.setDrawColor(graphics, 16771005);
            GraphicsUtil.fillRect(graphics, 0, lineY - 4 - 1, viewWidth, 1);
            GraphicsUtil.setDrawColor(graphics, 16743192);
            GraphicsUtil.fillRect(graphics, 0, lineY - 4 - 1 - 1, viewWidth, 1);
            return;
        }
        GraphicsUtil.setDrawColor(graphics, 16771005);
        GraphicsUtil.fillRect(graphics, 0, lineY - 1, viewWidth, 1);
        GraphicsUtil.setDrawColor(graphics, 16223281);
        GraphicsUtil.fillRect(graphics, 0, lineY - 1 - 4, viewWidth, 4);
        GraphicsUtil.setDrawColor(graphics, 16743192);
        GraphicsUtil.fillRect(graphics, 0, lineY - 1 - 4 - 1, viewWidth, 1);
    }

    /**
     * Divides the sky height into bands of 11, 1, 4, 16, 21, 24, 28, 43 and 43 parts out of 192.
     * The integer remainder is filled with the last colour. For example, viewHeight 208 and inset=0
     * give 184 pixels, and the first band is 184*11/192 = 10.
     */
    private static void paintSky(Graphics graphics, int inset, int x, int y, int width, int height) {
        if (width > 0) {
            graphics.setClip(x, y, width, height);
        }
        // n6 is the sky height: viewHeight minus the 12-px top and bottom strips and the inset,
        // which is 13 on stages that keep a ground line.
        int n6 = viewHeight - 24 - inset;
        GraphicsUtil.setDrawColor(graphics, 12417841);
        GraphicsUtil.fillRect(graphics, 0, 12, viewWidth, n6 * 11 / 192);
        int n8 = 12 + n6 * 11 / 192;
        GraphicsUtil.setDrawColor(graphics, 14058553);
        GraphicsUtil.fillRect(graphics, 0, n8, viewWidth, n6 / 192);
        int n9 = n8 + n6 / 192;
        GraphicsUtil.setDrawColor(graphics, 16227394);
        GraphicsUtil.fillRect(graphics, 0, n9, viewWidth, (n6 << 2) / 192);
        int n10 = n9 + (n6 << 2) / 192;
        GraphicsUtil.setDrawColor(graphics, 16758090);
        GraphicsUtil.fillRect(graphics, 0, n10, viewWidth, (n6 << 4) / 192);
        int n11 = n10 + (n6 << 4) / 192;
        GraphicsUtil.setDrawColor(graphics, 16762442);
        GraphicsUtil.fillRect(graphics, 0, n11, viewWidth, n6 * 21 / 192);
        int n12 = n11 + n6 * 21 / 192;
        GraphicsUtil.setDrawColor(graphics, 16766538);
        GraphicsUtil.fillRect(graphics, 0, n12, viewWidth, n6 * 24 / 192);
        int n13 = n12 + n6 * 24 / 192;
        GraphicsUtil.setDrawColor(graphics, 16768586);
        GraphicsUtil.fillRect(graphics, 0, n13, viewWidth, n6 * 28 / 192);
        int n14 = n13 + n6 * 28 / 192;
        GraphicsUtil.setDrawColor(graphics, 16770898);
        GraphicsUtil.fillRect(graphics, 0, n14, viewWidth, n6 * 43 / 192);
        int n15 = n14 + n6 * 43 / 192;
        GraphicsUtil.setDrawColor(graphics, 16772963);
        GraphicsUtil.fillRect(graphics, 0, n15, viewWidth, n6 * 43 / 192);
        int n16 = n15 + n6 * 43 / 192;
        // A one-pixel share line sits just above the bottom strip, and the gap between the last
        // band and that line is filled with the last band colour.
        int n17 = 0 + viewHeight - 12 - n6 / 192;
        GraphicsUtil.setDrawColor(graphics, 16743192);
        GraphicsUtil.fillRect(graphics, 0, n17, viewWidth, n6 / 192);
        GraphicsUtil.setDrawColor(graphics, 16772963);
        GraphicsUtil.fillRect(graphics, 0, n16, screenWidth, n17 - n16);
    }

    private static void paintPanel(Graphics graphics, int top, int x, int y, int width, int height) {
        // Three bands share the height between top and 18 px above the bottom, split 5/30, 10/30
        // and the remainder. For viewHeight 208 and top 24 the height is 166, giving 27, 55 and 84
        // px.
        int n7 = viewHeight - top - 4 - 1 - 1 - 12;
        graphics.setClip(0, top, viewWidth, viewHeight);
        if (width > 0) {
            graphics.clipRect(x, y, width, height);
        }
        GraphicsUtil.setDrawColor(graphics, 16768586);
        GraphicsUtil.fillRect(graphics, 0, top, viewWidth, n7 * 5 / 30);
        int n8 = top + n7 * 5 / 30;
        GraphicsUtil.setDrawColor(graphics, 16770898);
        GraphicsUtil.fillRect(graphics, 0, n8, viewWidth, n7 * 10 / 30);
        int n9 = n8 + n7 * 10 / 30;
        int n10 = 0 + viewHeight - 4 - 1 - 1 - 12 - n9;
        GraphicsUtil.setDrawColor(graphics, 16772963);
        GraphicsUtil.fillRect(graphics, 0, n9, viewWidth, n10);
    }

    private static void paintGround(Graphics graphics, int x, int y, int width, int height) {
        // n5 is viewHeight minus 48; the four bands from y 21 take 4, 5, 5 and 7 twentieths of it.
        // For viewHeight 208 that is 32, 40, 40 and 56 px.
        int n5 = viewHeight - 24 - 1 - 8 - 9 - 4 - 1 - 1;
        if (width > 0) {
            graphics.setClip(x, y, width, height);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        GraphicsUtil.setDrawColor(graphics, 14067026);
        GraphicsUtil.fillRect(graphics, 0, 21, viewWidth, (n5 << 2) / 20);
        GraphicsUtil.setDrawColor(graphics, 15707474);
        int n7 = 21 + (n5 << 2) / 20;
        GraphicsUtil.fillRect(graphics, 0, n7, viewWidth, n5 * 5 / 20);
        GraphicsUtil.setDrawColor(graphics, 16758106);
        int n8 = n7 + n5 * 5 / 20;
        GraphicsUtil.fillRect(graphics, 0, n8, viewWidth, n5 * 5 / 20);
        GraphicsUtil.setDrawColor(graphics, 16762500);
        GraphicsUtil.fillRect(graphics, 0, n8 + n5 * 5 / 20, viewWidth, n5 * 7 / 20);
    }

    static void paintBar(Graphics graphics, int x, int y, int kind) {
        // The bar frame is a 60-px left end, middle pieces every 60 px when the view is wider than
        // 120, and a 60-px right end, all from the row 26 px into actionBarsImage. The 7-px track
        // starts 9 px in from each side.
        graphics.setClip(x, y - 6, 60, 13);
        GraphicsUtil.drawImage(graphics, actionBarsImage, x, y - 26 - 6, 0);
        if (viewWidth > 120) {
            graphics.setClip(x + 60, y - 6, viewWidth - 120, 13);
            for (int i = x + 60; i < x + viewWidth - 60; i += 60) {
                GraphicsUtil.drawImage(graphics, actionBarsImage, i - 9, y - 26 - 6, 0);
            }
        }
        graphics.setClip(x + viewWidth - 60, y - 6, 60, 13);
        GraphicsUtil.drawImage(graphics, actionBarsImage, x + viewWidth - 60 - 60, y - 26 - 6, 0);
        int n5 = x + 9;
        graphics.setClip(n5, y + 3 - 6, viewWidth - 18, 7);
        switch (kind) {
            case 1: {
                // scoring zones of the timing bar, from weak to perfect and back
                int n6 = y + 3 - 6;
                GraphicsUtil.setDrawColor(graphics, 13513009);
                GraphicsUtil.fillRect(graphics, n5, n6, viewWidth - 18, 7);
                GraphicsUtil.setDrawColor(graphics, 15699026);
                // Zone widths are 20, 32, 48, 72, 24, 8 and three 5s out of 224 of the track, and
                // the rest keeps the base colour. For a 158-px track (viewWidth 176) they are 14,
                // 22, 33, 50, 16, 5, 3, 3 and 3 px.
                GraphicsUtil.fillRect(graphics, n5, n6, (viewWidth - 18) * 20 / 224, 7);
                int n7 = n5 + (viewWidth - 18) * 20 / 224;
                GraphicsUtil.setDrawColor(graphics, 16235858);
                GraphicsUtil.fillRect(graphics, n7, n6, (viewWidth - 18 << 5) / 224, 7);
                int n8 = n7 + (viewWidth - 18 << 5) / 224;
                GraphicsUtil.setDrawColor(graphics, 16250747);
                GraphicsUtil.fillRect(graphics, n8, n6, (viewWidth - 18) * 48 / 224, 7);
                int n9 = n8 + (viewWidth - 18) * 48 / 224;
                GraphicsUtil.setDrawColor(graphics, 7599987);
                GraphicsUtil.fillRect(graphics, n9, n6, (viewWidth - 18) * 72 / 224, 7);
                int n10 = n9 + (viewWidth - 18) * 72 / 224;
                GraphicsUtil.setDrawColor(graphics, 2209090);
                GraphicsUtil.fillRect(graphics, n10, n6, (viewWidth - 18) * 24 / 224, 7);
                int n11 = n10 + (viewWidth - 18) * 24 / 224;
                GraphicsUtil.setDrawColor(graphics, 16250747);
                GraphicsUtil.fillRect(graphics, n11, n6, (viewWidth - 18 << 3) / 224, 7);
                int n12 = n11 + (viewWidth - 18 << 3) / 224;
                GraphicsUtil.setDrawColor(graphics, 16235858);
                GraphicsUtil.fillRect(graphics, n12, n6, (viewWidth - 18) * 5 / 224, 7);
                int n13 = n12 + (viewWidth - 18) * 5 / 224;
                GraphicsUtil.setDrawColor(graphics, 15699026);
                GraphicsUtil.fillRect(graphics, n13, n6, (viewWidth - 18) * 5 / 224, 7);
                int n14 = n13 + (viewWidth - 18) * 5 / 224;
                GraphicsUtil.setDrawColor(graphics, 15686226);
                GraphicsUtil.fillRect(graphics, n14, n6, (viewWidth - 18) * 5 / 224, 7);
                int n15 = n14 + (viewWidth - 18) * 5 / 224;
                int n16 = viewWidth - 18 - n15;
                GraphicsUtil.setDrawColor(graphics, 13513009);
                GraphicsUtil.fillRect(graphics, n15, n6, n16, 7);
                return;
            }
            case 2: {
                // Kind 2 blanks the track so paintSliderSet can fill it up to sliderX.
                GraphicsUtil.setDrawColor(graphics, 0);
                GraphicsUtil.fillRect(graphics, n5, y + 3 - 6, viewWidth - 18, 7);
                return;
            }
            case 3: {
                GraphicsUtil.setDrawColor(graphics, 6332624);
                GraphicsUtil.fillRect(graphics, n5, y + 3 - 6, viewWidth - 18, 7);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the key timeline for stages 3 and 13, starting at cell first. Bits 2–4 of each cell
     * select the marker kind.
     */
    private static void paintTimeline(Graphics graphics, int x, int y, int[] cells, int first) {
        int n4 = x + 9;
        int n5 = y + 3;
        int n6 = x + 12;
        int n7 = 0;
        int n8 = 0;
        int n9 = y - 18;
        int n10 = 0;
        int n11 = 0;
        // Bounce heights in percent of 9 px; integer division gives 0, 0, 2, 4, 2 and 0 px, picked
        // by Board.progress modulo 6.
        int[] nArray2 = new int[]{0, 10, 30, 50, 30, 10};
        graphics.setClip(n4, n5, viewWidth - 18, 7);
        GraphicsUtil.setDrawColor(graphics, 6332624);
        GraphicsUtil.fillRect(graphics, n4, n5, viewWidth - 18, 7);
        // n13 is the x of the first cell. It is derived from Board.actionState and the time since
        // Board.startTime, with both divisors held at 1 or more so neither division is by zero.
        int n13 = -4 - 16000 / Math.max(1, (int) (Board.actionState * 1000 / Math.max(1L, System.currentTimeMillis() - Board.startTime)));
        int i = first;
        // Each cell is 16 px wide; drawing stops at the end of the pattern or once a cell starts
        // past the right end of the track.
        for (; i < cells.length && n13 <= n4 + (viewWidth - 18); n13 += 16, ++i) {
            int type;
            switch (type = cells[i] >> 2 & 7) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    // A cell that spans the hit line at x+12 uses the lit sprite column at 64
                    // instead of the one at 8.
                    if (n13 <= n6 && n13 + 16 >= n6) {
                        graphics.setClip(n13, n5, 16, 7);
                        GraphicsUtil.drawImage(graphics, actionBarsImage, n13 - 64, n5 - 39, 0);
                    } else {
                        graphics.setClip(n13, n5, 16, 7);
                        GraphicsUtil.drawImage(graphics, actionBarsImage, n13 - 8, n5 - 39, 0);
                    }
                    // Types 1 and 7 share one 22-px label at column 103. Types 3–6 each have their
                    // own crop and width, and each label gets a 9x8 pointer centred under it.
                    if (type != 1 && type != 7) {
                        if (type == 3) {
                            n8 = n13 - 8;
                            n7 = 33;
                            n10 = 0;
                            n11 = 0;
                        } else if (type == 4) {
                            n8 = n13 - 12;
                            n7 = 41;
                            n10 = 33;
                            n11 = 0;
                        } else if (type == 5) {
                            n8 = n13 - 6;
                            n7 = 29;
                            n10 = 74;
                            n11 = 0;
                        } else if (type == 6) {
                            n8 = n13 - 3;
                            n7 = 22;
                            n10 = 0;
                            n11 = 13;
                        }
                    } else {
                        n8 = n13 - 3;
                        n7 = 22;
                        n10 = 103;
                        n11 = 0;
                    }
                    graphics.setClip(n8, n9, n7, 13);
                    GraphicsUtil.drawImage(graphics, actionBarsImage, n8 - n10, n9 - n11, 0);
                    n8 += (n7 - 9) / 2;
                    graphics.setClip(n8, n9 + 10, 9, 8);
                    GraphicsUtil.drawImage(graphics, actionBarsImage, n8 - 125, n9 + 10, 0);
                    break;
                }
                case 2: {
                    // Type 2 is a hold: a cell that follows another type-2 cell uses the joining
                    // piece and a 28-px label centred on it, lit when the hit line falls within 16
                    // px either side. A lone type-2 cell is lit across a 32-px span.
                    if (i > 0 && (cells[i - 1] >> 2 & 7) == type) {
                        if (n13 - 16 <= n6 && n13 + 16 >= n6) {
                            graphics.setClip(n13, n5, 16, 7);
                            GraphicsUtil.drawImage(graphics, actionBarsImage, n13 - 80 - 16, n5 - 39, 0);
                        } else {
                            graphics.setClip(n13, n5, 16, 7);
                            GraphicsUtil.drawImage(graphics, actionBarsImage, n13 - 24 - 16, n5 - 39, 0);
                        }
                        n8 = n13 - 14;
                        n7 = 28;
                        n10 = 22;
                        graphics.setClip(n8, n9, 28, 13);
                        GraphicsUtil.drawImage(graphics, actionBarsImage, n8 - 22, n9 - 13, 0);
                        n8 += 9;
                        graphics.setClip(n8, n9 + 10, 9, 8);
                        GraphicsUtil.drawImage(graphics, actionBarsImage, n8 - 125, n9 + 10, 0);
                        break;
                    }
                    if (n13 <= n6 && n13 + 32 >= n6) {
                        graphics.setClip(n13, n5, 16, 7);
                        GraphicsUtil.drawImage(graphics, actionBarsImage, n13 - 80, n5 - 39, 0);
                        break;
                    }
                    graphics.setClip(n13, n5, 16, 7);
                    GraphicsUtil.drawImage(graphics, actionBarsImage, n13 - 24, n5 - 39, 0);
                    break;
                }
                default:
                    break;
            }
        }
        // The bar frame is drawn over the cells so they are hidden at its ends, then the 4-px hit
        // line and the bouncing marker above it.
        graphics.setClip(x, y, 60, 13);
        GraphicsUtil.drawImage(graphics, actionBarsImage, x, y - 26, 0);
        if (viewWidth > 120) {
            graphics.setClip(x + 60, y, viewWidth - 120, 13);
            for (int j = x + 60; j < x + viewWidth - 60; j += 60) {
                GraphicsUtil.drawImage(graphics, actionBarsImage, j - 9, y - 26, 0);
            }
        }
        graphics.setClip(x + viewWidth - 60, y, 60, 13);
        GraphicsUtil.drawImage(graphics, actionBarsImage, x + viewWidth - 60 - 60, y - 26, 0);
        graphics.setClip(x + 9, y + 3 - 6, 102, 7);
        graphics.setClip(n6, n5, 4, 7);
        GraphicsUtil.drawImage(graphics, actionBarsImage, n6 - 60, n5 - 13, 0);
        // the marker bounces with the beat
        graphics.setClip(n6 - 3, y - (9 + 9 * nArray2[Board.progress % nArray2.length] / 100), 10, 9);
        GraphicsUtil.drawImage(graphics, actionBarsImage, n6 - 3 - 50, y - (9 + 9 * nArray2[Board.progress % nArray2.length] / 100) - 13, 0);
    }

    private static void paintSliderSet(Graphics graphics, int x, int y, int kind) {
        switch (kind) {
            case 1: {
                int frameX = 0;
                int frameY = 0;
                // Three slider frames stacked 10 px apart in column 134 of actionBarsImage.
                switch (blinkFrame) {
                    case 0: {
                        frameX = 134;
                        frameY = 0;
                        break;
                    }
                    case 1: {
                        frameX = 134;
                        frameY = 10;
                        break;
                    }
                    case 2: {
                        frameX = 134;
                        frameY = 20;
                        break;
                    }
                    default:
                        break;
                }
                graphics.setClip(6 + sliderX, y - 6 + 1, 7, 10);
                GraphicsUtil.drawImage(graphics, actionBarsImage, 9 - frameX - 3 + sliderX, y - 6 - frameY + 1, 0);
                // The frame advances every second paint and wraps after the third.
                if (++blinkTick >= 2) {
                    if (++blinkFrame == 3) {
                        blinkFrame = 0;
                    }
                    blinkTick = 0;
                }
                if (sliderMoving) {
                    if (sliderDir) {
                        sliderX += 7;
                    } else {
                        sliderX -= 7;
                    }
                    // The sweep reverses at either end. With viewWidth 176 it turns at sliderX 151
                    // or more, or at 0 or less, so the 7-px slider stays on the 158-px track.
                    if (sliderX >= viewWidth - 18 - 7 || sliderX <= 0) {
                        sliderDir = !sliderDir;
                    }
                }
                if (Board.actionState == 1) {
                    // rate the stop position against the zones drawn by paintBar
                    int trackX = x + 9;
                    int n8 = trackX + (viewWidth - 18) * 20 / 224;
                    int n9 = n8 + (viewWidth - 18 << 5) / 224;
                    int goodStart = n9 + (viewWidth - 18) * 48 / 224;
                    int n13 = goodStart + (viewWidth - 18) * 72 / 224;
                    int goodEnd = n13 + (viewWidth - 18) * 24 / 224;
                    // The slider's left edge 6+sliderX is compared with the two zones after the
                    // first three. For a 158-px track the good range runs from 9+69 = 78 to 78+66
                    // = 144: below 78 rates 16, 144 or more rates 4, and between rates 8.
                    if (6 + sliderX < goodStart) {
                        Board.actionState = 16;
                    } else if (6 + sliderX >= goodEnd) {
                        Board.actionState = 4;
                    } else {
                        Board.actionState = 8;
                    }
                    sliderMoving = false;
                    sliderDone = true;
                    return;
                }
                break;
            }
            case 2: {
                GraphicsUtil.setDrawColor(graphics, 2209090);
                // The fill starts at x 9 and is sliderX wide.
                GraphicsUtil.fillRect(graphics, 9, y + 3 - 6, sliderX, 7);
                return;
            }
            case 3: {
                // Kind 3 repaints the background only behind each moving sprite, widened by
                // pendulumStep on both sides, instead of the whole screen. Ball x is
                // ballPositions[i] minus the scroll offset pendulumX-10.
                int n4 = x + 9;
                paintBgLines(graphics, n4 + 12 + 2 - 5, y - 6 - 15 - 1, 10, 15);
                int n5 = y;
                int n6 = n4;
                Graphics graphics2 = graphics;
                int n7 = n6;
                GraphicsUtil.setDrawColor(graphics2, 6332624);
                GraphicsUtil.fillRect(graphics2, n7, n5 + 3 - 6, viewWidth - 18, 7);
                pendulumX += pendulumStep;
                int n8 = 0;
                switch (currentStage) {
                    case 3: {
                        n8 = 7;
                        break;
                    }
                    case 13: {
                        n8 = 5;
                        break;
                    }
                    default:
                        break;
                }
                int n9 = 0;
                int n10 = 0;
                int n11 = 0;
                for (int i = 0; i < n8; ++i) {
                    graphics2.setClip(n7, n5 + 3 - 6, viewWidth - 18, 7);
                    int n13 = ballPositions[i] - (pendulumX - 10);
                    // The speed class sets the sprite width (8, 16 or 32 px) and its column, with
                    // a second column once the ball is within 10 px of the track start.
                    if (ballSpeeds[i] == 0) {
                        n9 = 8;
                        if (n13 > n7 + 10) {
                            n10 = 0;
                            n11 = 39;
                        } else {
                            n10 = 56;
                            n11 = 39;
                        }
                    } else if (ballSpeeds[i] == 1) {
                        n9 = 16;
                        if (n13 > n7 + 10) {
                            n10 = 8;
                            n11 = 39;
                        } else {
                            n10 = 64;
                            n11 = 39;
                        }
                    } else if (ballSpeeds[i] == 2) {
                        n9 = 32;
                        if (n13 > n7 + 10) {
                            n10 = 24;
                            n11 = 39;
                        } else {
                            n10 = 80;
                            n11 = 39;
                        }
                    }
                    if (n13 < n7 + (viewWidth - 18) && n13 > -n9) {
                        graphics2.clipRect(n13, n5 + 3 - 6, n9, 7);
                        GraphicsUtil.drawImage(graphics2, actionBarsImage, n13 - n10, n5 + 3 - 6 - n11, 0);
                    }
                    graphics2.setClip(n6 + 12, n5 - 6 + 3, 4, 7);
                    GraphicsUtil.drawImage(graphics2, actionBarsImage, n6 + 12 - 60, n5 - 6 + 3 - 13, 0);
                    int n14 = n13 + (n9 >> 1) - 4;
                    int n15 = n5 - 6 - 1 - 8;
                    if (n13 < n7 + (viewWidth - 18) && n13 > -n9) {
                        paintBgLines(graphics2, n14 - pendulumStep, n15, 9 + (pendulumStep << 1), 8);
                        graphics2.setClip(0, n15, viewWidth, 8);
                        graphics2.clipRect(n14, n15, 9, 8);
                        GraphicsUtil.drawImage(graphics2, actionBarsImage, n14 - 125, n15, 0);
                    }
                    int n16 = 0;
                    int n17 = 0;
                    int n18 = 0;
                    if (n13 < n7 + (viewWidth - 18) && n13 > -41) {
                        n9 = 13;
                        n15 -= 12;
                        n14 += 4;
                        // Each label type picks a crop of width n16 at (n17, n18) in
                        // actionBarsImage, centred over the ball.
                        switch (ballTypes[i]) {
                            case 0: {
                                n16 = 33;
                                n17 = 0;
                                n18 = 0;
                                break;
                            }
                            case 1: {
                                n16 = 41;
                                n17 = 33;
                                n18 = 0;
                                break;
                            }
                            case 2: {
                                n16 = 29;
                                n17 = 74;
                                n18 = 0;
                                break;
                            }
                            case 3: {
                                n16 = 22;
                                n17 = 103;
                                n18 = 0;
                                break;
                            }
                            case 4: {
                                n16 = 0;
                                n17 = 125;
                                n18 = 0;
                                break;
                            }
                            case 5: {
                                n16 = 22;
                                n17 = 0;
                                n18 = 13;
                                break;
                            }
                            case 6:
                            case 7: {
                                n16 = 0;
                                n17 = 22;
                                n18 = 13;
                                break;
                            }
                            case 8: {
                                n16 = 28;
                                n17 = 22;
                                n18 = 13;
                                break;
                            }
                            case 9: {
                                n16 = 0;
                                n17 = 50;
                                n18 = 13;
                                break;
                            }
                            default:
                                break;
                        }
                        paintBgLines(graphics2, n14 - pendulumStep - (n16 >> 1), n15, n16 + (pendulumStep << 1), 13);
                        graphics2.setClip(0, n15, viewWidth, 13);
                        graphics2.clipRect(n14 - (n16 >> 1), n15, n16, 13);
                        GraphicsUtil.drawImage(graphics2, actionBarsImage, n14 - n17 - (n16 >> 1), n15 - n18, 0);
                    }
                }
                // The pendulum marker bounces between heights 10 and 15 px above the bar, one
                // pixel per paint.
                graphics.setClip(n4 + 12 + 2 - 5, y - 6 - pendulumY, 10, 9);
                GraphicsUtil.drawImage(graphics, actionBarsImage, n4 + 12 + 2 - 5 - 50, y - 6 - pendulumY - 13, 0);
                if (sliderDir) {
                    ++pendulumY;
                } else {
                    --pendulumY;
                }
                if (!sliderDir && pendulumY <= 10 || sliderDir && pendulumY >= 15) {
                    sliderDir = !sliderDir;
                }
                break;
            }
            default:
                break;
        }
    }

    private static void paintMessage(Graphics graphics, String text) {
        // Bit 8 draws the plain white message box. Otherwise bit 2 or 4 draws a bubble over the
        // bottom 28 px, outlined in one of two colours.
        if ((effectFlags & 8) != 0) {
            graphics.setClip(0, 0 + viewHeight - 28, viewWidth, 28);
            GraphicsUtil.setDrawColor(graphics, 16777215);
            GraphicsUtil.fillRoundRect(graphics, 0, 0 + viewHeight - 28, viewWidth, 28, 6, 6);
            GraphicsUtil.setDrawColor(graphics, 0);
            graphics.drawRoundRect(0, 0 + viewHeight - 28, viewWidth, 28, 6, 6);
        } else if ((effectFlags & 2) != 0) {
            graphics.setClip(0, 0 + viewHeight - 28, viewWidth, 28);
            paintBubble(graphics, text, 0 + viewWidth / 6, 0 + viewHeight - 28 + 7, viewWidth / 2, 14, true, true);
        } else if ((effectFlags & 4) != 0) {
            graphics.setClip(0, 0 + viewHeight - 28, viewWidth, 28);
            paintBubble(graphics, text, 0 + viewWidth / 6, 0 + viewHeight - 28 + 7, viewWidth / 2, 14, false, true);
        }
        boolean bl2 = false;
        int n;
        int n2;
        int n3;
        // Bit 0x1000000 moves the figure to x 46 with the key icons at its left; bit 0x2000000
        // lifts it 12 px; otherwise it stands at the bottom-right corner.
        if ((effectFlags & 0x1000000L) != 0) {
            bl2 = true;
            n = 46;
            n2 = 28;
            n3 = 0 + viewHeight - 13;
        } else if ((effectFlags & 0x2000000L) != 0) {
            n = 0 + viewWidth - 20;
            n2 = n - 16 - 2;
            n3 = 0 + viewHeight - 12;
        } else {
            n = 0 + viewWidth - 20;
            n2 = n - 16 - 2;
            n3 = 0 + viewHeight;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.drawImage(graphics, mamaSmallImage, n, n3 - 20, 0);
        // Bits 0x10 and 0x20 pick one of two 16x20 reaction signs with a 4x8 stem below. Bits
        // 0x40, 0x80 and 0x100 pick one of three 8-px marks above the figure.
        if ((effectFlags & 0x10) != 0) {
            graphics.setClip(n2 + 8 - 2, n3 - 8, 4, 8);
            GraphicsUtil.drawImage(graphics, responseSignsImage, n2 + 8 - 2, n3 - 8 - 20, 0);
            graphics.setClip(n2, n3 - 20 - 8, 16, 20);
            GraphicsUtil.drawImage(graphics, responseSignsImage, n2, n3 - 20 - 8, 0);
        } else if ((effectFlags & 0x20) != 0) {
            graphics.setClip(n2 + 8 - 2, n3 - 8, 4, 8);
            GraphicsUtil.drawImage(graphics, responseSignsImage, n2 + 8 - 2 - 4, n3 - 8 - 20, 0);
            graphics.setClip(n2, n3 - 20 - 8, 16, 20);
            GraphicsUtil.drawImage(graphics, responseSignsImage, n2 - 16, n3 - 20 - 8, 0);
        }
        if ((effectFlags & 0x40) != 0) {
            int n7 = n2 + 8 - 4;
            int n8 = n3 - 10 - 8 - 4 + 2;
            graphics.setClip(n7, n8, 8, 8);
            GraphicsUtil.drawImage(graphics, responseSignsImage, n7 - 8, n8 - 20, 0);
        } else if ((effectFlags & 0x80) != 0) {
            int n7 = n2 + 8 - 4;
            int n8 = n3 - 10 - 8 - 4 + 2;
            graphics.setClip(n7, n8, 8, 8);
            GraphicsUtil.drawImage(graphics, responseSignsImage, n7 - 16, n8 - 20, 0);
        } else if ((effectFlags & 0x100) != 0) {
            int n7 = n2 + 8 - 4;
            int n8 = n3 - 10 - 8 - 4 + 2;
            graphics.setClip(n7, n8, 8, 8);
            GraphicsUtil.drawImage(graphics, responseSignsImage, n7 - 24, n8 - 20, 0);
        }
        // Text is only drawn inside the white box; its right edge leaves 52 px for the figure and
        // icons.
        if ((effectFlags & 8) != 0) {
            GraphicsUtil.setFontIndex(fontSmall);
            paintText(graphics, text, 5, 0 + viewHeight - 28, 0 + viewWidth - 20 - 20 - 7 - 5, 0 + viewHeight, needsRedraw, false, false, 13888511);
            GraphicsUtil.setFontIndex(fontNormal);
        }
        boolean bl3 = (effectFlags & 0x800000L) != 0;
        int n6 = 0;
        // Each set key bit draws its 11-px icon in the next slot, filling slots from the right in
        // this fixed order. Intro frames set only 0x4000, so that icon takes slot 0.
        if ((effectFlags & 0x80000L) != 0) {
            paintStatusIcon(graphics, 110, bl3, 0, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x100000L) != 0) {
            paintStatusIcon(graphics, 121, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x200000L) != 0) {
            paintStatusIcon(graphics, 132, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x400000L) != 0) {
            paintStatusIcon(graphics, 143, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x40000L) != 0) {
            paintStatusIcon(graphics, 99, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x20000L) != 0) {
            paintStatusIcon(graphics, 88, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x10000L) != 0) {
            paintStatusIcon(graphics, 77, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x8000L) != 0) {
            paintStatusIcon(graphics, 66, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x4000L) != 0) {
            paintStatusIcon(graphics, 55, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x2000L) != 0) {
            paintStatusIcon(graphics, 44, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x1000L) != 0) {
            paintStatusIcon(graphics, 33, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x800L) != 0) {
            paintStatusIcon(graphics, 22, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x400L) != 0) {
            paintStatusIcon(graphics, 11, bl3, n6, bl2, 0, 0);
            ++n6;
        }
        if ((effectFlags & 0x200L) != 0) {
            paintStatusIcon(graphics, 0, bl3, n6, bl2, 0, 0);
        }
    }

    static void paintBubble(Graphics graphics, String text, int x, int y, int width, int height, boolean highlight, boolean withTail) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.setDrawColor(graphics, 16777215);
        // The bubble is always 14 px high. highlight picks the outline and text colour and the
        // tail crop 8 px to the left in responseSignsImage.
        GraphicsUtil.fillRoundRect(graphics, x, y, width, 14, 6, 6);
        int color;
        int tailOffset;
        if (highlight) {
            color = 15210504;
            tailOffset = 8;
        } else {
            color = 3165372;
            tailOffset = 0;
        }
        GraphicsUtil.setDrawColor(graphics, color);
        graphics.drawRoundRect(x, y, width, 14, 6, 6);
        if (withTail) {
            graphics.setClip(x + width - 3, y + 14 - 4, 8, 5);
            GraphicsUtil.drawImage(graphics, responseSignsImage, x + width - 3 - tailOffset, y + 14 - 4 - 28, 0);
        }
        GraphicsUtil.setFontIndex(fontInverted);
        GraphicsUtil.setShadowEnabled(true);
        // Text uses the inverted font with a shadow; both are restored afterwards so later text is
        // unaffected.
        paintText(graphics, text, x, y, width + x, y + 14, needsRedraw, false, false, color);
        GraphicsUtil.setShadowEnabled(false);
        GraphicsUtil.setFontIndex(fontNormal);
    }

    /**
     * iconX is the x offset of the 11-pixel icon in the key sheet. Each slot steps 13 pixels to the
     * left. A non-zero x or y overrides the position.
     */
    static void paintStatusIcon(Graphics graphics, int iconX, boolean bl, int slot, boolean atLeft, int x, int y) {
        int left;
        int top;
        // Slots step 13 px left of the anchor. With viewWidth 176 and no position bits, slot 0 is
        // at x 145 and slot 1 at 132, both 11 px above the bottom.
        if (atLeft) {
            left = 35 - slot * 13;
            top = 0 + viewHeight - 11 - 13;
        } else if ((effectFlags & 0x2000000L) != 0) {
            left = 0 + viewWidth - 20 - 11 - slot * 13;
            top = 0 + viewHeight - 12 - 11;
        } else {
            left = 0 + viewWidth - 20 - 11 - slot * 13;
            top = 0 + viewHeight - 11;
        }
        if (y > 0 || x > 0) {
            left = x;
            top = y;
        }
        graphics.setClip(left, top, 11, 11);
        GraphicsUtil.drawImage(graphics, keyIconsImage, left - iconX, top, 0);
    }

    private static void paintOptionsBackground(Graphics graphics) {
        tileImage(graphics, 8, 8, optionsTileImage);
        GraphicsUtil.setDrawColor(graphics, 16777215);
        graphics.setClip(0, 0, viewWidth, viewHeight);
        // White band from y 16 to 16 px above the bottom over the tiled background.
        graphics.fillRect(0, 16, viewWidth, viewHeight - 32);
    }

    private static void paintFooter(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The back image sits in the bottom-left corner.
        GraphicsUtil.drawImage(graphics, backImage, 0, screenHeight - backImage.getHeight(), 0);
    }

    private static void paintResults(Graphics graphics) {
        int n3 = screenWidth - 102 >> 1;
        int n4 = screenHeight - 56 >> 1;
        int outcome;
        // On the finish screen the grade bits in menuItem stand in for Board's outcome.
        if ((phaseFlags & 256) != 0) {
            outcome = menuItem;
        } else {
            outcome = Board.getDrawFlags();
        }
        if (needsRefresh) {
            App.vibrate(200);
            needsRefresh = false;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // the frame image is a 3x3 grid of border pieces
        int n12 = resultBackgroundImage.getWidth() / 3;
        int n13 = resultBackgroundImage.getHeight() / 3;
        int n14 = 102 - n12;
        int n15 = 56 - n13;
        int n16 = n3 + n14;
        int n17 = n4 + n15;
        GraphicsUtil.setDrawColor(graphics, 16777215);
        GraphicsUtil.fillRect(graphics, n3 + n12, n4 + n13, 102 - (n12 << 1), 56 - (n13 << 1));
        for (int i = n3 + n12; i < n16; i += n12) {
            graphics.setClip(n3 + n12, n4, n14 - n12, n13);
            graphics.clipRect(i, n4, n12, n13);
            GraphicsUtil.drawImage(graphics, resultBackgroundImage, i - n12, n4, 0);
            graphics.setClip(n3 + n12, n4 + n15, n14 - n12, n13);
            graphics.clipRect(i, n4 + n15, n12, n13);
            GraphicsUtil.drawImage(graphics, resultBackgroundImage, i - n12, n4 + n15 - (n13 << 1), 0);
        }
        for (int i = n4 + n13; i < n17; i += n13) {
            graphics.setClip(n3, n4 + n13, n12, n15 - n13);
            graphics.clipRect(n3, i, n12, n13);
            GraphicsUtil.drawImage(graphics, resultBackgroundImage, n3, i - n13, 0);
            graphics.setClip(n3 + n14, n4 + n13, n12, n15 - n13);
            graphics.clipRect(n3 + n14, i, n12, n13);
            GraphicsUtil.drawImage(graphics, resultBackgroundImage, n3 + n14 - (n12 << 1), i - n13, 0);
        }
        graphics.setClip(n3, n4, n12, n13);
        GraphicsUtil.drawImage(graphics, resultBackgroundImage, n3, n4, 0);
        graphics.setClip(n3 + 102 - n12, n4, n12, n13);
        GraphicsUtil.drawImage(graphics, resultBackgroundImage, n3 + 102 - n12 - (n12 << 1), n4, 0);
        graphics.setClip(n3, n4 + 56 - n13, n12, n13);
        GraphicsUtil.drawImage(graphics, resultBackgroundImage, n3, n4 + 56 - n13 - (n13 << 1), 0);
        graphics.setClip(n3 + 102 - n12, n4 + 56 - n13, n12, n13);
        GraphicsUtil.drawImage(graphics, resultBackgroundImage, n3 + 102 - n12 - (n12 << 1), n4 + 56 - n13 - (n13 << 1), 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // mamaBigImage (32x32) sits 4 px inside the panel's bottom-right corner; the opinion
        // sprite is centred between the panel's left edge and that picture.
        int n18 = n3 + 102 - 4 - 32;
        GraphicsUtil.drawImage(graphics, mamaBigImage, n18, n4 + 56 - 4 - 32, 0);
        // Level runs (savedFlags 16) show "LV n" and a status word instead of stars. Drawing the
        // failed status also sets failed, which paintFrame checks on its next result check.
        if ((savedFlags & 2) == 0 && (phaseFlags & 256) == 0) {
            if ((savedFlags & 0x10) != 0) {
                textBuffer.setLength(0);
                textBuffer.append("LV ").append(attempts + 1).append("  ");
                if ((outcome & 0x80) != 0) {
                    textBuffer.append(Localization.getText("lvFailed"));
                    failed = true;
                } else if ((outcome & 0x100) != 0) {
                    textBuffer.append(Localization.getText("lvCleared"));
                }
                GraphicsUtil.setFontIndex(fontSmall);
                GraphicsUtil.drawString(graphics, textBuffer.toString(), n3 + 12, n4 + 14, 0);
                GraphicsUtil.setFontIndex(fontNormal);
            }
        } else {
            int stars = 0;
            // Later bits win, so an outcome with both 0x10 and 0x40 shows three stars.
            if ((outcome & 0x10) != 0) {
                stars = 1;
            }
            if ((outcome & 0x20) != 0) {
                stars = 2;
            }
            if ((outcome & 0x40) != 0) {
                stars = 3;
            }
            for (int i = 0; i < stars; ++i) {
                graphics.setClip(n3 + 12 + (i << 4), n4 + 7, 16, 16);
                GraphicsUtil.drawImage(graphics, starImage, n3 + 12 + (i << 4), n4 + 7, 0);
            }
        }
        // The opinion crops differ in width: 64, 35, 54 and 45 px, from two 16-px rows of
        // opinionsImage.
        if ((outcome & 0x200) != 0) {
            graphics.setClip(n3 + (n18 - n3 >> 1) - 32 + 4, n4 + 28, 64, 16);
            GraphicsUtil.drawImage(graphics, opinionsImage, n3 + (n18 - n3 >> 1) - 32 + 4, n4 + 28, 0);
            return;
        }
        if ((outcome & 0x400) != 0) {
            graphics.setClip(n3 + (n18 - n3 >> 1) - 17 + 4, n4 + 28, 35, 16);
            GraphicsUtil.drawImage(graphics, opinionsImage, n3 + (n18 - n3 >> 1) - 17 + 4 - 64, n4 + 28, 0);
            return;
        }
        if ((outcome & 0x800) != 0) {
            graphics.setClip(n3 + (n18 - n3 >> 1) - 27 + 4, n4 + 28, 54, 16);
            GraphicsUtil.drawImage(graphics, opinionsImage, n3 + (n18 - n3 >> 1) - 27 + 4 - 45, n4 + 28 - 16, 0);
            return;
        }
        if ((outcome & 0x1000) != 0) {
            graphics.setClip(n3 + (n18 - n3 >> 1) - 22 + 4, n4 + 28, 45, 16);
            GraphicsUtil.drawImage(graphics, opinionsImage, n3 + (n18 - n3 >> 1) - 22 + 4, n4 + 28 - 16, 0);
        }
    }

    private static void saveResult() {
        int outcome = Board.getDrawFlags();
        // Same rules as the chapter grade in paintFrame, but on stageResults. A chapter run stores
        // exactly one grade value; a level run ORs in bit 2 for either status and one opinion bit,
        // keeping earlier bits such as the final 4.
        if ((savedFlags & 0x10) == 0) {
            stageResults[currentStage] &= -9;
            stageResults[currentStage] &= -17;
            stageResults[currentStage] &= -33;
            stageResults[currentStage] &= -65;
            if ((outcome & 8) != 0) {
                stageResults[currentStage] = 8;
            } else if ((outcome & 0x10) != 0) {
                stageResults[currentStage] = 16;
            } else if ((outcome & 0x20) != 0) {
                stageResults[currentStage] = 32;
            } else if ((outcome & 0x40) != 0) {
                stageResults[currentStage] = 64;
            }
        } else {
            if ((outcome & 0x80) != 0) {
                stageResults[currentStage] |= 2;
            } else if ((outcome & 0x100) != 0) {
                stageResults[currentStage] |= 2;
            }
            if ((outcome & 0x200) != 0) {
                stageResults[currentStage] |= 512;
            } else if ((outcome & 0x400) != 0) {
                stageResults[currentStage] |= 1024;
            } else if ((outcome & 0x800) != 0) {
                stageResults[currentStage] |= 2048;
            } else if ((outcome & 0x1000) != 0) {
                stageResults[currentStage] |= 4096;
            }
        }
        Engine.commit();
    }

    static void setState(int state) {
        switch (state) {
            // State 1 readies the timing slider: stopped, not yet rated, next sweep to the right.
            case 1: {
                sliderDir = true;
                sliderDone = false;
                sliderMoving = false;
                break;
            }
            case 2: {
                sliderX = 0;
                break;
            }
            case 3: {
                if (ballSpeeds != null) {
                    ballSpeeds = null;
                }
                if (ballPositions != null) {
                    ballPositions = null;
                }
                // Stage 3 gets seven balls from x 210 to 1010, and any other stage four or
                // five-entry rows from x 210 in steps of 60.
                if (currentStage == 3) {
                    ballSpeeds = new int[]{1, 2, 2, 1, 2, 1, 2};
                    ballPositions = new int[]{210, 310, 510, 610, 710, 810, 1010};
                    ballTypes = new int[]{3, 8, 8, 1, 8, 0, 8};
                } else {
                    ballSpeeds = new int[]{1, 1, 1, 1, 1};
                    ballPositions = new int[]{210, 270, 330, 390};
                    ballTypes = new int[]{5, 3, 1, 5, 2};
                }
                pendulumX = 10;
                pendulumY = 15;
                sliderDir = true;
                // attempts 0, 1 and 2 give a scroll speed of 2, 4 and 6 px per paint; larger
                // values keep the previous speed.
                switch (attempts) {
                    case 0: {
                        pendulumStep = 2;
                        break;
                    }
                    case 1: {
                        pendulumStep = 4;
                        break;
                    }
                    case 2: {
                        pendulumStep = 6;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns a tutorial page of a stage, or null when there is no such page.
     */
    private static String getTutorialText(int stage, int page) {
        // Every page but the last ends with "minigtutPageEnd" and the last with "minigtutEnd";
        // each stage's page count matches its roundCounts entry.
        switch (stage) {
            case 0:
                switch (page) {
                    case 0:
                        return new StringBuffer().append(Localization.getText("minig1tut1")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 1:
                        return new StringBuffer().append(Localization.getText("minig1tut2")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 2:
                        return new StringBuffer().append(Localization.getText("minig1tut3")).append(" ").append(Localization.getText("minigtutEnd")).toString();
                    default:
                        return null;
                }
            case 1:
                switch (page) {
                    case 0:
                        return new StringBuffer().append(Localization.getText("minig2tut1")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 1:
                        return new StringBuffer().append(Localization.getText("minig2tut2")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 2:
                        return new StringBuffer().append(Localization.getText("minig2tut3")).append(" ").append(Localization.getText("minigtutEnd")).toString();
                    default:
                        return null;
                }
            case 2:
                switch (page) {
                    case 0:
                        return new StringBuffer().append(Localization.getText("minig3tut1")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 1:
                        return new StringBuffer().append(Localization.getText("minig3tut2")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 2:
                        return new StringBuffer().append(Localization.getText("minig3tut3")).append(" ").append(Localization.getText("minigtutEnd")).toString();
                    default:
                        return null;
                }
            case 3:
                switch (page) {
                    case 0:
                        return new StringBuffer().append(Localization.getText("minig4tut1")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 1:
                        return new StringBuffer().append(Localization.getText("minig4tut2")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 2:
                        return new StringBuffer().append(Localization.getText("minig4tut3")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 3:
                        return new StringBuffer().append(Localization.getText("minig4tut4")).append(" ").append(Localization.getText("minigtutEnd")).toString();
                    default:
                        return null;
                }
            case 10:
                switch (page) {
                    case 0:
                        return new StringBuffer().append(Localization.getText("minig11tut1")).append(" ").append(Localization.getText("minigtutEnd")).toString();
                    default:
                        break;
                }
                break;
            case 11:
                break;
            case 12:
                switch (page) {
                    case 0:
                        return new StringBuffer().append(Localization.getText("minig13tut1")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 1:
                        return new StringBuffer().append(Localization.getText("minig13tut2")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 2:
                        return new StringBuffer().append(Localization.getText("minig13tut3")).append(" ").append(Localization.getText("minigtutEnd")).toString();
                    default:
                        return null;
                }
            case 13:
                switch (page) {
                    case 0:
                        return new StringBuffer().append(Localization.getText("minig14tut1")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 1:
                        return new StringBuffer().append(Localization.getText("minig14tut2")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 2:
                        return new StringBuffer().append(Localization.getText("minig14tut3")).append(" ").append(Localization.getText("minigtutEnd")).toString();
                    default:
                        return null;
                }
            case 18:
                switch (page) {
                    case 0:
                        return new StringBuffer().append(Localization.getText("minig19tut1")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 1:
                        return new StringBuffer().append(Localization.getText("minig19tut2")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 2:
                        return new StringBuffer().append(Localization.getText("minig19tut3")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 3:
                        return new StringBuffer().append(Localization.getText("minig19tut4")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
                    case 4:
                        return new StringBuffer().append(Localization.getText("minig19tut5")).append(" ").append(Localization.getText("minigtutEnd")).toString();
                    default:
                        return null;
                }
            default:
                return null;
        }
        // stages 10 and 11 share the remaining pages
        switch (page) {
            case 0:
                return new StringBuffer().append(Localization.getText("minig12tut1")).append(" ").append(Localization.getText("minigtutPageEnd")).toString();
            case 1:
                return new StringBuffer().append(Localization.getText("minig12tut2")).append(" ").append(Localization.getText("minigtutEnd")).toString();
            default:
                break;
        }
        return null;
    }

    private static void setFlags(int flag) {
        // Each case replaces the whole value. Bits 2–32 add 0x8000 (meal panel backdrop), and 64
        // adds 0x10000 and resets selectedTab. 128 adds 0x100000, the group bits add 0x20000 and
        // move currentStage to 0, 6, 12 or 18, and 4096 adds 0x40000.
        switch (flag) {
            case 2: {
                stageFlags = 2L;
                stageFlags |= 32768;
                break;
            }
            case 4: {
                stageFlags = 4L;
                stageFlags |= 32768;
                break;
            }
            case 8: {
                stageFlags = 8L;
                stageFlags |= 32768;
                break;
            }
            case 16: {
                stageFlags = 16L;
                stageFlags |= 32768;
                break;
            }
            case 32: {
                stageFlags = 32L;
                stageFlags |= 32768;
                break;
            }
            case 64: {
                stageFlags = 64L;
                stageFlags |= 65536;
                selectedTab = 0;
                break;
            }
            case 128: {
                stageFlags = 128L;
                stageFlags |= 1048576;
                break;
            }
            case 256: {
                currentStage = 0;
                stageFlags = 256L;
                stageFlags |= 131072;
                break;
            }
            case 512: {
                currentStage = 6;
                stageFlags = 512L;
                stageFlags |= 131072;
                break;
            }
            case 1024: {
                currentStage = 12;
                stageFlags = 1024L;
                stageFlags |= 131072;
                break;
            }
            case 2048: {
                currentStage = 18;
                stageFlags = 2048L;
                stageFlags |= 131072;
                break;
            }
            case 4096: {
                stageFlags = 4096L;
                stageFlags |= 262144;
                break;
            }
            default:
                break;
        }
    }

    private static void loadSubImages() {
        // Each image loads only while its field is null; unloadMain clears these fields so the
        // next call reloads them.
        if (tabsImage == null) {
            tabsImage = GraphicsUtil.loadImage("/submenuTabs.png");
        }
        if (divImage == null) {
            divImage = GraphicsUtil.loadImage("/mainmealsDiv.png");
        }
        if (cursorImage == null) {
            cursorImage = GraphicsUtil.loadImage("/cursor.png");
        }
        if (mealsSmallImage == null) {
            mealsSmallImage = GraphicsUtil.loadImage("/mainmealsSmall_.png");
        }
        if (mealIconsImage == null) {
            mealIconsImage = GraphicsUtil.loadImage("/mainmealIcons_.png");
        }
        if (workIconsImage == null) {
            workIconsImage = GraphicsUtil.loadImage("/workstageIcons_.png");
        }
        if (backImage == null) {
            backImage = GraphicsUtil.loadImage("/back.png");
        }
        if (logoImage == null) {
            logoImage = GraphicsUtil.loadImage("/menuLogo.png");
        }
    }

    /**
     * Releases the images loaded by loadSubImages except workIconsImage, so they can be collected
     * while a stage plays.
     */
    private static void unloadMain() {
        tabsImage = null;
        divImage = null;
        cursorImage = null;
        mealsSmallImage = null;
        mealIconsImage = null;
        backImage = null;
        logoImage = null;
    }

    private static void loadImages() {
        // Same lazy pattern for the button, background and arrow images; unloadSub clears most of
        // them.
        if (bg1Image == null) {
            bg1Image = GraphicsUtil.loadImage("/submenuBackground1.png");
        }
        if (bg2Image == null) {
            bg2Image = GraphicsUtil.loadImage("/submenuBackground2.png");
        }
        if (optionsTileImage == null) {
            optionsTileImage = GraphicsUtil.loadImage("/submenuOptionsTile.png");
        }
        if (selectedButtonImage == null) {
            selectedButtonImage = GraphicsUtil.loadImage("/buttonMiniGameSelected.png");
        }
        if (unselectedButtonImage == null) {
            unselectedButtonImage = GraphicsUtil.loadImage("/buttonMiniGameUnselected.png");
        }
        if (subIconsImage == null) {
            subIconsImage = GraphicsUtil.loadImage("/submenuIcons.png");
        }
        if (arrowsImage == null) {
            arrowsImage = GraphicsUtil.loadImage("/submenuArrows.png");
        }
        if (backImage == null) {
            backImage = GraphicsUtil.loadImage("/back.png");
        }
    }

    /**
     * backImage is cleared here and in unloadMain, and both load methods reload it when null.
     */
    private static void unloadSub() {
        bg1Image = null;
        bg2Image = null;
        optionsTileImage = null;
        selectedButtonImage = null;
        unselectedButtonImage = null;
        arrowsImage = null;
        backImage = null;
    }

    private static void moveFirst() {
        // Switches between groups 0 and 1 and lands on the new group's first stage, 12 or 0.
        if ((stageFlags & 256) != 0) {
            setFlags(512);
            currentStage = indexOfStage(1);
        } else if ((stageFlags & 512) != 0) {
            setFlags(256);
            currentStage = indexOfStage(0);
        }
    }

    private static void moveLast() {
        // From group 0 this opens group 1 at its first stage (12). From group 1 it opens group 0
        // at the stage just before group 1's first, which is 11.
        if ((stageFlags & 256) != 0) {
            setFlags(512);
            currentStage = indexOfStage(1);
        } else if ((stageFlags & 512) != 0) {
            setFlags(256);
            currentStage = indexOfStage(1) - 1;
        } else if ((stageFlags & 1024) != 0) {
            setFlags(512);
            currentStage = indexOfStage(2) - 1;
        } else if ((stageFlags & 2048) != 0) {
            setFlags(1024);
            currentStage = indexOfStage(3) - 1;
        }
    }

    private static boolean isMenuIndex(int stage) {
        // Linear search over the first menuCount entries of menuIndices.
        for (int i = 0; i < menuCount; ++i) {
            if (menuIndices[i] != stage) continue;
            return true;
        }
        return false;
    }

    /**
     * Returns the first stage in a meal group, or -1 when there is none.
     */
    private static int indexOfStage(int group) {
        // First stage whose mealFlagsMap entry equals the group: group 0 gives 0 and group 1 gives
        // 12.
        for (int i = 0; i < 19; ++i) {
            if (mealFlagsMap[i] != group) continue;
            return i;
        }
        return -1;
    }
}
