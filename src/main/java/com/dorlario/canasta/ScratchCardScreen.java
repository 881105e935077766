/*
 * Runs a five-card scratch game on the views of a host activity. Each round draws four distinct
 * prizes from the multiples of 500 between 500 and 9500, adds one zero prize, and pairs them in
 * ascending order with artwork types 0 to 4. It then shuffles the pairs into the static list and
 * paints one bitmap per card. resetGame and a play_scratch click both build a round and then call
 * layoutViews, which sizes the views, draws the cards and attaches reveal listeners. When any card
 * passes 70 percent scratched, all five are revealed and a matching card credits its prize once;
 * setupCoinViews and animateCoins then fly coin chips to the coin label.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.handler.DelayedRunner;
import app.notification.NotificationToaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import utility.AppUtils;
import utility.GamePreferences;
import utility.ScratchImageView;
import utility.SoundManager;

/**
 * Extends Activity, but every view lookup goes through the activity passed to the constructor, so
 * that activity's layout must contain all the ids used here.
 */
public class ScratchCardScreen extends Activity implements View.OnClickListener {

	/**
	 * Stores the host activity that every other method reads views and resources from, so it must
	 * be set before any of them run.
	 */
	public ScratchCardScreen(Activity act) {
		activity = act;
	}

	/**
	 * Scales a design unit by screenWidth over the adjusted height in integer math, multiplying
	 * first so small values are not truncated to zero. Example: width 1080 and adjusted height
	 * 1920 give scale(36) = 38880 / 1920 = 20.
	 */
	private int scale(int dp) {
		return (AppUtils.getInstance().screenWidth * dp) / AppUtils.getInstance().getAdjustedHeight();
	}

	/**
	 * Pool of candidate prizes, filled with 500 to 9500 in steps of 500 (19 values). Each value
	 * drawn is removed, so no prize repeats within a round.
	 */
	public ArrayList<Integer> amount = new ArrayList<Integer>();
	/**
	 * The four drawn prizes plus a zero, sorted ascending before they are paired with types.
	 */
	ArrayList<Integer> amounts = new ArrayList<Integer>();
	/**
	 * Artwork types 0 to 4, paired by position with the sorted amounts, so the zero prize always
	 * gets type 0 and the largest prize gets type 4.
	 */
	ArrayList<Integer> type = new ArrayList<Integer>();
	Activity activity;
	ScratchImageView firstImage, secondImage, thirdImage, fourthImage, fifthImage;
	/**
	 * Insertion-ordered map from prize to type. Keys stay distinct because prizes are drawn
	 * without replacement and the pool never contains zero.
	 */
	Map<Integer, Integer> earn = new LinkedHashMap<Integer, Integer>();
	/**
	 * Counts how often the play button was scheduled to reappear, so only the first card to cross
	 * the reveal threshold schedules it in a round.
	 */
	int oneTime = 0;

	ArrayList<ImageView> chips = new ArrayList<ImageView>();
	/**
	 * Per-chip burst offsets, seven entries to match the seven chips that setupCoinViews creates.
	 * animateCoins multiplies each by 5 before scaling, so chip 2 moves scale(125) right and
	 * scale(50) down.
	 */
	int xChip[] = { 10, 10, 25, -10, -18, -10, 5 };
	int yChip[] = { 5, -5, 10, -8, 5, 15, 15 };
	/**
	 * Shuffled prize/type entries. Index i is drawn on card sc(i+1), and the listener of that card
	 * reads the same index.
	 */
	public static List<Map.Entry<Integer, Integer>> list;
	/**
	 * Compared with each card's tag before a payout. Each round resets it to "null", which matches
	 * no card tag.
	 */
	public static String TAG = "null";
	/**
	 * Time of the last accepted click or play-button reappearance, used by the 600 ms debounce in
	 * onClick.
	 */
	private long cTime = 0;
	/**
	 * Coin total shown before the latest payout; the label count-up animation starts from this
	 * value.
	 */
	long preTime = GamePreferences.getCoins();
	/**
	 * Set on the first payout of a round so later reveal callbacks cannot credit coins again.
	 * onClick clears it when play is pressed.
	 */
	boolean isGiven = false;

