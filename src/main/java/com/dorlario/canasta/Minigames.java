/*
 * Hosts a mini-games screen in which a menu (linearMain) and three game frames share one layout,
 * and switches between them with paired slide animations rather than separate activities. onCreate
 * inflates the layout, sizes the views from the screen width through scale, binds the click
 * handlers and builds the three game objects. It can also jump straight into one game from the
 * "GameType" extra. Hi-Lo and scratch card cost one diamond unless GamePreferences reports saved
 * progress, up/down needs 100 coins, and a shortfall routes to CoinMarket. Game state is saved
 * when a game frame is closed, stopped or destroyed, and onResume refreshes balances and play
 * labels from GamePreferences.
 */
package com.dorlario.canasta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import popup2.AdCompletionListener;
import popup2.CoinsConverterDialog;

import utility.GamePreferences;
import utility.TextViewOutline;
import utility.AppUtils;
import utility.SoundManager;
import utility.ItemCatalog;

/**
 * Handles every menu, play, image and close tap itself through onClick; the two currency buttons
 * use the separate gameButtonClickListener.
 */
public class Minigames extends Activity implements View.OnClickListener {
	/**
	 * Created in onCreate after setContentView; onDestroy treats a null value here as the sign
	 * that onCreate returned early.
	 */
	HiLoGame hiLoGame ;
	ScratchCardScreen scratchCardGame ;
	CanastaBoard upDownGame ;
	/**
	 * Set to true only in openUpDown when the coin balance is at least 100; nothing in this class
	 * sets it back to false.
	 */
	public static boolean isUpDownUnlocked = false;
	/**
	 * Debounce timestamp shared by onClick, gameButtonClickListener and the coins dialog callback,
	 * so a tap on any of them also blocks the others for the next window.
	 */
	private long lastClickTime = 0;

	/**
	 * Values compared against the "GameType" intent extra in onCreate to open one game directly.
	 */
	public static int TYPE_HILO = 1, TYPE_SCRATCH = 2, TYPE_UPDOWN = 3;

	/**
	 * Listener for the two currency buttons; it uses a longer 700 ms debounce than onClick's 500
	 * ms.
	 */
	View.OnClickListener gameButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores taps arriving less than 700 ms after the previous accepted tap, so a double
			// tap cannot open CoinMarket twice.
			if (SystemClock.elapsedRealtime() - lastClickTime < 700) {
				return;
			}
			lastClickTime = SystemClock.elapsedRealtime();

			SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);

			// The two checks are independent ifs comparing the tapped view with the looked-up
			// views; img_d opens the store with IsCoinsStore false and img_c with true, both with
			// showads true.
			if (v == findViewById(R.id.img_d))
				launchCoinMarket(CoinMarket.class, false, true);
			if (v == findViewById(R.id.img_c))
				launchCoinMarket(CoinMarket.class, true, true);
		}
	};

	/**
	 * Sizes every view from the same scale factor and derives widths and margins from each height
	 * by fixed ratios, keeping aspect ratios on every screen. It must run after setContentView
	 * because each step looks views up in the inflated layout. It also sets the initial currency
	 * texts and play labels that onResume later refreshes.
	 */
	@SuppressLint("WrongViewCast")
	private void scaleViews() {

		TextView txtTitle = findViewById(R.id.textMiniGame);
		txtTitle.setTypeface(AppUtils.typeface);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(26));

		FrameLayout.LayoutParams frmD = (FrameLayout.LayoutParams) findViewById(R.id.txt_d).getLayoutParams();
		frmD.height = scale(36);
		// Width and margin follow the scaled height with truncating integer math; for example, a
		// height of 64 gives a width of 64*110/36 = 195 and a left margin of 64*10/36 = 17.
		frmD.width = frmD.height * 110 / 36;
		frmD.leftMargin = frmD.height * 10 / 36;

		ConstraintLayout.LayoutParams linearMain = (ConstraintLayout.LayoutParams)findViewById(R.id.linearMain).getLayoutParams();
		linearMain.height = scale(260);
		linearMain.width = linearMain.height * 600/260;

		// Moves the menu block slightly above centre once the tutorial has been shown; otherwise
		// it keeps the bias the layout declares.
		if(GamePreferences.isTutorialShown()){
			linearMain.verticalBias = 0.4f;
		}
		TextView txtHilo = findViewById(R.id.tvHilo);
		LinearLayout.LayoutParams tvHilo = (LinearLayout.LayoutParams) findViewById(R.id.tvHilo).getLayoutParams();
		tvHilo.height = scale(30);
		tvHilo.bottomMargin = tvHilo.height*5/30;
		txtHilo.setTypeface(AppUtils.typeface);
		txtHilo.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));

		TextView tvScratch = findViewById(R.id.tvScratch);
		LinearLayout.LayoutParams tvScratchLL = (LinearLayout.LayoutParams) findViewById(R.id.tvScratch).getLayoutParams();
		tvScratchLL.height = scale(30);
		tvScratchLL.bottomMargin = tvScratchLL.height*5/30;
		tvScratch.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));
		tvScratch.setTypeface(AppUtils.typeface);

		TextView tvUpDown = findViewById(R.id.tv7UpDown);
		LinearLayout.LayoutParams tvupdownLL = (LinearLayout.LayoutParams) findViewById(R.id.tv7UpDown).getLayoutParams();
		tvupdownLL.height = scale(30);
		tvupdownLL.bottomMargin = tvupdownLL.height*5/30;
		tvUpDown.setTypeface(AppUtils.typeface);
		tvUpDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));

		// All three game images get the same 165 unit height with a 142:165 width ratio.
		LinearLayout.LayoutParams imgHiLoLL = (LinearLayout.LayoutParams) findViewById(R.id.imgHilo).getLayoutParams();
		imgHiLoLL.height = scale(165);
		imgHiLoLL.width = imgHiLoLL.height * 142/165;

		LinearLayout.LayoutParams imgSCLL = (LinearLayout.LayoutParams) findViewById(R.id.imgScratch).getLayoutParams();
		imgSCLL.height = scale(165);
		imgSCLL.width = imgSCLL.height * 142/165;

		LinearLayout.LayoutParams img7UpDnLL = (LinearLayout.LayoutParams) findViewById(R.id.img7UpDown).getLayoutParams();
		img7UpDnLL.height = scale(165);
		img7UpDnLL.width = img7UpDnLL.height * 142/165;

		((TextView) findViewById(R.id.txt_d)).setText(AppUtils.formatCompact( true, GamePreferences.getDiamondCount()));
		TextView txt_d = findViewById(R.id.txt_d);
		txt_d.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(18));
		txt_d.setTypeface(AppUtils.typeface);

		FrameLayout.LayoutParams frmC = (FrameLayout.LayoutParams) findViewById(R.id.txt_c).getLayoutParams();
		frmC.height = scale(36);
		frmC.width = frmC.height * 110 / 36;
		frmC.leftMargin = frmC.height * 10 / 36;

		
		((TextView) findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(true,GamePreferences.getCoins()));
		TextView txt_c = findViewById(R.id.txt_c);
		txt_c.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(18));
		txt_c.setTypeface(AppUtils.typeface);

		ConstraintLayout.LayoutParams frameD = (ConstraintLayout.LayoutParams)findViewById(R.id.frm_d).getLayoutParams();
		frameD.height = scale(38);
		frameD.width = frameD.height * 129/38;
		// A negative ratio yields a negative top margin, and the integer division truncates toward
		// zero, so a height of 64 gives 64*-7/38 = -11.
		frameD.topMargin = frameD.height * -7 / 38;
		frameD.bottomMargin = frameD.height * 2 / 38;

		txt_d = findViewById(R.id.txt_d);
		txt_c.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(18));
		txt_c.setTypeface(AppUtils.typeface);
		

		((TextView) findViewById(R.id.txt_playhilo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(16));
		((TextView) findViewById(R.id.txt_playhilo)).setTypeface(AppUtils.typeface);
		((TextView) findViewById(R.id.txt_playhilo)).setPadding(0, 0, 0, scale(3));
		
		((TextView) findViewById(R.id.txt_playsc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(16));
		((TextView) findViewById(R.id.txt_playsc)).setTypeface(AppUtils.typeface);
		((TextView) findViewById(R.id.txt_playsc)).setPadding(0, 0, 0, scale(3));
		((TextView) findViewById(R.id.textPlayUpDown)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(16));
		((TextView) findViewById(R.id.textPlayUpDown)).setTypeface(AppUtils.typeface);
		((TextView) findViewById(R.id.textPlayUpDown)).setPadding(0, 0, 0, scale(3));

		LinearLayout.LayoutParams txt_dimond = (LinearLayout.LayoutParams) findViewById(R.id.txt_dimond).getLayoutParams();
		txt_dimond.height = scale(16);
		txt_dimond.width = txt_dimond.height * 18/16;
		txt_dimond.leftMargin = txt_dimond.height * 4/16;

		LinearLayout.LayoutParams txt_dimondsc = (LinearLayout.LayoutParams) findViewById(R.id.txt_dimondsc).getLayoutParams();
		txt_dimondsc.height = scale(16);
		txt_dimondsc.width = txt_dimondsc.height * 18/16;
		txt_dimondsc.leftMargin = txt_dimondsc.height * 4/16;

		// With saved Hi-Lo progress the button reads Resume and the diamond price icon is hidden,
		// matching openHiLo, which skips the diamond check in that case.
		if(GamePreferences.isMinigamesSaved()) {
			((TextView) findViewById(R.id.txt_playhilo)).setText(" Resume ");
			((ImageView) findViewById(R.id.txt_dimond)).setVisibility(View.GONE);
		}
		else{
			((TextView) findViewById(R.id.txt_playhilo)).setText(" Play for 1 ");
			((ImageView) findViewById(R.id.txt_dimond)).setVisibility(View.VISIBLE);
		}

		// Same Resume versus price rule for the scratch card, keyed on the scratched flag that
		// openScratchCard also checks.
		if(GamePreferences.isScratchedFlag()) {
			((TextView) findViewById(R.id.txt_playsc)).setText(" Resume ");
			((ImageView) findViewById(R.id.txt_dimondsc)).setVisibility(View.GONE);
		} else{
			((TextView) findViewById(R.id.txt_playsc)).setText(" Play for 1 ");
			((ImageView) findViewById(R.id.txt_dimondsc)).setVisibility(View.VISIBLE);
		}

		LinearLayout.LayoutParams play_hilo = (LinearLayout.LayoutParams) findViewById(R.id.play_hilo).getLayoutParams();
		play_hilo.height = scale(48);
		play_hilo.width = play_hilo.height * 121/48;
		play_hilo.topMargin = play_hilo.height * 10/48;

		LinearLayout.LayoutParams play_shere = (LinearLayout.LayoutParams) findViewById(R.id.play_shere).getLayoutParams();
		play_shere.height = scale(48);
		play_shere.width = play_shere.height * 121/48;
		play_shere.topMargin = play_shere.height * 10/48;

		LinearLayout.LayoutParams play_updown = (LinearLayout.LayoutParams) findViewById(R.id.play_up_down).getLayoutParams();
		play_updown.height = scale(48);
		play_updown.width = play_updown.height * 121/48;
		play_updown.topMargin = play_updown.height * 10/48;

		ConstraintLayout.LayoutParams btnClose = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClose).getLayoutParams();
		btnClose.height = scale(49);
		btnClose.width = btnClose.height;

		ConstraintLayout.LayoutParams frameC = (ConstraintLayout.LayoutParams)findViewById(R.id.frm_c).getLayoutParams();
		frameC.height = scale(36);
		frameC.width = frameC.height * 129 / 36;
		frameC.topMargin = frameC.height * 2 / 36;

		// btn_over is wired here rather than in bindClickListeners; onClick handles it by
		// returning from Hi-Lo to the menu.
		findViewById(R.id.btn_over).setOnClickListener(this);

	}

	/**
	 * Converts a design size into pixels as screenWidth * size / adjustedHeight, multiplying first
	 * so that integer division loses as little as possible; for example, width 1920 and adjusted
	 * height 1080 give scale(36) = 1920*36/1080 = 64.
	 */
	private int scale(int size) {
		return (AppUtils.getInstance().screenWidth * size) / AppUtils.getInstance().getAdjustedHeight();
	}

	/**
	 * Opens Hi-Lo only if the player has at least one diamond or has saved progress; otherwise it
	 * opens CoinMarket with IsCoinsStore false and showads false.
	 */
	private void openHiLo() {
		SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
		if(GamePreferences.getDiamondCount() < 1 && !GamePreferences.isMinigamesSaved()){
			launchCoinMarket(CoinMarket.class, false, false);
		}else {
			// frmHilo is made visible when the game opens and hidden again in the btn_over
			// handler.
			findViewById(R.id.frmHilo).setVisibility(View.VISIBLE);
			Animation move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_intoright);
			findViewById(R.id.linearMain).startAnimation(move);
			// The menu stays visible until its exit animation ends and only then becomes GONE, so
			// the slide-out stays on screen.
			move.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					findViewById(R.id.linearMain).setVisibility(View.GONE);
				}
			});
			// The game is started before its frame slides in; the frame itself becomes visible
			// when the entry animation starts.
			hiLoGame.startGame();
			((TextViewOutline) findViewById(R.id.textMiniGame)).setText(" HI - LO ");
			move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_outfromleft);
			findViewById(R.id.frm_hilo).startAnimation(move);
			move.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					findViewById(R.id.frm_hilo).setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {

				}
			});

		}
	}

	/**
	 * Mirrors openHiLo for the scratch card: it charges nothing here, requires a diamond unless
	 * the scratched flag is set, and resets the card before its frame slides in.
	 */
	private void openScratchCard() {
		SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
		if(GamePreferences.getDiamondCount() < 1 && !GamePreferences.isScratchedFlag()){
			launchCoinMarket(CoinMarket.class, false, false);
		}else {
			Animation move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_intoright);
			findViewById(R.id.linearMain).startAnimation(move);
			move.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					findViewById(R.id.linearMain).setVisibility(View.GONE);
				}
			});
			scratchCardGame.resetGame();
			((TextViewOutline) findViewById(R.id.textMiniGame)).setText("  Scratch card  ");
			move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_outfromleft);
			findViewById(R.id.frm_scratch_card).startAnimation(move);
			move.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					findViewById(R.id.frm_scratch_card).setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {

				}
			});
		}
	}


	/**
	 * Opens up/down only when the coin balance is at least 100. Unlike the other two games, its
	 * frame is made visible at once rather than from the animation start, and it uses the
	 * intoright and outfromleft animations instead of the m_ variants.
	 */
	private void openUpDown() {
		SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
		if(GamePreferences.getCoins() >= 100) {

			isUpDownUnlocked = true;
			Animation move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intoright);
			findViewById(R.id.linearMain).startAnimation(move);
			move.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					findViewById(R.id.linearMain).setVisibility(View.GONE);
				}
			});
			upDownGame.startGame();
			((TextViewOutline) findViewById(R.id.textMiniGame)).setText("  7 up/down  ");
			move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.outfromleft);
			findViewById(R.id.frm_updown).startAnimation(move);
			findViewById(R.id.frm_updown).setVisibility(View.VISIBLE);
			move.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {

				}
			});

		} else {
			// When coins are short, asks ItemCatalog how many diamonds correspond to the 100-coin
			// target; a positive count builds a CoinsConverterDialog carrying that count, and
			// otherwise the coin store opens directly.
			long requiredCoinToUnlockTheGame = 100L;
			int requiredDiamondCount = ItemCatalog.countStepsToTarget(requiredCoinToUnlockTheGame);

			if(requiredDiamondCount > 0) {
				new CoinsConverterDialog(this)
						.setDiamondCount(requiredDiamondCount)
						.setCloseListener(new AdCompletionListener() {
							@Override
							public void onComplete() {
								// The dialog's close callback shares the 500 ms debounce and
								// lastClickTime with onClick before opening the coin store.
								if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
									return;
								}
								lastClickTime = SystemClock.elapsedRealtime();
								startActivity(new Intent(Minigames.this, CoinMarket.class).putExtra("IsCoinsStore", true));
								overridePendingTransition(R.anim.outfromleft, 0);
							}
						});
			} else {
				startActivity(new Intent(this, CoinMarket.class).putExtra("IsCoinsStore", true));
				overridePendingTransition(R.anim.outfromleft, 0);
			}
		}
	}

	/**
	 * Both the play button and the image of each game route to the same open method through
	 * onClick; the currency buttons get the separately debounced listener.
	 */
	private void bindClickListeners() {
		findViewById(R.id.btnClose).setOnClickListener(this);

		findViewById(R.id.play_hilo).setOnClickListener(this);
		findViewById(R.id.imgHilo).setOnClickListener(this);

		findViewById(R.id.play_shere).setOnClickListener(this);
		findViewById(R.id.imgScratch).setOnClickListener(this);

		findViewById(R.id.play_up_down).setOnClickListener(this);
		findViewById(R.id.img7UpDown).setOnClickListener(this);


		findViewById(R.id.img_d).setOnClickListener(gameButtonClickListener);
		findViewById(R.id.img_c).setOnClickListener(gameButtonClickListener);

	}


	/**
	 * Read from the "GameType" extra in onCreate, defaulting to 0, which matches none of the TYPE
	 * constants.
	 */
	int gameType;

	/**
	 * Compares the process id stored in GamePreferences with the current one; a stored 0 skips the
	 * check. On a mismatch it finishes every activity in the task, starts Splash and returns true,
	 * so callers must stop their own setup at once.
	 */
	public boolean restartIfProcessChanged() {
		if (GamePreferences.getProcessId() != 0) {
			if (GamePreferences.getProcessId() != Process.myPid()) {
				Log.d("__MiniGames Activity__", "MyPIDisChanged: ---------------------->");
				finishAffinity();
				startActivity(new Intent(getApplicationContext(), Splash.class));
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the given activity with the IsCoinsStore and showads extras, sliding it in with
	 * outfromleft and giving this screen no exit animation.
	 */
	public void launchCoinMarket(Class<?> cls, boolean iscoinpurchases, boolean showads) {
		Intent intent = new Intent(getApplicationContext(), cls);
		intent.putExtra("IsCoinsStore", iscoinpurchases);
		intent.putExtra("showads", showads);
		startActivity(intent);
		overridePendingTransition(R.anim.outfromleft, 0);
	}

	/**
	 * Only the system UI flags depend on API 19; the display cutout mode is set separately on API
	 * 28 and above even when the flag block is skipped.
	 */
	public void enableFullScreen() {
		// This snippet hides the system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final View decor = getWindow().getDecorView();
			// Set the content to appear under the system bars so that the
			// content doesn't resize when the system bars hide and show.
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			// When the system bars come back (the FULLSCREEN bit is cleared), the listener
			// immediately reapplies the same immersive flags.
			decor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

						decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_FULLSCREEN
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
						}
					}
				}
			});
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
		}
	}

	@Override
	public void onClick(View v) {
		// Shared 500 ms debounce for all taps routed here; a tap inside the window is dropped
		// entirely, including close taps.
		if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		// Close acts on whichever screen is showing, checked in the order menu, Hi-Lo, scratch
		// card, up/down. From the menu it finishes the activity; from a game it saves that game,
		// slides the menu back and calls onResume to refresh balances and labels.
		if (v == findViewById(R.id.btnClose)) {
			SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
			if (findViewById(R.id.linearMain).getVisibility() == View.VISIBLE) {
				finish();
				overridePendingTransition(0, R.anim.intoright);
			} else if (findViewById(R.id.frm_hilo).getVisibility() == View.VISIBLE) {
				// Hi-Lo state is saved before the frame animates out, so progress is stored even
				// if the animation never completes.
				hiLoGame.saveState();
				Animation move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_intoright);
				findViewById(R.id.frm_hilo).startAnimation(move);
				move.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						findViewById(R.id.frm_hilo).setVisibility(View.GONE);
					}
				});
				((TextViewOutline) findViewById(R.id.textMiniGame)).setText(" MINI GAMES ");
				move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_outfromleft);
				findViewById(R.id.linearMain).startAnimation(move);
				move.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						findViewById(R.id.linearMain).setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {

					}
				});
				onResume();
			} else if (findViewById(R.id.frm_scratch_card).getVisibility() == View.VISIBLE) {
				Animation move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_intoright);
				findViewById(R.id.frm_scratch_card).startAnimation(move);
				move.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						findViewById(R.id.frm_scratch_card).setVisibility(View.GONE);
					}
				});
				// Only the scratch card calls saveCoins; the up/down branch below saves nothing.
				scratchCardGame.saveCoins();
				((TextViewOutline) findViewById(R.id.textMiniGame)).setText(" MINI GAMES ");
				move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_outfromleft);
				findViewById(R.id.linearMain).startAnimation(move);
				move.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						findViewById(R.id.linearMain).setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {

					}
				});
				onResume();
			} else if (findViewById(R.id.frm_updown).getVisibility() == View.VISIBLE) {
				Animation move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_intoright);
				findViewById(R.id.frm_updown).startAnimation(move);
				// Up/down's frame becomes GONE at once instead of at the end of its exit animation
				// as the other two frames do.
				findViewById(R.id.frm_updown).setVisibility(View.GONE);
				move.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});
				((TextViewOutline) findViewById(R.id.textMiniGame)).setText(" MINI GAMES ");
				move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.outfromleft);
				findViewById(R.id.linearMain).startAnimation(move);
				move.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						findViewById(R.id.linearMain).setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {

					}
				});
				onResume();
			}
		} else if(v == findViewById(R.id.play_hilo)) {
			openHiLo();
		}else if(v == findViewById(R.id.play_shere)) {
			openScratchCard();
		} else if(v == findViewById(R.id.play_up_down)) {
			openUpDown();
		} else if(v == findViewById(R.id.imgHilo)) {
			openHiLo();
		}else if(v == findViewById(R.id.imgScratch)) {
			openScratchCard();
		}else if(v == findViewById(R.id.img7UpDown)) {
			openUpDown();
		} else if(v == findViewById(R.id.btn_over)) {
			findViewById(R.id.btn_low).setClickable(true);
			findViewById(R.id.btn_high).setClickable(true);
			findViewById(R.id.btnClose).setClickable(true);
			findViewById(R.id.frm_stover).setVisibility(View.GONE);
			findViewById(R.id.frmHilo).setVisibility(View.GONE);
			Animation move = AnimationUtils.loadAnimation(this, R.anim.m_intoright);
			findViewById(R.id.frm_hilo).startAnimation(move);
			move.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					findViewById(R.id.frm_hilo).setVisibility(View.GONE);
				}
			});
			((TextViewOutline) findViewById(R.id.textMiniGame)).setText(" MINI GAMES ");
			move = AnimationUtils.loadAnimation(this, R.anim.m_outfromleft);
			findViewById(R.id.linearMain).startAnimation(move);
			move.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					findViewById(R.id.linearMain).setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {

				}
			});
			onResume();
		}
	}

	/**
	 * Left empty, so the back button does nothing; leaving this screen goes through btnClose.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// On API 26 only, applies the Transparen11 style to the theme before super.onCreate and
		// setContentView, so that it is in effect when the layout is inflated.
		if (android.os.Build.VERSION.SDK_INT == 26) {
			getTheme().applyStyle(R.style.Transparen11, true);
		}

		super.onCreate(savedInstanceState);
		// Returns before any view or game object exists when the process changed; hiLoGame then
		// stays null, which onDestroy checks.
		if (restartIfProcessChanged()) {
			return;
		}
		// Keeps the screen on while this activity is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		enableFullScreen();
		setContentView(R.layout.layout_mingames);
		gameType = getIntent().getIntExtra("GameType", 0);

		// scaleViews and bindClickListeners both need the inflated layout, so they must follow
		// setContentView.
		scaleViews();

		bindClickListeners();


		// The game objects are built before the gameType branch below, which calls startGame or
		// resetGame on them.
		hiLoGame = new HiLoGame(this);
		scratchCardGame =  new ScratchCardScreen(this);
		upDownGame = new CanastaBoard(this);

		// A GameType of 1, 2 or 3 shows that game's frame with no animation and hides the menu and
		// the other frames; any other value leaves the visibilities as declared in the layout.
		if(gameType == TYPE_HILO) {
			((TextViewOutline) findViewById(R.id.textMiniGame)).setText(" HI - LO ");
			findViewById(R.id.linearMain).setVisibility(View.GONE);
			findViewById(R.id.frm_hilo).setVisibility(View.VISIBLE);
			findViewById(R.id.frm_scratch_card).setVisibility(View.GONE);
			findViewById(R.id.frm_updown).setVisibility(View.GONE);
			hiLoGame.startGame();
		}else if(gameType == TYPE_SCRATCH) {
			((TextViewOutline) findViewById(R.id.textMiniGame)).setText("  Scratch card  ");
			findViewById(R.id.linearMain).setVisibility(View.GONE);
			findViewById(R.id.frm_hilo).setVisibility(View.GONE);
			findViewById(R.id.frm_scratch_card).setVisibility(View.VISIBLE);
			findViewById(R.id.frm_updown).setVisibility(View.GONE);
			scratchCardGame.resetGame();
		}else if(gameType == TYPE_UPDOWN) {
			((TextViewOutline) findViewById(R.id.textMiniGame)).setText("  7 up/down ");
			findViewById(R.id.linearMain).setVisibility(View.GONE);
			findViewById(R.id.frm_hilo).setVisibility(View.GONE);
			findViewById(R.id.frm_scratch_card).setVisibility(View.GONE);
			findViewById(R.id.frm_updown).setVisibility(View.VISIBLE);
			upDownGame.startGame();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A null hiLoGame means onCreate stopped at the process check, so the views and game
		// objects were never created.
		if (hiLoGame == null) {
			return;
		}
		// Saves whichever game frame is visible, checking the scratch card before Hi-Lo; up/down
		// and the menu save nothing.
		if (findViewById(R.id.frm_scratch_card).getVisibility() == View.VISIBLE) {
			scratchCardGame.saveCoins();
		} else if (findViewById(R.id.frm_hilo).getVisibility() == View.VISIBLE) {
			hiLoGame.saveState();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("WrongViewCast")
	@Override
	protected void onResume() {
		super.onResume();
		// The same process check as onCreate; on a mismatch the balances and labels are not
		// refreshed.
		if (restartIfProcessChanged()) {
			return;
		}
		
		
		((TextView) findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(true,GamePreferences.getCoins()));	
		((TextView) findViewById(R.id.txt_d)).setText(AppUtils.formatCompact(true, GamePreferences.getDiamondCount()));
		
		// Recomputes the Resume or price labels because progress flags can change while another
		// activity is in front or after a game closes.
		if(GamePreferences.isScratchedFlag()){
			((TextView) findViewById(R.id.txt_playsc)).setText(" Resume ");	
			((ImageView) findViewById(R.id.txt_dimondsc)).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.txt_playsc)).setText(" Play for 1 ");
			((ImageView) findViewById(R.id.txt_dimondsc)).setVisibility(View.VISIBLE);
		}

		
		if(GamePreferences.isMinigamesSaved()) {
			((TextView) findViewById(R.id.txt_playhilo)).setText(" Resume ");	
			((ImageView) findViewById(R.id.txt_dimond)).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.txt_playhilo)).setText(" Play for 1 ");
			((ImageView) findViewById(R.id.txt_dimond)).setVisibility(View.VISIBLE);
		}
		
		// Background music is resumed on every resume, including the direct onResume calls made
		// from onClick.
		SoundManager.getInstance(this).resumeBackgroundMusic();

		// Tags each of the five sc views with a string equal to its id name on every resume.
		findViewById(R.id.sc1).setTag("sc1");
		findViewById(R.id.sc2).setTag("sc2");
		findViewById(R.id.sc3).setTag("sc3");
		findViewById(R.id.sc4).setTag("sc4");
		findViewById(R.id.sc5).setTag("sc5");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Same visible-frame save rule as onDestroy, applied whenever the activity leaves the
		// foreground.
		if(findViewById(R.id.frm_scratch_card).getVisibility() == View.VISIBLE)
			            scratchCardGame.saveCoins();
			  else if(findViewById(R.id.frm_hilo).getVisibility() == View.VISIBLE)
				  hiLoGame.saveState();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the immersive flags and cutout mode each time the window regains focus, after
		// dialogs or other activities may have shown the system bars.
		if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
			}
		}
	}

}