	/**
	 * Builds two animator sets per chip: a 300 ms burst inserted at the front and a 700 ms flight
	 * to the coin label appended at the end. With seven chips, indices 0 to 6 are bursts for chips
	 * 6 down to 0, and indices 7 to 13 are flights for chips 0 to 6. All sets start together.
	 */
	void animateCoins() {
		final int[] arr = new int[2];
		final ArrayList<AnimatorSet> anim = new ArrayList<AnimatorSet>();
		// Window position of the coin label, which is the target of every flight.
		activity.findViewById(R.id.txt_c).getLocationInWindow(arr);
		for (int i = 0; i < chips.size(); i++) {
			ImageView image = chips.get(i);
			ObjectAnimator animX = ObjectAnimator.ofFloat(image, View.X, image.getX() + scale(xChip[i] * 5));
			ObjectAnimator animY = ObjectAnimator.ofFloat(image, View.Y, image.getY() + scale(yChip[i] * 5));
			AnimatorSet forward = new AnimatorSet();
			forward.playTogether(animX, animY);
			forward.setDuration(300);
			// Inserting at the front and appending at the back splits the list into bursts first
			// and flights second, which the index checks in the end listener rely on.
			anim.add(0, forward);
			animX = ObjectAnimator.ofFloat(image, View.X, arr[0]);
			animY = ObjectAnimator.ofFloat(image, View.Y, arr[1]);
			AnimatorSet backward = new AnimatorSet();
			backward.playTogether(animX, animY);
			backward.setDuration(700);
			backward.setInterpolator(new AnticipateInterpolator(1.5f));
			// Staggers the flights by 50 ms per chip, so chip 6 leaves 300 ms after chip 0.
			backward.setStartDelay(i * 50);
			anim.add(backward);
		}

		final int size = anim.size();
		for (int i = 0; i < anim.size(); i++) {
			anim.get(i).start();
			final int index = i;
			anim.get(i).addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Index 0 is the burst of the last chip, which ends after 300 ms. Its end
					// starts a one-second count-up of the label from preTime to the stored total.
					// preTime is then advanced so the next payout counts up from the new total.
					if (index == 0) {
						ValueAnimator ani = new ValueAnimator();
						ani.setObjectValues((int) preTime, (int) GamePreferences.getCoins());
						ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								long p = (int) animation.getAnimatedValue();
								TextView lbl = activity.findViewById(R.id.txt_c);
								lbl.setText("" + AppUtils.formatCompact(true, p));
							}
						});
						ani.setDuration(1000);
						ani.start();
						preTime = GamePreferences.getCoins();
					}

					// Only flight sets reach this branch, and each hides its own chip once it
					// lands. Example: with size 14, index 9 hides chip 2.
					if (index >= size / 2)
						chips.get(index - (size / 2)).setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Copies the saved-game flag into the scratch flag, then tags the cards sc1 to sc5 so they can
	 * be matched against TAG.
	 */
	public void tagScratchCards() {
		if (GamePreferences.isScratchGameSaved()) {
			GamePreferences.setScratchFlag(true);

		} else {

			GamePreferences.setScratchFlag(false);

		}
		((ScratchImageView) activity.findViewById(R.id.sc1)).setTag("sc1");
		((ScratchImageView) activity.findViewById(R.id.sc2)).setTag("sc2");
		((ScratchImageView) activity.findViewById(R.id.sc3)).setTag("sc3");
		((ScratchImageView) activity.findViewById(R.id.sc4)).setTag("sc4");
		((ScratchImageView) activity.findViewById(R.id.sc5)).setTag("sc5");

	}

	/**
	 * Starts the given screen with two boolean extras and a slide-in transition on the host
	 * activity.
	 */
	public void openScreen(Class<?> cls, boolean isCoins, boolean isSC) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("IsCoinsStore", isCoins);
		intent.putExtra("showads", isSC);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.outfromleft, 0);
	}

	public DelayedRunner gameHandler;

	/**
	 * Sizes the views, paints the cards from the static list, and installs a reveal listener on
	 * each card. The list must already hold five entries, so a round must be built before this
	 * runs.
	 */
	public void layoutViews() {
		activity.findViewById(R.id.play_scratch).setOnClickListener(this);
		// Tuto Logic
		if (GamePreferences.isTutorialShown()) {
			ConstraintLayout.LayoutParams pr = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.ll_scratch)
					.getLayoutParams();
			pr.verticalBias = 0.3f;
		}

		// Coin frame: height is scale(36), width keeps a 129:36 ratio, and the top margin is 2/36
		// of the height. Example: height 20 gives width 71 and margin 1.
		int hg = scale(36);
		int wd = (hg * 129) / 36;
		int mTop = (hg * 2) / 36;
		ConstraintLayout.LayoutParams lpParent = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.frm_c)
				.getLayoutParams();
		lpParent.height = hg;
		lpParent.width = wd;
		lpParent.topMargin = mTop;

		TextView lbl = activity.findViewById(R.id.txt_c);
		lbl.setText("" + AppUtils.formatCompact(true, GamePreferences.getCoins()));

		// Diamond frame uses a 129:38 ratio. Its top margin of -7/38 of the height pulls it upward
		// toward the coin frame.
		hg = scale(38);
		wd = (hg * 129) / 38;
		mTop = (hg * -7) / 38;
		int btm = (hg * 2) / 38;
		ConstraintLayout.LayoutParams lpDParent = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.frm_d)
				.getLayoutParams();
		lpDParent.height = hg;
		lpDParent.width = wd;
		lpDParent.topMargin = mTop;
		lpDParent.bottomMargin = btm;

		TextView lblD = activity.findViewById(R.id.txt_d);
		lblD.setText(GamePreferences.getDiamondCount() + "");

		ConstraintLayout.LayoutParams lpClosePr = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.btnClose)
				.getLayoutParams();
		lpClosePr.height = lpClosePr.width = scale(49);

		// Cards keep a 115:150 ratio, and cards 2 to 5 get a left gap of 20/150 of the height.
		// Example: height 150 gives width 115 and gap 20.
		int sth = scale(150);
		int stw = (sth * 115) / 150;
		int leftMr = (sth * 20) / 150;
		LinearLayout.LayoutParams lpsc1 = (LinearLayout.LayoutParams) activity.findViewById(R.id.sc1).getLayoutParams();
		lpsc1.height = sth;
		lpsc1.width = stw;
		LinearLayout.LayoutParams lpsc2 = (LinearLayout.LayoutParams) activity.findViewById(R.id.sc2).getLayoutParams();
		lpsc2.height = sth;
		lpsc2.width = stw;
		lpsc2.leftMargin = leftMr;
		LinearLayout.LayoutParams lpsc3 = (LinearLayout.LayoutParams) activity.findViewById(R.id.sc3).getLayoutParams();
		lpsc3.height = sth;
		lpsc3.width = stw;
		lpsc3.leftMargin = leftMr;
		LinearLayout.LayoutParams lpsc4 = (LinearLayout.LayoutParams) activity.findViewById(R.id.sc4).getLayoutParams();
		lpsc4.height = sth;
		lpsc4.width = stw;
		lpsc4.leftMargin = leftMr;
		LinearLayout.LayoutParams lpsc5 = (LinearLayout.LayoutParams) activity.findViewById(R.id.sc5).getLayoutParams();
		lpsc5.height = sth;
		lpsc5.width = stw;
		lpsc5.leftMargin = leftMr;

		((ScratchImageView) activity.findViewById(R.id.sc1)).setCardSize(stw, sth);
		((ScratchImageView) activity.findViewById(R.id.sc2)).setCardSize(stw, sth);
		((ScratchImageView) activity.findViewById(R.id.sc3)).setCardSize(stw, sth);
		((ScratchImageView) activity.findViewById(R.id.sc4)).setCardSize(stw, sth);
		((ScratchImageView) activity.findViewById(R.id.sc5)).setCardSize(stw, sth);

		// Play button keeps a 121:48 ratio.
		hg = scale(48);
		wd = (hg * 121) / 48;
		ConstraintLayout.LayoutParams lpSc = (ConstraintLayout.LayoutParams) activity.findViewById(R.id.play_scratch)
				.getLayoutParams();
		lpSc.height = hg;
		lpSc.width = wd;

		// The size is applied in raw pixels, so the scaled value is used exactly as computed.
		int titleTxtSize = scale(14);
		((TextView) activity.findViewById(R.id.txt_playsc1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
		((TextView) activity.findViewById(R.id.txt_playsc1)).setTypeface(AppUtils.typeface);

		(activity.findViewById(R.id.txt_playsc1)).setPadding(0, 0, 0, scale(3));
		// Diamond icon next to the play label, 20:18 ratio, with a left margin of 4/18 of its
		// height.
		hg = scale(18);
		wd = (hg * 20) / 18;
		int leftMrR = (hg * 4) / 18;
		LinearLayout.LayoutParams lpsc18 = (LinearLayout.LayoutParams) activity.findViewById(R.id.txt_dimondsc1)
				.getLayoutParams();
		lpsc18.height = hg;
		lpsc18.width = wd;
		lpsc18.leftMargin = leftMrR;

		// Repaints all five cards for the current round before the listeners are attached.
		drawScratchCards(list);

		firstImage = activity.findViewById(R.id.sc1);
		firstImage.setTag("sc1");

		// Progress callbacks keep arriving past the threshold. isGiven and oneTime keep the payout
		// and the button scheduling to one each per round.
		firstImage.setRevealListener(new ScratchImageView.RevealListener() {
			@Override
			public void onRevealProgress(ScratchImageView img, float p) {
				GamePreferences.setScratchFlag(false);

				// At 70 percent scratched, every card is revealed, not only the one being
				// scratched.
				if (p >= 0.7) {

					((ScratchImageView) activity.findViewById(R.id.sc1)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc2)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc3)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc4)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc5)).reveal();
					// Index 0 matches sc1, because drawScratchCards paints list entry 0 onto sc1.
					int result = list.get(0).getKey();
					if (result != 0) {
						// Pays out only when the card carries a non-zero amount and TAG (set by the
						// card the user scratches) names this card. isGiven limits the payout to one
						// per round.
						if (TAG.equals("sc1")) {
							if (!isGiven) {
								isGiven = true;
								GamePreferences.setCoins(GamePreferences.getCoins() + result);
								setupCoinViews();
							}
						}
					}
					// Only the first threshold crossing in a round schedules the play button.
					// After one second it reappears and cTime is set, so clicks in the next 600 ms
					// are ignored.
					if (oneTime == 0) {
						oneTime++;
						// gameHandler is only created by resetGame. Until resetGame has run, the
						// button is not re-shown.
						if (gameHandler != null) {
							gameHandler.runDelayed(new Runnable() {

								@Override
								public void run() {
									cTime = SystemClock.elapsedRealtime();
									(activity.findViewById(R.id.play_scratch)).setVisibility(View.VISIBLE);

								}
							}, 1000);
						}

					}
				}
			}

			@Override
			public void onScratchStart(ScratchImageView img) {
			}
		});
		// Same flow as the first card, using list entry 1 and tag sc2.
		secondImage = activity.findViewById(R.id.sc2);
		secondImage.setRevealListener(new ScratchImageView.RevealListener() {
			@Override
			public void onRevealProgress(ScratchImageView img, float p) {
				GamePreferences.setScratchFlag(false);
				if (p >= 0.7) {
					((ScratchImageView) activity.findViewById(R.id.sc1)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc2)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc3)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc4)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc5)).reveal();
					int result = list.get(1).getKey();
					if (result != 0) {
						if (TAG.equals("sc2")) {
							if (!isGiven) {
								isGiven = true;
								GamePreferences.setCoins(GamePreferences.getCoins() + result);
								setupCoinViews();
							}
						}

					}
					if (oneTime == 0) {
						oneTime++;
						if (gameHandler != null) {
							gameHandler.runDelayed(new Runnable() {

								@Override
								public void run() {
									cTime = SystemClock.elapsedRealtime();
									(activity.findViewById(R.id.play_scratch)).setVisibility(View.VISIBLE);

								}
							}, 1000);
						}
					}
				}
			}

			@Override
			public void onScratchStart(ScratchImageView img) {

			}
		});
		// Same flow, using list entry 2 and tag sc3.
		thirdImage = activity.findViewById(R.id.sc3);
		thirdImage.setRevealListener(new ScratchImageView.RevealListener() {
			@Override
			public void onRevealProgress(ScratchImageView img, float p) {
				GamePreferences.setScratchFlag(false);
				if (p >= 0.7) {

					((ScratchImageView) activity.findViewById(R.id.sc1)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc2)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc3)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc4)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc5)).reveal();
					int result = list.get(2).getKey();
					if (result != 0) {
						if (TAG.equals("sc3")) {
							if (!isGiven) {
								isGiven = true;
								GamePreferences.setCoins(GamePreferences.getCoins() + result);
								setupCoinViews();
							}

						}
					}
					if (oneTime == 0) {
						oneTime++;
						if (gameHandler != null) {
							gameHandler.runDelayed(new Runnable() {

								@Override
								public void run() {
									cTime = SystemClock.elapsedRealtime();
									(activity.findViewById(R.id.play_scratch)).setVisibility(View.VISIBLE);

								}
							}, 1000);
						}
					}
				}

			}

			@Override
			public void onScratchStart(ScratchImageView img) {

			}
		});
		// Same flow, using list entry 3 and tag sc4.
		fourthImage = activity.findViewById(R.id.sc4);
		fourthImage.setRevealListener(new ScratchImageView.RevealListener() {
			@Override
			public void onRevealProgress(ScratchImageView img, float p) {
				GamePreferences.setScratchFlag(false);
				if (p >= 0.7) {
					((ScratchImageView) activity.findViewById(R.id.sc1)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc2)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc3)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc4)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc5)).reveal();
					int result = list.get(3).getKey();
					if (result != 0) {
						if (TAG.equals("sc4")) {
							if (!isGiven) {
								isGiven = true;
								GamePreferences.setCoins(GamePreferences.getCoins() + result);
								setupCoinViews();
							}

						}
					}
					if (oneTime == 0) {
						oneTime++;
						if (gameHandler != null) {
							gameHandler.runDelayed(new Runnable() {

								@Override
								public void run() {
									cTime = SystemClock.elapsedRealtime();
									(activity.findViewById(R.id.play_scratch)).setVisibility(View.VISIBLE);

								}
							}, 1000);
						}
					}
				}

			}

			@Override
			public void onScratchStart(ScratchImageView img) {

			}
		});
		// Same flow, using list entry 4 and tag sc5.
		fifthImage = activity.findViewById(R.id.sc5);
		fifthImage.setRevealListener(new ScratchImageView.RevealListener() {
			@Override
			public void onRevealProgress(ScratchImageView img, float p) {
				GamePreferences.setScratchFlag(false);
				if (p >= 0.7) {

					((ScratchImageView) activity.findViewById(R.id.sc1)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc2)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc3)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc4)).reveal();
					((ScratchImageView) activity.findViewById(R.id.sc5)).reveal();
					int result = list.get(4).getKey();
					if (result != 0) {
						if (TAG.equals("sc5")) {
							if (!isGiven) {
								isGiven = true;
								GamePreferences.setCoins(GamePreferences.getCoins() + result);
								setupCoinViews();
							}

						}
					}
					if (oneTime == 0) {
						oneTime++;
						if (gameHandler != null) {
							gameHandler.runDelayed(new Runnable() {

								@Override
								public void run() {
									cTime = SystemClock.elapsedRealtime();
									(activity.findViewById(R.id.play_scratch)).setVisibility(View.VISIBLE);

								}
							}, 1000);
						}
					}
				}

			}

			@Override
			public void onScratchStart(ScratchImageView img) {

			}
		});

	}

	/**
	 * Advances the mini-game and scratch progress counters by one each. When an update returns
	 * true, a message prefixed "a-" or "q-" is collected, and the list, possibly empty, is handed
	 * to a NotificationToaster.
	 */
	void showRewardNotice() {
		ArrayList<String> list = new ArrayList<>();

		if (GamePreferences.updateMiniGameProgress(GamePreferences.getMiniGameProgress() + 1)) {
			list.add("a-" + activity.getResources().getString(R.string.ac_txt_11));
			Log.d("_____TAG__", "UpdatePrefrance: achievenment");
		}

		if (GamePreferences.updateScratchProgress(GamePreferences.getScratchProgress() + 1)) {
			list.add("q-" + activity.getResources().getString(R.string.dq_txt_6));
			Log.d("_____TAG__", "UpdatePrefrance: quest");
		}

		NotificationToaster toaster = new NotificationToaster(activity, null, list);
	}

	/**
	 * Composites one bitmap per entry: background, prize artwork, coin icon and amount text.
	 * Artwork is only chosen when some entry has a zero prize, which both round builders always
	 * add.
	 */
	public void drawScratchCards(List<Map.Entry<Integer, Integer>> list) {

		Bitmap backgroundBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.inside_scratch_card);
		Bitmap imageBmp = null;
		boolean isTypeOf0 = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getKey() == 0) {
				isTypeOf0 = true;
			}
		}
		for (int i = 0; i < list.size(); i++) {
			int value = list.get(i).getKey();
			if (isTypeOf0) {

				// Type mapping: 1 uses coins_stack_1, 2 uses coins_stack_2, 3 uses coins_stack_5
				// and 4 uses coins_stack_6. Type 0 always sits on the zero prize, so it only
				// reaches the blank branch below.
				if (list.get(i).getValue() == 1 && value != 0) {
					backgroundBmp = BitmapFactory.decodeResource(activity.getResources(),
							R.drawable.inside_scratch_card);
					imageBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.coins_stack_1);
				}
				if (list.get(i).getValue() == 2 && value != 0) {
					backgroundBmp = BitmapFactory.decodeResource(activity.getResources(),
							R.drawable.inside_scratch_card);
					imageBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.coins_stack_2);
				}
				if (list.get(i).getValue() == 3 && value != 0) {
					backgroundBmp = BitmapFactory.decodeResource(activity.getResources(),
							R.drawable.inside_scratch_card);
					imageBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.coins_stack_5);
				}
				if (list.get(i).getValue() == 4 && value != 0) {
					backgroundBmp = BitmapFactory.decodeResource(activity.getResources(),
							R.drawable.inside_scratch_card);
					imageBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.coins_stack_6);
				}

				// The zero prize swaps in the blank background and the betterluck image.
				if (value == 0) {
					backgroundBmp = BitmapFactory.decodeResource(activity.getResources(),
							R.drawable.scratch_card_blank);
					imageBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.betterluck);
				}

			}
			// Create a new bitmap to draw on
			Bitmap resultBitmap = Bitmap.createBitmap(backgroundBmp.getWidth(), backgroundBmp.getHeight(),
					backgroundBmp.getConfig());

			// Create a new canvas to draw on the result bitmap
			Canvas canvas = new Canvas(resultBitmap);

			// Draw the background onto the canvas
			canvas.drawBitmap(backgroundBmp, new Matrix(), null);

			// Create a new paint for the text
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Text size of 15 dp in pixels. At density 2.0 this is 30 px, which also sets the coin
			// icon size.
			float scale = activity.getResources().getDisplayMetrics().density;
			int pixels = (int) (15 * scale);
			textPaint.setTextSize(pixels);
			textPaint.setColor(Color.rgb(139, 69, 19));
			textPaint.setTextAlign(Paint.Align.CENTER);
			Typeface tf = AppUtils.typeface;
			textPaint.setTypeface(tf);

			// Text is centred at width/1.8 and 86 percent of the height. Example: a 230x300
			// background gives (127, 258).
			int[] offset = new int[] { (int) (backgroundBmp.getWidth() / 1.8f),
					(int) ((backgroundBmp.getHeight() * 0.86f)) };
			Paint paint = new Paint();

			// Prize art is raised by scale(15) to leave room for the amount line. The blank card's
			// image is centred exactly.
			if (value != 0) {
				canvas.drawBitmap(imageBmp, (backgroundBmp.getWidth() - imageBmp.getWidth()) / 2,
						((backgroundBmp.getHeight() - imageBmp.getHeight()) / 2) - scale(15), paint);
			}

			else {
				canvas.drawBitmap(imageBmp, (backgroundBmp.getWidth() - imageBmp.getWidth()) / 2,
						(backgroundBmp.getHeight() - imageBmp.getHeight()) / 2, paint);
			}
			if (value != 0) {
				// Coin icon is placed at 27 percent of the width and 79 percent of the height,
				// left of the amount text.
				Bitmap coinbmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.coin_chip);
				Bitmap cbp = Bitmap.createScaledBitmap(coinbmp, pixels, pixels, false);
				canvas.drawBitmap(cbp, backgroundBmp.getWidth() * 0.27f, backgroundBmp.getHeight() * 0.79f, null);
			}
			// For the zero prize the text anchor moves slightly, and an empty string is drawn.
			if (value == 0) {
				offset = new int[] { (int) (backgroundBmp.getWidth() / 1.9f),
						(int) ((backgroundBmp.getHeight() * 0.85f)) };
				canvas.drawText("", offset[0], offset[1], textPaint);
			}

			else {
				canvas.drawText("" + AppUtils.formatCompact(true, value), offset[0], offset[1], textPaint);
			}

			// Entry i goes to card sc(i+1); entries past index 4 are not shown.
			if (i == 0) {
				ImageView imgView = activity.findViewById(R.id.sc1);
				imgView.setImageBitmap(resultBitmap);
			}
			if (i == 1) {
				ImageView imgView = activity.findViewById(R.id.sc2);
				imgView.setImageBitmap(resultBitmap);
			}
			if (i == 2) {
				ImageView imgView = activity.findViewById(R.id.sc3);
				imgView.setImageBitmap(resultBitmap);
			}
			if (i == 3) {
				ImageView imgView = activity.findViewById(R.id.sc4);
				imgView.setImageBitmap(resultBitmap);
			}
			if (i == 4) {
				ImageView imgView = activity.findViewById(R.id.sc5);
				imgView.setImageBitmap(resultBitmap);
			}

		}
	}

	/**
	 * Plays the coin sound and reuses the chips when seven already exist. Otherwise it adds seven
	 * new chips to frmTemp. Every chip starts from half the screen height on x and half the width
	 * on y, then animateCoins runs.
	 */
	void setupCoinViews() {
		if (chips.size() >= 7) {
			SoundManager.getInstance(activity).playSound(SoundManager.coinSoundId);
			for (int i = 0; i < chips.size(); i++) {

				ImageView img = chips.get(i);
				img.setX(AppUtils.getInstance().screenHeight / 2);
				img.setY(AppUtils.getInstance().screenWidth / 2);
				img.setVisibility(View.VISIBLE);
			}
		} else {
			// onClick clears the chip list without removing the old views, so the first payout
			// after it adds seven fresh chips.
			for (int i = 0; i < 7; i++) {
				ImageView img = new ImageView(activity);
				img.setLayoutParams(new FrameLayout.LayoutParams(scale(30), scale(30)));
				img.setX(AppUtils.getInstance().screenHeight / 2);
				img.setY(AppUtils.getInstance().screenWidth / 2);
				img.setImageResource(R.drawable.coin_chip);
				((FrameLayout) activity.findViewById(R.id.frmTemp)).addView(img);
				chips.add(img);
			}
		}
		animateCoins();
	}

	/**
	 * Copies the scratched flag into the saved flag. Any exception is printed and ignored.
	 */
	public void saveCoins() {
		try {
			GamePreferences.setScratchSavedFlag(GamePreferences.isScratchedFlag());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a fresh round from scratch: resets the cards, clears state, creates a new
	 * DelayedRunner, draws prizes, may charge a diamond, then lays out the views and installs
	 * listeners.
	 */
	public void resetGame() {
		activity.findViewById(R.id.sc1).setTag("sc1");
		activity.findViewById(R.id.sc2).setTag("sc2");
		activity.findViewById(R.id.sc3).setTag("sc3");
		activity.findViewById(R.id.sc4).setTag("sc4");
		activity.findViewById(R.id.sc5).setTag("sc5");
		if (firstImage != null)
			firstImage.reset();
		if (secondImage != null)
			secondImage.reset();
		if (thirdImage != null)
			thirdImage.reset();
		if (fourthImage != null)
			fourthImage.reset();
		if (fifthImage != null)
			fifthImage.reset();
		list = null;
		TAG = "null";
		amount = new ArrayList<Integer>();
		amounts = new ArrayList<Integer>();
		type = new ArrayList<Integer>();
		earn = new LinkedHashMap<Integer, Integer>();
		oneTime = 0;
		// Replaces the chip list, so the next payout creates new chip views.
		chips = new ArrayList<ImageView>();
		cTime = 0;
		earn.clear();
		amount.clear();
		amounts.clear();
		type.clear();
		activity.findViewById(R.id.play_scratch).setVisibility(View.INVISIBLE);
		gameHandler = new DelayedRunner(activity, "GameHandler");
		type.addAll(Arrays.asList(0, 1, 2, 3, 4));
		// Fills the pool with 500, 1000, ... 9500, which is 19 values.
		for (int i = 500; i < 10000; i = i + 500) {
			amount.add(i);
		}
		// Draws four prizes without replacement, shrinking the pool from 19 to 15.
		for (int i = 0; i < 4; i++) {
			Random rand = new Random();
			int r = rand.nextInt(amount.size());
			amounts.add(amount.get(r));
			amount.remove(r);
		}
		// Adding zero gives each round exactly one losing card. Sorting puts it first, so it pairs
		// with type 0.
		amounts.add(0);
		Collections.sort(amounts);
		int j = 0;
		// Pairs the sorted amounts with types by position. Example: [0, 1500, 3000, 7000, 9500]
		// map to types 0 to 4.
		for (int i = 0; i < amounts.size(); i++) {
			earn.put(amounts.get(i), type.get(j));
			j++;
		}
		// Copies the entries into a LinkedList and shuffles them, so prizes land on random cards.
		List<Map.Entry<Integer, Integer>> entries = new LinkedList<Map.Entry<Integer, Integer>>(earn.entrySet());
		Collections.shuffle((List<?>) entries);
		list = entries;
		tagScratchCards();
		// A diamond is charged and progress advanced here only when the scratched flag is false;
		// the flag is then set.
		if (!GamePreferences.isScratchedFlag()) {
			GamePreferences.setScratchFlag(true);
			GamePreferences.setDiamondCount(GamePreferences.getDiamondCount() - 1);
			showRewardNotice();
		}

		// TAG and the card tags are set again after tagScratchCards, before the listeners are
		// installed.
		TAG = "null";
		activity.findViewById(R.id.sc1).setTag("sc1");
		activity.findViewById(R.id.sc2).setTag("sc2");
		activity.findViewById(R.id.sc3).setTag("sc3");
		activity.findViewById(R.id.sc4).setTag("sc4");
		activity.findViewById(R.id.sc5).setTag("sc5");
		// Must follow the round build, because it paints from the new list.
		layoutViews();
		oneTime = 0;
		((TextView) activity.findViewById(R.id.txt_d)).setText(GamePreferences.getDiamondCount() + "");
	}

	/**
	 * Ignores clicks within 600 ms of the last accepted click or of the play button reappearing.
	 */
	@Override
	public void onClick(View button) {

		if (SystemClock.elapsedRealtime() - cTime < 600) {
			return;
		}
		cTime = SystemClock.elapsedRealtime();

		// The coin button opens the store with IsCoinsStore true.
		if (button == activity.findViewById(R.id.img_c)) {
			SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
			openScreen(CoinMarket.class, true, true);
		} else if (button == activity.findViewById(R.id.play_scratch)) {

			// Clearing isGiven before the diamond check allows the next round to pay out again.
			isGiven = false;

			// Starting a round costs one diamond. Without one, the store opens with IsCoinsStore
			// false.
			if (GamePreferences.getDiamondCount() >= 1) {
				SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
				button.setVisibility(View.INVISIBLE);

				// Clears the static list in place, so a round must already exist before this runs.
				// A new shuffled list replaces it below.
				chips.clear();
				TAG = "null";
				list.clear();
				earn.clear();
				amount.clear();
				amounts.clear();
				type.clear();
				GamePreferences.setDiamondCount(GamePreferences.getDiamondCount() - 1);
				showRewardNotice();
				// These fields are set by layoutViews, so it must have run before a play click.
				firstImage.reset();
				secondImage.reset();
				thirdImage.reset();
				fourthImage.reset();
				fifthImage.reset();
				type.add(0);
				type.add(1);
				type.add(2);
				type.add(3);
				type.add(4);
				TextView lblD = activity.findViewById(R.id.txt_d);
				lblD.setText(GamePreferences.getDiamondCount() + "");

				// Repeats the prize draw from resetGame: a 19-value pool, four drawn, zero added,
				// sorted, paired with types 0 to 4 and shuffled.
				for (int i = 500; i < 10000; i = i + 500) {
					amount.add(i);
				}

				((ScratchImageView) activity.findViewById(R.id.sc1)).setTag("sc1");
				((ScratchImageView) activity.findViewById(R.id.sc2)).setTag("sc2");
				((ScratchImageView) activity.findViewById(R.id.sc3)).setTag("sc3");
				((ScratchImageView) activity.findViewById(R.id.sc4)).setTag("sc4");
				((ScratchImageView) activity.findViewById(R.id.sc5)).setTag("sc5");
				for (int i = 0; i < 4; i++) {
					Random rand = new Random();
					int r = rand.nextInt(amount.size());
					amounts.add(amount.get(r));
					amount.remove(r);
				}
				amounts.add(0);
				Collections.sort(amounts);
				int j = 0;
				for (int i = 0; i < amounts.size(); i++) {
					earn.put(amounts.get(i), type.get(j));
					j++;
				}
				List<Map.Entry<Integer, Integer>> entries = new LinkedList<Map.Entry<Integer, Integer>>(earn.entrySet());
				Collections.shuffle((List<?>) entries);
				list = entries;

				// Repaints the cards and installs new listeners for the new round.
				layoutViews();
				oneTime = 0;
			} else {

				// Opened with IsCoinsStore false when no diamond is left.
				openScreen(CoinMarket.class, false, true);
			}
		}

	}

}
